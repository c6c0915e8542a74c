/*
 * Runs the add-on once, as the browser would, under Robolectric with native graphics so that views
 * really draw. It sets the current tab's url from a system property and invokes the extension. It
 * then either prints the toast text, or opens the screen from the started intent, saves a PNG of
 * it and prints what it shows. It ends by printing the stats the stub browser recorded.
 */
package com.uc.addon.qrcodegenerator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.uc.addon.sdk.remote.Browser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Plays the browser's part: puts -Durl=... in the current tab, invokes the add-on, lets Android
 * open the screen it asks for, and prints what the user would see. Run it with
 * mvn -q test -Dtest=BrowserHostExample -Durl=https://example.org/page
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserHostExample
{
	@Test
	public void invoke() throws Exception
	{
		// External storage is reported as mounted before anything runs, as the test class also
		// does before each test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		Browser browser = new Browser(app);
		// Without -Durl the property is null, so the tab has no url and the add-on takes its toast
		// path.
		browser.tabs.getCurrentTab().url = System.getProperty("url");
		ExtensionQRCodeGenerator extension = new ExtensionQRCodeGenerator();
		extension.attach(app, browser);
		extension.onInvoke();

		// The shadow application records started activities instead of launching them; null here
		// means the add-on started none.
		Intent started = shadowOf(app).getNextStartedActivity();
		if (started == null)
		{
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		else
		{
			// setup takes the screen through create, start and resume, using the add-on's own
			// intent.
			QRCodeGenerator screen = Robolectric.buildActivity(QRCodeGenerator.class, started).setup().get();
			// Advancing the main looper by 130 ms lets the delayed reveal run, so the code is on
			// screen before the picture is taken; the tests see the card still hidden before this
			// wait.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(130));
			View decor = screen.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(picture));
			// The path resolves against the working directory, which under Maven is the project
			// root, so the file lands in target.
			File file = new File("target/screen.png").getAbsoluteFile();
			try (FileOutputStream out = new FileOutputStream(file))
			{
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen shows the QR code of " + started.getStringExtra("url"));
			System.out.println("Picture of the screen: " + file);
		}
		System.out.println("Stats the browser received: " + browser.stat.reported);
	}
}
