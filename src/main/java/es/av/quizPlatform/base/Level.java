package es.av.quizPlatform.base;

public class Level {

	private int id;
	/** Seconds granted on reaching this level */
	private int extraTime;
	/** Right answers needed to pass the level */
	private int successPerLevel;
	/** Lifes granted when the level is passed */
	private int additionalLifes;
	private int points;

	private int numberOfSuccess = 0;

	public Level(int id, int extraTime, int successPerLevel, int additionalLifes, int points) {
		this.id = id;
		this.extraTime = extraTime;
		this.successPerLevel = successPerLevel;
		this.additionalLifes = additionalLifes;
		this.points = points;
	}

	public int getId() {
		return id;
	}

	public int getNumberOfSuccess() {
		return numberOfSuccess;
	}

	public void addSuccess() {
		this.numberOfSuccess++;
	}

	public boolean isCompleted() {
		return numberOfSuccess >= successPerLevel;
	}

	public int getPoints() {
		return points;
	}

	public int getAdditionalLifes() {
		return additionalLifes;
	}

	public int getExtraTime() {
		return extraTime;
	}

	public void reset() {
		this.numberOfSuccess = 0;
	}

}
