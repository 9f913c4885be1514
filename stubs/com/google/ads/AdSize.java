// Stand-in for the old AdMob SDK's banner size (see AdView).
package com.google.ads;

public class AdSize
{
	/**
	 * Carries no dimensions here, while the SDK's BANNER is 320x50.
	 */
	public static final AdSize BANNER = new AdSize();
}
