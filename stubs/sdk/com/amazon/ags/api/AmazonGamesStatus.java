// Stand-in for Amazon's GameCircle SDK (not served): the state of the game service.
package com.amazon.ags.api;

public enum AmazonGamesStatus
{
	SERVICE_CONNECTED, CANNOT_BIND, CANNOT_AUTHORIZE, NOT_AUTHORIZED, NOT_AUTHENTICATED, SERVICE_NOT_OPTED_IN
}
