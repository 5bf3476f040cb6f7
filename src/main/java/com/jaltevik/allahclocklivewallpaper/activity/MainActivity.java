/*
 * Routes app start to AddImage, doing a one-time setup before the first visit. On first run it
 * creates the ClockLiveWallpaper folder on external storage and shows a progress dialog. A worker
 * thread then stores default preference values and writes a background JPEG scaled to the display.
 * A UI-thread callback commits those values, dismisses the dialog and opens AddImage. Later runs
 * skip all of this. init must run first because the worker thread and SaveBG read the display
 * field it sets.
 */
package com.jaltevik.allahclocklivewallpaper.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;

import com.jaltevik.allahclocklivewallpaper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class MainActivity extends Activity {
	private SharedPreferences pref;
	/**
	 * The worker thread queues values on this editor, and the UI-thread callback commits them, so
	 * all puts land in one commit.
	 */
	SharedPreferences.Editor editor;
	/**
	 * Computed once when the activity is constructed; Save and SaveBG rebuild the same path
	 * themselves instead of using this field.
	 */
	String folder = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/ClockLiveWallpaper";
	Display display;
	ProgressDialog pd;
	int SCREEN_WIDTH;
	int SCREEN_HEIGHT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = pref.edit();
		final File myDir = new File(folder);
		// The default of true makes a missing key count as a first run, so a fresh install always
		// takes this branch.
		if (pref.getBoolean("IsFirstTime", true)) {
			myDir.mkdirs();
			// The last argument makes the dialog cancelable, but cancelling does not stop the
			// worker thread, which still navigates when it finishes.
			pd = ProgressDialog.show(this, "", "Wait Please..", true, true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					editor.putBoolean("IMG4", true);
					// These use getWidth/getHeight rather than SCREEN_WIDTH/SCREEN_HEIGHT, so on
					// API 17 and later they can be smaller than the real size by the system bars.
					editor.putInt("WIDTH", display.getWidth());
					editor.putInt("HEIGHT", display.getHeight());
					final boolean saved = SaveBG("appbg1.jpg");

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Commit runs on the UI thread after SaveBG returns; the flag is
							// cleared only when the background was written, else setup reruns.
							if (saved) {
								editor.putBoolean("IsFirstTime", false);
							}
							editor.commit();
							pd.dismiss();
							Intent i = new Intent(MainActivity.this,
									AddImage.class);
							startActivity(i);
							finish();
						}
					});
				}
			}).start();
		} else {
			Intent i = new Intent(this, AddImage.class);
			startActivity(i);
			finish();
		}

	}

	/**
	 * getRealSize exists only from API 17; older devices fall back to getWidth/getHeight, which
	 * may leave out system bars.
	 */
	@SuppressLint("NewApi")
	private void init() {
		display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealSize(size);
			SCREEN_WIDTH = size.x;
			SCREEN_HEIGHT = size.y;
			Log.d("Display", SCREEN_WIDTH + ":" + SCREEN_HEIGHT);
		} else {
			SCREEN_WIDTH = display.getWidth();
			SCREEN_HEIGHT = display.getHeight();
		}

	}

	/**
	 * Decodes default_img, crops it round with Utility.getRoundedBitmap at sizeOfCircle and writes
	 * it as a quality-100 JPEG under the given name. Errors are printed and swallowed, so the
	 * caller cannot tell whether the file exists.
	 */
	void Save(String name, int sizeOfCircle) {

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_img);
		File filepath = Environment.getExternalStorageDirectory();
		File dir = new File(filepath.getAbsolutePath() + "/ClockLiveWallpaper/");
		dir.mkdirs();
		File file = new File(dir, name);
		OutputStream output;
		try {
			// FileOutputStream truncates any existing file with this name, so a rerun overwrites
			// the previous image.
			output = new FileOutputStream(file);
			Bitmap myBitmap = Utility.getRoundedBitmap(bitmap, sizeOfCircle);
			myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
			output.flush();
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scales bg1 to the display and writes it into ClockLiveWallpaper; the height comes before the
	 * width in the call. Returns false when the file could not be written.
	 */
	boolean SaveBG(String name) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg1);
		Bitmap photo = Utility.getResizedBitmap(bitmap, display.getHeight(),
				display.getWidth());
		File filepath = Environment.getExternalStorageDirectory();
		File dir = new File(filepath.getAbsolutePath() + "/ClockLiveWallpaper/");
		dir.mkdirs();
		File file = new File(dir, name);
		OutputStream output;
		try {
			output = new FileOutputStream(file);
			// Quality 100 is the JPEG maximum, trading file size for the least compression loss.
			photo.compress(Bitmap.CompressFormat.JPEG, 100, output);
			output.flush();
			output.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}
