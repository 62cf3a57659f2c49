/*
 * Image question that tracks an expected position, starting at 0, advanced by stepExpected and
 * rewound by resetExpected.
 */
package es.av.quizPlatform.base;

public class OrderImageWithMultipleTextChoiceQuestion extends ImageWithMultipleTextChoiceQuestion {

	private int expected = 0;
	
	public OrderImageWithMultipleTextChoiceQuestion(int id) {
		super(id);
	}

	public int getExpected() {
		return expected;
	}

	public void stepExpected() {
		this.expected++;
	}
	
	public void resetExpected() {
		this.expected = 0;
	}

}
