package es.av.quizPlatform.ctrl;

import android.content.res.Resources;
import android.util.Log;

import es.av.quizPlatform.base.AleatoryImageInFolderImageQuestion;
import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.ImageWithMultipleTextChoiceQuestion;
import es.av.quizPlatform.base.MultipleTextChoiceQuestion;
import es.av.quizPlatform.base.Option;
import es.av.quizPlatform.base.OptionList;
import es.av.quizPlatform.base.OrderImageWithMultipleTextChoiceQuestion;
import es.av.quizPlatform.base.ProgressiveImageHangmanQuestion;
import es.av.quizPlatform.base.ProgressiveImageWithMultipleTextChoiceQuestion;
import es.av.quizPlatform.base.ProgressiveImageWriteSolutionQuestion;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.base.ScratchImageQuestion;
import es.av.quizPlatform.exception.QuizPlatformException;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Questions read from the raw resource questions.csv (res/raw, or res/raw-es for Spanish, picked by
 * the resources' locale): UTF-16, tab-separated, header line. Columns: id,
 * level (from 0), type (a Question.TYPE_* value), header, question, image, prefix, numberOptions,
 * options. Empty fields stay null. Options are ';'-separated, the first one is the correct one and
 * ids follow the listed order, which is also the order to press in Order questions.
 */
public class QuestionsCtrl {

	private static QuestionsCtrl instance;

	private ArrayList<Question> questionList = new ArrayList<Question>();

	/**
	 * Questions asked since the last reset. A level repeats a question only once all of its
	 * questions have been asked.
	 */
	private ArrayList<Question> askedList = new ArrayList<Question>();

	private QuestionsCtrl() {
	}

	public static QuestionsCtrl getInstance() {
		if (instance == null) {
			instance = new QuestionsCtrl();
		}
		return instance;
	}

	/**
	 * Replaces the questions and sets the number of levels to the highest level plus one.
	 */
	public void load() throws QuizPlatformException {
		Log.i(Configuration.TAG, "Loading questions......");
		ArrayList<Question> list = new ArrayList<Question>();
		int numberLevels = 0;
		BufferedReader br = null;
		try {
			Resources mResources = Configuration.getInstance().getActivityReference().getApplicationContext().getResources();
			br = new BufferedReader(new InputStreamReader(mResources.openRawResource(es.av.quizPlatform.activity.R.raw.questions), Charset.forName("UTF-16")));
			String line = br.readLine(); // Cabecera
			while ((line = br.readLine()) != null && line.length() > 0) {
				Question question = parse(line.split("\t"));
				list.add(question);
				numberLevels = Math.max(numberLevels, question.getLevel() + 1);
			}
		} catch (Exception ex) {
			Log.e(Configuration.TAG, "Error loading questions " + ex.getMessage(), ex);
			throw new QuizPlatformException("Unable to load questions " + ex.getMessage(), ex);
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException ex) {
			}
		}
		Log.i(Configuration.TAG, "Questions read " + list.size() + " in " + numberLevels + " levels");
		this.questionList = list;
		reset();
		Configuration.getInstance().setNumberLevels(numberLevels);
	}

	private Question parse(String[] fields) {
		int id = Integer.parseInt(fields[0]);
		String type = fields[2];
		Question question;
		if (Question.TYPE_TEXT_MULTIPLETEXTCHOICE.equals(type)) {
			question = new MultipleTextChoiceQuestion(id);
		} else if (Question.TYPE_IMG_MULTIPLETEXTCHOICE.equals(type)) {
			question = new ImageWithMultipleTextChoiceQuestion(id);
		} else if (Question.TYPE_PROGRESSIVE_IMG_MULTIPLETEXTCHOICE.equals(type)) {
			question = new ProgressiveImageWithMultipleTextChoiceQuestion(id);
		} else if (Question.TYPE_ORDER_MULTIPLETEXTCHOICE.equals(type)) {
			question = new OrderImageWithMultipleTextChoiceQuestion(id);
		} else if (Question.TYPE_PROGRESSIVE_IMG_WRITESOLUTION.equals(type)) {
			question = new ProgressiveImageWriteSolutionQuestion(id);
		} else if (Question.TYPE_PROGRESSIVE_IMG_HANGMAN.equals(type)) {
			question = new ProgressiveImageHangmanQuestion(id);
		} else if (Question.TYPE_ALEATORYIMAGE_INFOLDER.equals(type)) {
			question = new AleatoryImageInFolderQuestion(id);
		} else if (Question.TYPE_ALEATORYIMAGE_INFOLDER_IMAGE.equals(type)) {
			question = new AleatoryImageInFolderImageQuestion(id);
		} else if (Question.TYPE_SCRATCH_IMG.equals(type)) {
			question = new ScratchImageQuestion(id);
		} else {
			throw new IllegalArgumentException("Unknown question type " + type);
		}
		question.setLevel(Integer.parseInt(fields[1]));
		String header = field(fields, 3);
		String text = field(fields, 4);

		if (question instanceof MultipleTextChoiceQuestion) {
			MultipleTextChoiceQuestion q = (MultipleTextChoiceQuestion) question;
			q.setHeader(header);
			q.setQuestion(text);
			String[] texts = fields[8].split(";");
			OptionList optionList = new OptionList();
			for (int i = 0; i < texts.length; i++) {
				Option option = new Option();
				option.setId(i);
				option.setText(texts[i]);
				option.setCorrect(i == 0);
				optionList.add(option);
			}
			q.setOptionList(optionList);
			if (question instanceof ImageWithMultipleTextChoiceQuestion) {
				((ImageWithMultipleTextChoiceQuestion) question).setImage(fields[5]);
			}
		} else if (question instanceof AleatoryImageInFolderQuestion) {
			AleatoryImageInFolderQuestion q = (AleatoryImageInFolderQuestion) question;
			q.setHeader(header);
			q.setQuestion(text);
			q.setPrefix(fields[6]);
			q.setNumberOptions(Integer.parseInt(fields[7]));
		} else if (question instanceof ProgressiveImageWriteSolutionQuestion) {
			ProgressiveImageWriteSolutionQuestion q = (ProgressiveImageWriteSolutionQuestion) question;
			q.setHeader(header);
			q.setQuestion(text);
			q.setPrefix(fields[6]);
		} else {
			ProgressiveImageHangmanQuestion q = (ProgressiveImageHangmanQuestion) question;
			q.setHeader(header);
			q.setQuestion(text);
			q.setPrefix(fields[6]);
		}
		return question;
	}

	/** An empty or missing field gives null */
	private static String field(String[] fields, int index) {
		return (index < fields.length && fields[index].length() > 0) ? fields[index] : null;
	}

	/**
	 * Forgets the questions asked.
	 */
	public void reset() {
		askedList.clear();
	}

	/**
	 * Random question of the level. Folder-image questions come back as fresh copies to be filled;
	 * write and hangman questions as copies holding a random image of their prefix. The level must
	 * hold at least one question.
	 */
	public Question getAleatoryQuestion(int level) {
		ArrayList<Question> candidates = new ArrayList<Question>();
		for (Question question : questionList) {
			if (question.getLevel() == level && askedList.indexOf(question) == -1) {
				candidates.add(question);
			}
		}
		// Every question of the level has been asked, so the level starts again
		if (candidates.isEmpty()) {
			for (Question question : questionList) {
				if (question.getLevel() == level) {
					askedList.remove(question);
					candidates.add(question);
				}
			}
		}
		Question question = candidates.get(Util.random(candidates.size()));
		askedList.add(question);
		Log.i(Configuration.TAG, "Question " + question.getId() + " of level " + level);

		if (question instanceof ScratchImageQuestion) {
			return new ScratchImageQuestion((ScratchImageQuestion) question);
		} else if (question instanceof AleatoryImageInFolderImageQuestion) {
			return new AleatoryImageInFolderImageQuestion((AleatoryImageInFolderImageQuestion) question);
		} else if (question instanceof AleatoryImageInFolderQuestion) {
			return new AleatoryImageInFolderQuestion((AleatoryImageInFolderQuestion) question);
		} else if (question instanceof ProgressiveImageWriteSolutionQuestion) {
			ProgressiveImageWriteSolutionQuestion q = (ProgressiveImageWriteSolutionQuestion) question;
			ProgressiveImageWriteSolutionQuestion copy = new ProgressiveImageWriteSolutionQuestion(q.getId());
			copy.setLevel(q.getLevel());
			copy.setHeader(q.getHeader());
			copy.setQuestion(q.getQuestion());
			copy.setPrefix(q.getPrefix());
			copy.setImage(getAleatoryImage(q.getPrefix()));
			return copy;
		} else if (question instanceof ProgressiveImageHangmanQuestion) {
			ProgressiveImageHangmanQuestion q = (ProgressiveImageHangmanQuestion) question;
			ProgressiveImageHangmanQuestion copy = new ProgressiveImageHangmanQuestion(q.getId());
			copy.setLevel(q.getLevel());
			copy.setHeader(q.getHeader());
			copy.setQuestion(q.getQuestion());
			copy.setPrefix(q.getPrefix());
			copy.setImage(getAleatoryImage(q.getPrefix()));
			return copy;
		}
		return question;
	}

	/** Null when the prefix can't be expanded */
	private String getAleatoryImage(String prefix) {
		try {
			ArrayList<String> images = AleatoryImageInFolderCtrl.getInstance().getAllFileNamesWithPrefix(prefix);
			return images.get(Util.random(images.size()));
		} catch (QuizPlatformException ex) {
			Log.e(Configuration.TAG, "No image for prefix " + prefix, ex);
			return null;
		}
	}

	/**
	 * The loaded question with this id, or null.
	 */
	public Question getQuestionById(int id) {
		for (Question question : questionList) {
			if (question.getId() == id) {
				return question;
			}
		}
		return null;
	}

}
