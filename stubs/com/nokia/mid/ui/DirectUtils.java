/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui.DirectUtils), which is not on Maven Central.
 * Only what SpriteFrame calls: a DirectGraphics view of an lcdui Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new DirectGraphics(g);
	}
}
