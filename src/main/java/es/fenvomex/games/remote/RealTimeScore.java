/*
 * Pairs the score rows of a real-time reply with the level that reply reports.
 */
package es.fenvomex.games.remote;

public class RealTimeScore {

	private ScoreList scoreList;
	private Integer currentLevel;

	public RealTimeScore(ScoreList scoreList, Integer currentLevel) {
		this.scoreList = scoreList;
		this.currentLevel = currentLevel;
	}

	public ScoreList getScoreList() {
		return scoreList;
	}
	public Integer getCurrentLevel() {
		return currentLevel;
	}
}
