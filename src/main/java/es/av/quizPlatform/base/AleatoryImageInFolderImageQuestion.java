/*
 * Stateless subtype that AleatoryImageInFolderCtrl detects to load literal image names and compare
 * options by text.
 */
package es.av.quizPlatform.base;

public class AleatoryImageInFolderImageQuestion extends AleatoryImageInFolderQuestion {

	public AleatoryImageInFolderImageQuestion(int id) {
		super(id);
	}
	
	public AleatoryImageInFolderImageQuestion(AleatoryImageInFolderImageQuestion aleatoryImageInFolderImageQuestion) {
		super(aleatoryImageInFolderImageQuestion);
	}

}
