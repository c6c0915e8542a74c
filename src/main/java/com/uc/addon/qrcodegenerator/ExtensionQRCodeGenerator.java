/*
 * On onInvoke, reads the current tab's URL and either shows a toast or opens QRCodeGenerator to
 * draw that URL as a QR code. The browser it stores statically also backs reportStat, which both
 * classes call. Each time it opens the activity it sets a "crash_flag" preference to true, and
 * QRCodeGenerator.onDestroy clears it. A flag still true at the next opening therefore sends the
 * "c3" stat.
 */
package com.uc.addon.qrcodegenerator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.uc.addon.lang.LocalizedStrings;
import com.uc.addon.sdk.remote.AbstractExtension;
import com.uc.addon.sdk.remote.Browser;
import com.uc.addon.sdk.remote.Stat;
import com.uc.addon.sdk.remote.protocol.ToastBuilder;

public class ExtensionQRCodeGenerator extends AbstractExtension
{
	public static Browser browser = null;
	private String filePrefix = "file:";
	private String extPrefix = "ext:lp:";
	private String currentUrl = null;
	
	@Override
	public void onInvoke() 
	{
		browser = getBrowser(); 
		currentUrl = browser.tabs.getCurrentTab().url;
		Context appContext = getApplicationContext();
		LocalizedStrings.getInstance().init(appContext, browser);	
		// Null URLs and those starting with "file:" or "ext:lp:" get the "toast" message instead
		// of a code.
		if (currentUrl == null || currentUrl.startsWith(filePrefix) || currentUrl.startsWith(extPrefix))
		{
			ToastBuilder toastBuilder = ToastBuilder.makeText(LocalizedStrings.getInstance().getString("toast"), Toast.LENGTH_SHORT);
			browser.util.showToast(toastBuilder); 
		}
		else 
		{		
		    Intent intent = new Intent(appContext, QRCodeGenerator.class); 
		    // The activity reads this static browser for toasts and sharing, so it is set before
		    // startActivity.
		    QRCodeGenerator.setBrowser(browser);
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    intent.putExtra("url",currentUrl);
			appContext.startActivity(intent);
			if(appContext != null)
			{
				SharedPreferences sh = appContext.getSharedPreferences("crash_flag", Context.MODE_PRIVATE);
				if(sh.getBoolean("is_crashed_last_time", false))
				{
					reportStat("com.uc.addon.qrcodegenerator","c3");
				}
				if(sh != null)
				{
					sh.edit().putBoolean("is_crashed_last_time", true).commit();
				}
			}
		}
	}
	
	
	/**
	 * Does nothing until onInvoke has stored browser, or when browser has no stat object.
	 */
	public static void reportStat(String addonid,String statType)
	{
		if(browser != null)
		{
			Stat stat = browser.stat;
			if(stat != null)
			{
				stat.addStat(addonid,statType);
			}
		}
	}
		
}
