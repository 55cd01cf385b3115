/*
 * Runs the startup screen. Each paint clears the screen and draws the splash frames if there are
 * any, otherwise the backdrop, then the message box in state 98 and the popup. The first paint, or
 * the first after release, reads the display size and schedules a single RefreshTask 20 ms later.
 * start, reached through update, cancels that timer and runs layout setup, initialisation and the
 * start screen.
 */
import java.util.Timer;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ScreenUpdater implements ScreenListener, EntryCallback {
    private int frameCount = 0;
    private Timer timer = null;
    private byte screenState = 0;
    private byte leftOption = 15;
    private byte rightOption = 8;
    private boolean leftSelected = true;
    private ScreenHandler2 popup = null;
    private int tickCounter = 0;
    public int[] buffer = new int[1];

    public ScreenUpdater() {
        this.popup = new GameController(this);
    }

    private void paintScreen(Graphics graphics) {
        ScreenAssets.iconFailed = true;
        graphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
        if (DialogRenderer.splashFrames != null) {
            DialogRenderer.drawSplash(graphics);
            return;
        }
        DialogRenderer.drawBackdrop(graphics);
    }

    private void start() {
        // Assumes paint has already created the timer.
        this.timer.cancel();
        try {
            DialogRenderer.setupLayout();
            Services.getMain().initialize();
            Services.getMain().showStartScreen();
        } catch (Exception e) {
            Log.error("ScreenUpdater start " + e.toString());
        }
    }

    public void release() {
        if (this.timer != null) {
            try {
                this.timer.cancel();
            } catch (Exception e) {
            }
            this.timer = null;
        }
        this.frameCount = 0;
    }

    public void paint(Graphics graphics) {
        graphics.setColor(2183580);
        graphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
        // Screen size is read only while no timer exists, that is, on the first paint after
        // construction or release.
        if (this.timer == null) {
            // The listener from Services must be a Displayable or this cast fails.
            GameConstants.screenHeight = (short) ((Displayable) Services.getListener()).getHeight();
            GameConstants.screenWidth = (short) ((Displayable) Services.getListener()).getWidth();
        }
        paintScreen(graphics);
        if (this.screenState == 98) {
            DialogRenderer.drawMessageBox(graphics, this.leftOption, this.rightOption, this.leftSelected);
        }
        this.popup.paint(graphics);
        if (this.timer == null) {
            this.timer = new Timer();
            this.timer.schedule(new RefreshTask(this), 20);
        }
    }

    public void keyPressed(int keyCode) {
        // Keys are ignored unless the popup is showing.
        if (this.screenState == 101) {
            this.popup.keyPressed(keyCode);
        }
    }

    public void showPrompt(byte command, String param) {
        this.popup.showPrompt(command, param);
        this.screenState = 101;
    }

    public void onSoftKey(byte option) {
    }

    /**
     * Unlike showPrompt, it resets to state 0 rather than to a saved focus.
     */
    public void onDialogDone(boolean confirmed, byte action, boolean restore) {
        if (restore) {
            this.screenState = 0;
        }
        Services.getMain().dispatchAction(confirmed, action);
    }

    public void restoreMode() {
    }

    public int getHintY(int hintType) {
        return 0;
    }

    public void onCharTyped(char c, boolean restore, boolean insert) {
    }

    public void sizeChanged(boolean toggled) {
        this.popup.sizeChanged();
    }

    public void onHintBoxClosed(boolean restore, boolean open) {
    }

    // Lets the render task run the startup sequence once the first frame is shown.
    static void update(ScreenUpdater updater) {
        updater.start();
    }
}
