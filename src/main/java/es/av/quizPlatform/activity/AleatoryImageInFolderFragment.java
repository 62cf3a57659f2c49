/*
 * Shows a picture-guessing question whose image starts fully transparent. Each paintAdditionalInfo
 * call copies one randomly chosen cell of a numberSplits by numberSplits grid from the full image
 * into the shown bitmap. onCreateView only picks the grid size from game mode, level and
 * configuration. onViewCreated must run next: it loads the texts, the image and up to four option
 * buttons, whose clicks go to checkAnswer, which reports success after a 1 s delay and failure at
 * once to QuestionActivity. For one game name, onStart first covers the screen with a curtain,
 * then slides it away and restores the image and buttons.
 */
package es.av.quizPlatform.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.Level;
import es.av.quizPlatform.base.Option;
import es.av.quizPlatform.ctrl.AleatoryImageInFolderCtrl;
import es.av.quizPlatform.ctrl.LevelsCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;
import es.av.quizPlatform.util.GameRealTime;
import es.av.quizPlatform.util.Util;

import java.util.Iterator;

public class AleatoryImageInFolderFragment extends QuestionFragment {

	/**
	 * Cells per side of the reveal grid; the 20 here stands only until onCreateView replaces it.
	 */
	private int numberSplits = 20;

	/**
	 * Mutable bitmap the size of fullImage into which revealed cells accumulate across
	 * paintAdditionalInfo calls.
	 */
	private Bitmap currentImage = null;

	private Canvas currentCanvas = null;

	/**
	 * Decoded from the drawable named by the question; cell coordinates are computed from its
	 * size.
	 */
	private Bitmap fullImage = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_aleatoryimageinfolder,
				container, false);

		int modifier = 0;

		// Real-time games always use a 10 by 10 grid, whatever the level.
		if (Game.getInstance() instanceof GameRealTime) {
			numberSplits = 10;
		} else if (Game.getInstance().isOnlyOneLevel()) {

			// The threshold uses integer division; with a SUCCESS_PER_LEVEL of 10 it would be 5
			// successes. The grid is 5, or 6 once the threshold is reached.
			if (Game.getInstance().getLevel().getNumberOfSuccess() >= LevelsCtrl.SUCCESS_PER_LEVEL / 2) {
				modifier = 1;
			}

			numberSplits = 5 + modifier;

		} else {
			// Grid side grows by two per level id, plus one past half the successes. For example,
			// with SUCCESS_PER_LEVEL of 10, level id 3 with 6 successes gives 1+6+1=8.
			numberSplits = (1 + Game.getInstance().getLevel().getId() * 2)
					+ (Game.getInstance().getLevel().getNumberOfSuccess() >= LevelsCtrl.SUCCESS_PER_LEVEL / 2 ? 1
							: 0);

			// Caps the side at 15, which level id 7 already reaches without the extra one.
			numberSplits = (numberSplits <= 15 ? numberSplits : 15);

		}

		// show the whole image at once if time is disabled
		if (Configuration.getInstance().getPropertyValue("game.time.enable",
				"true").equalsIgnoreCase("false")) {
			numberSplits = 1;
		}

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {

			setBackground(R.id.layoutParent);

			AleatoryImageInFolderQuestion question = (AleatoryImageInFolderQuestion) Game
					.getInstance().getCurrentQuestion();

			// load data
			TextView lblHeader = (TextView) getView().findViewById(
					R.id.lblHeader);
			// A null or empty header falls back to the app_name string, looked up by name in the
			// game activity's package.
			if (question.getHeader() != null && question.getHeader().length() > 0) {
				lblHeader.setText(question.getHeader());
			} else {
				// head title with app name from string resource
				int appNameResId = Configuration.getInstance()
						.getActivityReferenceGame().getResources()
						.getIdentifier("app_name", "string",
								Configuration.getInstance().getActivityReferenceGame()
										.getPackageName());

				lblHeader.setText(Configuration.getInstance()
						.getActivityReferenceGame().getString(appNameResId));
			}

			TextView lblQuestion = (TextView) getView().findViewById(
					R.id.lblQuestion);

			// Only a null question falls back; an empty string is shown as it is.
			if (question.getQuestion() != null) {
				lblQuestion.setText(question.getQuestion());
			} else {
				int descriptionsResId = Configuration.getInstance()
						.getActivityReferenceGame().getResources()
						.getIdentifier("level_descriptions", "array",
								Configuration.getInstance().getActivityReferenceGame()
										.getPackageName());

				String descriptions[] = Configuration.getInstance()
						.getActivityReferenceGame().getResources()
						.getStringArray(descriptionsResId);

				// The description is indexed by level id. An id outside the array throws inside
				// this try, and the label keeps its text.
				try {
					Level level = Game.getInstance().getCurrentLevel();

					if (level != null) {
						lblQuestion.setText(descriptions[level.getId()]);
					}
				} catch (Exception e) {
				}
			}

			// fill the question unless playing in real time
			if (!(Game.getInstance() instanceof GameRealTime)) {
				AleatoryImageInFolderCtrl.getInstance().fill(question);
			}

			final int resId = getResources().getIdentifier(question.getImg(),
					"drawable", getActivity().getPackageName());

			fullImage = decodeRawImage(resId);

			// The blank bitmap matches fullImage's width and height, so coordinates computed from
			// fullImage apply to it directly.
			currentImage = getMutable(Bitmap.createBitmap(fullImage.getWidth(),
					fullImage.getHeight(), Bitmap.Config.ARGB_8888));

			currentCanvas = new Canvas(currentImage);

			Paint paint = new Paint();
			// erase current Canvas
			paint.setColor(Color.BLACK);
			paint.setColor(Color.argb(0, 255, 255, 255));

			currentCanvas.drawRect(
					new Rect(0, 0, currentImage.getWidth(), currentImage
							.getHeight()), paint);

			// Paint button
			Iterator<Option> iOptionList = question.getOptionList().iterator();
			// Options fill btnOption1, btnOption2 and so on, in list order.
			int id_Button = 1;
			Option option = null;

			int idButtonResId = 0;
			Button oButton = null;

			while (iOptionList.hasNext()) {
				option = iOptionList.next();
				// load button
				idButtonResId = getResources().getIdentifier(
						"btnOption" + (id_Button), "id",
						getActivity().getPackageName());

				oButton = (Button) getView().findViewById(idButtonResId);

				oButton.setText(option.getText());

				// Button text with string from string resource if exist
				int stringResId = 0;

				// BEGIN GUESSTEAM_15
				if (Configuration.getInstance().getGameName()
						.equalsIgnoreCase(Configuration.GAME_NAME_GUESSTEAM_15)) {

					// Game GUESSTEAM_15 looks up a string named "result_" plus the option text;
					// every other game uses the option text itself as the name.
					stringResId = Configuration
							.getInstance()
							.getActivityReferenceGame()
							.getResources()
							.getIdentifier(
									"result_" + option.getText(),
									"string",
									Configuration.getInstance()
											.getActivityReferenceGame()
											.getPackageName());

				} else {

					stringResId = Configuration
							.getInstance()
							.getActivityReferenceGame()
							.getResources()
							.getIdentifier(
									option.getText(),
									"string",
									Configuration.getInstance()
											.getActivityReferenceGame()
											.getPackageName());

				}

				// getIdentifier returns 0 when no such resource exists, so the raw option text
				// stays.
				if (stringResId == 0) {
					// not exist resource
					oButton.setText(option.getText());
				} else {
					// preload text from string resource, cut to 20 characters
					if (Configuration
							.getInstance()
							.getActivityReferenceGame()
							.getString(
									stringResId).length() > 20) {

						// Longer strings keep their first 20 characters; for example, a
						// 25-character label shows characters 0 to 19.
						oButton.setText(Configuration
								.getInstance()
								.getActivityReferenceGame()
								.getString(stringResId)
								.substring(
										0,
										20));
					} else {

						oButton.setText(Configuration
								.getInstance()
								.getActivityReferenceGame()
								.getString(
										stringResId));

					}
				}

				// END GUESSTEAM_15

				oButton.setTag(option.getId());

				oButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkAnswer(v);
					}
				});

				id_Button++;
			}

			// hide the buttons that have no option
			for (int i = id_Button; i <= 4; i++) {
				idButtonResId = getResources().getIdentifier(
						"btnOption" + (i), "id",
						getActivity().getPackageName());

				oButton = (Button) getView().findViewById(idButtonResId);
				oButton.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			// Any failure skips the rest of the setup and only shows its message in a toast.
			Toast.makeText(getActivity(),
					"Unable to load......" + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	// reveals a random piece of the full image and returns the current image
	private Bitmap getCurrentImage() {

		try {
			// The number picks a cell in row-major order: the column is number % numberSplits and
			// the row is number / numberSplits.
			int number = Util.random(numberSplits * numberSplits);

			int pieceWidth = 0;
			int pieceHeight = 0;

			int x = 0, y = 0;

			// get the size of the frames.
			pieceWidth = fullImage.getWidth()
					/ (numberSplits);
			pieceHeight = fullImage.getHeight()
					/ (numberSplits);

			// For example, with numberSplits 5 and a 1000x750 image, cells are 200x150, and number
			// 13 gives column 3 and row 2, so x is 600 and y is 300.
			x = ((number % (numberSplits)) * pieceWidth);
			y = ((number / (numberSplits)) * pieceHeight);

			// One cell's pixels; pieceWidth serves as the row stride for both the read and the
			// write.
			int[] pix = new int[(pieceWidth) * (pieceHeight)];

			fullImage.getPixels(pix, 0, pieceWidth, x, y, pieceWidth,
					pieceHeight);

			currentImage.setPixels(pix, 0, pieceWidth, x, y, pieceWidth,
					pieceHeight);

			return currentImage;

		} catch (Exception e) {
			// Any failure, such as running before onViewCreated has set fullImage, yields null,
			// which paintAdditionalInfo checks.
			return null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The game name is compared case-insensitively.
		if (Configuration.GAME_NAME_GUESSPLAYERPRO_16
				.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
			paintCortinilla();
		}
	}

	protected void checkAnswer(View v) {

		// The tag holds the option id as an Integer, set in onViewCreated.
		Log.d(Configuration.TAG, "Pressed id " + v.getTag());
		Button oButton = (Button) v;

		AleatoryImageInFolderQuestion question = (AleatoryImageInFolderQuestion) Game
				.getInstance().getCurrentQuestion();

		// find the pressed option in the question
		Option option = question.getOptionList().getOptionById(
				(Integer) v.getTag());

		// check if it is correct
		if (option.isCorrect()) {

			// The correct button turns green and is disabled so it cannot be pressed again during
			// the delay.
			oButton.setBackgroundColor(Color.GREEN);
			oButton.setEnabled(false);
			oButton.invalidate();

			// Runs after 1000 ms; if the fragment has been detached by then, isAdded is false and
			// nothing is reported.
			v.postDelayed(new Runnable() {
				public void run() {
					if (!isAdded()) return;
					// Defaults to the raw option text. When no string resource of that name
					// exists, getString(0) throws, the catch keeps the default, and the raw text
					// is reported.
					String newText = option.getText();

					try {
						int stringResId = Configuration
								.getInstance()
								.getActivityReferenceGame()
								.getResources()
								.getIdentifier(
										option.getText(),
										"string",
										Configuration.getInstance()
												.getActivityReferenceGame()
												.getPackageName());

						newText = Configuration.getInstance().getActivityReferenceGame()
								.getString(stringResId);
					} catch (Exception e) {
					}

					// Real-time games report success with no details; the others pass the display
					// text, the full image and the raw option text.
					if (Game.getInstance() instanceof GameRealTime) {
						((QuestionActivity) getActivity()).successOption(false, null,
								null, null);
					} else {

						((QuestionActivity) getActivity()).successOption(true,
								newText, fullImage, option.getText());
					}
				}
			}, 1000);

		} else {

			// A wrong answer calls failOption at once, with no delay, and the button is disabled.
			oButton.setBackgroundColor(Color.RED);

			((QuestionActivity) getActivity()).failOption();

			// paint the failed button with the option's icon

			oButton.setBackgroundColor(Color.RED);
			oButton.setEnabled(false);
			oButton.invalidate();

			// A drawable named after the option text is used as the button icon.
			Option myOption = question.getOptionById((Integer) v.getTag());
			// searching resource to paint
			int searchFlagResid = getResources().getIdentifier(
					myOption.getText(), "drawable",
					getActivity().getPackageName());

			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					searchFlagResid);

			// The icon is sized from the button height alone; for example, a 100 px button gives
			// an 80x70 icon.
			int width = (int) (oButton.getHeight() * 0.8F);
			int height = (int) (oButton.getHeight() * 0.7F);

			// An option that names no drawable keeps its plain red button.
			if (bm != null) {
			Bitmap resizedbitmap = Bitmap.createScaledBitmap(bm, width, height,
					true);
			oButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(
					resizedbitmap), null, null, null);

			// Clean bm from memory
			bm.recycle();
			}

		}

	}

	@Override
	public void paintAdditionalInfo() {
		try {

			ImageView imageView = (ImageView) getView().findViewById(
					R.id.imgQuestion);

			// The display size comes from the activity held by Configuration, and 200 px of height
			// is reserved for the rest of the layout.
			Display display = Configuration.getInstance()
					.getActivityReference().getWindowManager()
					.getDefaultDisplay();

			int width = display.getWidth();

			int height = display.getHeight();

			height -= 200;

			// Each call reveals one more cell before showing the same accumulated bitmap.
			Bitmap bitmap = getCurrentImage();

			if (bitmap == null) {
				return;
			}

			// portrait image
			if (bitmap.getWidth() < bitmap.getHeight()) {
				// For portrait images the height fills the space and the width is scaled. For
				// example, a 1080x1920 display gives a height of 1720, and a 600x900 bitmap gives
				// a width of 1720*0.667=1146. Square images take the landscape branch.
				double ratio = (double) bitmap.getWidth()
						/ (double) bitmap.getHeight();

				imageView.getLayoutParams().height = height;
				imageView.getLayoutParams().width = (int) (height * ratio);

			} else {

				// landscape image
				double ratio;
				ratio = (double) bitmap.getHeight() / (double) bitmap.getWidth();
				// Landscape and square images fill the display width; for example, width 1080 and
				// an 800x600 bitmap give a height of 810.
				imageView.getLayoutParams().width = width;
				imageView.getLayoutParams().height = (int) (width * ratio);

			}

			imageView.setImageBitmap(bitmap);
			imageView.invalidate();

		} catch (Exception ex) {
			System.out.println("EX" + ex.getMessage());
			Log.i(Configuration.TAG, "Exception painting flag " + ex, ex);
		}

	}

	private void paintCortinilla() {
		try {

			// Created on the thread that calls onStart, so the delayed callbacks run on that
			// thread's looper.
			final Handler oDelayHandler = new Handler();

			FrameLayout oLyCortinilla = (FrameLayout) getView().findViewById(
					R.id.layoutCortinilla);

			String text2Show = getString(R.string.cortinilla4options);

			SpannableString ss = new SpannableString(text2Show);
			StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
			ss.setSpan(boldSpan, 0, text2Show.length(), 0);

			TextView txtCortinilla = (TextView) getView().findViewById(
					R.id.txtCortinilla);

			txtCortinilla.setText(ss);

			ImageView imgQuestion = (ImageView) getView().findViewById(
					R.id.imgQuestion);
			// The image and the buttons are hidden while the curtain is shown, so no answer can be
			// given yet.
			imgQuestion.setVisibility(View.GONE);

			TableLayout tableButtons = (TableLayout) getView().findViewById(
					R.id.tableButtons);
			tableButtons.setVisibility(View.GONE);

			oLyCortinilla.setVisibility(View.VISIBLE);
			oLyCortinilla.invalidate();

			// hide the curtain after a delay
			oDelayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideCortinilla();
				}

			}, 1750);

		} catch (Exception e) {
			Log.i(Configuration.TAG, "Exception paintHangmanState " + e);

		}
	}

	private void hideCortinilla() {

		try {
			final Handler oDelayHandler = new Handler();

			FrameLayout oLyCortinilla = (FrameLayout) getView().findViewById(
					R.id.layoutCortinilla);

			TranslateAnimation translateEff;

			int width = oLyCortinilla.getWidth();

			// slide the curtain out to the right
			translateEff = new TranslateAnimation(0, width, 0, 0);

			translateEff.setDuration(500);
			translateEff.setFillAfter(false);

			oLyCortinilla.startAnimation(translateEff);
			// setFillAfter(false) leaves no lasting offset once the curtain is hidden.
			oLyCortinilla.setVisibility(View.GONE);

			// The image and buttons return after 500 ms, matching the animation length, about 2250
			// ms after onStart.
			oDelayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideCortinilla2();
				}

			}, 500);

		} catch (Exception e) {
			Log.i(Configuration.TAG, "Exception hideHangmanState " + e);
		}

	}

	private void hideCortinilla2() {
		try {
			ImageView imgQuestion = (ImageView) getView().findViewById(
					R.id.imgQuestion);

			imgQuestion.setVisibility(View.VISIBLE);

			TableLayout tableButtons = (TableLayout) getView().findViewById(
					R.id.tableButtons);
			tableButtons.setVisibility(View.VISIBLE);

			imgQuestion.invalidate();
			tableButtons.invalidate();
		} catch (Exception e) {
			Log.i(Configuration.TAG, "Exception hideHangmanState2 " + e);
		}

	}

}
