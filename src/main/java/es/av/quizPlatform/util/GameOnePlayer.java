/*
 * Runs a single-player game. newGame sets lives and level time from the class defaults, which
 * depend on the game name, adds subscription bonuses, takes the current level from LevelsCtrl, and
 * resets questions, statistics and score. newQuestion draws a question from the current level and
 * clears the per-question fail count. successInLevel and failInLevel use that count to award
 * points or spend a life, and nextLevel adds the finished level's rewards and moves LevelsCtrl on.
 * currentLevel is null until newGame or forceCurrentLevel runs, so one of them must come first.
 */
package es.av.quizPlatform.util;

import android.util.Log;

import es.av.quizPlatform.base.Level;
import es.av.quizPlatform.base.LevelList;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.base.Statistic;
import es.av.quizPlatform.ctrl.LevelsCtrl;
import es.av.quizPlatform.ctrl.QuestionsCtrl;

/**
 * Class that handles world of current game
 */
public class GameOnePlayer extends Game {

	/** Initial lifes */
	private static int CONFIG_INIT_LIFES=3;
	/** Initial time in this level*/
	private static int CONFIG_INIT_TIME=60;

	/** Current level */
	private Level currentLevel;
	/** Current question */
	private Question currentQuestion;
	/** History of levels */
	private LevelList historialLevel=new LevelList();

	/** Number of fails in current question */
	private int failsInQuestion; 
	/** Current lifes. A player fails in a level when 0 */
	private int lifes;
	
	/** Time for current level */
	private int secondsInLevel;
	
	/** If is a session of one level */
	private boolean onlyOneLevel=false;

	static{
		// Runs once, when the class is loaded, so the defaults follow the game name set at that
		// moment. Names are compared ignoring case here but case-sensitively in newGame.
		if(Configuration.GAME_NAME_HANGMANSPORT_16.equalsIgnoreCase(Configuration.getInstance().getGameName())){
			CONFIG_INIT_TIME=150;
			CONFIG_INIT_LIFES=5;
		}
		if(Configuration.GAME_NAME_GUESSPLAYER_15.equalsIgnoreCase(Configuration.getInstance().getGameName())){
			CONFIG_INIT_TIME=45;
			CONFIG_INIT_LIFES=3;
		}
		if(Configuration.GAME_NAME_GUESSPLAYER_19.equalsIgnoreCase(Configuration.getInstance().getGameName())){
			CONFIG_INIT_TIME=45;
			CONFIG_INIT_LIFES=3;
		}
		
		if(Configuration.GAME_NAME_TEST.equalsIgnoreCase(Configuration.getInstance().getGameName())){
			CONFIG_INIT_TIME=250;
			CONFIG_INIT_LIFES=50;
		}
		
		if(Configuration.GAME_NAME_GUESSPLAYERPRO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())){
			CONFIG_INIT_LIFES=5;
		}
		
		if(Configuration.GAME_NAME_GUESSMULTI_16.equalsIgnoreCase(Configuration.getInstance().getGameName())){
			CONFIG_INIT_LIFES=5;
		}

		// The property defaults to "true". When it is "false", the time becomes large enough that
		// it never runs out in practice. This check comes last, so it overrides any per-game time
		// set above.
		if(Configuration.getInstance().getPropertyValue("game.time.enable", "true").equalsIgnoreCase("false")){
			CONFIG_INIT_TIME=99999250;
		}
	}
	
	protected GameOnePlayer() {
	}

	public int getScore() {
		return score;
	}

	public void newGame() {
		Log.i(Configuration.TAG, "New game......");
		// Initialice levels
		LevelsCtrl.getInstance().newGame();
		// parameters
		lifes=GameOnePlayer.CONFIG_INIT_LIFES;
		// Subscription bonuses are added on top of the defaults. For example, HANGMANSPORT_16 with
		// SKU_PREMIUM1 and SKU_PREMIUM2 gives 150 + 100 + 200 = 450 seconds.
		secondsInLevel=GameOnePlayer.CONFIG_INIT_TIME;
		if(Configuration.GAME_NAME_HANGMANSPORT_16.equals(Configuration.getInstance().getGameName())){
			if (Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM1))
				secondsInLevel+=(1 * 100);
			if (Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM2))
				secondsInLevel+=(2 * 100);
			if (Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM3)){
				lifes+=3;
			}
			if (Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM4)){
				lifes+=5;
			}
		}
		if(Configuration.GAME_NAME_GUESSPLAYER_15.equals(Configuration.getInstance().getGameName()) || Configuration.GAME_NAME_GUESSPLAYER_19.equals(Configuration.getInstance().getGameName())){
			if (Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM1))
				secondsInLevel+=(1 * 100);
			if (Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM2)){
				lifes+=3;
			}
			if (Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM3)){
				lifes+=5;
			}
			if (Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM4))
				;
		}
		if(Configuration.GAME_NAME_GUESSPLAYERPRO_16.equals(Configuration.getInstance().getGameName())){
			if (Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM1)){
				lifes+=3;
			}
			if (Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM2)){
				lifes+=5;
			}
			if (Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM3)){
				lifes+=25;
			}
			if (Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM4))
				lifes+=50;
		}
		if(Configuration.GAME_NAME_NBA_16.equals(Configuration.getInstance().getGameName())){
			if (Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM1))
				secondsInLevel+=(1 * 100);
			if (Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM2)){
				lifes+=3;
			}
			if (Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM3)){
				lifes+=5;
			}
		}	
		if(Configuration.GAME_NAME_SCRATCH_EURO_16.equals(Configuration.getInstance().getGameName())){
			if (Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM1))
				secondsInLevel+=(1 * 100);
			if (Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM2)){
				lifes+=3;
			}
			if (Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM3)){
				lifes+=5;
			}
		}	
		// Read after LevelsCtrl.newGame, so it is the level that LevelsCtrl holds after its reset.
		currentLevel = LevelsCtrl.getInstance().getCurrentLevel();
		QuestionsCtrl.getInstance().reset();
		statistic = new Statistic();
		score=0;
	}

	public Level getCurrentLevel() {
		return currentLevel;
	}

	/**
	 * Marks the session as one-level, but leaves lives, time and score as they are.
	 */
	public void forceCurrentLevel(Level level) {
		this.currentLevel=level;
		this.onlyOneLevel=true;
	}

	public Question newQuestion() {
		// Needs currentLevel to be set. Clearing failsInQuestion makes scoring and extra time
		// apply to this question alone.
		currentQuestion= QuestionsCtrl.getInstance().getAleatoryQuestion(currentLevel.getId());
		failsInQuestion = 0;
		return currentQuestion;
	}

	public Question getCurrentQuestion(){
		return currentQuestion;
	}

	public Level getLevel(){
		return currentLevel;
	}
	
	/**
	 * addSuccess runs before isCompleted, so the returned completion already counts this answer.
	 */
	public boolean successInLevel() {
		currentLevel.addSuccess();
		// Gives 5 points with no fail, 3 after one fail and 0 after two or more. Some games double
		// this with SKU_PREMIUM4: one fail on NBA_16 with that subscription gives 3 * 2 = 6.
		int PuntosNivel = 0;
		if (failsInQuestion == 0){ 
			PuntosNivel = 5;
		}
		else if (failsInQuestion == 1){ 
			PuntosNivel = 3;
		}

		if(Configuration.GAME_NAME_GUESSPLAYER_15.equals(Configuration.getInstance().getGameName()) || Configuration.GAME_NAME_GUESSPLAYER_19.equals(Configuration.getInstance().getGameName()))
			if (Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM4)) {
				PuntosNivel = PuntosNivel * 2;
			}
		if(Configuration.GAME_NAME_NBA_16.equals(Configuration.getInstance().getGameName()))
			if (Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM4)) {
				PuntosNivel = PuntosNivel * 2;
			}
		if(Configuration.GAME_NAME_SCRATCH_EURO_16.equals(Configuration.getInstance().getGameName()))
			if (Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM4)) {
				PuntosNivel = PuntosNivel * 2;
			}
		score = score + PuntosNivel;

		return currentLevel.isCompleted();
	}

	public boolean failInLevel() {
		// Returns true only when lives reach exactly zero. For example, starting with 3 lives, the
		// third fail returns true.
		failsInQuestion++;
		lifes--;
		return (lifes==0);
	}

	public void nextLevel(long bonus) {
		// The level is stored in the history before currentLevel is replaced. Its points and extra
		// lives are credited here, and the long bonus is narrowed to int by the compound
		// assignment.
		historialLevel.add(currentLevel);
		score+=currentLevel.getPoints();
		score+=bonus;
		lifes+=currentLevel.getAdditionalLifes();
		failsInQuestion = 0;
		currentLevel = LevelsCtrl.getInstance().nextLevel();
	}

	/**
	 * Calculates time in case of success
	 * @return
	 */
	public int getSuccessSecondsPerLevel(){
		// Gives the full extra time with no fail, half with one fail (integer division, so 15
		// becomes 7) and none otherwise. Call it before newQuestion clears the fail count.
		if (failsInQuestion == 0){ 
			return currentLevel.getExtraTime();
		}
		else if (failsInQuestion == 1){ 
			return currentLevel.getExtraTime() / 2;
		}
		return 0;
	}

	public int getLifes() {
		return lifes;
	}
	
	public void setLifes(int lifes) {
		this.lifes=lifes;
	}
	/**
	 * Passes the fail count of the current question, so it must run before the next newQuestion
	 * resets it.
	 */
	public void updateStats() {
		// Updated statistics
		statistic.update(failsInQuestion);
	}

	public Statistic getStatistic() {
		return statistic;
	}

	public int getSecondsInLevel() {
		return secondsInLevel;
	}

	public boolean isOnlyOneLevel() {
		return onlyOneLevel;
	}

	public void setOnlyOneLevel(boolean onlyOneLevel) {
		this.onlyOneLevel = onlyOneLevel;
	}

	/**
	 * Question order is not tracked in this mode, so -1 is returned.
	 */
	public int getCurrentQuestionOrder() {
		return -1;
	}

}
