/*
 * Immutable record of one asset's license, set once in the constructor with no setters: the file
 * it covers, its type, the attribution text and an HTML fragment.
 */
package es.av.quizPlatform.base;

import java.io.Serializable;

public class License implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileName;
	private String type;
	private String attribution;
	private String htmlInfo;

	public License(String fileName, String type, String attribution, String htmlInfo) {
		this.fileName = fileName;
		this.type = type;
		this.attribution = attribution;
		this.htmlInfo = htmlInfo;
	}

	public String getFileName() {
		return fileName;
	}

	public String getType() {
		return type;
	}

	public String getAttribution() {
		return attribution;
	}

	public String getHtmlInfo() {
		return htmlInfo;
	}

}
