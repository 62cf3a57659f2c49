/*
 * Text question holding a header, question and options; getAleatoryOptionList returns those same
 * options in random order.
 */
package es.av.quizPlatform.base;

import es.av.quizPlatform.util.Util;

public class MultipleTextChoiceQuestion extends Question {

	private String header;
	private String question;
	private OptionList optionList;

	public MultipleTextChoiceQuestion(int id) {
		super.id = id;
	}

	public String getHeader() {
		return header;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public OptionList getOptionList() {
		return optionList;
	}

	public void setOptionList(OptionList optionList) {
		this.optionList = optionList;
	}

	/**
	 * Draws random indexes until every option is in the new list, skipping any already added by
	 * equals. It needs the option list set, returns an empty list for an empty one, and needs the
	 * options distinct under equals for the loop to finish.
	 */
	public OptionList getAleatoryOptionList() {
		OptionList aleatoryOptionList = new OptionList();
		while (aleatoryOptionList.size() < this.optionList.size()) {
			int rnd = Util.random(this.optionList.size());
			Option option = this.optionList.get(rnd);
			if (aleatoryOptionList.indexOf(option) == -1) {
				aleatoryOptionList.add(option);
			}
		}
		return aleatoryOptionList;
	}

	public Option getOptionById(int id) {
		return this.optionList.getOptionById(id);
	}

}
