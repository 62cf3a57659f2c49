/*
 * Mutable answer option; QuestionsCtrl sets the id to the option's listed position and marks only
 * position 0 correct.
 */
package es.av.quizPlatform.base;

public class Option {

	private int id;
	private String text;
	private boolean correct;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isCorrect() {
		return correct;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
	}

}
