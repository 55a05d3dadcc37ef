package bml.prods.iabutils;

/**
 * The outcome of a billing operation: the billing service's response code (0 is success, negative
 * codes are this helper's own) and a message.
 */
public class IabResult {

	private final int _response;
	private final String _message;

	public IabResult(int response, String message) {
		_response = response;
		_message = message;
	}

	public String getMessage() { return _message; }

	public boolean isSuccess() { return _response == IabHelper.BILLING_RESPONSE_RESULT_OK; }

	public boolean isFailure() { return !isSuccess(); }

	@Override
	public String toString() {
		return "IabResult: " + _message + " (response: " + _response + ")";
	}
}
