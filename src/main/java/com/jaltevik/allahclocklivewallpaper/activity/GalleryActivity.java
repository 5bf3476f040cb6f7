/*
 * Shows ten bundled background drawables in a Gallery. Selecting one previews it in the main image
 * view and highlights its thumbnail. The button scales the chosen drawable to the screen size,
 * writes it as appbg1.jpg in the ClockLiveWallpaper folder, and closes the screen. currSelection
 * is shared state: onItemSelected sets it, the adapter reads it to draw the highlight, and onClick
 * reads it to pick the image to save. onCreate binds the views before setting the adapter, and
 * adds the listeners last.
 */
package com.jaltevik.allahclocklivewallpaper.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jaltevik.allahclocklivewallpaper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class GalleryActivity extends Activity implements AdapterView.OnItemSelectedListener,
		View.OnClickListener
{

	Button btnSetBackground;

	Gallery gallery;

	ImageView imgMain;

	/**
	 * Positions in this array are the item positions; the adapter, the preview and the save all
	 * index into it with currSelection.
	 */
	private int[] appsBg =
	{ R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4,
			R.drawable.bg5, R.drawable.bg6, R.drawable.bg7, R.drawable.bg8,
			R.drawable.bg9, R.drawable.bg10 };

	GalleryAdapter galleryAdapter;

	/**
	 * Starts at 0, matching setSelection(0) in addListener.
	 */
	int currSelection;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gallery_layout);
		
		loadAd();
		
		bindView();
		// Must follow bindView, because it sets the adapter on gallery.
		init();

		addListener();

	}

	public void bindView()
	{

		gallery = findViewById(R.id.gallery);
		imgMain = findViewById(R.id.switcher);

	}

	public void init()
	{
		galleryAdapter = new GalleryAdapter(this);
		gallery.setAdapter(galleryAdapter);

	}

	public void addListener()
	{
		gallery.setOnItemSelectedListener(this);
		// Starts on the first background, matching currSelection's default of 0.
		gallery.setSelection(0);

		findViewById(R.id.btnBackground).setOnClickListener(this);

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Reads the gallery's selected position, then notifyDataSetChanged redraws the thumbnails
		// so the highlight moves to it.
		currSelection = gallery.getSelectedItemPosition();
		imgMain.setImageResource(appsBg[currSelection]);
		galleryAdapter.notifyDataSetChanged();

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{

	}

	static class ViewHolder
	{
		ImageView imgItem;

	}

	private class GalleryAdapter extends BaseAdapter
	{

		/**
		 * The context is not kept; the adapter uses the enclosing activity's inflater and
		 * resources.
		 */
		public GalleryAdapter(Context context)
		{

		}

		@Override
		public int getCount()
		{
			return appsBg.length;
		}

		@Override
		public Object getItem(int position)
		{
			return appsBg[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup pararent)
		{

			ViewHolder holder = null;
			// A new item view is inflated only when none is recycled; its ImageView is cached in
			// the tag so reuse skips findViewById.
			if (convertView == null)
			{

				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.gallery_item, null);
				holder.imgItem = convertView
						.findViewById(R.id.imgGalleryItem);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every call, so a recycled view shows the image of its new position.
			holder.imgItem.setImageResource(appsBg[position]);

			// Only the item at currSelection gets the AliceBlue background; all others are reset
			// to transparent, because recycled views may still carry the highlight.
			if (currSelection == position)
			{
				holder.imgItem
						.setBackgroundColor(getResources().getColor(
								R.color.AliceBlue));
			} else
			{
				holder.imgItem.setBackgroundColor(Color.TRANSPARENT);

			}

			return convertView;
		}

	}

	@Override
	public void onClick(View v)
	{
		// Only btnBackground is registered, so any click saves the current selection and closes
		// the screen.
		SaveBG(Utility.getAppsBg(appsBg[currSelection], this));
		finish();

	}

	/**
	 * Scales the bitmap to the display, passing height before width, and writes it as JPEG at
	 * quality 100 on the UI thread. An existing appbg1.jpg is overwritten, and any exception shows
	 * the failure toast.
	 */
	void SaveBG(Bitmap bitmap)
	{

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();

		Bitmap photo = Utility.getResizedBitmap(bitmap, display.getHeight(),
				display.getWidth());

		File filepath = Environment.getExternalStorageDirectory();
		
		File dir = new File(filepath.getAbsolutePath() + "/ClockLiveWallpaper/");
		// The result of mkdirs is not checked; if the folder is missing, opening the stream throws
		// and the failure toast is shown.
		dir.mkdirs();

		File file = new File(dir, "appbg1.jpg");
		try
		{
			OutputStream fOut = new FileOutputStream(file);
			photo.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();

			Toast.makeText(getApplicationContext(),
					"Background Set Successfully !", Toast.LENGTH_SHORT).show();
		} catch (Exception e)
		{
			Toast.makeText(getApplicationContext(),
					"Background Not Set Successfully !", Toast.LENGTH_SHORT)
					.show();

		}

	}
	/**
	 * Loads the banner ad only; this screen has no interstitial.
	 */
	private void loadAd()
	{
		AdView ad = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		ad.loadAd(adRequest);

	}

}
