// Stand-in for the Fortumo payment SDK's PaymentResponse (not served): the product a payment
// outcome is for.
package com.fortumo.android;

public class PaymentResponse
{
	private final String productName;

	PaymentResponse(String productName)
	{
		this.productName = productName;
	}

	public String getProductName()
	{
		return productName;
	}
}
