package com.privevex.nonstopbattle.inappbilling.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 */
public class IabException extends Exception {
	/**
	 * Kept so callers can read the response code behind the failure, not just the message text.
	 */
	IabResult mResult;

	public IabException(IabResult r) {
		this(r, null);
	}
	
	public IabException(int response, String message) {
	    this(new IabResult(response, message));
	}
	
	public IabException(IabResult r, Exception cause) {
		// The exception message is taken from the result, so r must not be null.
		super(r.getMessage(), cause);
		mResult = r;
	}
	
	public IabException(int response, String message, Exception cause) {
	    this(new IabResult(response, message), cause);
	}

	/** Returns the Result of this in-app billing operation. */
	public IabResult getResult() { return mResult; }
}
