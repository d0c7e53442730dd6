/*
 * Stand-in for the phone's own Nokia device control, which no registry serves. There is no
 * backlight or vibrator here: it keeps the light level last asked for, and vibration does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {

	private static int lightLevel = 0;

	public static void setLights(int num, int level) {
		lightLevel = level;
	}

	/**
	 * Does nothing in this stub, whereas Nokia's DeviceControl vibrates the phone.
	 */
	public static void startVibra(int freq, long duration) {
	}
}
