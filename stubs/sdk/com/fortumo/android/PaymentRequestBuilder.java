// Stand-in for the Fortumo payment SDK's PaymentRequestBuilder (not served): gathers the parts
// of a payment request (the service's secret is not checked here).
package com.fortumo.android;

public class PaymentRequestBuilder
{
	private final PaymentRequest request = new PaymentRequest();

	public void setConsumable(boolean consumable)
	{
		request.consumable = consumable;
	}

	public void setProductName(String productName)
	{
		request.productName = productName;
	}

	public void setService(String serviceId, String appSecret)
	{
		request.serviceId = serviceId;
	}

	public void setDisplayString(String displayString)
	{
		request.displayString = displayString;
	}

	public PaymentRequest build()
	{
		return request;
	}
}
