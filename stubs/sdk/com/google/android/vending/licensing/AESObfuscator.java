// Stand-in for Google's licensing library (not served): the AES obfuscator, made from a salt,
// the package name and the device id. Nothing is stored, so it obfuscates nothing.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator
{
	public AESObfuscator(byte[] salt, String applicationId, String deviceId)
	{
	}
}
