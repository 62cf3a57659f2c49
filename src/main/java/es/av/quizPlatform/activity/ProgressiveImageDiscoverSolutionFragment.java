/*
 * Abstract question screen where the player rebuilds a solution sentence letter by letter while a
 * hidden image is revealed one tile at a time. loadImage keeps the source bitmap in fullImage and
 * creates a transparent currentImage of the same size, and each paintAdditionalInfo call copies
 * one random tile from fullImage into currentImage and shows it. calculateSolutionSentence wraps
 * the solution into at most three lines and stores the cumulative line ends in
 * positionsSolutionsLines, which paintOrderedWord then uses to split orderedWord across three
 * table rows. So loadImage must run before paintAdditionalInfo, and calculateSolutionSentence,
 * orderedWord and handlerOrdered must all be ready before paintOrderedWord.
 */
package es.av.quizPlatform.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.GameOnePlayer;
import es.av.quizPlatform.util.Util;

import java.util.StringTokenizer;

public abstract class ProgressiveImageDiscoverSolutionFragment extends QuestionFragment {

	/**
	 * Maximum characters per solution line, counting the spaces inside the line; longer single
	 * words are cut to this length.
	 */
	public static final int MAX_LENGTH_WORD_SOLUTION = 9;
	protected OrderedWord orderedWord;

	/**
	 * The image is split into numberSplits by numberSplits tiles, so 20 gives 400 tiles to reveal.
	 */
	protected int numberSplits = 20; //20x20
	protected Bitmap currentImage = null;
	protected Canvas currentCanvas = null;
	protected Bitmap fullImage = null;

	/** Complete solution sentence, with spaces. **/
	protected String completeSolutionWithSpaces;
	/** To pint the image. */
	protected String fileNameShowing;
	/** This is to save each paragraph with solution. Initialized with a fixed lenght of 3. **/
	protected int[] positionsSolutionsLines = {0,0,0};
	/** Click handler for the selectable solution characters. **/
	protected View.OnClickListener handlerOrdered=null;

	/**
	 * If the level description can't be read, the header shows only headerText; e.g. description
	 * "Medium" and text "Guess" give "Medium.Guess", and a null text adds nothing.
	 */
	protected void printHeader(String headerText){
		TextView lblHeader=(TextView) getView().findViewById(R.id.lblHeader);

		// That code must be pushed to a common place. GameUtil.XXX or something like this
		int resID = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("level_descriptions", "array", 
									Configuration.getInstance().getActivityReferenceGame().getPackageName());
		String[] descripcionLevels=Configuration.getInstance().getActivityReferenceGame().getResources().getStringArray(resID);
		String levelDescription;
		try{
			levelDescription=descripcionLevels[GameOnePlayer.getInstance().getCurrentLevel().getId()];
		}catch(Exception e){
			levelDescription=null;
		}
		// end That code must be pushed to a common place

		lblHeader.setText(((levelDescription!=null)?levelDescription +".":"")+((headerText==null)?"":headerText));
	}

	protected void printQuestion(String textQuestion){
		// TODO do it dynamically
		TextView lblQuestion=(TextView) getView().findViewById(R.id.lblQuestion);
		// The text is stored but the label is hidden, so the question is not shown.
		lblQuestion.setText(textQuestion);
		lblQuestion.setVisibility(View.GONE);
	}

	protected void loadImage(String nameOfImage){
		int resId = getResources().getIdentifier(nameOfImage, "drawable", getActivity().getPackageName() );
		// getIdentifier returns 0 for an unknown name; the method then shows a toast and returns,
		// leaving the bitmaps and canvas as they were.
		if(0==resId){
			Toast.makeText(Configuration.getInstance().getActivityReference(), "Mal configurado "+nameOfImage, Toast.LENGTH_SHORT).show();
			return;
		}
		fullImage = decodeRawImage(resId);
		currentImage= getMutable(Bitmap.createBitmap(fullImage.getWidth(),fullImage.getHeight(),Bitmap.Config.ARGB_8888));
		currentCanvas=new Canvas(currentImage);
		Paint paint=new Paint();
		paint.setColor(Color.BLACK);
		// The second colour replaces black, so the rectangle is drawn fully transparent and every
		// tile of currentImage starts hidden.
		paint.setColor(Color.argb(0, 255, 255, 255));
		currentCanvas.drawRect(new Rect(0,0,currentImage.getWidth(),currentImage.getHeight()),paint);
	}

	/**
	 * If the argument names a string resource, that text is the solution; otherwise the argument
	 * itself is used literally.
	 */
	protected String calculateSolutionSentence(String completeSolutionWithSpaces) {
		// It can be a static text or a straight word
		int sentenceId=Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier(completeSolutionWithSpaces, "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
		if(0!=sentenceId){
			completeSolutionWithSpaces=Configuration.getInstance().getActivityReferenceGame().getString(sentenceId);
		}
		this.completeSolutionWithSpaces=completeSolutionWithSpaces;
		return adjustSolution(completeSolutionWithSpaces);
	}

	private String adjustSolution(String stringAdjustPositions) {
		boolean bOk=false;
		String []stringContainerForParts={"","",""};
		StringTokenizer tokenizer=new StringTokenizer(stringAdjustPositions," ");
		String token=tokenizer.nextToken();
		int currentLineNumber=0;
		while(!bOk){
			Log.i(Configuration.TAG, "Managing word "+token);
			Log.i(Configuration.TAG, "\tCurrentLine "+stringContainerForParts[currentLineNumber]+"-"+currentLineNumber);
			// Checked before the fit test: a word over the limit replaces whatever the current
			// line holds with its first 9 letters and ends wrapping, dropping any later words.
			if(token.length()>MAX_LENGTH_WORD_SOLUTION){
				Log.i(Configuration.TAG, "\tCutting in "+MAX_LENGTH_WORD_SOLUTION+" and exiting");
				stringContainerForParts[currentLineNumber]=""+token.substring(0,MAX_LENGTH_WORD_SOLUTION);
				bOk=true;
			}else if(isLineToLong(stringContainerForParts[currentLineNumber].length(), token)){
				//Update current line and check exit conditions
				Log.i(Configuration.TAG, "\tLine too long");
				// The token is not consumed here, so the same word is retried on the next line;
				// once three lines are full, the remaining words are dropped.
				currentLineNumber++;
				if(currentLineNumber==3){
					bOk=true;
				}
			}else{
				Log.i(Configuration.TAG, "\tIn the same line ");
				if(stringContainerForParts[currentLineNumber].equals("")){
					stringContainerForParts[currentLineNumber]=token;
				}else{
					stringContainerForParts[currentLineNumber]+=" "+token;
				}
				if (tokenizer.hasMoreTokens()){
					token=tokenizer.nextToken();
				}else{
					bOk=true;
				}
			}
		}
		positionsSolutionsLines[0]=stringContainerForParts[0].length();
		positionsSolutionsLines[1]=stringContainerForParts[0].length()+stringContainerForParts[1].length();
		positionsSolutionsLines[2]=stringContainerForParts[0].length()+stringContainerForParts[1].length()+stringContainerForParts[2].length();

		Log.i(Configuration.TAG, "Returning positions ...["+stringContainerForParts[0]+stringContainerForParts[1]+stringContainerForParts[2]+"]");
		// Lines are joined without a separator, so indexes in positionsSolutionsLines match
		// positions in this string.
		return stringContainerForParts[0]+stringContainerForParts[1]+stringContainerForParts[2];
	}

	/**
	 * @param sizeCurrentLine length of the current line
	 * @param token word to add to the line
	 * @return true if the word does not fit in the line
	 */
	private boolean isLineToLong(int sizeCurrentLine, String token) {
		// First word in a line does not need blank padding
		if(sizeCurrentLine!=0){
			// Adds one for the space that will join the word to the existing text.
			sizeCurrentLine=sizeCurrentLine+1;
		}
		return ((sizeCurrentLine+token.length())>MAX_LENGTH_WORD_SOLUTION);
	}

	/**
	 * Rows 3 and 2 are drawn only when their range is non-empty and hidden otherwise; row 1 is
	 * always drawn from index 0.
	 */
	protected void paintOrderedWord(int points){
		if (positionsSolutionsLines[2]!=positionsSolutionsLines[1]){
			paintOrderedWord(R.id.tableRowSolution3,positionsSolutionsLines[1],positionsSolutionsLines[2],points);
		}else{
			getView().findViewById(R.id.tableRowSolution3).setVisibility(View.GONE);
		}
		if (positionsSolutionsLines[1]!=positionsSolutionsLines[0]){
			paintOrderedWord(R.id.tableRowSolution2,positionsSolutionsLines[0],positionsSolutionsLines[1],points);
		}else{
			getView().findViewById(R.id.tableRowSolution2).setVisibility(View.GONE);
		}
		paintOrderedWord(R.id.tableRowSolution1,0,positionsSolutionsLines[0],points);
	}

	protected int getSquareSize(int dif) {
		WindowManager wm = (WindowManager) Configuration.getInstance().getActivityReference().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
		// Divides the screen width in pixels; with dif 11 on a 1080 px screen each square is 98
		// px.
		return (metrics.widthPixels/dif);
	}

	private void paintOrderedWord(int tableId,int posBegin,int posEnd,int points) {

		TableRow t=(TableRow) getView().findViewById(tableId);
		t.removeAllViews();
		LinearLayout l=new LinearLayout(Configuration.getInstance().getActivityReference());
		// One TextView is added per non-space character in [posBegin, posEnd), and the range comes
		// from positionsSolutionsLines.
		l.setWeightSum(posEnd-posBegin);
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		int marginSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		int currentMargin = margin;

		for(int orderedWordCounter=posBegin; orderedWordCounter<posEnd ; orderedWordCounter++){
			OrderedChar oc=orderedWord.getOrderedCharAt(orderedWordCounter);

			// A space gets no view of its own; it widens the left margin of the next letter from 5
			// dp to 20 dp.
			if(' '==oc.getOkCharacter()){
				currentMargin=marginSpace;
			}else{
				
				TextView tv=new TextView(Configuration.getInstance().getActivityReference());
				// The uid tag lets handlerOrdered find which OrderedChar was tapped.
				tv.setTag(oc.getUid());

				tv.setGravity(Gravity.CENTER);
				int dim = getSquareSize(11);
				tv.setMinHeight(dim);
				tv.setMinWidth(dim);
				tv.setMaxHeight(dim);
				tv.setMaxWidth(dim);
				// From getPosNumber14WithoutSpaces onward, letters are shown with their correct
				// value, marked as selected and locked. Hidden letters show "_" and are locked,
				// and the rest show the current selection and can be tapped to undo it.
				if(orderedWordCounter>=orderedWord.getPosNumber14WithoutSpaces()){
					tv.setText(""+oc.getOkCharacter());
					oc.setSelectedCharacter(oc.getOkCharacter());
					tv.setEnabled(false);
				}else if(oc.isHidden()){
					tv.setText("_");
					tv.setEnabled(false);
				}else{
					//If selected, enabled to undo it
					tv.setEnabled(true);
					tv.setText(""+oc.getSelectedCharacter());
					tv.setOnClickListener(handlerOrdered);
				}
				// The text is half the square size, e.g. 49 px for a 98 px square.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (dim/2));
				tv.setTextColor(Color.BLACK);	
				
				int backGroundColor;
				// points picks the tile colour: 0 is yellow, 1 is green and any other value is
				// red.
				if (0==points) {
					backGroundColor=Color.YELLOW;
				}else if(1==points){
					backGroundColor=Color.GREEN;
				}else{
					backGroundColor=Color.RED;
				}
				
				// set panel color dynamically. Draw rectangle
				GradientDrawable gradient = new GradientDrawable();
				gradient.setColor(backGroundColor);
				gradient.setCornerRadius(5);
				gradient.setStroke(1, Color.BLACK);
				tv.setBackgroundDrawable(gradient);
				
				// Set bold first character
				SpannableString spannableString= new SpannableString(tv.getText());
				StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
				// Each branch sets text of at least one character, so the bold span over index 0
				// to 1 is always in range.
				spannableString.setSpan(bss, 0, 1, 0);
				tv.setText(spannableString);
				
				LinearLayout.LayoutParams tvParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,81);
				tvParams.setMargins(currentMargin, 0, 0, 0);
				l.addView(tv,tvParams );
				currentMargin=margin;
			}
		}
		t.addView(l);
		getView().findViewById(R.id.layoutParent).invalidate();
	}

	private Bitmap getCurrentImage(){
		// The random index is split into column and row; e.g. 47 gives column 7 and row 2 on the
		// 20-wide grid.
		int nextPosYPosX = Util.random(numberSplits*numberSplits);
		int posX = nextPosYPosX % numberSplits;
		int posY= nextPosYPosX/numberSplits;
		// Integer division drops the remainder, so for a 1000x750 image the tiles are 50x37 and
		// the bottom 10 pixel rows are never revealed.
		int sizeX=fullImage.getWidth()/numberSplits;
		int sizeY=fullImage.getHeight()/numberSplits;
		int [] pixels =new int[sizeX*sizeY];
		fullImage.getPixels(pixels, 0, sizeX, posX*sizeX, posY*sizeY, sizeX, sizeY);
		// The tile is copied to the same place in currentImage, so tiles revealed earlier stay
		// visible.
		currentImage.setPixels(pixels, 0, sizeX, posX*sizeX, posY*sizeY, sizeX, sizeY);
		return currentImage;
	}

	@Override
	public void paintAdditionalInfo() {
		// The view is sized to keep the image's aspect ratio, from the screen height minus 200 px
		// for taller images or the screen width otherwise. For example, a 300x600 image on a
		// 1080x1920 screen gets 860x1720. Any failure, including a null image, is only logged.
		try{
			ImageView flag=(ImageView) getView().findViewById(R.id.imgQuestion);
			Display display=Configuration.getInstance().getActivityReference().getWindowManager().getDefaultDisplay();
			int width=display.getWidth();
			int height=display.getHeight()-200; //decrease footer. TODO, calculate
			Bitmap theImage=getCurrentImage();

			if(theImage.getWidth()<theImage.getHeight()){
				//Need to multiple height
				double weightXHeight=(double)theImage.getWidth()/theImage.getHeight();
				flag.getLayoutParams().height=height;
				flag.getLayoutParams().width=(int)(height*weightXHeight);
			}else{
				//Need to multiple width
				double weightXHeight=(double)theImage.getHeight()/theImage.getWidth();
				flag.getLayoutParams().width=width;
				flag.getLayoutParams().height=(int)(width*weightXHeight);
			}
			flag.setImageBitmap(theImage);
			flag.invalidate();
		}catch(Exception e){
			System.out.println("EX"+e.getMessage());
			Log.i(Configuration.TAG,"Exception painting flag "+e);
			return;
		}
		// Raises the vowel and consonant buttons above the resized image; if this fails, the error
		// is ignored.
		try{
			getView().findViewById(R.id.layoutButtonsVowelsConsonants).bringToFront();
		}catch(Exception e){
		}
	}

}
