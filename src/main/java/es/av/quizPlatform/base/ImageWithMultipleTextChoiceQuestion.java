/*
 * Multiple text choice question that also names an image, filled by QuestionsCtrl from the CSV
 * image column after construction.
 */
package es.av.quizPlatform.base;

public class ImageWithMultipleTextChoiceQuestion extends MultipleTextChoiceQuestion {

	/** Drawable name of the question image */
	private String image;

	public ImageWithMultipleTextChoiceQuestion(int id) {
		super(id);
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
