/*
 * Unchecked exception carrying an integer result code alongside the usual message and cause.
 * Constants name codes 1 to 4 and 997 to 999; each constructor stores the code given, and
 * setResult can change it after creation.
 */
package es.fenvomex.games.remote;

public class QuizGameError extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	public static final int ERR_UNKNOW = 999;
	public static final int ERR_SERVER_NOT_AVAILABLE = 997;
	public static final int ERR_GAME_NOT_AVAILABLE = 1;
	public static final int ERR_NICKNAME_ALREADY_PRESENT = 2;
	public static final int ERR_REGISTER_SCORE = 3;
	public static final int ERR_USER_NOT_FOUND = 4;
	public static final int ERR_AUTH_FAIL = 998;
	
	/**
	 * Not tied to the constants; any int is accepted.
	 */
	private int result;

	public QuizGameError(final int result) {
		this.result = result;
	}
		
	public QuizGameError(final int result, final Throwable t) {
		super(t);
		this.result = result;
	}
	
	public QuizGameError(final int result, final String description) {
		super(description);
		this.result = result;
	}

	public QuizGameError(final int result, final String description, final Throwable t) {
		super(description, t);
		this.result = result;
	}
	
	public int getResult() {
		return result;
	}
	
	public void setResult(final int result) {
		this.result = result;
	}
}
