/*
 * Option list with linear lookups by id and by correct flag, each returning the first match or
 * null if none.
 */
package es.av.quizPlatform.base;

import java.util.ArrayList;

public class OptionList extends ArrayList<Option> {

	private static final long serialVersionUID = 1L;

	public Option getOptionById(int id) {
		for (Option option : this) {
			if (option.getId() == id) {
				return option;
			}
		}
		return null;
	}

	public Option getCorrectOption() {
		for (Option option : this) {
			if (option.isCorrect()) {
				return option;
			}
		}
		return null;
	}

}
