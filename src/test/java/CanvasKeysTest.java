import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;

/**
 * The canvas turns the device's keys into the codes the screens read (MicroEmulator's raw keys:
 * arrows -1..-4, select -5, soft keys -6/-7, clear -8), one key per tick; digits, '*' and '#'
 * pass through for the editors; pointer events are taken in order.
 */
public class CanvasKeysTest {

	private BaseCanvas canvas;

	/** A canvas on MicroEmulator's default device, never shown, so its loop does not start. */
	@Before
	public void setUp() {
		TestHost.installDevice(false);
		canvas = new BaseCanvas(new MIDlet() {
			protected void startApp() {
			}

			protected void pauseApp() {
			}

			protected void destroyApp(boolean unconditional) {
			}
		}) {
			public void tickGameLogic() {
			}

			public void renderFrame(Graphics g) {
			}
		};
	}

	private int codeOf(int rawKey) {
		canvas.keyPressed(rawKey);
		canvas.beginTick();
		assertTrue(canvas.hasKeyEvent());
		byte[] codes = { 1, 2, 5, 6, 8, 15, 27, 29, 30, 31, 32, 33 };
		int found = 0;
		for (int i = 0; i < codes.length; i++) {
			if (canvas.isKey(codes[i])) {
				assertEquals(0, found);
				found = codes[i];
			}
		}
		return found;
	}

	@Test
	public void deviceKeysBecomeScreenCodes() {
		int[] raw = { -1, -3, -4, -2, -5, -8, -6, -7, '2', '4', '6', '8', '0', '*', '#' };
		int[] expected = { 1, 2, 5, 6, 8, 15, 27, 29, 0, 0, 0, 0, 0, 0, 0 };
		for (int i = 0; i < raw.length; i++) {
			assertEquals("raw " + raw[i], expected[i], codeOf(raw[i]));
		}
		canvas.keyPressed(-1);
		canvas.keyPressed('5');
		canvas.beginTick();
		assertTrue(canvas.isKey((byte) 1));
		canvas.beginTick();
		assertTrue(canvas.hasKeyEvent());
		canvas.beginTick();
		assertFalse(canvas.hasKeyEvent());
	}

	@Test
	public void pointerEventsOfATickComeInOrder() {
		canvas.pointerPressed(10, 20);
		canvas.pointerDragged(11, 25);
		canvas.pointerReleased(12, 30);
		canvas.beginTick();
		assertEquals(3, canvas.pointerEventCount());
		for (int type = 1; type <= 3; type++) {
			assertTrue(canvas.nextPointerEvent());
			assertEquals(type, canvas.pointerEventType());
			assertEquals(9 + type, canvas.pointerX());
		}
		assertFalse(canvas.nextPointerEvent());
	}

	@Test
	public void drawsWithoutSkinOrImages() {
		ScreenAssets.loadBackground(null);
		ScreenAssets.loadIcon(null);
		assertNull(ScreenAssets.getBackground());
		assertNull(ScreenAssets.getIcon());
		SpriteFrame[] skin = DialogRenderer.skinFrames;
		DialogRenderer.skinFrames = null;
		try {
			assertEquals(5, DialogRenderer.drawSideIcon(Image.createImage(20, 20).getGraphics(), 0));
		} finally {
			DialogRenderer.skinFrames = skin;
		}
	}
}
