/*
 * Shows a status-bar text through DialogRenderer and maps key presses to navigation commands. show
 * stores the text, state, saved soft key and arrow-key option, then restarts a timer that runs a
 * HeartbeatTask with this controller every 100 ms. draw passes the repaint flag to the renderer
 * and clears it after each paint. States 2 and 3 count as active: only then does fire open the
 * advertisement and draw request the highlighted form in mode 91. reset stops the timer and clears
 * all stored values.
 */
import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public class BannerController implements PageView
{
	private NavigationListener navigation = null;

	private String text = null;

	/**
	 * Starts at -1 and reset sets it to 0; draw, keyPressed and isActive treat only 2 and 3 as
	 * active.
	 */
	private byte state = -1;

	/**
	 * Copied into GameConstants.rightCommand by updateSoftKeys; clearAction and reset set it back
	 * to -1.
	 */
	private byte savedKey = -1;

	private boolean extraKeys = false;

	private Timer timer = null;

	private boolean repaintNeeded = false;

	public BannerController(NavigationListener navigation)
	{
		this.navigation = navigation;
	}

	public void clearAction()
	{
		this.savedKey = -1;
	}

	public void draw(Graphics graphics, byte mode)
	{
		if (this.text != null)
		{
			if (mode == 91
					&& (this.state == 2 || this.state == 3))
			{
				DialogRenderer
						.drawStatusBar(
							this.text,
							this.state,
							true,
							graphics,
							this.repaintNeeded);
			}
			else
			{
				DialogRenderer
						.drawStatusBar(
							this.text,
							this.state,
							false,
							graphics,
							this.repaintNeeded);
			}
			// Cleared after each draw, so a raised flag affects only one paint.
			this.repaintNeeded = false;
		}
	}

	private void openItem()
	{
		// Opens screen 93 only when a left command is set and the main service returns option
		// codes.
		if (GameConstants.leftCommand >= 0)
		{
			byte[] indices = Services.getMain().getOptionCodes(-2, null);
			if (indices != null)
			{
				DialogRenderer.setItemIndices(indices);
				this.navigation.showScreen((byte) 93);
			}
		}
	}

	public void keyPressed(int keyCode)
	{
		if (GameConstants.keyUp == keyCode)
		{
			this.navigation.focusPrevious();
		}
		else if (GameConstants.keyFire == keyCode)
		{
			if (this.state == 2 || this.state == 3)
			{
				Services.getMain().showAdvertisement();
			}
		}
		else if (GameConstants.keyRightSoft == keyCode)
		{
			if (GameConstants.rightCommand >= 0)
			{
				this.navigation.onSoftKey(GameConstants.rightCommand);
			}
		}
		else if (keyCode == GameConstants.keyClear)
		{
			// The clear key is forwarded only when the right command is 22.
			if (GameConstants.rightCommand == 22)
			{
				this.navigation.onSoftKey(GameConstants.rightCommand);
			}
		}
		else if (keyCode == GameConstants.keyLeftSoft)
		{
			this.openItem();
		}
		else if (this.extraKeys)
		{
			if (keyCode == GameConstants.keyRight)
			{
				this.navigation.onSoftKey((byte) 27);
			}
			else if (keyCode == GameConstants.keyLeft)
			{
				this.navigation.onSoftKey((byte) 26);
			}
		}
	}

	public void updateSoftKeys()
	{
		GameConstants.rightCommand = this.savedKey;
		GameConstants.leftCommand = ScreenAssets.getMode();
	}

	public String getText()
	{
		return this.text;
	}

	public boolean isActive()
	{
		if (this.state != 2 && this.state != 3)
		{
			return false;
		}
		return true;
	}

	public boolean show(String text, byte state, byte savedKey, boolean extraKeys)
	{
		DialogRenderer.resetScroll();
		this.extraKeys = extraKeys;
		this.savedKey = savedKey;
		this.text = text;
		this.state = state;
		// The timer starts even when text is null; the return value only reports whether text was
		// given.
		this.startTimer();
		if (text != null)
		{
			return true;
		}
		return false;
	}

	private void startTimer()
	{
		// stopTimer leaves timer null, so each call creates a new Timer whose first run comes
		// after 100 ms and then every 100 ms.
		this.stopTimer();
		if (this.timer == null)
		{
			this.timer = new Timer();
			this.timer
					.schedule(new HeartbeatTask(this), 100L, 100L);
		}
	}

	private void stopTimer()
	{
		this.repaintNeeded = false;
		if (this.timer != null)
		{
			this.timer.cancel();
			this.timer = null;
		}
	}

	public void reset()
	{
		this.stopTimer();
		this.text = null;
		this.savedKey = -1;
		this.state = 0;
		this.extraKeys = false;
		this.repaintNeeded = false;
	}

	/**
	 * Static so other classes can set the private flag that draw reads and clears.
	 */
	static void setRepaintNeeded(BannerController controller, boolean repaintNeeded)
	{
		controller.repaintNeeded = repaintNeeded;
	}
}
