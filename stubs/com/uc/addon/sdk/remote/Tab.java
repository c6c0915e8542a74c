// Stand-in for the browser's add-on SDK, which can't be had here: only the members this add-on
// calls. Not the browser's code.
package com.uc.addon.sdk.remote;

/**
 * A tab; url is the page it shows, or null when it shows none.
 */
public class Tab
{
	public String url;
}
