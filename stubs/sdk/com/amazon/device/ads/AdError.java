// Stand-in for the Amazon mobile ads SDK (not served): why an ad failed to load.
package com.amazon.device.ads;

public class AdError
{
	public enum ErrorCode
	{
		NO_APP_KEY, NO_FILL
	}

	private final ErrorCode mCode;
	private final String mMessage;

	AdError(ErrorCode code, String message)
	{
		mCode = code;
		mMessage = message;
	}

	public ErrorCode getCode()
	{
		return mCode;
	}

	public String getMessage()
	{
		return mMessage;
	}
}
