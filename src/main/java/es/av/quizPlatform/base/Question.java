/*
 * Abstract base for every question type, holding the id and level that subclasses set directly
 * through the protected fields or through the copy constructor. The TYPE_ constants are the string
 * names that identify each question kind.
 */
package es.av.quizPlatform.base;

public abstract class Question {

	public static String TYPE_TEXT_MULTIPLETEXTCHOICE = "Text";
	public static String TYPE_IMG_MULTIPLETEXTCHOICE = "Image";
	public static String TYPE_PROGRESSIVE_IMG_MULTIPLETEXTCHOICE = "ProgressiveImg";
	public static String TYPE_PROGRESSIVE_IMG_WRITESOLUTION = "ProgressiveImgWrite";
	public static String TYPE_PROGRESSIVE_IMG_HANGMAN = "ProgressiveImgHangman";
	public static String TYPE_ALEATORYIMAGE_INFOLDER = "AleatoryImageInFolder";
	public static String TYPE_ALEATORYIMAGE_INFOLDER_IMAGE = "AleatoryImageInFolderImage";
	public static String TYPE_ORDER_MULTIPLETEXTCHOICE = "Order";
	public static String TYPE_SCRATCH_IMG = "ScratchImage";

	protected int id;
	protected int level;

	/**
	 * Copies only id and level; each subclass copies its own fields.
	 */
	public Question(Question question) {
		this.id = question.getId();
		this.level = question.getLevel();
	}
	
	public Question() {
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
