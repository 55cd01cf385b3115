/*
 * Contract for a page view that draws itself in a given mode, handles keys, shows text with a
 * state and saved key, and returns its text.
 */
import javax.microedition.lcdui.Graphics;

public abstract interface PageView {
    public abstract void draw(Graphics graphics, byte mode);

    public abstract void keyPressed(int keyCode);

    public abstract boolean isActive();

    public abstract boolean show(String text, byte state, byte savedKey, boolean extraKeys);

    public abstract void updateSoftKeys();

    public abstract void reset();

    public abstract void clearAction();

    public abstract String getText();
}
