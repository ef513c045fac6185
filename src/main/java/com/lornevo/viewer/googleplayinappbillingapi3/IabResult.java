/*
 * Pairs a response code with a message for every listener. Only code 0 counts as success, so any
 * other code, including the helper's negative ones, is a failure.
 */
package com.lornevo.viewer.googleplayinappbillingapi3;

/**
 * The outcome of an in-app billing operation: the billing response code (0 is success,
 * negative codes are the helper's own errors) and a message.
 */
public class IabResult
{
	int mResponse;
	String mMessage;

	public IabResult(int response, String message)
	{
		mResponse = response;
		mMessage = message;
	}

	public int getResponse()
	{
		return mResponse;
	}

	public String getMessage()
	{
		return mMessage;
	}

	public boolean isSuccess()
	{
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		// Produces, for example, "IabResult: Setup successful. (response 0)".
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
