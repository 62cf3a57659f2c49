/*
 * Exception that carries an IabResult. The constructors taking a response code and message build
 * that result, and the exception's message is taken from it.
 */
package es.av.quizPlatform.util.inAppBiling;

public class IabException extends Exception {
	IabResult mResult;
	
	public IabException(IabResult r) {
		this(r, null);
	}
	
	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}
	
	public IabException(IabResult r, Exception cause) {
		// r must be non-null, since its message is read here.
		super(r.getMessage(), cause);
		mResult = r;
	}
	
	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	/** Returns the IAB result (error) that this exception signals. */
	public IabResult getResult() { return mResult; }
}
