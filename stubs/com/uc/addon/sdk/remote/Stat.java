// Stand-in for the browser's add-on SDK, which can't be had here: only the members this add-on
// calls. Not the browser's code.
package com.uc.addon.sdk.remote;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's statistics: keeps and logs each reported (add-on id, type).
 */
public class Stat
{
	public final List<String> reported = new ArrayList<String>();

	public void addStat(String addonId, String type)
	{
		String report = addonId + ":" + type;
		reported.add(report);
		Log.i("Stat", report);
	}
}
