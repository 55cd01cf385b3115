/*
 * Callbacks a screen implementation receives from its host: painting, key and pointer input,
 * resizing, prompts and option lists, item selection and removal, a loading display and release.
 * handlePointer returns a boolean whose meaning is left to each implementation.
 */
import javax.microedition.lcdui.Graphics;

public interface ScreenHandler {

    public abstract void setItem(SelectionState selection);

    public abstract void sizeChanged(boolean toggled);

    public abstract void release();

    public abstract void showPrompt(byte command, String text);

    public abstract void showHintBox(boolean canOpen);

    public abstract void setOptions(String options[]);

    public abstract void removeItem(int index, String name);

    public abstract void select(String item);

    public abstract void keyPressed(int keyCode);

    public abstract void paint(Graphics g);

    public abstract void showLoading();

    public abstract boolean handlePointer(int x, int y, boolean tap);
}
