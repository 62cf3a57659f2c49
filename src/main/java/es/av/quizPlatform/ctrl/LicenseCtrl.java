/*
 * Loads license rows once, when the singleton is first requested, from the licenses.csv asset and
 * answers lookups by file name. Errors are only logged, so the list may be partial or empty, and
 * getLicense then returns null.
 */
package es.av.quizPlatform.ctrl;

import android.content.res.Resources;
import android.util.Log;

import es.av.quizPlatform.base.License;
import es.av.quizPlatform.base.LicenseList;
import es.av.quizPlatform.util.Configuration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.StringTokenizer;

public class LicenseCtrl {

	private static LicenseCtrl instance;

	private LicenseList licenseList;

	private LicenseCtrl() {
		this.licenseList = new LicenseList();
		Log.i(Configuration.TAG, "Loading license information......");
		loadLicenses();
	}

	public static LicenseCtrl getInstance() {
		if (instance == null) {
			instance = new LicenseCtrl();
		}
		return instance;
	}

	/**
	 * Matches ignoring case and returns the first match or null.
	 */
	public License getLicense(String fileName) {
		return this.licenseList.findByFileName(fileName);
	}

	private void loadLicenses() {
		BufferedReader br = null;
		int lines = 1;
		try {
			Resources mResources = Configuration.getInstance().getActivityReference().getApplicationContext().getResources();
			// Read as UTF-16; each row is split on tabs into four fields passed in License
			// constructor order.
			br = new BufferedReader(new InputStreamReader(mResources.getAssets().open("licenses.csv"), Charset.forName("UTF-16")));
			String line = br.readLine(); // Cabecera
			line = br.readLine(); // Fila 1
			// The first data row is parsed before any check, and reading stops at end of file or
			// the first empty line, so rows after a blank line are ignored. A row with fewer than
			// four fields is logged and skipped; lines counts data rows from 1.
			do {
				StringTokenizer st = new StringTokenizer(line, "\t");
				try {
					License license = new License(st.nextToken(), st.nextToken(), st.nextToken(), st.nextToken());
					this.licenseList.add(license);
					Log.d(Configuration.TAG, "License read [" + lines + "] " + license.getFileName());
				} catch (Exception ex) {
					Log.e(Configuration.TAG, "Error Loading license information in line:  " + lines + " content: " + line + "-->" + ex.getMessage(), ex);
				}
				lines++;
				line = br.readLine();
			} while (line != null && line.length() > 0);

		} catch (Exception ex) {
			Log.e(Configuration.TAG, "Error Loading license information in line " + lines + " ...... " + ex.getMessage(), ex);
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException ex) {
			}
		}
	}

}
