/*
 * Reuses the image-with-options screen of its parent but requires the options to be pressed in a
 * set order. checkAnswer compares the pressed option's id with the question's expected counter. A
 * match turns the button green and advances the counter; once the counter equals the option count,
 * it is reset and success is reported with the question image's bitmap. A mismatch turns the
 * button red and, after one second, reports failure, restores every option button's background and
 * resets the counter.
 */
package es.av.quizPlatform.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import es.av.quizPlatform.base.Option;
import es.av.quizPlatform.base.OrderImageWithMultipleTextChoiceQuestion;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.GameOnePlayer;

public class OrderImageWithMultipleTextChoiceFragment extends ImageWithMultipleTextChoiceFragment{
	
	
	public OrderImageWithMultipleTextChoiceFragment(){
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	protected void checkAnswer(View v) {
		Log.d(Configuration.TAG, "Pressed id "+v.getTag());
		
		OrderImageWithMultipleTextChoiceQuestion question = (OrderImageWithMultipleTextChoiceQuestion)GameOnePlayer.getInstance().getCurrentQuestion();
		
		Option option = question.getOptionById((Integer)v.getTag());
		
		// Order is checked by comparing the option id itself with the expected counter, not the
		// button position.
		if ( option.getId() == question.getExpected() ){
			//Mark as correct and advance the order
			v.setBackgroundColor(Color.GREEN);
			v.invalidate();
			question.stepExpected();
			
			// Finishing is detected when the counter, after stepExpected, equals the option list
			// size.
			if ( question.getExpected() == question.getOptionList().size() ){
				//This is the last option, so finish the question
				question.resetExpected();

				Drawable dr = ((ImageView)getView().findViewById(R.id.imgQuestion)).getDrawable();
				// The cast requires the question image view to hold a BitmapDrawable.
				Bitmap bitmap = ((BitmapDrawable)dr).getBitmap();

				((QuestionActivity)getActivity()).successOption(true, option.getText(), bitmap, question.getImage());
				
			}
			
		}else{
			//Mark as incorrect and reset the order
			
			v.setBackgroundColor(Color.RED);
			v.invalidate();
			
			//Show option with red during a second
			
			v.postDelayed(new Runnable() {
				public void run() {
					// Skips the work if the fragment has been detached during the delay.
					if (!isAdded()) return;
					((QuestionActivity)getActivity()).failOption();	
			
					//Reset the possition
					int i=1;
					Button btnOption;
					// Restores buttons btnOption1 to btnOptionN for every option, including ones
					// already marked green; resetExpected runs on each pass with the same effect
					// as once.
					for (Option curOption:question.getOptionList()){
				
						btnOption = ((Button)getView().findViewById(getResources().getIdentifier("btnOption"+i, "id", getActivity().getPackageName())));
						btnOption.setBackgroundDrawable( getView().getResources().getDrawable(R.drawable.custom_btn_flag));
						i++;
						question.resetExpected();
					}
				}
			}, 1000);
			
			
		}
		
	}

}
