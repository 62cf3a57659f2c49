/*
 * Holds a question whose options are drawn from images grouped by name prefix. The prefix list and
 * option count are configured on it, and AleatoryImageInFolderCtrl.fill later sets img and
 * optionList from them.
 */
package es.av.quizPlatform.base;

public class AleatoryImageInFolderQuestion extends Question {

	private String header;
	private String question;
	private String prefix;
	private int numberOptions;

	//Transient
	private OptionList optionList;
	private String img;

	public AleatoryImageInFolderQuestion(int id) {
		super.id = id;
	}
	
	/**
	 * Copies the configured fields plus id and level, but not img or optionList, so the copy needs
	 * its own fill before it has options.
	 */
	public AleatoryImageInFolderQuestion(AleatoryImageInFolderQuestion aleatoryImageInFolderQuestion) {
		super(aleatoryImageInFolderQuestion);
		this.header = aleatoryImageInFolderQuestion.getHeader();
		this.question = aleatoryImageInFolderQuestion.getQuestion();
		this.prefix = aleatoryImageInFolderQuestion.getPrefix();
		this.numberOptions = aleatoryImageInFolderQuestion.getNumberOptions();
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
		// Removes newlines and spaces, so "a_; b" is stored as "a_;b" and splits on semicolons
		// into clean prefixes; a null argument throws NullPointerException.
		this.prefix = prefix.replaceAll("\\n", "").replaceAll(" ", "");
	}

	public int getNumberOptions() {
		return numberOptions;
	}

	public void setNumberOptions(int numberOptions) {
		this.numberOptions = numberOptions;
	}

	public OptionList getOptionList() {
		return optionList;
	}

	public void setOptionList(OptionList optionList) {
		this.optionList = optionList;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public Option getOptionById(int id) {
		// Needs optionList to be set, unlike getCorrectOption, which returns null before fill.
		return this.optionList.getOptionById(id);
	}

	public Option getCorrectOption() {
		if (this.optionList != null) {
			return this.optionList.getCorrectOption();
		} else {
			return null;
		}
	}

}
