/*
 * Builds randomized picture questions. load resolves each semicolon-separated prefix into drawable
 * names, found by reflection over the app's R$drawable fields, and caches them per prefix; fill
 * then draws numberOptions images from those cached lists, marks one random slot correct and
 * stores the options and correct image on the question. The singleton and a static ring of the
 * last fifteen chosen images persist across questions, so recently shown answers are avoided. A
 * follow-up round reuses the question's current image as the known answer and relies on an earlier
 * load.
 */
package es.av.quizPlatform.ctrl;

import android.app.Activity;
import android.util.Log;

import es.av.quizPlatform.base.AleatoryImageInFolderImageQuestion;
import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.Option;
import es.av.quizPlatform.base.OptionList;
import es.av.quizPlatform.exception.QuizPlatformException;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class AleatoryImageInFolderCtrl {

	private static AleatoryImageInFolderCtrl instance;
	/**
	 * Size of the recently used ring; isRepeat scans all fifteen slots.
	 */
	private static int DUPLICATE_CONTROL = 15;
	/**
	 * Ring of recently chosen image names; lastQuestionPosition is the next slot to overwrite.
	 */
	private static String[] lastQuestions = new String[DUPLICATE_CONTROL];
	private static int lastQuestionPosition = 0;

	/**
	 * Cache from a single prefix to its image names; load only adds entries and getAleatoryImages
	 * reads them.
	 */
	private HashMap<String, ArrayList<String>> imageListMap = null;

	/** Safety constructor */
	private AleatoryImageInFolderCtrl() {
		imageListMap = new HashMap<String, ArrayList<String>>();
	}

	public static AleatoryImageInFolderCtrl getInstance() {
		if (instance == null) {
			instance = new AleatoryImageInFolderCtrl();
		}
		return instance;
	}

	/**
	 * Expands the list without using the cache: a token ending in an underscore becomes every
	 * drawable field name starting with it, compared case-insensitively, and any other token is
	 * kept as a literal name. For example "team_;logo" yields all drawables named team_… followed
	 * by logo. Any failure, such as a missing drawable class, is rethrown as
	 * QuizPlatformException.
	 */
	public ArrayList<String> getAllFileNamesWithPrefix(String prefixList) throws QuizPlatformException {
		try {
			ArrayList<String> fileNameWithPrefix = new ArrayList<String>();
			StringTokenizer st = new StringTokenizer(prefixList, ";");
			while (st.hasMoreTokens()) {
				String prefix = st.nextToken();
				Class<?> drawableClass;
				Activity activity = Configuration.getInstance().getActivityReferenceGame();
				String className = "";
				if (Configuration.GAME_NAME_GUESSPLAYERPRO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
					className = activity.getPackageName() + ".R$drawable";
				} else {
					className = activity.getPackageName() + ".R$drawable";
				}
				if (prefix.endsWith("_")) {
					Field[] drawables = null;
					drawableClass = Class.forName(className);
					drawables = drawableClass.getFields();
					for (Field f : drawables) {
						if (f.getName().toUpperCase().startsWith(prefix.toUpperCase())) {
							Log.i(Configuration.TAG, "\tFound file --> " + f.getName());
							fileNameWithPrefix.add(f.getName());
						}
					}
				} else {
					fileNameWithPrefix.add(prefix);
				}
			}
			return fileNameWithPrefix;
		} catch (Exception ex) {
			Log.i(Configuration.TAG, "Exception loading from folder " + ex.getMessage(), ex);
			throw new QuizPlatformException("Unable to load from folder " + ex.getMessage(), ex);
		}
	}

	/**
	 * Like getAllFileNamesWithPrefix, but stores each prefix's list in imageListMap and reuses it
	 * later, and expands underscore prefixes only when naming is true. Returns the count across
	 * all tokens, cached ones included, so "a_;b" with three a_ drawables returns 4.
	 */
	public int load(String prefixList, boolean naming) throws QuizPlatformException {
		try {
			int totalSymbols = 0;
			StringTokenizer st = new StringTokenizer(prefixList, ";");
			while (st.hasMoreTokens()) {
				String prefix = st.nextToken();
				// A prefix already cached keeps its first list even if naming differs on this
				// call.
				if (this.imageListMap.get(prefix) == null) {
					ArrayList<String> imgList = new ArrayList<String>();
					if (naming && prefix.endsWith("_")) {
						Class<?> drawableClass;
						String className = Configuration.getInstance().getActivityReferenceGame().getPackageName() + ".R$drawable";
						Field[] drawables = null;
						Log.i(Configuration.TAG, "Getting images with prefix " + prefix);
						drawableClass = Class.forName(className);
						drawables = drawableClass.getFields();
						for (Field f : drawables) {
							if (f.getName().toUpperCase().startsWith(prefix.toUpperCase())) {
								Log.i(Configuration.TAG, "Found file --> " + f.getName());
								imgList.add(f.getName());
							}
						}
					} else {
						imgList.add(prefix);
					}
					this.imageListMap.put(prefix, imgList);
				}
				totalSymbols += this.imageListMap.get(prefix).size();
			}
			return totalSymbols;
		} catch (Exception ex) {
			Log.i(Configuration.TAG, "Exception loading from folder " + ex.getMessage(), ex);
			throw new QuizPlatformException("Unable to load from folder " + ex.getMessage(), ex);
		}
	}

	/**
	 * Picks one image name per option slot, retrying random draws from the pooled prefix lists
	 * until a candidate passes the checks. Every prefix must already be loaded, and the pool must
	 * offer enough distinct names, and distinct texts in text mode, for each slot's loop to
	 * finish. previous > 0 marks a follow-up round: slot rndQuestionOK is forced to previousImg
	 * and texts come from the result<previous>_ string resources.
	 */
	private ArrayList<String> getAleatoryImages(AleatoryImageInFolderQuestion question, int rndQuestionOK, int previous, String previousImg) {
		ArrayList<String> imageFilterQuestionList = new ArrayList<String>();

		String prefixList = question.getPrefix();
		StringTokenizer st = new StringTokenizer(prefixList, ";");

		ArrayList<String> auxImg = new ArrayList<String>();
		while (st.hasMoreTokens()) {
			String prefix = st.nextToken();
			// Add to the images list
			auxImg.addAll(this.imageListMap.get(prefix));
		}
		int imgIndex = 0;

		// Create a controlList to store texts chosen
		ArrayList<String> controlTextList = new ArrayList<String>();

		// Select at the random index the correct answer
		for (int i = 0; i < question.getNumberOptions(); i++) { // For each option to set photo
			boolean photoSelected = false;
			// Counts draws for this slot, rejected ones included, so isRepeat stops blocking after
			// the tenth try.
			int rndWhile = 0;
			String text = null;
			String expectedText = null;
			while (!photoSelected) { // Select a photo not repeated or not correct
				rndWhile++;
				imgIndex = Util.random(auxImg.size());
				String image = auxImg.get(imgIndex);

				// Text of the already known answer, e.g. previous 2 and previousImg img_a read
				// string resource result2_img_a; wrong options showing that same text are rejected
				// below.
				if (previous > 0) {
					int resid = Configuration.getInstance().getActivityReferenceGame().getResources()
							.getIdentifier("result" + previous + "_" + previousImg, "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
					expectedText = Configuration.getInstance().getActivityReferenceGame().getString(resid);
				}

				// Si es la opcion correcta introducimos la que ya le tocaba
				if (previous > 0 && i == rndQuestionOK) {
					image = previousImg;
				}
				// Text mode compares options by displayed string (result_<image>, or
				// result<previous>_<image> in follow-up rounds), so two images with the same text
				// never share a screen. The other mode compares by name, rejecting a candidate
				// found in the recent ring or already among this question's options.
				if (question instanceof AleatoryImageInFolderImageQuestion || Configuration.GAME_NAME_GUESSTEAM_15
						.equalsIgnoreCase(Configuration.getInstance().getGameName())
						|| Configuration.GAME_NAME_GUESSTEAM_16.equalsIgnoreCase(Configuration.getInstance().getGameName())
						|| Configuration.GAME_NAME_GUESSMULTI_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
					String prefix = "result_";
					if (previous > 0) {
						prefix = "result" + previous + "_";
					}
					int resid = Configuration.getInstance().getActivityReferenceGame().getResources()
							.getIdentifier(prefix + image, "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
					text = Configuration.getInstance().getActivityReferenceGame().getString(resid);
					Log.i(Configuration.TAG, "Validating " + prefix + image + " -->" + text);
					if (controlTextList.indexOf(text) == -1) {
						if (previous > 0) {
							// A wrong option with the solution's text is not added; keep looking for another one
							if (i != rndQuestionOK && text.equalsIgnoreCase(expectedText)) {
								Log.i(Configuration.TAG, "It matches with the solution...... no inserting.....");
							} else {
								Log.i(Configuration.TAG, "Adding to options " + image + "--> " + text);
								imageFilterQuestionList.add(image);
								controlTextList.add(text);
								photoSelected = true;
							}
						} else {
							// Only the correct slot is checked against the recent ring; wrong
							// slots are accepted whenever their text is new on screen.
							if ((i == rndQuestionOK && !isRepeat(image, rndWhile)) || i != rndQuestionOK) {
								// Control with last AleatoryImages
								// Remember as recently used
								lastQuestions[lastQuestionPosition] = image;
								lastQuestionPosition++;
								// After writing slot 14 the position becomes 15 and resets to 0,
								// so the oldest entry is overwritten next.
								if (lastQuestionPosition >= DUPLICATE_CONTROL) {
									lastQuestionPosition = 0;
								}
								Log.i(Configuration.TAG, "Adding to options " + image + "--> " + text);
								imageFilterQuestionList.add(image);
								controlTextList.add(text);
								photoSelected = true;
							} else {
								Log.i(Configuration.TAG, "Repeated in last 10 " + image + "-" + i + "-" + rndQuestionOK);
							}
						}
					} else {
						Log.i(Configuration.TAG, "Repeated in screen with " + text + " - llevo " + i);
					}
				} else {
					// If other not control
					if (!isRepeat(image, rndWhile) && imageFilterQuestionList.indexOf(image) == -1) {
						// Remember as recently used
						lastQuestions[lastQuestionPosition] = image;
						lastQuestionPosition++;
						if (lastQuestionPosition >= DUPLICATE_CONTROL) {
							lastQuestionPosition = 0;
						}
						Log.i(Configuration.TAG, "Adding to options " + image);
						imageFilterQuestionList.add(image);
						photoSelected = true;
					}

				}
			}
		}

		return imageFilterQuestionList;
	}

	/**
	 * Reports whether image, ignoring case, is among the last fifteen accepted images; from a
	 * slot's eleventh draw on it answers false so the slot can still be filled.
	 */
	private static boolean isRepeat(String image, int rndWhile) {
		// Si en el peor caso sigo repitiendo lo dejo seguir para no colgarme
		if (rndWhile > 10) {
			return false;
		}

		// Control if image repeated in the last DUPLICATE_CONTROL images
		boolean repeat = false;

		for (int controlIndex = 0; controlIndex < DUPLICATE_CONTROL; controlIndex++) {
			if (lastQuestions[controlIndex] != null && lastQuestions[controlIndex].equalsIgnoreCase(image)) {
				repeat = true;
				break;
			}
		}
		return repeat;
	}

	public void fill(AleatoryImageInFolderQuestion question) throws QuizPlatformException {
		fill(question, 0);
	}

	/**
	 * With previousTipoPruebaPassed 0 the prefixes are loaded first, as literal names for the
	 * GUESSPLAYER_15 and _19 games and for image questions, otherwise with underscore prefixes
	 * expanded. A positive value skips loading and treats the question's current img as the
	 * answer.
	 */
	public void fill(AleatoryImageInFolderQuestion question, int previousTipoPruebaPassed) throws QuizPlatformException {
		String previousImg = null;
		if (previousTipoPruebaPassed == 0) {
			if (Configuration.getInstance().getGameName().equalsIgnoreCase(Configuration.GAME_NAME_GUESSPLAYER_15)
					|| Configuration.getInstance().getGameName().equalsIgnoreCase(Configuration.GAME_NAME_GUESSPLAYER_19)) {
				load(question.getPrefix(), false);
			} else {
				load(question.getPrefix(), !(question instanceof AleatoryImageInFolderImageQuestion));
			}
		} else {
			previousImg = question.getImg();
		}
		Option option;
		OptionList optionList;

		// Select the rndQuestionOK for which we shall obtain the correct image
		int rndQuestionOK = Util.random(question.getNumberOptions());

		// Get the number of options to be provided and generate the image
		// ArrayList
		ArrayList<String> auxImageList = getAleatoryImages(question, rndQuestionOK, previousTipoPruebaPassed, previousImg);
		// Options hold image names in draw order with ids 0 to numberOptions-1, exactly one marked
		// correct.
		question.setImg(auxImageList.get(rndQuestionOK));

		optionList = new OptionList();
		for (int i = 0; i < question.getNumberOptions(); i++) {
			option = new Option();
			option.setId(i);
			option.setText(auxImageList.get(i));
			option.setCorrect(i == rndQuestionOK);
			optionList.add(option);
		}
		// Keeps img on the earlier round's answer.
		if (previousTipoPruebaPassed > 0) {
			question.setImg(previousImg);
		}
		question.setOptionList(optionList);
	}

}
