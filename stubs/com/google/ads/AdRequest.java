// Stand-in for the old AdMob SDK's ad request (see AdView): it carries nothing.
package com.google.ads;

/**
 * Empty here, unlike the SDK's AdRequest, which holds targeting such as keywords and test devices.
 */
public class AdRequest
{
}
