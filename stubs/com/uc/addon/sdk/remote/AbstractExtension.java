// Stand-in for the browser's add-on SDK, which can't be had here: only the members this add-on
// calls. Not the browser's code.
package com.uc.addon.sdk.remote;

import android.content.Context;

/**
 * What the browser extends for an add-on. The host hands in the application context and the
 * Browser through attach, then calls onInvoke when the user picks the add-on.
 */
public abstract class AbstractExtension
{
	private Context applicationContext;
	private Browser browser;

	public final void attach(Context applicationContext, Browser browser)
	{
		this.applicationContext = applicationContext;
		this.browser = browser;
	}

	public Browser getBrowser()
	{
		return browser;
	}

	public Context getApplicationContext()
	{
		return applicationContext;
	}

	public abstract void onInvoke();
}
