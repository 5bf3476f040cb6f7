/*
 * Checks how AddImage's center image is chosen from a dialog. The gallery path reads the picked
 * picture through the content resolver. The camera path uses a file on external storage, or
 * InternalStorageContentProvider when storage is not mounted. Both paths then pass through
 * CropImage before the result is saved and shown. The isdisplay and BG preferences and the file
 * img4.jpg show what was saved, and the cancel and clear cases check that nothing was.
 */
package com.jaltevik.allahclocklivewallpaper.activity;

import static com.jaltevik.allahclocklivewallpaper.activity.AppFlowTest.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.jaltevik.allahclocklivewallpaper.R;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Jobs 6 to 8: the center image from the gallery or the camera, cleared or cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CenterImageTest
{
	@Test
	public void galleryImageIsCroppedSquareRoundedSavedAndShown() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AddImage addImage = Robolectric.buildActivity(AddImage.class).setup().get();
		Intent pick = choose(addImage, "Gallery");
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// A green square between red strips: only a centered crop leaves no red.
		Bitmap picked = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		picked.eraseColor(Color.RED);
		// Columns 50 to 249 turn green: a 200x200 square centred in the 300x200 picture, with 50
		// px of red on each side.
		for (int x = 50; x < 250; x++)
		{
			for (int y = 0; y < 200; y++)
			{
				picked.setPixel(x, y, Color.GREEN);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picked.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/1");
		// Registering the bytes on the shadow resolver makes AddImage's read of this URI return
		// the PNG.
		shadowOf(addImage.getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream(png.toByteArray()));
		shadowOf(addImage).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

		crop(addImage);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(addImage);
		// Saving finishes off the main thread; BG turning true is what this waits for before
		// isdisplay and the file are checked.
		AppFlowTest.idleUntil(() -> pref.getBoolean("BG", false));
		assertTrue(pref.getBoolean("isdisplay", false));
		Bitmap saved = BitmapFactory.decodeFile(new File(AppFlowTest.folder(), "img4.jpg")
				.getPath());
		// The saved image is a 220x220 square, whatever the 300x200 input was.
		assertEquals(220, saved.getWidth());
		assertEquals(220, saved.getHeight());
		// Alpha 0 at the corner shows that pixels outside the circle are cleared.
		assertEquals(0, Color.alpha(saved.getPixel(0, 0)));
		// These points lie just inside the circle's left and right edges, and green rather than
		// red there proves the crop took the middle square.
		assertColor(Color.GREEN, saved.getPixel(4, 110));
		assertColor(Color.GREEN, saved.getPixel(215, 110));
		ImageView shown = (ImageView) addImage.findViewById(R.id.ivImg1ForAddImg);
		assertColor(Color.GREEN, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(110, 110));
	}

	@Test
	public void cameraWritesToTheTempFileOrThroughTheProviderWhenNotMounted() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AddImage mounted = Robolectric.buildActivity(AddImage.class).setup().get();
		Intent capture = choose(mounted, "Camera");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// With storage mounted, the camera is told to write straight to the temp file on external
		// storage.
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
				AddImage.TEMP_PHOTO_FILE_NAME)), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		// AddImage instances created from here on see storage as removed and hand out the provider
		// URI instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AddImage removed = Robolectric.buildActivity(AddImage.class).setup().get();
		capture = choose(removed, "Camera");
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(InternalStorageContentProvider.CONTENT_URI, output);
		Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		// Plays the camera: the write goes through the resolver to the provider's temp file.
		try (OutputStream out = removed.getContentResolver().openOutputStream(output))
		{
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		// The camera result carries no data, so AddImage must find the photo in the temp file.
		shadowOf(removed).receiveResult(capture, Activity.RESULT_OK, null);

		// peek leaves the crop request queued for crop() to take below.
		Intent crop = shadowOf(removed).peekNextStartedActivityForResult().intent;
		// The crop request's image-path must be a file holding the photo, as its width and blue
		// middle show.
		Bitmap read = BitmapFactory.decodeFile(crop.getStringExtra("image-path"));
		assertEquals(160, read.getWidth());
		assertColor(Color.BLUE, read.getPixel(80, 60));
		crop(removed);
		AppFlowTest.idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(removed)
				.getBoolean("isdisplay", false));
	}

	@Test
	public void clearShowsTheDefaultImageAndCancelsChangeNothing()
	{
		AddImage addImage = Robolectric.buildActivity(AddImage.class).setup().get();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(addImage);
		pref.edit().putBoolean("isdisplay", true).commit();
		ImageView shown = (ImageView) addImage.findViewById(R.id.ivImg1ForAddImg);
		shown.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

		// Cancel starts nothing and leaves isdisplay set.
		assertNull(choose(addImage, "Cancel"));
		assertTrue(pref.getBoolean("isdisplay", false));
		// Clear starts nothing, turns isdisplay off and shows the bundled default image.
		assertNull(choose(addImage, "Clear Center Image"));
		assertFalse(pref.getBoolean("isdisplay", true));
		assertEquals(R.drawable.default_img, shadowOf(shown.getDrawable()).getCreatedFromResId());

		Intent pick = choose(addImage, "Gallery");
		shadowOf(addImage).receiveResult(pick, Activity.RESULT_CANCELED, null);
		// A cancelled gallery pick must not go on to the crop screen.
		assertNull(shadowOf(addImage).getNextStartedActivityForResult());

		Intent capture = choose(addImage, "Camera");
		shadowOf(addImage).receiveResult(capture, Activity.RESULT_OK, null);
		Intent crop = shadowOf(addImage).getNextStartedActivityForResult().intent;
		// A crop result of RESULT_OK with no image-path must neither set isdisplay nor write
		// img4.jpg.
		shadowOf(addImage).receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertFalse(pref.getBoolean("isdisplay", true));
		assertFalse(new File(AppFlowTest.folder(), "img4.jpg").exists());
	}

	/**
	 * Taps the center image, picks the dialog item with that label and returns what it started.
	 */
	private static Intent choose(AddImage addImage, String label)
	{
		addImage.findViewById(R.id.llCenterImgForAddImg).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The item is found by its label text, so the dialog's wording is part of what is tested.
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(label));
		ShadowActivity.IntentForResult started = shadowOf(addImage)
				.getNextStartedActivityForResult();
		// Null when the item started nothing, as with Cancel and Clear.
		return started == null ? null : started.intent;
	}

	/**
	 * Runs the crop stand-in on the request AddImage sent and hands its result back.
	 */
	private static void crop(AddImage addImage)
	{
		// Takes the request off the queue and checks that it targets CropImage.
		Intent request = shadowOf(addImage).getNextStartedActivityForResult().intent;
		assertEquals(CropImage.class.getName(), request.getComponent().getClassName());
		// Only create() runs, since CropImage does all its work and finishes inside onCreate.
		CropImage crop = Robolectric.buildActivity(CropImage.class, request).create().get();
		// Hands CropImage's result code and intent back to AddImage as if that activity had
		// returned.
		shadowOf(addImage).receiveResult(request, shadowOf(crop).getResultCode(),
				shadowOf(crop).getResultIntent());
	}
}
