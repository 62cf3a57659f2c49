/*
 * Holds the game's levels as a lazily created singleton: the constructor builds one Level per
 * configured level, newGame resets them all and rewinds to the first, and nextLevel advances the
 * shared current index. Configuration must know the level count and game name on the first
 * getInstance.
 */
package es.av.quizPlatform.ctrl;

import android.util.Log;

import es.av.quizPlatform.base.Level;
import es.av.quizPlatform.util.Configuration;

import java.util.ArrayList;
import java.util.Arrays;

public class LevelsCtrl {

	private static LevelsCtrl instance;

	public static int SUCCESS_PER_LEVEL = 10;

	private Level[] levelList;

	private int currentLevel = 0;

	private LevelsCtrl() {

		Log.i(Configuration.TAG, "Settings levels configuration......");
		this.levelList = new Level[Configuration.getInstance().getNumberLevels()];

		// Same limit for every level: 60 by default, 100 for HANGMANSPORT_16, 45 for
		// GUESSPLAYER_15 and _19.
		int levelLimit = 60;
		if (Configuration.GAME_NAME_HANGMANSPORT_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
			levelLimit = 100;
		} else if (Configuration.GAME_NAME_GUESSPLAYER_15.equalsIgnoreCase(Configuration.getInstance().getGameName())
				|| Configuration.GAME_NAME_GUESSPLAYER_19.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
			levelLimit = 45;
		}

		levelList[0] = new Level(0, levelLimit, LevelsCtrl.SUCCESS_PER_LEVEL, 0, 20);
		// Levels 3, 6, 9… get 1 as the fourth argument, the rest 0; the last argument is i * 20,
		// so levels 0 and 1 both get 20 and level 2 gets 40.
		for (int i = 1; i < Configuration.getInstance().getNumberLevels(); i++) {
			int ajusteStage = 0;
			if (i % 3 == 0) {
				ajusteStage = 1;
			}
			levelList[i] = new Level(i, levelLimit, LevelsCtrl.SUCCESS_PER_LEVEL, ajusteStage, i * 20);
		}
	}

	public static LevelsCtrl getInstance() {
		if (instance == null) {
			instance = new LevelsCtrl();
		}
		return instance;
	}

	public void newGame() {
		this.currentLevel = 0;
		for (int i = 0; i < Configuration.getInstance().getNumberLevels(); i++) {
			levelList[i].reset();
		}
	}

	public Level getCurrentLevel() {
		return levelList[this.currentLevel];
	}

	/**
	 * Calling this on the last level throws ArrayIndexOutOfBoundsException.
	 */
	public Level nextLevel() {
		this.currentLevel++;
		return levelList[this.currentLevel];
	}

	public ArrayList<Level> getLevels() {
		return new ArrayList<Level>(Arrays.asList(levelList));
	}

	public Level getLevelById(int id) {
		for (Level level : this.levelList) {
			if (level.getId() == id) {
				return level;
			}
		}
		return null;
	}

	public int getNumberOfLevels() {
		return levelList.length;
	}

}
