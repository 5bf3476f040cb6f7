/*
 * Plain holder pairing a title and icon with an Intent to launch.
 */
package com.jaltevik.allahclocklivewallpaper.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption
{

	public CharSequence title;

	public Drawable icon;

	public Intent appIntent;
}
