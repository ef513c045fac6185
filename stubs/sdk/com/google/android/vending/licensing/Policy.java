// Stand-in for Google's licensing library (not served): the policy a LicenseChecker is given.
package com.google.android.vending.licensing;

/**
 * Google's Policy also declares allowAccess and processServerResponse; this one declares neither.
 */
public interface Policy
{
	/** The reason given with every refusal: the app is not licensed. */
	int NOT_LICENSED = 1;
}
