// Stand-in for the browser's add-on SDK, which can't be had here: only the members this add-on
// calls. Not the browser's code.
package com.uc.addon.sdk.remote;

/**
 * The browser's tabs; the host sets the current tab's url.
 */
public class Tabs
{
	private final Tab currentTab = new Tab();

	public Tab getCurrentTab()
	{
		return currentTab;
	}
}
