// Stand-in for Samsung's Plasma in-app purchase library (not served): an item of the group's
// catalogue; the project only names the type.
package com.samsungapps.plasma;

public class ItemInformation
{
}
