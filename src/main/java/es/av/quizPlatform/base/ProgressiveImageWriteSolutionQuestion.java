package es.av.quizPlatform.base;

public class ProgressiveImageWriteSolutionQuestion extends Question {

	private String header;
	private String question;
	/** ';'-separated image names or prefixes the image is drawn from */
	private String prefix;
	/** Drawable name; its string resource holds the solution */
	private String image;

	public ProgressiveImageWriteSolutionQuestion(int id) {
		super.id = id;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
