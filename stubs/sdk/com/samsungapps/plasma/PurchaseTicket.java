// Stand-in for Samsung's Plasma in-app purchase library (not served): the ticket of a purchase
// that has started; the project only names the type.
package com.samsungapps.plasma;

public class PurchaseTicket
{
}
