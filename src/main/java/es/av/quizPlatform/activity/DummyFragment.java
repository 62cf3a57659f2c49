/*
 * Question fragment that only picks a layout by game name and holds no question logic: answers are
 * logged as errors and nothing extra is painted.
 */
package es.av.quizPlatform.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.av.quizPlatform.util.Configuration;

public class DummyFragment extends QuestionFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Game names are checked in order, case-insensitively, and the first match decides the
		// layout. Several games share a layout, such as the two that use the scratch layout; any
		// name not listed gets the layout with image options.
		if(												Configuration.GAME_NAME_GUESSPLAYER_15.equalsIgnoreCase(Configuration.getInstance().getGameName()) 
				|| Configuration.GAME_NAME_GUESSTEAM_15.equalsIgnoreCase(Configuration.getInstance().getGameName())
				|| Configuration.GAME_NAME_SPORTPLAYER_15.equalsIgnoreCase(Configuration.getInstance().getGameName())
				|| Configuration.GAME_NAME_GUESSPLAYER_19.equalsIgnoreCase(Configuration.getInstance().getGameName()))
		{
			return inflater.inflate(R.layout.fragment_aleatoryimageinfolder, container, false);
		}
		if(Configuration.GAME_NAME_MUNDIAL_15.equalsIgnoreCase(Configuration.getInstance().getGameName()))
		{
			return inflater.inflate(R.layout.fragment_imagewithmultipletextchoice, container, false);
		}
		if(Configuration.GAME_NAME_HANGMANSPORT_16.equalsIgnoreCase(Configuration.getInstance().getGameName()))
		{
			return inflater.inflate(R.layout.fragment_imagehangmansolution, container, false);
		}
		if(Configuration.GAME_NAME_GUESSPLAYERPRO_16.equalsIgnoreCase(Configuration.getInstance().getGameName()))
		{
			return inflater.inflate(R.layout.fragment_imagewritesolution, container, false);
		}
		if(Configuration.GAME_NAME_TEST.equalsIgnoreCase(Configuration.getInstance().getGameName()))
		{
			return inflater.inflate(R.layout.fragment_imagewritesolution, container, false);
		}
		if(Configuration.GAME_NAME_NBA_16.equalsIgnoreCase(Configuration.getInstance().getGameName()))
		{
			return inflater.inflate(R.layout.fragment_scratchimage, container, false);
		}
		if(Configuration.GAME_NAME_SCRATCH_EURO_16.equalsIgnoreCase(Configuration.getInstance().getGameName()))
		{
			return inflater.inflate(R.layout.fragment_scratchimage, container, false);
		}
		if(Configuration.GAME_NAME_GUESSTEAM_16.equalsIgnoreCase(Configuration.getInstance().getGameName()))
		{
			return inflater.inflate(R.layout.fragment_aleatoryimageinfolder, container, false);
		}
		
		return inflater.inflate(R.layout.fragment_aleatoryimageinfolder_withimages, container, false);
	}


	/**
	 * Logs an error for any answer; nothing is scored or advanced.
	 */
	protected void checkAnswer(View view) 
	{
		Log.d(Configuration.TAG, "ERROR!!!!!!!");
	}


	/**
	 * Empty, so nothing beyond the inflated layout is shown.
	 */
	public void paintAdditionalInfo() 
	{
	}


}
