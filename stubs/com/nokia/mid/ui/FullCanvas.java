/*
 * Stand-in for the phone's own Nokia UI API, which no registry serves: a plain Canvas that
 * switches itself to full-screen mode and holds the Nokia key values that GameCanvas reads.
 * MicroEmulator's default device sends the same codes.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands can still be added here, whereas Nokia's FullCanvas throws on addCommand and
 * setCommandListener.
 */
public abstract class FullCanvas extends Canvas {

	public static final int KEY_SOFTKEY1    = -6;
	public static final int KEY_SOFTKEY2    = -7;
	public static final int KEY_SOFTKEY3    = -5;
	public static final int KEY_UP_ARROW    = -1;
	public static final int KEY_DOWN_ARROW  = -2;
	public static final int KEY_LEFT_ARROW  = -3;
	public static final int KEY_RIGHT_ARROW = -4;

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
