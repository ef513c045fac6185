/*
 * Process-wide static settings with default values. The fields are public and non-final, so any
 * code can change them at run time.
 */
package com.oblario.igp;

/**
 * The game's settings for the purchase service. oblario.Oblario_InitParams sets the granter and
 * the names; the signature check stays on, and no public key is shipped.
 */
public class GameSettings
{
	/**
	 * Null until assigned; it holds a class, not an instance.
	 */
	public static Class<?> ITEM_GRANTER;
	public static String PARTNER_NAME = "";
	public static String SITE_NAME = "";
	public static String GAME_NAME = "";
	public static boolean USE_SIGNATURES = true;
	public static String PUBLIC_SIGNATURE_KEY = "";
}
