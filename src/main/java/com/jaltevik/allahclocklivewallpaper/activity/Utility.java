package com.jaltevik.allahclocklivewallpaper.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Helpers shared by the activities: fonts, the store publisher name, and bitmap resizing.
 */
public class Utility
{
	/**
	 * Publisher name in the store search link (a placeholder).
	 */
	public static final String DEV_ACC_NAME = "Example Developer";

	/**
	 * The last rounded center image, kept while it is saved.
	 */
	public static Bitmap tempImage;

	public static void setHeaderFont(Activity activity, int id)
	{
		setFont(activity, id, "fonts/DejaVuSerif-Bold.ttf");
	}

	public static void setFont(Activity activity, int id)
	{
		setFont(activity, id, "fonts/DejaVuSerif.ttf");
	}

	private static void setFont(Activity activity, int id, String font)
	{
		((TextView) activity.findViewById(id)).setTypeface(Typeface
				.createFromAsset(activity.getAssets(), font));
	}

	/**
	 * Scales the bitmap to size x size and leaves the pixels outside the inscribed circle
	 * transparent.
	 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap, int size)
	{
		// ARGB_8888 keeps an alpha channel, which the transparent corners need.
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The circle is drawn first as a mask. SRC_IN then keeps the image only where the circle
		// is, so the corners stay at alpha 0.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The image is scaled to size x size without keeping its aspect ratio, so a picture that
		// is not square gets stretched.
		canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, size, size, true), 0, 0,
				paint);
		return output;
	}

	public static Bitmap getResizedBitmap(Bitmap bitmap, int newHeight, int newWidth)
	{
		// Height comes before width here, while createScaledBitmap takes width first.
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	public static Bitmap getAppsBg(int resId, Context context)
	{
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
