/*
 * Drives the app's activities with Robolectric by clicking views, then reads back the intents they
 * start, the shared preferences and the files written in the external storage folder. When an
 * activity finishes only after work posted back to the main looper, idleUntil polls for it. Saved
 * images are decoded and checked against the display size. Colours are compared with a tolerance
 * because the files are JPEG. The other test classes also use the folder, idleUntil and
 * assertColor helpers.
 */
package com.jaltevik.allahclocklivewallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.jaltevik.allahclocklivewallpaper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 1 to 5, 9 and 10: the app as its launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppFlowTest
{
	@Test
	public void startRunsFirstSetupOnceThenOpensAddImage()
	{
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class)
				.setup().get();
		splash.findViewById(R.id.btnStart).performClick();
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		// Built from the intent the splash started, so MainActivity receives the same intent a
		// real launch would give it.
		MainActivity first = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// On a first run the finish comes through the main looper, so this polls; the second run
		// below finishes during setup.
		idleUntil(first::isFinishing);
		assertEquals(AddImage.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertScreenSized(first, "appbg1.jpg");
		// The default of true makes a missing key count as still due, so false shows the flag was
		// written.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(first).getBoolean(
				"IsFirstTime", true));

		// With the background deleted, its absence afterwards shows the second start skips setup
		// once IsFirstTime is false.
		new File(folder(), "appbg1.jpg").delete();
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(second.isFinishing());
		assertEquals(AddImage.class.getName(),
				shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		assertFalse(new File(folder(), "appbg1.jpg").exists());
	}

	@Test
	public void firstSetupStaysDueWhenTheBackgroundCannotBeWritten() throws Exception
	{
		// A plain file where the folder should be makes the directory unusable, so writing
		// appbg1.jpg fails.
		folder().getParentFile().mkdirs();
		new FileOutputStream(folder()).close();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleUntil(main::isFinishing);
		assertEquals(AddImage.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The app still moves on to AddImage, but the flag stays true so setup is tried again on
		// the next start.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean(
				"IsFirstTime", true));
	}

	@Test
	public void linksOpenTheStoreThePolicyAndShare()
	{
		// The splash and AddImage get-more links must all search for this same publisher.
		String publisher = "market://search?q=pub:" + Utility.DEV_ACC_NAME;
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class)
				.setup().get();
		// The package in this link comes from the view's tag, so the layout decides which app is
		// opened.
		assertEquals("market://details?id="
				+ splash.findViewById(R.id.imgApp2).getTag(), clickedLink(splash, R.id.imgApp2));
		assertEquals(publisher, clickedLink(splash, R.id.imgGetMore));
		assertTrue(clickedLink(splash, R.id.tvPolicy).startsWith("https://"));

		AddImage addImage = Robolectric.buildActivity(AddImage.class).setup().get();
		assertEquals("market://details?id=" + addImage.getPackageName(),
				clickedLink(addImage, R.id.tvRateUs));
		assertEquals(publisher, clickedLink(addImage, R.id.tvGetMore));
		assertEquals(publisher, clickedLink(addImage, R.id.ivGetMoreForAddImg));

		addImage.findViewById(R.id.tvShareapp).performClick();
		Intent share = shadowOf(addImage).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains(addImage.getString(R.string.app_name)));
		// The shared text must end with the store link for this package.
		assertTrue(text.endsWith("?id=" + addImage.getPackageName()));
	}

	@Test
	public void chosenBackgroundIsSavedAtScreenSizeAndClosesTheScreen()
	{
		AddImage addImage = Robolectric.buildActivity(AddImage.class).setup().get();
		addImage.findViewById(R.id.tvBackgroundForSetting).performClick();
		Intent intent = shadowOf(addImage).getNextStartedActivity();
		GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent)
				.setup().visible().get();
		Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
		gallery.setSelection(3);
		// Idling runs the queued layout and selection work before the selected view's background
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getResources().getColor(R.color.AliceBlue),
				((ColorDrawable) gallery.getSelectedView().getBackground()).getColor());
		// Passing item 0's view as convertView checks that a recycled view is rebound to item 1's
		// drawable, bg2.
		View recycled = gallery.getAdapter().getView(1,
				gallery.getAdapter().getView(0, null, gallery), gallery);
		assertEquals(R.drawable.bg2, shadowOf(((ImageView) recycled.findViewById(
				R.id.imgGalleryItem)).getDrawable()).getCreatedFromResId());

		activity.findViewById(R.id.btnBackground).performClick();
		assertTrue(activity.isFinishing());
		Bitmap saved = assertScreenSized(activity, "appbg1.jpg");
		// Position 3 was chosen, so the centre of the scaled, saved file must carry bg4's colour,
		// here taken from its corner pixel.
		assertColor(Utility.getAppsBg(R.drawable.bg4, activity).getPixel(0, 0),
				saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
	}

	@Test
	public void setAsWallpaperNamesTheServiceAndFinishes()
	{
		AddImage addImage = Robolectric.buildActivity(AddImage.class).setup().get();
		addImage.findViewById(R.id.btnSetAsWallpaperForSetting).performClick();
		Intent intent = shadowOf(addImage).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
		// The extra must name LiveWallpaperService so the system picker opens on this wallpaper.
		assertEquals(new ComponentName(addImage, LiveWallpaperService.class),
				intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		assertTrue(addImage.isFinishing());
	}

	/**
	 * Clicks the view and returns the data of the ACTION_VIEW intent it started; a click that
	 * starts nothing fails on the null intent.
	 */
	private static String clickedLink(Activity activity, int id)
	{
		activity.findViewById(id).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	private static Bitmap assertScreenSized(Activity activity, String name)
	{
		// The display's width and height are the size the saved file must have.
		Display display = activity.getWindowManager().getDefaultDisplay();
		Bitmap bitmap = BitmapFactory.decodeFile(new File(folder(), name).getPath());
		assertEquals(display.getWidth(), bitmap.getWidth());
		assertEquals(display.getHeight(), bitmap.getHeight());
		return bitmap;
	}

	static File folder()
	{
		return new File(Environment.getExternalStorageDirectory(), "ClockLiveWallpaper");
	}

	/**
	 * Runs the main looper until done holds, for work that a background thread hands back.
	 */
	static void idleUntil(BooleanSupplier done)
	{
		// At most 500 rounds of 10 ms, about five seconds; sleeping gives the other thread time,
		// and idling runs whatever it posted.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			try
			{
				Thread.sleep(10);
			} catch (InterruptedException e)
			{
				// Turns an interruption into a test failure instead of a checked exception.
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails here when the condition never held within the limit.
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Compares colours within what JPEG leaves of them.
	 */
	static void assertColor(int expected, int actual)
	{
		String message = Integer.toHexString(expected) + " != " + Integer.toHexString(actual);
		// Each channel, alpha included, may differ by at most 11, because JPEG shifts colours
		// slightly and exact equality would fail on saved files.
		assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 12
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 12
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 12
				&& Math.abs(Color.alpha(expected) - Color.alpha(actual)) < 12);
	}
}
