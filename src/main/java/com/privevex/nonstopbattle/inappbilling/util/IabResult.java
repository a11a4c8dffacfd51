package com.privevex.nonstopbattle.inappbilling.util;

/**
 * The result of an in-app billing operation: the store's response code and a message.
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() { return mResponse; }

	public String getMessage() { return mMessage; }
}
