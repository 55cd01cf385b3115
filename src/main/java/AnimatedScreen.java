/*
 * Runs a screen that plays a four-frame looping animation with a popup controller drawn on top.
 * setItems sets the title and footer, resets all state and starts a Timer that runs a ResumeTask
 * every 100 ms; the static tick steps the frame. paint draws the backdrop, footer, title bar,
 * animation and option bar, then the popup. The state field gates input: keys and pointer events
 * reach the popup only while state is 101. State becomes 101 when the popup accepts a prompt or a
 * hint box, and the close callbacks set it back to 0 when asked to restore.
 */
import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public class AnimatedScreen implements ListView, EntryCallback {
    private int frame = 0;
    private byte tickCount = 0;
    private boolean flashOn = false;
    private ScreenHandler2 popup = null;
    private byte state = 0;
    private String[] pendingArgs = null;
    private Timer timer = null;

    public AnimatedScreen() {
        this.popup = new GameController(this);
        ScreenAssets.setTitle(Device.getTitle());
    }

    public void paint(Graphics g) {
        clearBackground(g);
        DialogRenderer.drawBackdrop(g);
        DialogRenderer.drawFooter("", g);
        DialogRenderer.drawTitleBar(g);
        if (DialogRenderer.skinFrames != null && DialogRenderer.skinFrames[GameConstants.animationFrame] != null) {
            drawAnimation(g);
        }
        // The option bar gets -1 commands, which leave it without commands, unless the popup is
        // active (state 101) and not busy.
        if (this.state != 101 || this.popup.isBusy()) {
            DialogRenderer.drawOptionBar("", (byte) -1, (byte) -1, g);
        } else {
            DialogRenderer.drawOptionBar("", GameConstants.leftCommand, GameConstants.rightCommand, g);
        }
        this.popup.paint(g);
    }

    public void showLoading() {
        this.popup.showLoading();
    }

    private void clearBackground(Graphics g) {
        g.setColor(2183580);
        g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.softKeyBarHeight);
    }

    /**
     * Moves the frame on every fifth tick and wraps after 3, so the frames run 0, 1, 2, 3, 0 and
     * each frame stays for five ticks.
     */
    private void advanceFrame() {
        this.tickCount = (byte) (this.tickCount + 1);
        if (this.tickCount >= 5) {
            this.frame++;
            if (this.frame > 3) {
                this.frame = 0;
            }
            this.tickCount = 0;
        }
    }

    private void drawAnimation(Graphics g) {
        DialogRenderer.drawCenteredFrame(g, this.frame);
        g.setColor(16777215);
        this.flashOn = !this.flashOn;
        if (this.flashOn) {
            return;
        }
    }

    private void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    private void startTimer() {
        this.timer = new Timer();
        // Runs at once and then every 100 ms; this does not cancel an earlier Timer, so callers go
        // through reset first.
        this.timer.schedule(new ResumeTask(this), 0, 100);
    }

    public void keyPressed(int keyCode) {
        if (this.state == 101) {
            this.popup.keyPressed(keyCode);
        }
    }

    public void setItems(String[] items) {
        // items needs at least two entries: index 0 is an optional title, used only when it is not
        // empty, and index 1 is the footer label.
        if (items[0] != null && items[0].length() > 0) {
            ScreenAssets.setTitle(items[0]);
        }
        DialogRenderer.footerText = DialogRenderer.truncateLabel(items[1], "", 0);
        // reset runs before startTimer so the old Timer is cancelled and the frame, state and
        // popup start fresh for the new items.
        reset();
        startTimer();
        ShorthandCanvas.enableRender();
    }

    public void setOptions(String[] items) {
        DialogRenderer.footerText = DialogRenderer.truncateLabel(items[1], "", 0);
    }

    private void reset() {
        stopTimer();
        this.tickCount = 0;
        this.frame = 0;
        this.state = 0;
        this.pendingArgs = null;
        this.popup.reset();
    }

    public void release() {
        reset();
    }

    public void showPrompt(byte command, String arg) {
        // Enters popup mode only when the popup accepts the prompt; otherwise input is still
        // ignored.
        if (this.popup.showPrompt(command, arg)) {
            this.state = 101;
        }
    }

    public void showHintBox(boolean canOpen) {
        this.popup.showHintBox(false);
        this.state = 101;
    }

    public void restoreMode() {
    }

    public void onHintBoxClosed(boolean restore, boolean open) {
        // With restore set, state drops back to 0 before the main handler is told, so input stops
        // going to the popup.
        if (restore) {
            this.state = 0;
        }
        Services.getMain().onHintBoxClosed(open);
    }

    public void onSoftKey(byte option) {
    }

    public void onCharTyped(char c, boolean restore, boolean insert) {
    }

    public int getHintY(int hintType) {
        return 0;
    }

    public void sizeChanged(boolean toggled) {
        this.popup.sizeChanged();
    }

    public void onDialogDone(boolean confirmed, byte action, boolean restore) {
        if (restore) {
            this.state = 0;
        }
        Services.getMain().dispatchAction(confirmed, action);
    }

    public boolean pointerEvent(int x, int y, boolean tap) {
        if (this.state == 101) {
            return this.popup.onPointerEvent(x, y, tap);
        }
        return false;
    }

    // Called from the animation timer task
    static void tick(AnimatedScreen screen) {
        screen.advanceFrame();
    }
}
