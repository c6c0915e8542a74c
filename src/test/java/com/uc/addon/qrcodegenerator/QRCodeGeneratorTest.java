/*
 * Drives the add-on through the stub browser: invoke sets the tab url, attaches and invokes the
 * extension, and returns the intent it started; open builds the screen from that intent and waits
 * out the reveal. Assertions read the stub's Stat list and Robolectric's recorded toasts and
 * started activities. They also decode the shown or saved QR image with ZXing to check that it
 * holds the url. The browser field is replaced on every invoke, so stats checked after a second
 * invoke start empty, while the mark of a screen that was not destroyed outlives it, as the crash
 * tests show.
 */
package com.uc.addon.qrcodegenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.uc.addon.sdk.remote.Browser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

/**
 * Each job run as the browser runs it: onInvoke, then the screen Android opens from its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeGeneratorTest
{
	private static final String URL = "https://example.org/page?q=1";
	/**
	 * A Stat report is the add-on id, a colon, then the type, so this prefix plus "0" is the
	 * reveal and plus "1" is the share.
	 */
	private static final String STAT = "com.uc.addon.qrcodegenerator:";
	/**
	 * View ids the screen gives its share and close buttons; the tests reach the buttons' cells
	 * through them.
	 */
	private static final int SHARE_BUTTON = 98954645;
	private static final int CLOSE_BUTTON = 99999999;

	private final Application app = RuntimeEnvironment.getApplication();
	private Browser browser;

	@Before
	public void mountStorage()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns null when the add-on showed a toast instead of starting the screen.
	 */
	private Intent invoke(String url)
	{
		browser = new Browser(app);
		browser.tabs.getCurrentTab().url = url;
		ExtensionQRCodeGenerator extension = new ExtensionQRCodeGenerator();
		extension.attach(app, browser);
		extension.onInvoke();
		return shadowOf(app).getNextStartedActivity();
	}

	private ActivityController<QRCodeGenerator> open(String url)
	{
		// 130 ms on the main looper is enough for the delayed reveal; before it, the card is still
		// gone.
		ActivityController<QRCodeGenerator> screen = Robolectric.buildActivity(QRCodeGenerator.class, invoke(url)).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(130));
		return screen;
	}

	private static String decode(Bitmap bitmap) throws Exception
	{
		// The Android bitmap goes through PNG bytes to a java.awt image, because the ZXing j2se
		// source reads only a BufferedImage.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		return decode(ImageIO.read(new ByteArrayInputStream(png.toByteArray())));
	}

	private static String decode(java.awt.image.BufferedImage image) throws Exception
	{
		BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)));
		// QRCodeReader throws when it finds no code, which fails the test.
		return new QRCodeReader().decode(binary).getText();
	}

	/** Loads the screen's class afresh, so that its static paths are worked out again. */
	private static void loadScreenClassAgain() throws Exception
	{
		String name = QRCodeGenerator.class.getName();
		ClassLoader parent = QRCodeGenerator.class.getClassLoader();
		byte[] code = parent.getResourceAsStream(name.replace('.', '/') + ".class").readAllBytes();
		// A child loader defines the screen's class from its bytes for that one name and delegates
		// every other name. A second copy of the class then exists, and forName with initialize
		// true runs its static initialiser again.
		Class.forName(name, true, new ClassLoader(parent)
		{
			@Override
			protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException
			{
				return className.equals(name) ? defineClass(name, code, 0, code.length) : super.loadClass(className, resolve);
			}
		});
	}

	private static ViewGroup cell(QRCodeGenerator screen, int buttonId)
	{
		return (ViewGroup) screen.findViewById(buttonId).getParent();
	}

	private static DotIndicator dots(QRCodeGenerator screen)
	{
		// The content view's first child is the screen's root frame, and the dot indicator is that
		// frame's last child.
		ViewGroup rootFrame = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		return (DotIndicator) rootFrame.getChildAt(rootFrame.getChildCount() - 1);
	}

	private static void touch(View view, int action)
	{
		long now = SystemClock.uptimeMillis();
		// The touch lands at (5, 5), inside the view, with no modifier keys, and its down time and
		// event time are both now.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
	}

	@Test
	public void webPageOpensTheScreenWithItsUrl() throws Exception
	{
		Intent intent = invoke(URL);

		assertEquals(QRCodeGenerator.class.getName(), intent.getComponent().getClassName());
		assertEquals(URL, intent.getStringExtra("url"));
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertNull(ShadowToast.getLatestToast());

		// Reloading the class with storage unmounted checks that its static setup copes with that
		// state; any exception there fails this test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		loadScreenClassAgain();
	}

	@Test
	public void pagesWithoutAWebAddressGetTheToastAndNoScreen()
	{
		// None of these is an http address, and each must give the toast and no intent.
		for (String url : Arrays.asList(null, "file:///sdcard/page.html", "ext:lp:home"))
		{
			assertNull(url, invoke(url));
			assertEquals(url, app.getString(R.string.toast), ShadowToast.getTextOfLatestToast());
			// The reset makes each round read its own toast, not the one from the round before.
			ShadowToast.reset();
		}
	}

	@Test
	public void revealShowsTheCodeOfTheUrl() throws Exception
	{
		// No looper time has passed yet, so this is the state during the wait: card hidden, dots
		// running, share label in its inactive colour.
		QRCodeGenerator screen = Robolectric.buildActivity(QRCodeGenerator.class, invoke(URL)).setup().get();
		View card = (View) screen.findViewById(3).getParent();
		TextView shareLabel = (TextView) ((ViewGroup) cell(screen, SHARE_BUTTON).getChildAt(0)).getChildAt(1);
		assertEquals(View.GONE, card.getVisibility());
		assertTrue(dots(screen).running);
		assertEquals(screen.getResources().getColor(R.color.share_inactive), shareLabel.getCurrentTextColor());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(130));

		assertEquals(View.VISIBLE, card.getVisibility());
		ImageView code = (ImageView) ((ViewGroup) screen.findViewById(3)).getChildAt(0);
		assertEquals(View.VISIBLE, screen.findViewById(3).getVisibility());
		assertEquals(View.GONE, screen.findViewById(4).getVisibility());
		assertEquals(URL, decode(((BitmapDrawable) code.getDrawable()).getBitmap()));
		assertEquals(Color.WHITE, ((ColorDrawable) code.getBackground()).getColor());
		assertEquals(app.getString(R.string.share), shareLabel.getText().toString());
		assertEquals(screen.getResources().getColor(R.color.share_active), shareLabel.getCurrentTextColor());
		assertFalse(dots(screen).running);
		// Only the reveal has reported, with type 0.
		assertEquals(Collections.singletonList(STAT + "0"), browser.stat.reported);
	}

	@Test
	public void shareSavesTheCodeAndHandsItToTheBrowser() throws Exception
	{
		QRCodeGenerator screen = open(URL).get();

		screen.findViewById(SHARE_BUTTON).performClick();

		// tmpDir is the static path worked out when the class loaded; the file name is fixed.
		File file = new File(QRCodeGenerator.tmpDir, "TMPSHARING00000.png");
		assertTrue(file.getPath().endsWith("/UCDownloads/shareImage/tmp/TMPSHARING00000.png"));
		assertEquals(URL, decode(ImageIO.read(file)));
		// The stub's share wraps the send intent in a chooser, so the send intent is read from the
		// chooser's EXTRA_INTENT.
		Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(app.getString(R.string.content), send.getStringExtra(Intent.EXTRA_TEXT));
		// Index 0 holds the reveal's report, so the share's report is the second.
		assertEquals(STAT + "1", browser.stat.reported.get(1));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void closeFinishesAndDestroyClearsTheCrashFlag()
	{
		ActivityController<QRCodeGenerator> screen = open(URL);

		screen.get().findViewById(CLOSE_BUTTON).performClick();
		assertTrue(screen.get().isFinishing());
		// Destroy clears the flag that the next invoke checks, so that invoke reports no crash.
		screen.destroy();

		invoke(URL);
		assertTrue(browser.stat.reported.isEmpty());
	}

	@Test
	public void invokeAfterAScreenThatWasNotDestroyedReportsACrash()
	{
		invoke(URL);
		assertTrue(browser.stat.reported.isEmpty());

		// The first screen was never built or destroyed, so the second invoke reports type c3.
		invoke(URL);
		assertEquals(Collections.singletonList(STAT + "c3"), browser.stat.reported);
	}

	@Test
	public void litDotMovesOnePlaceEveryStepAndWraps()
	{
		DotIndicator dots = dots(open(URL).get());
		assertEquals(3, dots.getChildCount());
		// The reveal has stopped the screen's dots; start runs them again from dot 0.
		dots.start();

		int[] lit = new int[4];
		// Each 200 ms step records which of the three dots shows drawable 0, the lit one. Here the
		// lit index runs 2, 0, 1, 2, so it wraps from the last dot back to the first.
		for (int step = 0; step < lit.length; step++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			for (int i = 0; i < 3; i++)
			{
				if (((ImageView) dots.getChildAt(i)).getDrawable() == dots.drawables.get(0))
				{
					lit[step] = i;
				}
			}
		}
		assertEquals("[2, 0, 1, 2]", Arrays.toString(lit));

		// A new indicator given a single drawable must refuse to start with IllegalStateException.
		DotIndicator oneDrawable = new DotIndicator(app);
		oneDrawable.addDrawable(dots.drawables.get(0));
		try
		{
			oneDrawable.start();
			throw new AssertionError("start with one drawable");
		}
		catch (IllegalStateException expected)
		{
		}
	}

	@Test
	public void pressPaintsTheCellAndALongPressIsNoClick()
	{
		QRCodeGenerator screen = open(URL).get();
		View share = screen.findViewById(SHARE_BUTTON);

		// Pressing paints the cell in the press colour at once.
		touch(share, MotionEvent.ACTION_DOWN);
		assertEquals(screen.getResources().getColor(R.color.press_share),
				((ColorDrawable) cell(screen, SHARE_BUTTON).getBackground()).getColor());
		// Holding past the long-press timeout makes the release no click: the cell returns to
		// white, the screen stays open and nothing is started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		touch(share, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.WHITE, ((ColorDrawable) cell(screen, SHARE_BUTTON).getBackground()).getColor());
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
