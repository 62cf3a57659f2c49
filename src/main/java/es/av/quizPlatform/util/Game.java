/*
 * Abstract base for a quiz session; it also holds the current session in a static field. newGame
 * builds GameOnePlayer, GameMultiPlayer or GameRealTime according to the mode, stores it and calls
 * its newGame. Subclasses supply lives, levels, questions, scoring and timing through the abstract
 * methods.
 */
package es.av.quizPlatform.util;

import android.util.Log;

import es.av.quizPlatform.base.Level;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.base.Statistic;
import es.av.quizPlatform.exception.QuizPlatformException;

public abstract class Game {
	protected static Game instance = null;
	protected int score;
	protected Statistic statistic = new Statistic();
	public enum GameType {ONEPLAYER, MULTIPLAYER, REALTIME};

	/**
	 * Returns the current session, or null before any game has been created.
	 */
	public static Game getInstance()
	{								
		if (instance != null) 
			return instance;			
		else 	
			return null;
	} 
	/**
	 * Stores a new GameRealTime but does not call newGame on it, unlike the REALTIME branch of
	 * newGame.
	 */
	public static void newRealTimeGameAsInvited() throws QuizPlatformException
	{
		Log.i(Configuration.TAG,"GameRealTime.newRealTimeGameAsInvited");		
		instance = new GameRealTime();		
	}
	
	/**
	 * The instance is assigned before its newGame runs, so if that throws, getInstance still
	 * returns the new, unstarted game. A null mode throws NullPointerException at mode.toString().
	 */
	public static void newGame(final GameType mode) throws QuizPlatformException
	{
		Log.i(Configuration.TAG,"GameRealTime.newGame "+mode.toString());	
		if (GameType.ONEPLAYER.equals(mode))
		{
			instance = new GameOnePlayer();
			instance.newGame();
		}else if (GameType.MULTIPLAYER.equals(mode))
		{	
			instance = new GameMultiPlayer();
			instance.newGame();
		}else if (GameType.REALTIME.equals(mode))
		{
			instance = new GameRealTime();
			instance.newGame();			
		}
	} 		
	// ABSTRACT METHODS
	public abstract int getLifes    ();
	public abstract void setLifes (int lifes);
	public abstract void nextLevel(long bonus);
	public abstract Level    getCurrentLevel();
	public abstract Level    getLevel();
	public abstract Statistic    getStatistic();
	public abstract Question getCurrentQuestion();
	public abstract int getCurrentQuestionOrder();
	public abstract Question newQuestion();
	public abstract void updateStats();	
	public abstract int getScore();
	public abstract int getSecondsInLevel();	
	public abstract boolean successInLevel();
	public abstract boolean failInLevel();
	public abstract boolean isOnlyOneLevel();
	public abstract void setOnlyOneLevel(boolean flag);
	public abstract void newGame() throws QuizPlatformException;
	public abstract int getSuccessSecondsPerLevel();
	public abstract void forceCurrentLevel(Level level);
	
}
