/*
 * Image multiple-choice subtype with no state of its own.
 */
package es.av.quizPlatform.base;

public class ProgressiveImageWithMultipleTextChoiceQuestion extends ImageWithMultipleTextChoiceQuestion {

	public ProgressiveImageWithMultipleTextChoiceQuestion(int id) {
		super(id);
	}

}
