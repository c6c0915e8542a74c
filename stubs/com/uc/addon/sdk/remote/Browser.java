// Stand-in for the browser's add-on SDK, which can't be had here: only the members this add-on
// calls. Not the browser's code.
package com.uc.addon.sdk.remote;

import android.content.Context;

/**
 * The browser as an add-on sees it: its tabs, its utilities and its statistics.
 */
public class Browser
{
	public final Tabs tabs = new Tabs();
	public final Util util;
	public final Stat stat = new Stat();

	public Browser(Context applicationContext)
	{
		util = new Util(applicationContext);
	}
}
