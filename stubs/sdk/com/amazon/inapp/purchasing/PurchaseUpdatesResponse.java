// Stand-in for the Amazon in-app purchasing SDK's PurchaseUpdatesResponse (not served): the
// answer to a purchase-updates request; this store restores nothing, so it carries nothing.
package com.amazon.inapp.purchasing;

public class PurchaseUpdatesResponse
{
}
