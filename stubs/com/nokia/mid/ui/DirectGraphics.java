/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui.DirectGraphics), which is not on Maven Central.
 * Only what SpriteFrame calls: drawImage with a flip, done with MIDP 2.0 Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

	public static final int FLIP_HORIZONTAL = 8192;
	public static final int FLIP_VERTICAL = 16384;

	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
		boolean h = (manipulation & FLIP_HORIZONTAL) != 0;
		boolean v = (manipulation & FLIP_VERTICAL) != 0;
		int transform = h && v ? Sprite.TRANS_ROT180 : h ? Sprite.TRANS_MIRROR : v ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE;
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
	}
}
