/*
 * Shows a picture question whose image is revealed one random tile at a time, with up to four
 * option buttons below it. onCreateView sets the grid size from the game mode and level, and
 * onViewCreated then calls fillQuestion. fillQuestion fills the texts and buttons and, for the
 * first sub-question, decodes the picture and creates a transparent overlay of the same size. Each
 * paintAdditionalInfo call copies one more tile from fullImage into currentImage and shows it. A
 * button press goes to checkAnswer, which either reports a failure or, after one second, advances
 * currentQuestion and refills the screen, until the last sub-question reports success.
 */
package es.av.quizPlatform.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.Option;
import es.av.quizPlatform.ctrl.AleatoryImageInFolderCtrl;
import es.av.quizPlatform.ctrl.LevelsCtrl;
import es.av.quizPlatform.exception.QuizPlatformException;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;
import es.av.quizPlatform.util.GameRealTime;
import es.av.quizPlatform.util.Util;

public class AleatoryImageInFolderImageFragment extends QuestionFragment
{
	/**
	 * Tiles per side of the reveal grid, so the picture holds numberSplits × numberSplits tiles;
	 * set again in onCreateView.
	 */
	private int numberSplits = 20;
	/**
	 * Bitmap that is shown: it starts fully transparent and gains one tile of fullImage per
	 * getCurrentImage call. It and fullImage are created only when currentQuestion is 0.
	 */
	private Bitmap currentImage = null;
	private Canvas currentCanvas = null;
	/**
	 * Decoded question picture; source of the tiles and, outside real-time games, the image passed
	 * to the activity on success.
	 */
	private Bitmap fullImage = null;
	/**
	 * Index of the sub-question on this screen, from 0 to getNumberQuestionsInScreen() - 1; it
	 * selects the description texts and the result_ prefix.
	 */
	private int currentQuestion = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_aleatoryimageinfolder_withimages, container, false);

		// Real-time games always use a 10 × 10 grid. Other games grow with the level: level 3
		// gives 2·3+1 = 7 tiles per side, and 8 once the level has at least half of
		// LevelsCtrl.SUCCESS_PER_LEVEL successes, so higher levels reveal smaller pieces.
		if (Game.getInstance() instanceof GameRealTime)
		{
			numberSplits = 10;
		}
		else
		{
			int level = Game.getInstance().getLevel().getId();
			numberSplits = 2 * level + 1;
			if (Game.getInstance().getLevel().getNumberOfSuccess() >= (LevelsCtrl.SUCCESS_PER_LEVEL / 2))
			{
				numberSplits++;
			}
		}
		// This game overrides every case with a single tile, so the first reveal shows the whole
		// picture.
		if(Configuration.GAME_NAME_GUESSMULTI_16.equalsIgnoreCase(Configuration.getInstance().getGameName()))
		{
			numberSplits = 1;
		}


		// The view is returned unfilled because fillQuestion needs getView(), so filling waits
		// until onViewCreated.
		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		// Any failure while filling, such as a resource name that does not resolve, is shown as a
		// long toast instead of ending the screen.
		try
		{
			setBackground(R.id.layoutParent);

			this.fillQuestion();
		}
		catch(Exception e)
		{
			Toast.makeText(getActivity(),  "Unable to load......" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Picks a tile index v below n², turns it into column x = v % n and row y = v / n, and copies
	 * that tile's pixels from fullImage into currentImage at the same position. With n = 7 and v =
	 * 23 this is column 2, row 3. Both bitmaps must already have been set by fillQuestion.
	 */
	private Bitmap getCurrentImage()
	{
		int v = Util.random(this.numberSplits * this.numberSplits);
		int x = v % this.numberSplits;
		int y = v / this.numberSplits;


		// Integer division drops the remainder, so the last column and row take it. For example,
		// width 1000 with n = 7 gives 142-pixel tiles and a last column of 148.
		int splitWidth = (this.fullImage.getWidth() / this.numberSplits);
		int splitHeight = (this.fullImage.getHeight() / this.numberSplits);
		int width = (x == this.numberSplits - 1 ? this.fullImage.getWidth() - x * splitWidth : splitWidth);
		int height = (y == this.numberSplits - 1 ? this.fullImage.getHeight() - y * splitHeight : splitHeight);


		// The buffer holds exactly one tile, and the stride passed below equals the tile width, so
		// its rows are packed without gaps.
		int[] pixels = new int[width * height];
		this.fullImage.getPixels(pixels, 0, width, x * splitWidth, y * splitHeight, width, height);

		// Reveal one more random tile of the full image
		currentImage.setPixels(pixels, 0, width, x * splitWidth, y * splitHeight, width, height);

		return currentImage;
	}


	/**
	 * The pressed view's tag is the option id set in fillQuestion, and it is looked up in the
	 * current question's option list.
	 */
	protected void checkAnswer(View view) 
	{
		try
		{
			Log.d(Configuration.TAG, "Pressed id " + view.getTag());
			ImageView imageView = (ImageView)view;

			Option optionSelected = ((AleatoryImageInFolderQuestion)Game.getInstance().getCurrentQuestion()).getOptionList().getOptionById((Integer)view.getTag());

			// A correct answer turns the button green and disables it, then waits one second so
			// the colour is seen before the next step.
			if(optionSelected.isCorrect())
			{
				imageView.setBackgroundColor(Color.GREEN);
				imageView.setEnabled(false);
				imageView.invalidate();
				view.postDelayed(new Runnable() {
					public void run() {
						// The fragment may have been detached during the delay, in which case
						// getActivity() would give nothing to report to, so the step is dropped.
						if (!isAdded()) return;
						try
						{
							// Only the last sub-question on the screen ends the card. The success
							// text is the string resource named by the option's text; real-time
							// games report success with no text, picture or name.
							if((currentQuestion + 1) == getNumberQuestionsInScreen())
							{
								int id = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier(optionSelected.getText(), "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
								String successDescription = Configuration.getInstance().getActivityReferenceGame().getString(id);
								if(Game.getInstance() instanceof GameRealTime)
								{
									((QuestionActivity)getActivity()).successOption(false, null, null, null);
								}
								else
								{
									((QuestionActivity)getActivity()).successOption(true, successDescription, fullImage, optionSelected.getText());
								}
							}
							else
							{
								// Otherwise the next sub-question keeps the same picture and the
								// tiles already revealed, since fillQuestion rebuilds them only at
								// index 0.
								currentQuestion++;
								fillQuestion();
							}
						}
						catch(Exception e)
						{
							Log.e(Configuration.TAG, "Error " + e.getMessage());
						}
					}
				}, 1000);
			}
			else
			{
				// A wrong answer marks the button with a cross, reports the failure to the
				// activity and disables the button so the same option cannot be chosen again.
				imageView.setImageResource(R.drawable.ic_aspa);
				((QuestionActivity)this.getActivity()).failOption();
				imageView.setImageResource(R.drawable.ic_aspa);
				imageView.setEnabled(false);
				imageView.invalidate();
			}
		}
		catch(Exception e)
		{
			Log.e(Configuration.TAG, "Error " + e.getMessage());
		}
	}


	/**
	 * Reveals one more tile and sizes the image view from the screen, leaving 200 pixels of height
	 * for the rest of the layout. A portrait bitmap of 300 × 600 on a 1080 × 1920 screen gives
	 * ratio 0.5, height 1720 and width 540; a landscape 600 × 300 gives width 1080 and height 0.5
	 * × 1720 = 860.
	 */
	@Override
	public void paintAdditionalInfo() 
	{        
		try
		{
			ImageView imageView = (ImageView)this.getView().findViewById(R.id.imgQuestion);
			Display display = Configuration.getInstance().getActivityReference().getWindowManager().getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight() - 200;

			Bitmap bitmap = this.getCurrentImage();

			if( bitmap.getWidth() < bitmap.getHeight())
			{
				double ratio = ((double)bitmap.getWidth() / (double)bitmap.getHeight());                   	
				imageView.getLayoutParams().height = screenHeight;
				imageView.getLayoutParams().width = (int)(screenWidth * ratio); 
			}
			else
			{
				double ratio = ((double)bitmap.getHeight() / (double)bitmap.getWidth());                   	
				imageView.getLayoutParams().width = screenWidth;
				imageView.getLayoutParams().height = (int)(screenHeight * ratio); 
			}

			imageView.setImageBitmap(bitmap);
			imageView.invalidate();
		}
		catch(Exception e)
		{
			System.out.println("EX"+e.getMessage());
			Log.i(Configuration.TAG, "Exception painting flag " + e);
		}
	}

	/**
	 * Four sub-questions share one screen in the multi-image game, and one does everywhere else;
	 * checkAnswer compares currentQuestion + 1 with this to decide when the card ends.
	 */
	private int getNumberQuestionsInScreen()
	{
		if(Configuration.GAME_NAME_GUESSMULTI_16.equalsIgnoreCase(Configuration.getInstance().getGameName()))
		{
			return 4;
		}
		return 1;
	}

	/**
	 * Fills the header, question text and option buttons for the current sub-question. When the
	 * question has none, the header falls back to the app name and the question text to the
	 * description of the current level.
	 */
	private void fillQuestion() throws QuizPlatformException
	{
		int resourceId = 0;
		AleatoryImageInFolderQuestion question = ((AleatoryImageInFolderQuestion)Game.getInstance().getCurrentQuestion());

		TextView textView = (TextView)this.getView().findViewById(R.id.lblHeader);
		if(question.getHeader() != null && question.getHeader().length() > 0)
		{
			textView.setText(question.getHeader());
		}
		else
		{
			int idName = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("app_name", "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
			String appName = Configuration.getInstance().getActivityReferenceGame().getString(idName);
			textView.setText(appName);
		}

		textView = (TextView)this.getView().findViewById(R.id.lblQuestion);
		if(question.getQuestion() != null)
		{
			textView.setText(question.getQuestion());
		}
		else
		{
			int idDescLevel = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("level_descriptions", "array", Configuration.getInstance().getActivityReferenceGame().getPackageName());     		
			String[] levelDescriptions = Configuration.getInstance().getActivityReferenceGame().getResources().getStringArray(idDescLevel);
			String desc = levelDescriptions[Game.getInstance().getCurrentLevel().getId()];     		
			textView.setText(desc);
		}


		// With several sub-questions the question label is replaced; for currentQuestion 1 of 4 it
		// reads "2/4 - " followed by the second entry of question_descriptions.
		if(this.getNumberQuestionsInScreen() > 1) //This is the case when in one card, there are more than 1 image, so the text have to change
		{
			int idDesc = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("question_descriptions", "array", Configuration.getInstance().getActivityReferenceGame().getPackageName());     		
			String[] descriptions = Configuration.getInstance().getActivityReferenceGame().getResources().getStringArray(idDesc);
			textView.setText((this.currentQuestion + 1) + "/" + this.getNumberQuestionsInScreen() + " - " + descriptions[this.currentQuestion]);

		}


		// Outside real-time games the controller fills the question for this sub-question index
		// before its options are read below.
		if(!(Game.getInstance() instanceof GameRealTime))
		{
			AleatoryImageInFolderCtrl.getInstance().fill(question, this.currentQuestion);
		}
		// The picture and the overlay are built once per card. The rectangle is drawn with alpha
		// 0, so the overlay starts fully transparent and only copied tiles become visible.
		if(this.currentQuestion == 0)
		{
			resourceId = this.getResources().getIdentifier(question.getImg(), "drawable", this.getActivity().getPackageName());
			this.fullImage = this.decodeRawImage(resourceId);
			this.currentImage = getMutable(Bitmap.createBitmap(this.fullImage.getWidth(), this.fullImage.getHeight(), Bitmap.Config.ARGB_8888));
			this.currentCanvas = new Canvas(this.currentImage);
			Paint paint = new Paint();
			paint.setColor(android.graphics.Color.BLACK);
			paint.setColor(Color.argb(0, 255, 255, 255));
			this.currentCanvas.drawRect(new Rect(0, 0, this.currentImage.getWidth(), this.currentImage.getHeight()), paint);
		}

		int index = 1;
		for(Option option: question.getOptionList())  
		{    		
			// Buttons are found by name, btnOption1 to btnOption4, in option order.
			resourceId = this.getResources().getIdentifier("btnOption" + index, "id", this.getActivity().getPackageName());
			ImageView imageView = (ImageView)this.getView().findViewById(resourceId);        		
			// From the second sub-question on, the background is reset to clear the green left by
			// the previous correct answer.
			if(this.currentQuestion > 0)
			{
				imageView.setBackgroundResource(R.drawable.custom_btn_flag);
			}
		
			imageView.setEnabled(true);


			Log.i(Configuration.TAG,  "1.-" + option.getText());
		
			// Each option's label is the string resource named prefix + option text: result_ for
			// the first sub-question, then result1_, result2_ and so on. That label is then tried
			// as a drawable name; if it resolves, the image is shown, otherwise the label is drawn
			// as text.
			String descriptionPrefix = "result_";
			if(this.currentQuestion > 0)
			{
				descriptionPrefix = "result" + this.currentQuestion + "_";
			}
			
			int idName = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier(descriptionPrefix + option.getText(), "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
			String description = Configuration.getInstance().getActivityReferenceGame().getString(idName);

			boolean isTeam = Configuration.GAME_NAME_GUESSTEAM_16.equalsIgnoreCase(Configuration.getInstance().getGameName());	

			resourceId = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier(description, "drawable", this.getActivity().getPackageName());
			if(resourceId != 0)
			{
				Log.i(Configuration.TAG,  "2.-" + option.getText());
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				if(option.isCorrect())
				{
					imageView.setImageResource(resourceId);
				}
				else
				{
					imageView.setImageResource(resourceId);
				}
			}
			else
			{
				Log.i(Configuration.TAG,  "2.- Creating bitmap from text " + description);
				// Before the first layout the button has no size yet, so the text is drawn once it has one.
				imageView.post(new Runnable()
				{
					@Override
					public void run()
					{
						imageView.setImageBitmap(createBitmapFromText(description, imageView.getWidth(), imageView.getHeight()));
					}
				});
			}
			// The tag carries the option id back to checkAnswer.
			imageView.setTag(option.getId());
			imageView.setOnClickListener(new View.OnClickListener() 
			{         
				@Override
				public void onClick(View v) 
				{
					checkAnswer(v);
				}
			});
			imageView.invalidate();

			index++;
		}
		// Buttons beyond the number of options are hidden, so at most four options can be shown.
		for(;index <= 4;index ++)
		{
			resourceId = this.getResources().getIdentifier("btnOption" + index, "id", this.getActivity().getPackageName());
			ImageView imageView = (ImageView)this.getView().findViewById(resourceId);        		
			imageView.setVisibility(View.GONE);
		}
	}


	/**
	 * Draws the label in white bold italic sans serif at size 25 on a transparent bitmap of the
	 * view's size, centred horizontally by its measured width. The size must be non-zero, which is
	 * why the caller waits for layout.
	 */
	private Bitmap createBitmapFromText(String data, int width, int height)
	{
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		data = this.removeUselessPrefix(data);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setTextSize(25);
		paint.setColor(Color.WHITE);
		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));

		float textHeight = paint.measureText("yY");
		float textWidth = paint.measureText(data);

		canvas.drawText(data, width / 2 - textWidth / 2, height / 2 - textHeight / 2 , paint);

		return result;
	}

	/**
	 * Labels starting with escudo_ lose that prefix and the three characters after it, then have
	 * underscores turned into spaces; every label is upper-cased. For example escudo_01_north_side
	 * becomes NORTH SIDE.
	 */
	private String removeUselessPrefix(String data)
	{
		String prefix = "escudo_";     	
		if(data != null && data.startsWith(prefix))
		{
			data = data.substring(prefix.length() + 3);
			data = data.replace("_", " ");
			data = data.toUpperCase();		
		}	

		return data.toUpperCase(); 
	}   
	


	private void paintScreenFrame1(final int position)
	{
		Handler handler = new Handler();

		View imageView = this.getView().findViewById(R.id.imgQuestion);

		if(position == 0)
		{
			imageView.setVisibility(View.GONE);
		}
		else if(position == 1)
		{
			TranslateAnimation animation = new TranslateAnimation(0, imageView.getWidth(), 0 ,0);                    
			animation.setDuration(500);
			animation.setFillAfter(false);                    
			imageView.startAnimation(animation);
			imageView.setVisibility(View.GONE);
		}
		else
		{
			imageView.setVisibility(View.VISIBLE);
		}

		if(position < 2)
		{
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					paintScreenFrame1(position + 1);
				}
			}, 2000);
		}
	}
}
