/*
 * Shows a multiple-text-choice question with a picture. Once the view exists, it looks up the
 * current question's image name among the app's drawable resources and decodes it into the
 * question ImageView; progressive-image questions skip this step. checkAnswer matches the tapped
 * view's tag to an option of the current question held by the GameOnePlayer singleton. A correct
 * option turns the button green and disables it, and one second later the image is decoded again
 * and handed with the option text to the hosting QuestionActivity; a wrong option turns the button
 * red and reports failure at once.
 */
package es.av.quizPlatform.activity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import es.av.quizPlatform.base.ImageWithMultipleTextChoiceQuestion;
import es.av.quizPlatform.base.MultipleTextChoiceQuestion;
import es.av.quizPlatform.base.Option;
import es.av.quizPlatform.base.ProgressiveImageWithMultipleTextChoiceQuestion;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.GameOnePlayer;


public class ImageWithMultipleTextChoiceFragment extends MultipleTextChoiceFragment{

	public ImageWithMultipleTextChoiceFragment(){
		super();		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_imagewithmultipletextchoice,container, false);
	}

	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		
		setBackground(R.id.layoutParent);
		
		ImageWithMultipleTextChoiceQuestion question = (ImageWithMultipleTextChoiceQuestion) GameOnePlayer.getInstance().getCurrentQuestion();
		Log.i(Configuration.TAG, "ANSWER " + question.getImage());
		if (!(GameOnePlayer.getInstance().getCurrentQuestion() instanceof ProgressiveImageWithMultipleTextChoiceQuestion)){
		try{
			// getIdentifier returns 0 when no drawable has that name, and any exception from the
			// lookup, the decode or the view access ends in the toast below instead of crashing
			// the screen.
			int identifier = getResources().getIdentifier(question.getImage(), "drawable", getActivity().getPackageName());
			Bitmap bitmapQuestion = decodeRawImage(identifier);
			ImageView imgQuestion = (ImageView) getView().findViewById(R.id.imgQuestion);
			Log.i(Configuration.TAG, imgQuestion.getWidth() + " - " + imgQuestion.getHeight());
			imgQuestion.setImageBitmap(bitmapQuestion);
			imgQuestion.invalidate();
			Log.i(Configuration.TAG, imgQuestion.getWidth() + " - " + imgQuestion.getHeight());

		} catch (Exception e){
			Toast.makeText(getActivity(), "Error buscando imagen "+question.getImage(), Toast.LENGTH_LONG).show();
		}
		}
	}

	protected void checkAnswer(View view){
		Log.d(Configuration.TAG, "Pressed id " + view.getTag());

		MultipleTextChoiceQuestion myQuestion = (MultipleTextChoiceQuestion) GameOnePlayer.getInstance().getCurrentQuestion();

		// The tag is cast to Integer, so every option button must carry an Integer tag that
		// matches an option id of the current question.
		Option myOption= myQuestion.getOptionById((Integer)view.getTag());
		if (myOption.isCorrect()) {
			view.setBackgroundColor(Color.GREEN);
			view.setEnabled(false);
			view.postDelayed(new Runnable() {
				public void run() {
					// The delayed task can run after the fragment has been detached; getResources
					// and getActivity below need an attached host, so the task does nothing in
					// that case.
					if (!isAdded()) return;
					// Decode the question image to pass it to the success screen
					Resources r= getResources();
					ImageWithMultipleTextChoiceQuestion question = (ImageWithMultipleTextChoiceQuestion) myQuestion;
					int idImage = r.getIdentifier(question.getImage(), "drawable", getActivity().getPackageName());
					Bitmap bitmapImage=decodeRawImage(idImage);
					((QuestionActivity)getActivity()).successOption(true, myOption.getText(), bitmapImage, question.getImage());
				}
			}, 1000);
		}
		else {
			view.setBackgroundColor(Color.RED);

			((QuestionActivity)getActivity()).failOption();

		}
	}

}
