/*
 * Stand-in for the crop screen of the simple crop image library, which no registry here serves.
 * It has no crop frame to drag: it cuts the largest centered region of aspect aspectX:aspectY
 * from the image at image-path, scales it to outputX x outputY when scale is set, writes it back
 * to image-path and finishes with RESULT_OK and image-path; an image it cannot read or write
 * finishes with RESULT_CANCELED.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String path = intent.getStringExtra("image-path");
		Bitmap source = BitmapFactory.decodeFile(path);
		setResult(RESULT_CANCELED);
		if (source != null)
		{
			int aspectX = intent.getIntExtra("aspectX", source.getWidth());
			int aspectY = intent.getIntExtra("aspectY", source.getHeight());
			int width = Math.min(source.getWidth(), source.getHeight() * aspectX / aspectY);
			int height = width * aspectY / aspectX;
			Bitmap crop = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
					(source.getHeight() - height) / 2, width, height);
			if (intent.getBooleanExtra("scale", false))
			{
				crop = Bitmap.createScaledBitmap(crop, intent.getIntExtra("outputX", width),
						intent.getIntExtra("outputY", height), true);
			}
			try (FileOutputStream out = new FileOutputStream(path))
			{
				crop.compress(Bitmap.CompressFormat.JPEG, 100, out);
				setResult(RESULT_OK, new Intent().putExtra("image-path", path));
			} catch (IOException e)
			{
				// Left as RESULT_CANCELED.
			}
		}
		finish();
	}
}
