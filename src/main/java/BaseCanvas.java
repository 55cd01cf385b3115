import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The app's full-screen Canvas and its loop thread: the events the MIDlet sends
 * (0 load, 1 hidden, 2 shown, 3 exit, 4 layout change, 5 sound on), the key
 * buffer, the pointer queue, the painting and the sound queue.
 */
public abstract class BaseCanvas extends Canvas implements Runnable {

	/** One pass of the loop, in ms. */
	private static final int TICK = 50;

	/** The directions of keypad 2, 8, 4 and 6 (internal codes 30-33). */
	private static final int[] KEYPAD_ACTIONS = { UP, DOWN, LEFT, RIGHT };

	// read by MediaPlayerQueue
	public MediaPlayerQueue soundPlayer = null;
	public boolean soundEnabled = false;
	public boolean sessionSoundEnabled = false;
	public boolean useSessionSound = false;
	public boolean keepSoundData = false;

	private MIDlet midlet;
	private Thread loop = null;
	private boolean running = true;
	private boolean needsRepaint = false;

	private int[] events = new int[16];
	private int eventCount = 0;

	// raw key codes, oldest first; beginTick takes one for the tick
	private int[] keys = new int[8];
	private int keyCount = 0;
	private int tickKey = 0;
	private boolean tickHasKey = false;
	// set while beginTick hands the tick's key to keyPressed, so that a subclass reading its
	// newest raw key there sees this one; it is not queued again
	private boolean replaying = false;

	// type (1 press, 2 drag, 3 release), x, y per event
	private int[] pointers = new int[48];
	private int pointerCount = 0;
	private int tickPointers = 0;
	private int pointerType = 0;
	private int pointerX = 0;
	private int pointerY = 0;

	public BaseCanvas(MIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
	}

	public abstract void tickGameLogic();

	public abstract void renderFrame(Graphics g);

	public void run() {
		handleEvent(0);
		while (running) {
			long start = System.currentTimeMillis();
			try {
				int event;
				while (running && (event = nextEvent()) >= 0) {
					handleEvent(event);
				}
				if (!running) {
					break;
				}
				tickGameLogic();
				if (needsRepaint) {
					repaint();
					serviceRepaints();
				}
				if (soundPlayer != null) {
					soundPlayer.run();
				}
			} catch (Exception e) {
				Log.write("BaseCanvas loop " + e.toString());
			}
			long rest = TICK - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 0 ? rest : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	/** Base part of the events: 3 ends the loop, the sound and the MIDlet. */
	public void handleEvent(int event) {
		if (event == 3 && running) {
			running = false;
			if (soundPlayer != null) {
				soundPlayer.shutdown();
			}
			midlet.notifyDestroyed();
		}
	}

	public void sendEvent(int event) {
		synchronized (events) {
			if (eventCount < events.length) {
				events[eventCount++] = event;
			}
		}
	}

	private int nextEvent() {
		synchronized (events) {
			if (eventCount == 0) {
				return -1;
			}
			int event = events[0];
			System.arraycopy(events, 1, events, 0, --eventCount);
			return event;
		}
	}

	/** The MIDlet's state change, as an event. */
	public void setState(int state) {
		sendEvent(state);
	}

	/** Starts the loop when first shown. */
	public void showNotify() {
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
		sendEvent(2);
	}

	public void hideNotify() {
		sendEvent(1);
	}

	protected void sizeChanged(int w, int h) {
		GameConstants.screenWidth = (short) w;
		GameConstants.screenHeight = (short) h;
		GameConstants.endY = (short) h;
		sendEvent(4);
	}

	protected void paint(Graphics g) {
		renderFrame(g);
	}

	public void setNeedsRepaint(boolean needsRepaint) {
		this.needsRepaint = needsRepaint;
	}

	/** Takes this tick's key and the count of pointer events waiting. */
	public void beginTick() {
		synchronized (keys) {
			tickHasKey = keyCount > 0;
			if (tickHasKey) {
				tickKey = keys[0];
				System.arraycopy(keys, 1, keys, 0, --keyCount);
				replaying = true;
				keyPressed(tickKey);
				replaying = false;
			}
		}
		synchronized (pointers) {
			tickPointers = pointerCount / 3;
		}
	}

	protected void keyPressed(int keyCode) {
		synchronized (keys) {
			if (!replaying && keyCount < keys.length) {
				keys[keyCount++] = keyCode;
			}
		}
	}

	/** Drops the keys not handled yet. */
	public void resetKeys() {
		synchronized (keys) {
			keyCount = 0;
			tickHasKey = false;
		}
	}

	public boolean hasKeyEvent() {
		return tickHasKey;
	}

	/** True when this tick's key has the internal code. */
	public boolean isKey(byte code) {
		return tickHasKey && internalCode(tickKey) == code;
	}

	/**
	 * 1 up, 2 left, 5 right, 6 down, 8 fire, 27/29 left/right soft key, 15
	 * clear, 30-33 keypad 2/8/4/6 where the device makes them directions; 0
	 * for the keys passed on as they are (digits, '*', '#', letters).
	 */
	private int internalCode(int keyCode) {
		if (keyCode == -6) {
			return GameConstants.keyLeftSoft;
		} else if (keyCode == -7) {
			return GameConstants.keyRightSoft;
		} else if (keyCode == -8) {
			return GameConstants.keyClear;
		}
		int action = 0;
		try {
			action = getGameAction(keyCode);
		} catch (Exception e) {
		}
		if (keyCode >= 0) {
			int i = "2846".indexOf(keyCode);
			return (i >= 0 && action == KEYPAD_ACTIONS[i]) ? 30 + i : 0;
		}
		return (action == UP || action == DOWN || action == LEFT || action == RIGHT || action == FIRE) ? action : 0;
	}

	protected void pointerPressed(int x, int y) {
		addPointer(1, x, y);
	}

	protected void pointerDragged(int x, int y) {
		addPointer(2, x, y);
	}

	protected void pointerReleased(int x, int y) {
		addPointer(3, x, y);
	}

	private void addPointer(int type, int x, int y) {
		synchronized (pointers) {
			if (pointerCount < pointers.length) {
				pointers[pointerCount++] = type;
				pointers[pointerCount++] = x;
				pointers[pointerCount++] = y;
			}
		}
	}

	/** Pointer events of this tick. */
	public int pointerEventCount() {
		return tickPointers;
	}

	/** Takes the next pointer event; false when there is none. */
	public boolean nextPointerEvent() {
		synchronized (pointers) {
			if (pointerCount == 0) {
				return false;
			}
			pointerType = pointers[0];
			pointerX = pointers[1];
			pointerY = pointers[2];
			pointerCount -= 3;
			System.arraycopy(pointers, 3, pointers, 0, pointerCount);
			return true;
		}
	}

	public int pointerEventType() {
		return pointerType;
	}

	public int pointerX() {
		return pointerX;
	}

	public int pointerY() {
		return pointerY;
	}

	/** The sound settings live in GameConstants.soundEnabled. */
	public void syncSettings(boolean save) {
		if (save) {
			GameConstants.soundEnabled = soundEnabled;
		} else {
			soundEnabled = GameConstants.soundEnabled;
		}
	}

	public boolean platformRequest(String url) throws ConnectionNotFoundException {
		return midlet.platformRequest(url);
	}

	public static void copyImagePixels(Image image, int[] rgb, int offset, int scanLength, int x, int y, int width, int height) {
		image.getRGB(rgb, offset, scanLength, x, y, width, height);
	}

	public static void appendNumber(StringBuffer buffer, int number) {
		buffer.append(number);
	}
}
