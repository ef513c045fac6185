// Stand-in for the Fortumo payment SDK's PaymentRequest (not served): what one payment is for.
package com.fortumo.android;

public class PaymentRequest
{
	boolean consumable;
	String productName;
	String serviceId;
	String displayString;
}
