/*
 * Runs a hangman round over a question image: the solution worked out from the image becomes an
 * OrderedWord, and a 27-slot letter grid built from AlphabetChars sends taps into it through one
 * shared click listener. onViewCreated, which Android calls before onStart, creates alphabetChars,
 * orderedWord and handlerAlphabet, and onStart then paints from them. Each rejected letter raises
 * hangManState, which picks the hangman drawable and, on every third miss and from the sixth on,
 * calls back into QuestionActivity. Each time the hangman or the opening curtain is shown, the
 * board is hidden, slides away after two seconds and is restored through a chain of delayed
 * Handler posts.
 */
package es.av.quizPlatform.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import es.av.quizPlatform.base.ProgressiveImageHangmanQuestion;
import es.av.quizPlatform.ctrl.LevelsCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;
import es.av.quizPlatform.util.GameRealTime;

public class ProgressiveImageHangmanFragment extends ProgressiveImageDiscoverSolutionFragment {
   
	/**
	 * Letters offered on the grid; each has a uid that is stored as the view tag so the listener
	 * can find it again, plus hidden and in-solution flags that set its colour.
	 */
	private AlphabetChars alphabetChars;
	/**
	 * Shared by every enabled letter view that paintAlphabet creates.
	 */
	private View.OnClickListener handlerAlphabet = null; 
	/**
	 * Count of rejected letters, starting at 0; it also picks the drawable named "hangman" plus
	 * this number, so 2 misses load hangman2.
	 */
	private int hangManState = 0;
	
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
      return inflater.inflate(R.layout.fragment_imagehangmansolution, container, false);
   }
	
	@Override
	public void onStart(){
		super.onStart();
		Log.i(Configuration.TAG, "ProgressiveImageHangmanHandler onStart ");
		//Pinto para mostrar letras vacias
		paintOrderedWord(0);
		paintAlphabet();
		// When the configured game name matches GAME_NAME_GUESSPLAYERPRO_16, ignoring case, a text
		// curtain is shown instead of the hangman picture; either way the board is hidden for
		// about 2.5 seconds (2000 ms plus 500 ms).
		if (Configuration.GAME_NAME_GUESSPLAYERPRO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())){
			paintHangmanState(true);
		}else{
			paintHangmanState(false);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.i(Configuration.TAG, "ProgressiveImageHangmanHandler onViewCreated ");
		try{
		   setBackground(R.id.layoutParent);
			
         //Calculo los splits
         if (Game.getInstance() instanceof GameRealTime){
            // Real-time games use a fixed 10 splits whatever the level.
            numberSplits = 10;
         }else{
            int incremento = 0;
            if (Game.getInstance().isOnlyOneLevel()){
               incremento = 0;
               // Reaching half of SUCCESS_PER_LEVEL successes adds one split. For example, enough
               // successes give 5+1 = 6.
               if (Game.getInstance().getLevel().getNumberOfSuccess() >= (LevelsCtrl.SUCCESS_PER_LEVEL/2))
                  incremento = 1;
               numberSplits = 5 + incremento;
            }else{
               if (Game.getInstance().getLevel().getNumberOfSuccess() >= (LevelsCtrl.SUCCESS_PER_LEVEL/2))
                  incremento = 1;
               // Multi-level games grow with the level id: id 3 with enough successes gives
               // 3*2+1+1 = 8, and 7 without them.
               numberSplits = (Game.getInstance().getLevel().getId()*2) + 1 + incremento;   
            }
         }
         
         // Only the text "false" forces a single split; the default "true" or any other value
         // keeps the computed count.
         if (Configuration.getInstance().getPropertyValue("game.time.enable", "true").equalsIgnoreCase("false") ){
         	numberSplits = 1;
         }
         
         ProgressiveImageHangmanQuestion currentQuestion = (ProgressiveImageHangmanQuestion)Game.getInstance().getCurrentQuestion();
         
         //Cabecera
         printHeader(currentQuestion.getHeader());
         
         //Enunciado
         printQuestion(currentQuestion.getQuestion());
         
         //Imagen
         loadImage(currentQuestion.getImage());
         // Kept in a field so simulatePressedAutomatically can pass the image name to
         // successOption, since currentQuestion is local to this method.
         fileNameShowing = currentQuestion.getImage();
         
         //Solución
         String solution = calculateSolutionSentence(currentQuestion.getImage());
         
         alphabetChars = new AlphabetChars();
         Log.i(Configuration.TAG, "AlphabetChars " + alphabetChars.toString());
         orderedWord = new OrderedWord(solution);
         
         handlerAlphabet = new View.OnClickListener(){
	     		public void onClick(View v) {
					// Only enabled letters carry a tag and this listener; a view whose tag is
					// empty shows a "VACIO" toast instead of making a move.
					String uid = (String)v.getTag();
					// Once the word is full, further taps are ignored.
					if (orderedWord.isFull())
						return;
					if (TextUtils.isEmpty(uid)){
					    Toast.makeText(Configuration.getInstance().getActivityReference(), "VACIO", Toast.LENGTH_SHORT).show();
					}else{
						AlphabetChar alphabetChar = alphabetChars.getByUid(uid);
						// addAlphabetChar decides whether the letter belongs in the word; accepted
						// and rejected letters both become hidden, and the repaint colours them
						// green or red by the in-solution flag.
						if (orderedWord.addAlphabetChar(alphabetChar)){
							alphabetChar.setInSolution(true);
							alphabetChar.setHidden(true);
							paintAlphabet();

	               	   // Completing the word ends the question: real-time games report success
	               	   // with no extra data, while others pass the spaced solution, the full image
	               	   // and the image name.
	               	   if (orderedWord.isFinal()){
	               	   		paintOrderedWord(1);
	               	   		if (Game.getInstance() instanceof GameRealTime){
	                     		((QuestionActivity)getActivity()).successOption(false, null, null, null);	               	   		
	               	   		}else{
	               	   	    	((QuestionActivity)getActivity()).successOption(true, completeSolutionWithSpaces, fullImage, currentQuestion.getImage());
	               	   		}
	               	   }else{
	               	   	paintOrderedWord(0);
	               	   }
						}else{
							// Every rejected tap counts, in real-time games too.
							hangManState++;
							//PERDIDO
							if (hangManState>=6){
	                     	if (Game.getInstance() instanceof GameRealTime){
	                     		((QuestionActivity)getActivity()).failOption();
	                     		alphabetChar.setHidden(true);
	                     		paintOrderedWord(0);
									paintAlphabet();
		               	   	paintHangmanState(false);
	                     	}else{
	                     	   paintHangmanState(false);
	                       	((QuestionActivity)getActivity()).endGameUpdateStats();   
	                     	}
							}
							//PIERDE UNA VIDA
							else{
								// Only every third miss calls failOption: misses 1, 2, 4 and 5
								// just repaint, and miss 3 calls it.
								if (hangManState%3 == 0){
		                     ((QuestionActivity)getActivity()).failOption();                        
		               	   }
								alphabetChar.setHidden(true);
                     		paintOrderedWord(0);
								paintAlphabet();
	               	   paintHangmanState(false);
							}
						}
					}
				}
	     	 };
	    
    	   //Boton Vocales
    	   View viewVowel = getView().findViewById(R.id.viewVowel);
    	   // In real-time games neither button is offered; the vowels are revealed once for free
    	   // further down.
    	   if (Game.getInstance() instanceof GameRealTime){
    	   	viewVowel.setVisibility(View.GONE);
    	   }else{
    	   	viewVowel.bringToFront();
            viewVowel.setOnClickListener ( new View.OnClickListener() {
		        	 public void onClick(View v) {
		        		 // Reveals every vowel the word accepts, at the cost of one life.
		        		 simulatePressedAutomatically("AEIOU");
		        	 }
		       });
    	   }

    	   //Boton Consonantes
    	   View viewConsonant = getView().findViewById(R.id.viewConsonant);
         if (Game.getInstance() instanceof GameRealTime){
            viewConsonant.setVisibility(View.GONE);
    	   }else{
	    	   viewConsonant.bringToFront();
	    	   viewConsonant.setOnClickListener ( new View.OnClickListener() {
		        	 public void onClick(View v) {
		        		 simulatePressedAutomatically("BCDFGHJKLMNPQRSTVWXYZ");
		        	 }
		       });
    	   }
         
    	   //JUEGO EN TIEMPO REAL, CLICKAMOS LAS VOCALES DE MANERA AUTOMÁTICA
    	   if (Game.getInstance() instanceof GameRealTime){
    	      @SuppressWarnings("unused")
			   int questionOrder = Game.getInstance().getCurrentQuestionOrder();
            
			   // Free vowel reveal: simulatePressedAutomatically charges no life for GameRealTime.
			   simulatePressedAutomatically("AEIOU");
    	   }
    	   
		}catch(Exception e){
			// Any failure while building the question is only logged, and whatever was set up
			// before it stays in place.
			Log.i(Configuration.TAG, "Exception onViewCreated " + e);
		}
   }
	
	/**
	 * Shows either the bold text curtain or the large hangman for the current hangManState, hides
	 * the image, letter table, solution row and buttons, then posts hideHangmanState after 2000 ms
	 * on a Handler bound to the calling thread.
	 */
	private void paintHangmanState(boolean cortina){
		try{
			Handler handler = new Handler(); 
		    if (cortina){
		    	FrameLayout cortinillaLayout = (FrameLayout)getView().findViewById(R.id.layoutCortinilla);
		    	
		    	String cadena = getString(R.string.cortinillaHangman);
		    	SpannableString tituloColoreado = new SpannableString(cadena);
		    	tituloColoreado.setSpan(new StyleSpan(Typeface.BOLD), 0, cadena.length(), 0);		    	
		    	TextView textCortinilla = (TextView)getView().findViewById(R.id.txtCortinilla);
		    	textCortinilla.setText(tituloColoreado);
		    	
		    	((ImageView)getView().findViewById(R.id.imgQuestion)).setVisibility(View.GONE);
		    	((TableLayout)getView().findViewById(R.id.tableLetters)).setVisibility(View.GONE);
		    	((LinearLayout)getView().findViewById(R.id.lineaLayoutSolution)).setVisibility(View.GONE);
		    	getView().findViewById(R.id.layoutButtonsVowelsConsonants).setVisibility(View.GONE);
		    	
		    	cortinillaLayout.setVisibility(View.VISIBLE);
		    	cortinillaLayout.invalidate();
		    }else{
		    	ImageView hangMan = (ImageView)getView().findViewById(R.id.imgHangmanBig);
		    	// The drawable is found by name at runtime: 4 misses load hangman4.
		    	hangMan.setImageResource(getResources().getIdentifier("hangman"+hangManState, "drawable", getActivity().getPackageName()));
		    	
		    	((ImageView)getView().findViewById(R.id.imgQuestion)).setVisibility(View.GONE);
		    	((TableLayout)getView().findViewById(R.id.tableLetters)).setVisibility(View.GONE);
		    	((LinearLayout)getView().findViewById(R.id.lineaLayoutSolution)).setVisibility(View.GONE);
		    	getView().findViewById(R.id.layoutButtonsVowelsConsonants).setVisibility(View.GONE);
		    	
		    	hangMan.setVisibility(View.VISIBLE);
		    	hangMan.invalidate();
		    }
		    // A final copy, so the anonymous Runnable can capture the flag.
		    final boolean cortina1 = cortina;
		    handler.postDelayed(new Runnable() { 
		      public void run() { 
		    	  hideHangmanState(cortina1);
		      } 
		    },2000);
		}catch(Exception e){
			Log.i(Configuration.TAG, "Exception paintHangmanState " + e);
		}
	}
	
	/**
	 * Second step of the sequence: slides the shown component right by its own width over 500 ms,
	 * marks it GONE, and after another 500 ms calls hideHangmanState2 to bring the board back.
	 */
	private void hideHangmanState(boolean cortina){
		try{
			Handler handler = new Handler(); 
			View componentToHide;
		    if (cortina){
		    	componentToHide = (FrameLayout)getView().findViewById(R.id.layoutCortinilla);
		    }else{
		    	componentToHide = getView().findViewById(R.id.imgHangmanBig);
		    }
         // Moves from x 0 to x equal to the width, so a 600 px wide image ends 600 px to the
         // right.
         TranslateAnimation anim = new TranslateAnimation(0, componentToHide.getWidth(), 0, 0);
        	anim.setDuration(500);
        	// With fill-after off, the view is not left at the moved position when the animation
        	// ends.
        	anim.setFillAfter(false);
        	componentToHide.startAnimation(anim);
        	componentToHide.setVisibility(View.GONE);
        	
        	 handler.postDelayed(new Runnable() { 
    		      public void run() { 
    		    	  hideHangmanState2();
    		      } 
    		    },500);
		}catch(Exception e){
			Log.i(Configuration.TAG, "Exception hideHangmanState " + e);
		}
	}
	
	/**
	 * Last step of the sequence: shows the image, letter table, solution row and buttons again and
	 * draws the small hangman for the current state.
	 */
	private void hideHangmanState2(){
		try{
		   ImageView compPintarHangman = (ImageView)getView().findViewById(R.id.imgQuestion);
   		compPintarHangman.setVisibility(View.VISIBLE);
   		TableLayout tableLayout = (TableLayout)getView().findViewById(R.id.tableLetters);
   		tableLayout.setVisibility(View.VISIBLE);
   		LinearLayout linearLayout = (LinearLayout)getView().findViewById(R.id.lineaLayoutSolution);
   		linearLayout.setVisibility(View.VISIBLE);
   		Display display = Configuration.getInstance().getActivityReference().getWindowManager().getDefaultDisplay();
	   		
		   int height = display.getHeight();
		   
		   ImageView hangmanImage = (ImageView)getView().findViewById(R.id.hangmanSmallImage);
		   DisplayMetrics metrics = getResources().getDisplayMetrics();
		   boolean showHangman = true;
		   //En pantallas pequeñas no se muestra el muñeco pequeño
		   if ((height*metrics.density) < 1250){
		   	showHangman = false;
		   }
		   
		   if (!showHangman){
		   	hangmanImage.setVisibility(View.GONE);
		   }else{
	   	 	hangmanImage.setImageResource(getResources().getIdentifier("hangman"+hangManState, "drawable", getActivity().getPackageName()));
		   }
		   
		   getView().findViewById(R.id.layoutButtonsVowelsConsonants).setVisibility(View.VISIBLE);
		   
	   	compPintarHangman.invalidate();
	   	tableLayout.invalidate();
	   	linearLayout.invalidate();
		}catch(Exception e){
			Log.i(Configuration.TAG, "Exception hideHangmanState2 " + e);
		}
	}
	
	/**
	 * Applies a letter without a tap: only letters the word accepts are marked and repainted, and
	 * a rejected one changes neither hangManState nor its own flags.
	 */
	private void simulateClick(char character){
		AlphabetChar alphabetChar = alphabetChars.getAlphabetCharByChar(character);
		if (orderedWord.addAlphabetChar(alphabetChar)){
			alphabetChar.setInSolution(true);
			alphabetChar.setHidden(true);
			paintAlphabet();
        }
	}
	
	/**
	 * Reveals every accepted letter in the given set at once. Outside real-time games it costs one
	 * life and refuses when one life or fewer is left: 2 lives drop to 1, while 1 life shows
	 * life_no_enough and changes nothing.
	 */
	private void simulatePressedAutomatically(String characters){
		if (!(Game.getInstance() instanceof GameRealTime)){
			if (Game.getInstance().getLifes() <= 1){
				showGraphicalToast(getString(R.string.life_no_enough), R.drawable.ic_lifes);
				return;
			}else{
				Game.getInstance().setLifes(Game.getInstance().getLifes()-1);
				showGraphicalToast(getString(R.string.life_minus), R.drawable.ic_lifes);
			}
		}
		
		for (int i=0; i< characters.length(); i++){
			simulateClick(characters.charAt(i));
		}
		// The word is checked once after the whole set, so a set that completes it reports success
		// with the spaced solution, full image and fileNameShowing.
		if (orderedWord.isFinal()){
			paintOrderedWord(1);
   		((QuestionActivity)getActivity()).successOption(true, completeSolutionWithSpaces, fullImage, fileNameShowing);
      }else{
      	paintOrderedWord(0);
      }
	}
	
	/**
	 * Three rows of nine slots, indexes 0-8, 9-17 and 18-26, so at most 27 letters; the whole grid
	 * is rebuilt after every change.
	 */
	private void paintAlphabet(){
		paintAlphabet(R.id.tableRowLetters1, 0, 9);
		paintAlphabet(R.id.tableRowLetters2, 9, 18);
		paintAlphabet(R.id.tableRowLetters3, 18, 27);
	}

	/**
	 * Rebuilds one row from scratch: removes the old views, then adds one equally weighted square
	 * TextView for each index in [from, to) inside a LinearLayout whose weight sum equals the slot
	 * count.
	 */
	private void paintAlphabet(int tableRowId, int from, int to){
		TableRow tableRow = (TableRow)getView().findViewById(tableRowId);
	    tableRow.removeAllViews();
	    
	    LinearLayout linearLayout = new LinearLayout(Configuration.getInstance().getActivityReference());
	   	linearLayout.setWeightSum(to-from);
	    	
	   	for (int i=from; i< to; i++){
			TextView textView = new TextView(Configuration.getInstance().getActivityReference());
   		textView.setGravity(Gravity.CENTER);
   		int squareSize = getSquareSize(12);
   		
   		textView.setMinHeight(squareSize);
   		textView.setMinWidth(squareSize);
   		textView.setMaxHeight(squareSize);
   		textView.setMaxWidth(squareSize);
   		
   		// Indexes past the alphabet's length get an invisible '_' placeholder, so a short alphabet
   		// keeps the grid columns lined up.
   		AlphabetChar alphabetChar = i>=alphabetChars.getLength()?new AlphabetChar('_', "-1"):alphabetChars.getAlphabetCharAt(i);
   		
   		if (alphabetChar.getCharacter()=='_'){
   			textView.setText("_");
   			textView.setVisibility(View.INVISIBLE);
   		}else{
	   		// Hidden letters stay on screen but are disabled, with no tag and no listener, so they
	   		// can't be tapped again.
	   		if (alphabetChar.isHidden()){
	   			textView.setEnabled(false);
	   			textView.setText(alphabetChar.getCharacter()+" ");
	   		}else{
	   			textView.setTag(alphabetChar.getUid());
	   			textView.setText(""+alphabetChar.getCharacter()+"");
	   			textView.setEnabled(true);
	   			textView.setOnClickListener(handlerAlphabet);
	   		}
   		}
   		
   		// Text is half the square side: a 96 px square gives 48 px letters.
   		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, squareSize/2);
  	   	textView.setTextColor(Color.BLACK); // set text color
	
   		GradientDrawable gd = new GradientDrawable();
   		// Amber marks letters still available, green marks hidden letters that are in the
   		// solution, and red marks hidden letters that missed.
   		if (!alphabetChar.isHidden()){
   			gd.setColor(0xffffb300); // Changes this drawbale to use a single color instead of a gradient
   		}else{
   			if (alphabetChar.isInSolution())
   				gd.setColor(Color.GREEN);
   			else
   				gd.setColor(Color.RED);
   		}
   		
   		gd.setCornerRadius(5);
   		gd.setStroke(1, Color.BLACK);
   		textView.setBackgroundDrawable(gd); // set background color
   		
			SpannableString newSpannableString = new SpannableString(textView.getText());
			// Only the first character, the letter itself, is bolded; a hidden letter's trailing
			// space stays plain.
			newSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, 0);
   		textView.setText(newSpannableString);
			
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1 );
			// Each slot gets a 5 dp left margin, converted to pixels for the screen density.
			params.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()), 0, 0, 0);
			linearLayout.addView(textView,params);  
  		}
	    
	    tableRow.addView(linearLayout);
	 	getView().findViewById(R.id.layoutParent).invalidate();
	}
	
	//Sobreescribo para pintar una vez más los botones, ya que puede ser que al dibujar la imagen y la caja de texto los botones se queden entre ambos
	@Override
	public void paintAdditionalInfo(){
		// Any exception from the parent painting or from this lookup is dropped without logging.
		try{
	    	super.paintAdditionalInfo();
	    	getView().findViewById(R.id.layoutButtonsVowelsConsonants).bringToFront();
	    }catch (Exception e){}
	}
}
