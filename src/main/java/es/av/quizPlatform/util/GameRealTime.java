/*
 * Runs a two-player real-time quiz over a fixed set of 38 shared questions. The set is either
 * drawn locally by newGame, with no repeated key, or received through setCommonQuestions.
 * newQuestion then walks it in order, and getLevel and getCurrentQuestion read the slot it last
 * reached. Each answer is tallied per slot in myScoreList, while the peer's tallies arrive through
 * setRemoteScore; both are scored by the same rule, with getLifes standing in for the peer's
 * total. successInLevel broadcasts through RealTimeCtrl, and the finish and disconnect flags for
 * both sides are combined by hasFinished and someoneHasDisconnected.
 */
package es.av.quizPlatform.util;

import android.util.Log;

import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.Level;
import es.av.quizPlatform.base.ProgressiveImageHangmanQuestion;
import es.av.quizPlatform.base.ProgressiveImageWriteSolutionQuestion;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.base.Statistic;
import es.av.quizPlatform.ctrl.AleatoryImageInFolderCtrl;
import es.av.quizPlatform.ctrl.LevelsCtrl;
import es.av.quizPlatform.ctrl.QuestionsCtrl;
import es.av.quizPlatform.exception.QuizPlatformException;
import es.av.quizPlatform.util.realtime.RealTimeCtrl;
import es.av.quizPlatform.util.realtime.StatsPlayerRealTime;

import java.util.ArrayList;

public class GameRealTime extends Game {
	/**
	 * Message kinds passed to RealTimeCtrl.broadcastGame; successInLevel sends SCORE and END.
	 */
	public enum RealTimeMessage{
		INIT,
		SCORE,
		END
	}
	/**
	 * Number of shared question slots: it sizes commonQuestions and both score arrays, and
	 * hasAllQuestions checks a received set against it. The top possible score is 38 × 5 = 190.
	 */
	private final int QUESTIONS_REALTIME = 38;
	/**
	 * Question objects
	 */
	private Question[] commonQuestions;
	
	
	/**
	 * Finish
	 */
	private boolean haveIFinished = false;
	private boolean hasRemoteFinished = false;
	/**
	 * Disconnect
	 */
	private boolean haveIDisconnected = false;
	private boolean hasRemoteDisconnected = false;
	
	/**
	 * Index of the current common question
	 */
	private int currentQuestion = -1;
	/**
	 * Score
	 */
	private StatsPlayerRealTime[] myScoreList;
	/**
	 * Peer's per-slot tallies, replaced as a whole by setRemoteScore and summed by getLifes.
	 */
	private StatsPlayerRealTime[] remoteScoreList;
	
	/**
	 * Fills both score arrays with fresh tallies so getScore and getLifes can sum them before a
	 * set is drawn; commonQuestions stays null until newGame or setCommonQuestions.
	 */
	protected GameRealTime() {
		QuestionsCtrl.getInstance().reset();
		this.statistic = new Statistic();
		this.score = 0;
		
		myScoreList = new StatsPlayerRealTime[QUESTIONS_REALTIME];
		remoteScoreList = new StatsPlayerRealTime[QUESTIONS_REALTIME];
		for (int i=0;i<QUESTIONS_REALTIME;i++){
			myScoreList[i] = new StatsPlayerRealTime();
			remoteScoreList[i] = new StatsPlayerRealTime();
		}
	}
	public Question[] getCommonQuestions() {
		return commonQuestions;
	}
	public void setCommonQuestions(Question[] commonQuestions) {
		this.commonQuestions = commonQuestions;
	}
	public void setRemoteScore (StatsPlayerRealTime[] remoteScoreList){
		this.remoteScoreList = remoteScoreList;
	}
	
	@Override
	public void newGame() throws QuizPlatformException {
		Log.i(Configuration.TAG, "New realTime game......");
		QuestionsCtrl.getInstance().reset();
		// These new arrays start with null entries; a slot gets its question and fresh tallies
		// only when a draw for it is accepted below.
		this.commonQuestions = new Question[QUESTIONS_REALTIME];
		myScoreList = new StatsPlayerRealTime[QUESTIONS_REALTIME];
		remoteScoreList = new StatsPlayerRealTime[QUESTIONS_REALTIME];
		
		int levels = LevelsCtrl.getInstance().getNumberOfLevels();
		ArrayList<String> duplicated = new ArrayList<String>();
		  // The counter is stepped back on a duplicate. After more than 10 duplicates in a slot one
		  // is taken, so a pool with fewer than 38 distinct keys doesn't keep it drawing forever.
		  int duplicates = 0;
		  for (int i=0;i<QUESTIONS_REALTIME;i++){
			  // Each slot draws its own level, so one set mixes levels.
			  int level = Util.random(levels);

			  Question q = QuestionsCtrl.getInstance().getAleatoryQuestion(level);
			  // Question types other than the three below keep a null key and are drawn again:
			  // INIT can't carry them to the other side.
			  String sId = null;
			  boolean isAleatoryImageInFolderQuestion = q instanceof AleatoryImageInFolderQuestion;
			  // fill runs before the key is built, so the key reads the question as fill leaves
			  // it.
			  if (isAleatoryImageInFolderQuestion){
				  AleatoryImageInFolderCtrl.getInstance().fill((AleatoryImageInFolderQuestion)q);
			  }
			  if (isAleatoryImageInFolderQuestion){
				  AleatoryImageInFolderQuestion  aif = (AleatoryImageInFolderQuestion)q;
				  // The key joins id, level and image with dashes, so the same question with a
				  // different image counts as a different key.
				  sId = aif.getId()+"-"+aif.getLevel()+"-"+aif.getImg();
			  }else if (q instanceof ProgressiveImageWriteSolutionQuestion){
				  ProgressiveImageWriteSolutionQuestion piws = (ProgressiveImageWriteSolutionQuestion)q;
				  sId = piws.getId() + "-"+piws.getLevel()+"-"+piws.getImage();
			  }else if (q instanceof ProgressiveImageHangmanQuestion){
				  ProgressiveImageHangmanQuestion pih = (ProgressiveImageHangmanQuestion)q;
				  sId = pih.getId() + "-"+pih.getLevel()+"-"+pih.getImage();
			  }
			  // Example of the limit: duplicates reaches 11 on the eleventh repeat in a slot, so
			  // the twelfth draw is taken even if its key repeats.
			  int iDup = duplicated.indexOf(sId);
			  if ((iDup==-1 || duplicates > 10) && sId!=null){
				  Log.i(Configuration.TAG, "Added as commonQuestion " + sId);
				  this.commonQuestions[i] = q;
				  myScoreList[i] = new StatsPlayerRealTime();
				  remoteScoreList[i] = new StatsPlayerRealTime();
				  duplicated.add(sId);
				  duplicates = 0;
			  }else{
				  // A null key is not counted, so only real repeats move toward the limit.
				  if (sId!=null) duplicates++;
				  // Repeat this slot with another question
				  Log.i(Configuration.TAG, "\t Duplicated commonQuestion " + sId);
				  // Stepping i back makes the loop's i++ retry the same slot.
				  i--;
			  }
		  }
	}
	@Override
	public Question newQuestion() {
		// Advances before reading, so successive calls return slots 0, 1, 2 and so on.
		this.currentQuestion ++;
		return this.commonQuestions[currentQuestion];
		
	}

	@Override
	public Level getLevel() {
		// The level comes from the question's own level id, not from any level counter.
		Question q = this.commonQuestions[currentQuestion];
		return LevelsCtrl.getInstance().getLevelById(q.getLevel());
	}
	@Override
	public Level getCurrentLevel() {
		return getLevel();
	}
	@Override
	public Question getCurrentQuestion(){
		return this.commonQuestions[currentQuestion];
	}
	@Override
	public void nextLevel(long bonus) {
		
	}
	@Override
	public boolean isOnlyOneLevel() {	
		return false;
	}
	@Override
	public void setOnlyOneLevel(boolean onlyOneLevel) {
		
	}
	/**
	 * Not lifes: returns the remote player's score
	 */
	@Override
	public int getLifes(){
		// -100 comes back if summing throws, for example when setRemoteScore was given null or an
		// entry is null.
		try{
			int result = 0;
			for (StatsPlayerRealTime stat : remoteScoreList){
				result += getPointsInQuestion(stat);
			}
			return result;
		}catch(Exception e){
			return -100;
		}
	}
	@Override
	public void setLifes(int lifes) {
		
	}
	/**
	 * Points for one slot: none without a success; with one, 5 for no fails, 3 for one fail, 1 for
	 * two or more. For example, 1 success and 2 fails gives 1.
	 */
	private int getPointsInQuestion(StatsPlayerRealTime sp){
		if (sp.getSuccess()>0){
			int fails = sp.getFails();
			if (fails==0){
				return 5;
			}else if (fails ==1){
				return 3;
			}else {
				return 1;
			}
		}else{
			return 0;
		}
	}
	@Override
	public int getScore(){
		// Same sum over the local tallies, with the same -100 on any exception.
		try{
			int score = 0;
			for (StatsPlayerRealTime stat : myScoreList){
				score += getPointsInQuestion(stat);
			}

			return score;
		}catch(Exception e){
			return -100;
		}
	}
	/**
	 * x2 when beating the remote player, unless the remote player disconnected
	 * @return
	 */
	public int getFinalScore (){
		// With 40 against 30 the result is 80; a tie at 40 gives 40, and 40 stays 40 whenever the
		// peer has disconnected.
		int score = getScore();
		int remoteScore = getLifes();
		if (isHasRemoteDisconnected()){
			return score;
		}else if (score > remoteScore ){
			return 2*score;
		}else {
			return score;
		}
	}
	@Override
	public Statistic getStatistic() {
		return null;
	}
	@Override
	public void updateStats() {
		
	}
	@Override
	public int getCurrentQuestionOrder() {
		return currentQuestion;
	}
	@Override
	public boolean successInLevel() {
		// Every success sends SCORE. On slot 37, the last of 38, END follows and the local side is
		// marked finished, and only then is true returned.
		myScoreList[this.currentQuestion].addSucess();
		RealTimeCtrl.getInstance().broadcastGame(RealTimeMessage.SCORE);
		boolean isLastQuestion = (this.currentQuestion+1 == this.commonQuestions.length); 
	    if (isLastQuestion){
	    	RealTimeCtrl.getInstance().broadcastGame(RealTimeMessage.END);
	    	this.haveIFinished = true;
	    }
	    return isLastQuestion;
	}
	@Override
	public boolean failInLevel() {
		// Fails are only tallied: nothing is broadcast, and the game never ends on a fail.
		myScoreList[this.currentQuestion].addFail();
		return false;
	}
	@Override
	public void forceCurrentLevel(Level level) {
	}
	@Override
	public int getSecondsInLevel() {
		// Fixed 60 seconds per question, whatever the level.
		return 60;
	}
	@Override
	public int getSuccessSecondsPerLevel() {
		return 0;
	}
	
	public StatsPlayerRealTime[] getMyScoreList() {
		return myScoreList;
	}
	
	public boolean isHasRemoteFinished() {
		return hasRemoteFinished;
	}
	public void setHasRemoteFinished(boolean hasRemoteFinished) {
		this.hasRemoteFinished = hasRemoteFinished;
	}
	public boolean isHaveIFinished() {
		return haveIFinished;
	}
	public void setHaveIFinished(boolean haveIFinished) {
		this.haveIFinished = haveIFinished;
	}
	public boolean hasFinished (){
		// True only once both sides have finished.
		return this.haveIFinished && this.hasRemoteFinished;
	}
	public boolean someoneHasDisconnected(){
		// True as soon as either side has disconnected.
		return this.haveIDisconnected || this.hasRemoteDisconnected;
	}
	public boolean isHaveIDisconnected() {
		return haveIDisconnected;
	}
	public void setHaveIDisconnected(boolean haveIDisconnected) {
		this.haveIDisconnected = haveIDisconnected;
	}
	public boolean isHasRemoteDisconnected() {
		return hasRemoteDisconnected;
	}
	public void setHasRemoteDisconnected(boolean hasRemoteDisconnected) {
		this.hasRemoteDisconnected = hasRemoteDisconnected;
	}
	public boolean hasAllQuestions(){
		// Checks the array length only, not that every slot holds a question.
		return (this.commonQuestions!=null && this.commonQuestions.length == this.QUESTIONS_REALTIME);
		
	}
	
}
