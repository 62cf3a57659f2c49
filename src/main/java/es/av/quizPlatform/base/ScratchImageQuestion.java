/*
 * Folder-image question subtype with no state beyond its parent's.
 */
package es.av.quizPlatform.base;

public class ScratchImageQuestion extends AleatoryImageInFolderQuestion {

	public ScratchImageQuestion(int id) {
		super(id);
	}
	
	public ScratchImageQuestion(ScratchImageQuestion scratchImageQuestion) {
		super(scratchImageQuestion);
	}

}
