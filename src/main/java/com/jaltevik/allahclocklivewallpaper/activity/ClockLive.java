/*
 * Computes clock-hand angles in degrees from the current local time; call tick before reading the
 * three fields.
 */
package com.jaltevik.allahclocklivewallpaper.activity;

import java.util.Date;

class ClockLive
{
	float hourRotate;

	float minRotate;

	float secRotate;

	void tick()
	{
		Date now = new Date();
		float minutes = now.getMinutes();
		float hours = now.getHours();
		float seconds = now.getSeconds();
		// 360/60 is integer division giving 6, so each second or minute moves its hand 6 degrees.
		secRotate = seconds * (360 / 60);
		minRotate = minutes * (360 / 60);
		if (hours > 12)
		{
			hours = hours - 12;
		}
		// At 15:30, hours becomes 3, so the hand is at 30*(210/60) = 105 degrees.
		hourRotate = 30.0F * ((hours * 60.0F + minutes) / 60.0F);
	}
}
