/*
 * A plain mutable holder with no checks: callers compare getSelectedCharacter with getOkCharacter
 * and flip hidden themselves.
 */
package es.av.quizPlatform.activity;

/**
 * One slot of the solution: the correct character and the one the player put there.
 */
class OrderedChar {

	private String uid;
	private char okCharacter;
	/**
	 * A space means nothing has been placed in this slot yet.
	 */
	private char selectedCharacter = ' ';
	/**
	 * Starts true, unlike the hidden flags of AlphabetChar and UnOrderedChar, which start false.
	 */
	private boolean hidden = true;

	public OrderedChar(String uid, char okCharacter) {
		this.uid = uid;
		this.okCharacter = okCharacter;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public char getOkCharacter() {
		return okCharacter;
	}

	public char getSelectedCharacter() {
		return selectedCharacter;
	}

	public void setSelectedCharacter(char selectedCharacter) {
		this.selectedCharacter = selectedCharacter;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

}
