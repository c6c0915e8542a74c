/*
 * Looks up the add-on's strings by resource name, in the package of a Context held by one shared
 * instance. init must run before getString, because the context starts null and only the context
 * is kept.
 */
package com.uc.addon.lang;

import android.content.Context;

import com.uc.addon.sdk.remote.Browser;

/**
 * The add-on's own text, read from its string resources by key ("toast", "share", ...).
 */
public class LocalizedStrings
{
	private static final LocalizedStrings instance = new LocalizedStrings();
	private Context context = null;

	public static LocalizedStrings getInstance()
	{
		return instance;
	}

	public void init(Context context, Browser browser)
	{
		this.context = context;
	}

	/**
	 * Returns null for a key that has no string resource.
	 */
	public String getString(String key)
	{
		// getIdentifier gives 0 when no string resource has that name.
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		return id == 0 ? null : context.getString(id);
	}
}
