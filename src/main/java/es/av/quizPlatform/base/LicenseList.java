/*
 * License list searched by file name ignoring case; returns the first match, or null when none
 * matches.
 */
package es.av.quizPlatform.base;

import java.util.ArrayList;

public class LicenseList extends ArrayList<License> {

	private static final long serialVersionUID = 1L;
	
	public License findByFileName(String fileName) {
		for (License license : this) {
			if (license.getFileName().equalsIgnoreCase(fileName)) {
				return license;
			}
		}
		return null;
	}

}
