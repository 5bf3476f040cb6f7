/*
 * Draws the wallpaper frames. An engine loads the saved background and center image each time it
 * becomes visible, paints them, and then paints three clock hands. It then reposts itself on a
 * Handler one second later for as long as visible stays true. Hiding the wallpaper or destroying
 * its surface removes the pending post, which ends the loop.
 */
package com.jaltevik.allahclocklivewallpaper.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.jaltevik.allahclocklivewallpaper.R;

/**
 * The live wallpaper: the background and center image that the app saved, with clock hands that
 * move each second while the wallpaper is visible.
 */
public class LiveWallpaperService extends WallpaperService
{
	@Override
	public Engine onCreateEngine()
	{
		return new ClockEngine();
	}

	class ClockEngine extends Engine
	{
		/**
		 * LiveWallpaperServiceTest reads the hand angles from here after a draw.
		 */
		final ClockLive clock = new ClockLive();

		/**
		 * Handler() binds to the looper of the thread that builds the engine, so drawRunner runs
		 * there.
		 */
		private final Handler handler = new Handler();

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		/**
		 * drawFrame reads this to decide whether to schedule the next frame.
		 */
		private boolean visible;

		private Bitmap background;

		private Bitmap center;

		private final Runnable drawRunner = new Runnable()
		{
			@Override
			public void run()
			{
				drawFrame();
			}
		};

		@Override
		public void onVisibilityChanged(boolean visible)
		{
			// Set before drawFrame runs, so that call schedules the following tick.
			this.visible = visible;
			if (visible)
			{
				// The app may have saved other images while the wallpaper was hidden.
				loadImages();
				drawFrame();
			} else
			{
				handler.removeCallbacks(drawRunner);
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder)
		{
			super.onSurfaceDestroyed(holder);
			// Going through onVisibilityChanged(false) clears visible and the queued frame, so no
			// queued frame runs against the destroyed surface.
			onVisibilityChanged(false);
		}

		void drawFrame()
		{
			SurfaceHolder holder = getSurfaceHolder();
			// lockCanvas returns null while the surface is not ready; that frame is skipped, but
			// the next one is still scheduled.
			Canvas canvas = holder.lockCanvas();
			if (canvas != null)
			{
				draw(canvas);
				holder.unlockCanvasAndPost(canvas);
			}
			// Removing first keeps at most one frame queued when drawFrame is called directly
			// while a post is pending, as onVisibilityChanged(true) does.
			handler.removeCallbacks(drawRunner);
			if (visible)
			{
				handler.postDelayed(drawRunner, 1000);
			}
		}

		void loadImages()
		{
			String folder = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/ClockLiveWallpaper/";
			// A file that is not written yet decodes to null and is skipped.
			background = BitmapFactory.decodeFile(folder + "appbg1.jpg");
			// With isdisplay false or unset, the bundled default image is used; with it true and
			// img4.jpg missing, center is null and no center image is drawn.
			center = PreferenceManager.getDefaultSharedPreferences(LiveWallpaperService.this)
					.getBoolean("isdisplay", false) ? BitmapFactory.decodeFile(folder
					+ "img4.jpg") : BitmapFactory.decodeResource(getResources(),
					R.drawable.default_img);
		}

		void draw(Canvas canvas)
		{
			int width = canvas.getWidth();
			int height = canvas.getHeight();
			if (background != null)
			{
				// A null source rect stretches the whole bitmap over the canvas, ignoring its
				// aspect ratio: a 40x60 image fills a 400x600 canvas.
				canvas.drawBitmap(background, null, new Rect(0, 0, width, height), null);
			}
			if (center != null)
			{
				// Drawn at its own size and centered: a 100x100 image on a 400x600 canvas goes at
				// (150, 250); a larger image gets negative offsets and is cut evenly.
				canvas.drawBitmap(center, (width - center.getWidth()) / 2f,
						(height - center.getHeight()) / 2f, null);
			}
			// tick() runs before the three rotations are read.
			clock.tick();
			// Hand lengths follow the shorter side: on 400x600 the radius is 200, so the hands are
			// 100, 140 and 160 px long.
			int radius = Math.min(width, height) / 2;
			drawHand(canvas, clock.hourRotate, radius * 0.5f, Color.BLACK, 10);
			drawHand(canvas, clock.minRotate, radius * 0.7f, Color.BLUE, 6);
			drawHand(canvas, clock.secRotate, radius * 0.8f, Color.RED, 3);
		}

		private void drawHand(Canvas canvas, float rotate, float length, int color, float width)
		{
			float cx = canvas.getWidth() / 2f;
			float cy = canvas.getHeight() / 2f;
			paint.setColor(color);
			paint.setStrokeWidth(width);
			canvas.save();
			// Rotating about the centre lets each hand be drawn as an upward line; rotate turns
			// clockwise in degrees, so 0 points up and 90 points right.
			canvas.rotate(rotate, cx, cy);
			canvas.drawLine(cx, cy, cx, cy - length, paint);
			// restore undoes the rotation so the next hand starts from the unturned canvas.
			canvas.restore();
		}
	}
}
