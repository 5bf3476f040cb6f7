/*
 * Lets the user choose a center image from the gallery or the camera, crop it, round it and save
 * it as img4.jpg in the ClockLiveWallpaper folder, then open the live wallpaper picker. Both
 * sources end in the shared scratch file mFileTemp: the gallery result is copied into it, while
 * the camera is told to write into it directly, and then startCropImage hands that path to the
 * cropper. When the crop returns, the image is read back from mFileTemp, rounded to sizeOfCircle,
 * shown, and saved on a background thread. Only after the save succeeds are the "BG" and
 * "isdisplay" preferences set, and bindView reads "isdisplay" on the next launch to show the saved
 * image again. The background button shows a loaded interstitial first and opens GalleryActivity
 * when the ad closes, using the id field to remember that choice.
 */
package com.jaltevik.allahclocklivewallpaper.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jaltevik.allahclocklivewallpaper.R;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("NewApi")
public class AddImage extends Activity implements View.OnClickListener
{
	final int CAMERA_CAPTURE = 1;

	/**
	 * Records which view started the interstitial so that onAdClosed can carry on with that
	 * action; only tvBackgroundForSetting leads to any action.
	 */
	private int id;

	private ImageView ivImg1;

	SharedPreferences.Editor editor;

	Uri selectedImageUri;

	String imgName;

	private SharedPreferences pref;

	private Display display;

	private int SCREEN_WIDTH;

	private int SCREEN_HEIGHT;

	/**
	 * The view that setImage draws into; it must be assigned before setImage is called.
	 */
	private ImageView mCurrentSelctedIV;

	public static final String TAG = "MainActivity";

	public static final int REQUEST_CODE_GALLERY = 0x1;

	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;

	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;

	/**
	 * Scratch file shared by the camera output, the gallery copy and the cropper; the cropped
	 * result is read back from this same path.
	 */
	private File mFileTemp;

	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	/**
	 * Size passed to Utility.getRoundedBitmap; it is set in onClick before the chooser opens, so
	 * it is known by the time the crop result comes back.
	 */
	private int sizeOfCircle;

	private int sizeOfCropCircle;

	int requestCode = 0;

	/**
	 * Built when the object is created; onCreate creates the folder if it is missing, and
	 * getOutputMediaFile and bindView use the same folder.
	 */
	String folder = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/ClockLiveWallpaper";
	private InterstitialAd interstitial;


	boolean isFirstTimeLoad;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_image);

		loadAd();

		String state = Environment.getExternalStorageState();
		// Uses external storage when it is mounted and the app's files directory otherwise;
		// takePicture makes the same check to pick its output Uri, so both agree while the mount
		// state stays the same.
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					TEMP_PHOTO_FILE_NAME);
		} else
		{
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
		
		isFirstTimeLoad=true;

		// init must run before bindView, because bindView reads pref.
		init();
		bindView();
		addListner();
		File myDir = new File(folder);
		if (!myDir.exists())
		{
			myDir.mkdirs();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		isFirstTimeLoad=false;

		
	}

	private void loadAd()
	{
		AdView ad = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		ad.loadAd(adRequest);

		// The interstitial is requested up front so that it can already be loaded when the
		// background button is tapped.
		interstitial = new InterstitialAd(AddImage.this);
		interstitial.setAdUnitId(getString( R.string.admob_inter));
		AdRequest adRequest1 = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest1);
		// When an ad closes, the action recorded in id goes on, and a new ad is requested so that
		// the next tap can show one.
		interstitial.setAdListener(new AdListener()
		{
			public void onAdClosed()
			{
				switch (id)
				{
				case R.id.tvBackgroundForSetting:
					loadGalleryActivity();
					break;

				default:
					break;
				}
				requestNewInterstial();

			}
		});

	}

	private void requestNewInterstial()
	{
		AdRequest adRequest1 = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest1);

	}

	public void init()
	{
		pref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		// On API 17 and later, getRealSize includes the system bars; older devices fall back to
		// getWidth and getHeight. The values are only logged here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			display.getRealSize(size);
			SCREEN_WIDTH = size.x;
			SCREEN_HEIGHT = size.y;
			Log.d("Display", SCREEN_WIDTH + ":" + SCREEN_HEIGHT);
		} else
		{
			SCREEN_WIDTH = display.getWidth();
			SCREEN_HEIGHT = display.getHeight();
		}

	}

	private void bindView()
	{
		Utility.setHeaderFont(this, R.id.tvHeaderForAddImg);
		Utility.setFont(this, R.id.tvCenterImgForAddImg);
		Utility.setFont(this, R.id.tvBackgroundForSetting);
		Utility.setFont(this, R.id.tvRateUs);
		Utility.setFont(this, R.id.tvGetMore);
		Utility.setFont(this, R.id.tvShareapp);

		ivImg1 = findViewById(R.id.ivImg1ForAddImg);

		
		Button btnSetImg = findViewById(R.id.btnSetAsWallpaperForSetting);
		btnSetImg.setOnClickListener(this);
		// Assigned before setImage, which draws into this view.
		mCurrentSelctedIV = ivImg1;
		// "isdisplay" becomes true only after img4.jpg has been saved. If the file is missing or
		// cannot be decoded, setImage only prints a message and the view keeps its layout image.
		if (pref.getBoolean("isdisplay", false))
		{
			setImage(Environment.getExternalStorageDirectory() + File.separator
					+ "ClockLiveWallpaper" + File.separator + "img4.jpg");

		} else
		{
			mCurrentSelctedIV.setImageResource(R.drawable.default_img);

		}

	}

	

	private void addListner()
	{
		LinearLayout ll = findViewById(R.id.llCenterImgForAddImg);
		ll.setOnClickListener(this);

		ImageView iv = findViewById(R.id.ivGetMoreForAddImg);
		iv.setOnClickListener(this);

		findViewById(R.id.tvBackgroundForSetting).setOnClickListener(this);

		findViewById(R.id.tvRateUs).setOnClickListener(this);

		findViewById(R.id.tvGetMore).setOnClickListener(this);

		findViewById(R.id.tvShareapp).setOnClickListener(this);

	}

	/**
	 * Maps the screen density bucket to a pixel size used for the crop output and for the circle.
	 * For example, DENSITY_HIGH gives 460, and any density not listed, such as xxhigh, keeps the
	 * default of 720.
	 */
	private int getDeviceResolution()
	{
		int numericWidth = 720;
		int deviceDensity = getResources().getDisplayMetrics().densityDpi;
		switch (deviceDensity)
		{
		case DisplayMetrics.DENSITY_LOW:
			numericWidth = 160;
			break;

		case DisplayMetrics.DENSITY_MEDIUM:
			numericWidth = 220;
			break;

		case DisplayMetrics.DENSITY_HIGH:
			numericWidth = 460;
			break;

		case DisplayMetrics.DENSITY_XHIGH:
			numericWidth = 480;
			break;

		default:
			break;
		}
		return numericWidth;
	}

	/**
	 * Decodes the whole file at full size with default options; if the file is missing or decoding
	 * returns null, the view is left as it was.
	 */
	public void setImage(String path)
	{
		File photoFile = new File(path);

		try
		{
			BitmapFactory.Options photoOption = new BitmapFactory.Options();

			FileInputStream photoStream = new FileInputStream(photoFile);
			Bitmap photoBitmap = BitmapFactory.decodeStream(photoStream, null,
					photoOption);
			photoStream.close();

			if (photoBitmap == null)
			{
				System.out.println("Bitmaqp is Null");
			} else
			{
				mCurrentSelctedIV.setImageBitmap(photoBitmap);
			}
		} catch (FileNotFoundException e)
		{
			System.out.println("File Not Found..");
		} catch (IOException e)
		{
			System.out.println("Exception : " + e.getMessage());
		}

	}

	/**
	 * Take a picture with the camera
	 */
	private void takePicture()
	{
		// The camera writes into mFileTemp, or into the content provider's Uri when storage is not
		// mounted, so the result handler can go straight to cropping without reading the returned
		// intent.
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		try
		{
			Uri mImageCaptureUri = null;
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state))
			{
				mImageCaptureUri = Uri.fromFile(mFileTemp);
			} else
			{
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					mImageCaptureUri);
			takePictureIntent.putExtra("return-data", true);
			startActivityForResult(takePictureIntent,
					REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e)
		{
			Log.d(TAG, "cannot take picture" + e);
		}
	}

	/**
	 * Select image fro gallery
	 */
	private void openGallery()
	{
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}

	/**
	 * Crop the image and set it back to the cropping activity
	 */
	private void startCropImage()
	{

		// The cropper is given mFileTemp's path, and onActivityResult reads the cropped image back
		// from that same path. Output is square at the density size, for example 480x480 on an
		// xhigh screen.
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);

		sizeOfCropCircle = getDeviceResolution();
		intent.putExtra("outputX", sizeOfCropCircle);
		intent.putExtra("outputY", sizeOfCropCircle);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled or failed result returns here without calling super.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode)
		{
		// The chosen content is copied into mFileTemp so that the cropper works on a file path;
		// any failure shows a toast and no crop starts.
		case REQUEST_CODE_GALLERY:

			try
			{
				InputStream inputStream = getContentResolver()
						.openInputStream(data.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(
						mFileTemp);
				copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();

				startCropImage();

			} catch (Exception e)
			{

				Log.e(TAG, "Error while creating temp file" + e);
				Toast.makeText(this, "Image could not be opened", Toast.LENGTH_LONG).show();
			}

			break;
		// The camera has already written to mFileTemp.
		case REQUEST_CODE_TAKE_PICTURE:
			startCropImage();
			break;
		case REQUEST_CODE_CROP_IMAGE:

			// A missing "image-path" extra means there is no crop result, so nothing changes.
			String path = data.getStringExtra("image-path");
			if (path == null)
			{

				return;
			}

			// Reads mFileTemp rather than the returned path, then rounds the bitmap to
			// sizeOfCircle.
			Bitmap bm = BitmapFactory.decodeFile(mFileTemp.getPath());
			Utility.tempImage = Utility.getRoundedBitmap(bm, sizeOfCircle);
			// Saving runs on a background thread while the view updates at once; isdisplay is
			// set only once img4.jpg is written.
			savePhoto(Utility.tempImage, "img4");
			ivImg1.setImageBitmap(Utility.tempImage);

			break;
		}

		// Also reached for request code 0 from setAsWallpaper, which no case handles.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; for example, 2500 bytes are written as 1024,
	 * 1024 and 452. Neither stream is closed here; the caller closes both.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException
	{

		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1)
		{
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Writes the bitmap off the UI thread, then posts the toast and the preference updates back to
	 * the UI thread. For PNG the quality value 90 has no effect.
	 */
	public void savePhoto(final Bitmap bitmap, final String fileName)
	{

		new Thread()
		{
			public void run()
			{

				File f = getOutputMediaFile(AddImage.this, "image", fileName);
				try
				{
					FileOutputStream out = new FileOutputStream(f);

					bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

					out.close();

					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							Toast.makeText(AddImage.this, "Image Saved",
									Toast.LENGTH_LONG).show();
							SharedPreferences.Editor editor = pref.edit();
							// BG and isdisplay are set only after the file is fully written
							// and closed.
							editor.putBoolean("BG", true);
							editor.putBoolean("isdisplay", true);
							editor.commit();

							

						}
					});

				} catch (Exception e)
				{

					System.out.println("Exception : " + e.getMessage());
				}

			}

		}.start();

	}

	/**
	 * Uses the ClockLiveWallpaper folder on external storage when it is mounted and the cache
	 * directory otherwise. Returns null for any type other than "image".
	 */
	public File getOutputMediaFile(Context mContext, String type,
			String fileName)
	{

		// To be safe, you should check that the SD card is mounted
		// using Environment.getExternalStorageState() before doing this.
		File imageFileFolder;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			imageFileFolder = new File(Environment.getExternalStorageDirectory(),
					"ClockLiveWallpaper");
		} else
		{
			imageFileFolder = mContext.getCacheDir();
		}
		if (!imageFileFolder.exists())
		{
			imageFileFolder.mkdirs();
		}

		File imageFileName = null;
		if (type.equalsIgnoreCase("image"))
		{
			imageFileName = new File(imageFileFolder, fileName + ".jpg");
		} 

		return imageFileName;
	}

	
	/**
	 * On API 16 and later this opens the preview for LiveWallpaperService directly; older versions
	 * open the general live wallpaper chooser.
	 */
	public void setAsWallpaper()
	{
		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			intent
					.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent.putExtra(
					WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
					new ComponentName(AddImage.this,
							LiveWallpaperService.class));
		} else
		{
			intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		}
		startActivityForResult(intent, 0);
	}

	@Override
	public void onClick(View v)
	{
		requestCode = 1;
		switch (v.getId())
		{
		// Sets the target view and the circle size before the chooser, because the results that
		// follow depend on both.
		case R.id.llCenterImgForAddImg:

			imgName = "img4";
			mCurrentSelctedIV = ivImg1;
			sizeOfCircle = getDeviceResolution();
			selectImage();

			break;

		case R.id.tvBackgroundForSetting:

			// id is stored before show() so that onAdClosed knows to open the gallery; without a
			// loaded ad the gallery opens at once.
			id = R.id.tvBackgroundForSetting;
			if (interstitial != null && interstitial.isLoaded())
			{
				interstitial.show();
			} else
			{
				loadGalleryActivity();
			}

			break;
		case R.id.tvRateUs:
			Intent i2 = new Intent(Intent.ACTION_VIEW);
			i2.setData(Uri.parse("market://details?id=" + getPackageName()));
			startActivity(i2);
			break;
		case R.id.ivGetMoreForAddImg:
		case R.id.tvGetMore:
			Intent intentGM = new Intent(Intent.ACTION_VIEW);
			intentGM.setData(Uri.parse("market://search?q=pub:"
					+ Utility.DEV_ACC_NAME));
			startActivity(intentGM);
			break;
		case R.id.tvShareapp:
			loadeShare();
			break;
			
		case R.id.btnSetAsWallpaperForSetting:
			// This screen closes right after the wallpaper picker is launched.
			setAsWallpaper();

			finish();
			break;
		default:
			break;
		}

	}


	/**
	 * Shares plain text with a store link built from this app's package name.
	 */
	private void loadeShare()
	{
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.putExtra(
				Intent.EXTRA_TEXT,
				"Get free  "
						+ getString(R.string.app_name)
						+ " at here : https://play.google.com/store/apps/details?id="
						+ getPackageName());
		shareIntent.setType("text/plain");
		startActivity(shareIntent);

	}
	private void loadGalleryActivity()
	{
		Intent intent = new Intent(AddImage.this, GalleryActivity.class);
		startActivity(intent);

	}

	/**
	 * select the image from gallery or camera
	 */
	private void selectImage()
	{
		final CharSequence[] items =
		{ "Gallery", "Camera", "Clear Center Image", "Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(AddImage.this);
		builder.setTitle("Choose Action");
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				if (items[item].equals("Gallery"))
				{
					openGallery();
				} else if (items[item].equals("Camera"))
				{
					takePicture();
				} else if (items[item].equals("Clear Center Image"))
				{

					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("isdisplay", false);
					editor.commit();
					ivImg1.setImageResource(R.drawable.default_img);
				} else if (items[item].equals("Cancel"))
				{
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

}
