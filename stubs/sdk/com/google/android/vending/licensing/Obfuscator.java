// Stand-in for Google's licensing library (not served): what a policy stores its data through.
package com.google.android.vending.licensing;

public interface Obfuscator
{
}
