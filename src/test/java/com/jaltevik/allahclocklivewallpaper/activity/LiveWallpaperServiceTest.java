/*
 * Runs a ClockEngine directly against files written to the shared folder, drawing into a 400x600
 * bitmap. Pixels are sampled at known places: a corner for the background, a point 25 px from the
 * centre away from every hand for the center image, and a point 120 px out along the second hand
 * for its red. It also checks that becoming visible schedules a frame and hiding clears it. Last,
 * it checks that turning isdisplay off makes the next showing use the bundled default image.
 */
package com.jaltevik.allahclocklivewallpaper.activity;

import static com.jaltevik.allahclocklivewallpaper.activity.AppFlowTest.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jaltevik.allahclocklivewallpaper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 11: the wallpaper as the picker runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperServiceTest
{
	private static final int BACKGROUND = Color.rgb(0, 128, 0);

	private static final int CENTER = Color.rgb(255, 0, 255);

	@Test
	public void drawsBackgroundCenterImageAndHandsEachSecondWhileVisible() throws IOException
	{
		LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
		AppFlowTest.folder().mkdirs();
		// The 40x60 background is stretched over the whole frame, so its colour must reach the
		// corner.
		write("appbg1.jpg", BACKGROUND, 40, 60);
		write("img4.jpg", CENTER, 100, 100);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(service);
		pref.edit().putBoolean("isdisplay", true).commit();
		LiveWallpaperService.ClockEngine engine =
				(LiveWallpaperService.ClockEngine) service.onCreateEngine();

		engine.onVisibilityChanged(true);
		// A non-zero time for the next task means drawFrame queued the next frame.
		assertNotEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		Bitmap frame = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
		engine.draw(new Canvas(frame));
		assertColor(BACKGROUND, frame.getPixel(2, 2));
		assertColor(CENTER, centerPixel(frame, engine.clock));
		// 120 px lies within the second hand's 160 px length on this frame and well beyond the 25
		// px sample point.
		assertColor(Color.RED, pixelAt(frame, engine.clock.secRotate, 120));

		engine.onVisibilityChanged(false);
		// Zero means nothing is queued: hiding removed the pending frame.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		pref.edit().putBoolean("isdisplay", false).commit();
		engine.onVisibilityChanged(true);
		engine.draw(new Canvas(frame));
		Bitmap defaultImg = BitmapFactory.decodeResource(service.getResources(),
				R.drawable.default_img);
		// Images are reloaded on each showing, so with isdisplay false the sampled pixel must
		// match the bundled default image.
		assertColor(defaultImg.getPixel(48, 48), centerPixel(frame, engine.clock));
	}

	private static void write(String name, int color, int width, int height) throws IOException
	{
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(new File(AppFlowTest.folder(), name)))
		{
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
	}

	/**
	 * A pixel of the center image, 25 px from the centre, at an angle that no hand is near.
	 */
	private static int centerPixel(Bitmap frame, ClockLive clock)
	{
		// Tries 0, 45, 90 and so on; each hand rules out at most two of the eight directions, so a
		// free angle exists among the first eight.
		for (int angle = 0;; angle += 45)
		{
			if (far(angle, clock.hourRotate) && far(angle, clock.minRotate)
					&& far(angle, clock.secRotate))
			{
				return pixelAt(frame, angle, 25);
			}
		}
	}

	private static boolean far(float angle, float hand)
	{
		// Distance around the circle: 350 and 10 give 340, and min(340, 20) makes them 20 apart.
		float apart = Math.abs(angle - hand) % 360;
		return Math.min(apart, 360 - apart) > 30;
	}

	private static int pixelAt(Bitmap frame, float angle, int radius)
	{
		double radians = Math.toRadians(angle);
		// Maps clockwise-from-up degrees to pixels around (200, 300), the centre of 400x600. y is
		// subtracted because screen y grows downward, so angle 0 at radius 25 gives (200, 275).
		return frame.getPixel((int) Math.floor(200 + radius * Math.sin(radians)),
				(int) Math.floor(300 - radius * Math.cos(radians)));
	}
}
