/*
 * Declares the callbacks a screen handler implements: painting onto a Java ME Graphics, key and
 * pointer input, actions, prompts, loading and hint display, hiding, reset, resize and a busy
 * check.
 */
import javax.microedition.lcdui.Graphics;

public interface ScreenHandler2 {
    void showHintBox(boolean canOpen);

    void paint(Graphics g);

    void keyPressed(int keyCode);

    void onAction(byte action);

    void onKeyRelease(int action);

    boolean onPointerEvent(int x, int y, boolean tap);

    boolean showPrompt(byte command, String text);

    void showLoading();

    void onHide();

    void reset();

    void sizeChanged();

    boolean isBusy();
}
