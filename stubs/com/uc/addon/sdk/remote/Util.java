// Stand-in for the browser's add-on SDK, which can't be had here: only the members this add-on
// calls. Not the browser's code.
package com.uc.addon.sdk.remote;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.uc.addon.sdk.remote.protocol.ToastBuilder;

/**
 * The browser's utilities: a toast and the system's share chooser.
 */
public class Util
{
	private final Context context;

	Util(Context context)
	{
		this.context = context;
	}

	public void showToast(ToastBuilder builder)
	{
		Toast.makeText(context, builder.getText(), builder.getDuration()).show();
	}

	public void share(Intent intent)
	{
		Intent chooser = Intent.createChooser(intent, null);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
