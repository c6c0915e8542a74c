// Stand-in for the browser's add-on SDK, which can't be had here: only the members this add-on
// calls. Not the browser's code.
package com.uc.addon.sdk.remote.protocol;

/**
 * What an add-on asks the browser to show as a toast.
 */
public class ToastBuilder
{
	private final String text;
	private final int duration;

	private ToastBuilder(String text, int duration)
	{
		this.text = text;
		this.duration = duration;
	}

	public static ToastBuilder makeText(String text, int duration)
	{
		return new ToastBuilder(text, duration);
	}

	public String getText()
	{
		return text;
	}

	public int getDuration()
	{
		return duration;
	}
}
