package es.av.quizPlatform.util.realtime;

/**
 * Right answers and fails of one player in one real-time question.
 */
public class StatsPlayerRealTime {

	private int success = 0;
	private int fails = 0;

	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public int getFails() {
		return fails;
	}

	public void setFails(int fails) {
		this.fails = fails;
	}

	public void addSucess() {
		this.success++;
	}

	public void addFail() {
		this.fails++;
	}

}
