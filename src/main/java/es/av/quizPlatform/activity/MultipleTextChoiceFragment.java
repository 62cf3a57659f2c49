/*
 * Shows a multiple-choice text question taken from the GameOnePlayer singleton. onCreateView
 * inflates the layout, then onViewCreated fills in the level header and question text and labels
 * buttons btnOption1, btnOption2 and so on from the shuffled option list, storing each option id
 * as the button tag. A click goes to checkAnswer, which finds the option by that tag. A correct
 * option turns its button green, disables it and reports success to the hosting QuestionActivity
 * after one second; a wrong one turns it red and reports failure at once.
 */
package es.av.quizPlatform.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import es.av.quizPlatform.base.MultipleTextChoiceQuestion;
import es.av.quizPlatform.base.Option;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.GameOnePlayer;

public class MultipleTextChoiceFragment extends QuestionFragment{
	
	
	public MultipleTextChoiceFragment(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_multipletextchoice, container, false);
	}
	
	@Override
	public void paintAdditionalInfo() { }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		setBackground(R.id.layoutParent);
		
		// The header below indexes the level_descriptions string array by the current level id, so
		// level id 2 shows the third entry, then a dot, then the question header or an empty
		// string when it is null.
		MultipleTextChoiceQuestion question = (MultipleTextChoiceQuestion)GameOnePlayer.getInstance().getCurrentQuestion();
		
		((TextView)this.getView().findViewById(R.id.lblHeader)).setText( 
				Configuration.getInstance().getActivityReferenceGame().getResources().getStringArray(
				Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("level_descriptions", "array", 
						Configuration.getInstance().getActivityReferenceGame().getPackageName()))
						[GameOnePlayer.getInstance().getCurrentLevel().getId()] +"."+ (question.getHeader() != null ? question.getHeader() : ""));
		
		
		((TextView)this.getView().findViewById(R.id.lblQuestion)).setText(question.getQuestion());
		
		int i=1;
		Button btnOption;
		
		
		for (Option option:question.getAleatoryOptionList()){
			// Buttons are found by name, so the layout must define btnOption1 to btnOptionN for N
			// options; the first shuffled option goes to btnOption1.
			btnOption = ((Button)this.getView().findViewById(this.getResources().getIdentifier("btnOption"+i, "id", this.getActivity().getPackageName())));
			btnOption.setText(option.getText());
			btnOption.setTag(option.getId()); //Link the button with the id for the method onclick
			btnOption.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkAnswer(v);
				}
			});
							
			i++;
		}
		
	}
	
	protected void checkAnswer(View v) {
		Log.d(Configuration.TAG, "Pressed id "+v.getTag());
		
		MultipleTextChoiceQuestion question = (MultipleTextChoiceQuestion)GameOnePlayer.getInstance().getCurrentQuestion();
		
		// The tag is the Integer option id set in onViewCreated, hence the cast.
		Option option = question.getOptionById((Integer)v.getTag());
		
		if ( option.isCorrect() ){
			//Mark question as successful
												
			v.setBackgroundColor(Color.GREEN);
			v.setEnabled(false);
			
			// The one-second delay keeps the green button visible before the activity moves on;
			// isAdded stops getResources and getActivity being used after the fragment is
			// detached.
			v.postDelayed(new Runnable() {
				public void run() {
					if (!isAdded()) return;
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_question);
			
					((QuestionActivity)getActivity()).successOption(true, option.getText(), bitmap, "ic_question");
				}
			}, 1000);
			
		}else{
			//Mark question as failed
			
			v.setBackgroundColor(Color.RED);
			
			((QuestionActivity)getActivity()).failOption();	
			
		}
		
	}
	
}
