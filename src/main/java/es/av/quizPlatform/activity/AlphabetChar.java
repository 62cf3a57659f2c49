package es.av.quizPlatform.activity;

/**
 * One letter of the hangman alphabet. Once pressed it is hidden, and inSolution tells whether it
 * was in the solution.
 */
class AlphabetChar {

	private char character;
	private String uid;
	private boolean hidden = false;
	private boolean inSolution = false;

	public AlphabetChar(char character, String uid) {
		this.character = character;
		this.uid = uid;
	}

	public char getCharacter() {
		return character;
	}

	public String getUid() {
		return uid;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isInSolution() {
		return inSolution;
	}

	public void setInSolution(boolean inSolution) {
		this.inSolution = inSolution;
	}

}
