// Stand-in for the in-app billing helper's result (IabResult): a response code, 0 meaning success, and a message.
package es.av.quizPlatform.util.inAppBiling;

public class IabResult {

	private int mResponse;
	private String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
