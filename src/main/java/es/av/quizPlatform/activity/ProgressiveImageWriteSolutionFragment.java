/*
 * Runs a write-the-solution question in which the player rebuilds a hidden answer by tapping
 * letter tiles from a fourteen-tile pool, drawn in two rows of seven, into a target word.
 * onViewCreated sets the number of splits, prints the header, question and image, builds the pool
 * and the target word from one solution string, wires both tap handlers and paints both views.
 * Tapping a pool tile goes through pressedUnOrdered, which adds the tile to the word and reports
 * success or failure to the hosting QuestionActivity; tapping a placed letter hands it back to the
 * pool. Vowel and consonant tips each cost a life. In real-time games the tips are hidden, and
 * tiles for the first third of the answer are pressed before the player starts.
 */
package es.av.quizPlatform.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import es.av.quizPlatform.base.ProgressiveImageWriteSolutionQuestion;
import es.av.quizPlatform.ctrl.LevelsCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;
import es.av.quizPlatform.util.GameRealTime;

public class ProgressiveImageWriteSolutionFragment extends ProgressiveImageDiscoverSolutionFragment {

    /**
     * Pool of selectable tiles, built in onViewCreated from the solution and read at every index
     * from 0 to UNORDERED_CHARS_LENGTH - 1 each time the pool is painted.
     */
    private  UnOrderedChars unOrderedChars;
    /**
     * NUMBER OF UNORDERED CHARACTER IN UNORDERED WORD
     */
    public static final int UNORDERED_CHARS_LENGTH=14;

    /**
     * One listener is shared by every visible pool tile. It is assigned in onViewCreated before
     * the first paint, because painting attaches whatever this field holds at that moment.
     */
    OnClickListener handlerUnOrdered = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_imagewritesolution, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The background is the game activity's img_background drawable.
        setBackground(R.id.layoutParent);

        //CALCULATION OF THE NUMBER OF CLICKS TO FIND OUR THE SOLUTION
        if (Game.getInstance() instanceof GameRealTime) {

            // Real-time games use a fixed ten splits.
            this.numberSplits = 10; //FORMULA PARA IR CAMBIANDO PALAS RAFAGAS

        }else{

            // Outside real time the split count grows with progress. The bonus term is 1 once the
            // level's successes reach half of SUCCESS_PER_LEVEL (integer division), else 0.
            // Example: with progressive levels, level id 2 and the bonus gives 1 + 2*2 + 1 = 6; a
            // single-level game always gets 5 or 6.
            if (Game.getInstance().isOnlyOneLevel()) {
                //--- ONLY ONE LEVEL ---//
                this.numberSplits = 5 +  (Game.getInstance().getLevel().getNumberOfSuccess()<LevelsCtrl.SUCCESS_PER_LEVEL/2?0:1);
            } else {
                //--- PROGRESIVE LEVELS ---//
                this.numberSplits = 1 + Game.getInstance().getLevel().getId() * 2 + (Game.getInstance().getLevel().getNumberOfSuccess()<LevelsCtrl.SUCCESS_PER_LEVEL/2?0:1); //FORMULA PARA IR CAMBIANDO PALAS RAFAGAS
            }

        }
        // Setting game.time.enable to false, in any letter case, overrides every mode above with a
        // single split. A missing property counts as true.
        if(Configuration.getInstance().getPropertyValue("game.time.enable", "true").equalsIgnoreCase("false")){
            this.numberSplits = 1;
        }
        // The current question must be a ProgressiveImageWriteSolutionQuestion, or this cast
        // throws ClassCastException.
        ProgressiveImageWriteSolutionQuestion question = (ProgressiveImageWriteSolutionQuestion)Game.getInstance().getCurrentQuestion();

        printHeader(question.getHeader());

        printQuestion(question.getQuestion());

        loadImage(question.getImage());

        // One solution string feeds both the tile pool and the target word, so the tiles offered
        // and the letters the word expects come from the same source. It is derived from the
        // question image, not from the question text.
        String solution = calculateSolutionSentence(question.getImage());
        unOrderedChars = new UnOrderedChars(solution);
        Log.i(Configuration.TAG, "UnOrderedChars " + unOrderedChars.toString());

        orderedWord = new OrderedWord(solution);

        // Each pool tile carries its uid as its view tag. Any exception while handling the tap is
        // swallowed, so a bad tag simply does nothing.
        handlerUnOrdered = new OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    String uid = (String) v.getTag();
                    pressedUnOrdered(uid);
                }catch(Exception e){
                }
            }
        };


        // Tapping a placed letter takes it back: the word drops it, the pool is told about the
        // same uid, and both views are repainted in state 0. A tag-less view only shows a short
        // VACIO toast.
        handlerOrdered = new OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = (String) v.getTag();
                if (TextUtils.isEmpty(uid)) {
                    Toast.makeText(Configuration.getInstance().getActivityReference(),
                            "VACIO",
                            Toast.LENGTH_SHORT).show();
                } else {
                    OrderedChar orderedChar = orderedWord.getByUid(uid);
                    orderedWord.pressedOrderedChar(orderedChar);
                    unOrderedChars.pressedOrderedChar(uid);

                    paintOrderedWord(0);
                    paintUnOrderedWord();
                }

            }
        };

        // The first paint has to come after both handlers exist: paintUnOrderedLine attaches
        // handlerUnOrdered to each new tile, so a null handler here would leave the tiles
        // unresponsive.
        paintOrderedWord(0);
        paintUnOrderedWord();

        final String solution_final = solution;
        View vowel = getView().findViewById(R.id.viewVowel);
        // Real-time games hide both tip buttons. Otherwise each button is brought in front of
        // overlapping views so it receives taps.
        if (Game.getInstance() instanceof GameRealTime) {
            //--- CREATIVITY MODE ---//
            vowel.setVisibility(View.GONE);
        }else {
            vowel.bringToFront();

            vowel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Keeps only the plain ASCII vowels and turns every other character, spaces
                    // and accented letters included, into " _ ". For example, Messi becomes " _ E
                    // _  _ I" after upper-casing.
                    String sentence = solution_final.replaceAll("[^aeiouAEIOU]", " _ ");
                    showDialogTip(sentence.toUpperCase());
                }
            });
        }

        View consonant = getView().findViewById(R.id.viewConsonant);
        if (Game.getInstance() instanceof GameRealTime) {
            //--- CREATIVITY MODE ---//
            consonant.setVisibility(View.GONE);
        }else {
            consonant.bringToFront();

            consonant.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The reverse mask: each plain vowel becomes " _ " and everything else stays,
                    // so Messi shows as "M _ SS _ ".
                    String sentence = solution_final.replaceAll("[aeiouAEIOU]", " _ ");
                    showDialogTip(sentence.toUpperCase());
                }
            });
        }


        //--------------------------------------------------------//
        //------------------- REAL TIME --------------------------//
        //--------------------------------------------------------//
        if (Game.getInstance() instanceof GameRealTime) {
            try {
                // Only runs for a solution longer than one character. Letters are taken from the
                // start of the upper-cased answer, one third of its length rounded down; a
                // 10-character answer gives the first 3.
                if (completeSolutionWithSpaces != null && completeSolutionWithSpaces.length() > 1) {
                    //SHOW ONLY A PART OF THE COMPLETE SOLUTION

                    String upperSolution = completeSolutionWithSpaces.toUpperCase();

                    int totalLetters = upperSolution.length();
                    int maxLettersToShow = totalLetters / 3;
                    for (int i = 0; i < maxLettersToShow; ++i) {

                        char nextLetter = upperSolution.charAt(i);

                        // Each letter presses the pool tile returned for it, and letters with no
                        // tile are skipped. Every press takes the full pressedUnOrdered path,
                        // including its success or failure reports, and any exception ends the
                        // prefill silently.
                        UnOrderedChar unOrderedChar = unOrderedChars.getUnOrderedCharByChar(nextLetter);
                        if (unOrderedChar != null)
                            pressedUnOrdered(unOrderedChar.getUid());
                    }
                }
            } catch (Exception e) {

            }
        }
    }




    /**
     * Ignored once the word is full. The letter is always placed. If the word is not full yet, the
     * tile is only hidden. Once full, the word is painted with state 1 when it is final and success
     * is reported.
     * Otherwise the tile is hidden, the word is painted with state 2, and a failure is reported.
     */
    private void pressedUnOrdered(String uid){
        // The question is read before the full-word check but is used only in the success report.
        ProgressiveImageWriteSolutionQuestion question = (ProgressiveImageWriteSolutionQuestion)Game.getInstance().getCurrentQuestion();
        if (orderedWord.isFull()){
            return; //MISS EVENT
        }
        // A tile without a uid only gets a short VACIO toast.
        if (TextUtils.isEmpty(uid)){
            Toast.makeText(Configuration.getInstance().getActivityReference(),
                    "VACIO",
                    Toast.LENGTH_SHORT).show();
        }else {
            // When the word rejects the tile (addUnOrderedChar returns false), the tile is hidden
            // and both views repaint in state 0, with nothing reported to the activity.
            UnOrderedChar un = unOrderedChars.getByUid(uid);
            if (!orderedWord.addUnOrderedChar(un)) {
                un.setHidden(true);
                paintOrderedWord(0);
                paintUnOrderedWord();
            } else {
                //ADD OK
                if (orderedWord.isFinal()){
                    //--- FULL ORDERED WORD ---//
                    paintOrderedWord(1);
                    // A real-time success passes no answer data. Other games pass the spaced
                    // solution, fullImage and the question image.
                    if (Game.getInstance() instanceof GameRealTime) {
                       ((QuestionActivity) getActivity()).successOption(false, null, null, null);
                    }else{
                       ((QuestionActivity) getActivity()).successOption(true, completeSolutionWithSpaces, fullImage, question.getImage());
                    }
                }else{
                    //--- WRONG SOLUTION ---//
                    un.setHidden(true);
                    // Only this branch and the rejected-add branch repaint the pool. The success
                    // branch leaves the tile rows as they were.
                    paintOrderedWord(2);
                    paintUnOrderedWord();
                    ((QuestionActivity) getActivity()).failOption();
                }
            }
        }
    }


    /**
     * Tips are refused while the player has one life or fewer, so a tip can never spend the last
     * life. Otherwise one life is charged before the dialog opens.
     */
    private void showDialogTip(String sentence) {
        //CONTROL LIVES
        if (Game.getInstance().getLifes()<=1){
            showGraphicalToast(getString(R.string.life_no_enough), R.drawable.ic_lifes);
            return;
        }
        Game.getInstance().setLifes(Game.getInstance().getLifes() - 1);

        // Neither the back key nor an outside tap closes the dialog; only the OK button dismisses
        // it.
        final Dialog dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_showtip_writesolution);

        dialog.setTitle(R.string.tip_discovered);

        TextView tipText = (TextView) dialog.findViewById(R.id.txtTrick);
        tipText.setText(sentence);

        Button dialogBtnOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
        dialogBtnOK.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Errors from dismissing, such as after the activity has gone, are ignored.
                if(dialog != null) try { dialog.dismiss(); } catch(Exception e) {}
            }
        });
        dialog.show();
    }

    /**
     * The opening curtain runs only for this one game name. Every other game shows the board
     * straight away.
     */
    @Override
    public void onStart(){
        super.onStart();
        Log.i(Configuration.TAG, "ProgressiveImageWriteSolutionFragment onStart ");
        if (Configuration.GAME_NAME_GUESSPLAYERPRO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
            //--- CORTINILLA INICIAL ---//
            paintCortinilla();
        }
    }



    /**
     * Redraws the whole pool as two rows, indices 0 to 6 and 7 to 13, after every change.
     */
    private void paintUnOrderedWord(){
        Log.i(Configuration.TAG, "UnOrderedChars " + unOrderedChars.toString());
        paintUnOrderedLine(R.id.tableRowLetters1, 0, 7);
        paintUnOrderedLine(R.id.tableRowLetters2, 7, UNORDERED_CHARS_LENGTH);
    }


    /**
     * Rebuilds one row from scratch. The old views are removed and one new tile is created for
     * each index from from to to - 1 inside a horizontal layout. The layout's weight sum equals
     * the tile count, so each weight-1 tile gets an equal share of the width.
     */
    private void paintUnOrderedLine(int idTableRow, int from, int to){
        TableRow tableRowLetters = (TableRow)getView().findViewById(idTableRow);
        tableRowLetters.removeAllViews();

        LinearLayout linear = new LinearLayout(Configuration.getInstance().getActivityReference());
        linear.setWeightSum(to-from);
        // The empty listener still makes the row clickable, so taps landing between tiles are
        // consumed by the row instead of passing on to its parents.
        linear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        for (int i=from;i<to;i++) {
            TextView textViewLetter = new TextView(Configuration.getInstance().getActivityReference());

            textViewLetter.setGravity(Gravity.CENTER);
            // The tile side comes from getSquareSize(10) and is fixed by equal minimum and maximum
            // sizes. The text size is half of it, in pixels.
            int square = getSquareSize(10);
            textViewLetter.setMinHeight(square);
            textViewLetter.setMinWidth(square);
            textViewLetter.setMaxHeight(square);
            textViewLetter.setMaxWidth(square);
            UnOrderedChar un = unOrderedChars.getUnOrderedCharAt(i);
            // A hidden tile stays in place as a disabled blank with no tag or listener. This keeps
            // the row layout unchanged while a tap on the blank does nothing.
            if (un.isHidden()){
                textViewLetter.setEnabled(false);
                textViewLetter.setText(" ");
            }else {
                String uid = un.getUid();
                textViewLetter.setTag(uid);

                textViewLetter.setText(""+un.getCharacter());


                textViewLetter.setEnabled(true);
                textViewLetter.setOnClickListener(handlerUnOrdered);
            }

            textViewLetter.setTextSize(TypedValue.COMPLEX_UNIT_PX, square/2);

            textViewLetter.setTextColor(Color.BLACK);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.rgb(255, 179, 0));
            shape.setCornerRadius(5.f);
            shape.setStroke(1, Color.BLACK);
            textViewLetter.setBackgroundDrawable(shape);

            SpannableString spannable = new SpannableString(textViewLetter.getText());
            // Bolds the first character. Hidden tiles get a single space, so the 0..1 span always
            // has a character to cover.
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, 0);
            textViewLetter.setText(spannable);



            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.f);
            // The 8 dp left gap is converted to pixels. The first tile of each row gets no gap, so
            // rows start flush.
            int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            if (i == from) {
                margins = 0;
            }
            param.setMargins(margins, 0, 0, 0);
            linear.addView(textViewLetter, param);
        }
        tableRowLetters.addView(linear);

        View parent = getView().findViewById(R.id.layoutParent);
        parent.invalidate(); //PINTAMOS
    }



    /**
     * Shows the intro curtain. It hides the image, letter table, solution row and tip buttons,
     * shows the bold intro text, and after 1750 ms calls hideCortinilla. The no-argument Handler
     * binds to the calling thread's looper, here the main thread reached from onStart.
     */
    private void paintCortinilla() {
        try {
            Handler handler = new Handler();

            FrameLayout cortinillaLayout = (FrameLayout) getView().findViewById(R.id.layoutCortinilla);

            String inicialText = (getString(R.string.cortinillaWriteSolution));
            SpannableString spannable = new  SpannableString(inicialText);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, inicialText.length(), 0);
            TextView textCortinilla = (TextView)getView().findViewById(R.id.txtCortinilla);
            textCortinilla.setText(spannable);

            ((ImageView)getView().findViewById(R.id.imgQuestion)).setVisibility(View.GONE);
            ((TableLayout)getView().findViewById(R.id.tableLetters)).setVisibility(View.GONE);
            ((LinearLayout)getView().findViewById(R.id.lineaLayoutSolution)).setVisibility(View.GONE);
            ((LinearLayout)getView().findViewById(R.id.layoutButtonsVowelsConsonants)).setVisibility(View.GONE);

            cortinillaLayout.setVisibility(View.VISIBLE);
            cortinillaLayout.invalidate();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideCortinilla();
                }
            }, 1750);

        } catch (Exception e) {
            // Failures, such as a missing view, are only logged.
            Log.i(Configuration.TAG, "Exception paintHangmanState " + e);
        }
    }

    private void hideCortinilla() {
        try {
            Handler handler = new Handler();

            FrameLayout cortinillaLayout = (FrameLayout) getView().findViewById(R.id.layoutCortinilla);

            // Slides the curtain right by its own width. fillAfter false drops the transform when
            // the slide ends, and the layout is set to GONE at once so it no longer takes space.
            TranslateAnimation animation = new TranslateAnimation(0, cortinillaLayout.getWidth(),0,0);
            animation.setDuration(500);
            animation.setFillAfter(false);
            cortinillaLayout.startAnimation(animation);
            cortinillaLayout.setVisibility(View.GONE);
            // Show the game views again once the slide-out has finished
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideCortinilla2();
                }
            }, 500);

        } catch (Exception e) {
            // If the fragment's view is destroyed before this delayed call runs, getView() returns
            // null and the resulting exception is only logged.
            Log.i(Configuration.TAG, "Exception hideHangmanState " + e);
        }
    }

    /**
     * Restores the four views hidden by paintCortinilla and forces the image and letter table to
     * redraw. A destroyed view is handled the same way as in hideCortinilla.
     */
    private void hideCortinilla2() {
        try {
            ((ImageView)getView().findViewById(R.id.imgQuestion)).setVisibility(View.VISIBLE);
            ((TableLayout)getView().findViewById(R.id.tableLetters)).setVisibility(View.VISIBLE);
            ((LinearLayout)getView().findViewById(R.id.lineaLayoutSolution)).setVisibility(View.VISIBLE);
            ((LinearLayout)getView().findViewById(R.id.layoutButtonsVowelsConsonants)).setVisibility(View.VISIBLE);

            ((ImageView)getView().findViewById(R.id.imgQuestion)).invalidate();
            ((TableLayout)getView().findViewById(R.id.tableLetters)).invalidate();
        } catch (Exception e) {
            Log.i(Configuration.TAG, "Exception hideHangmanState2 " + e);
        }
    }
}
