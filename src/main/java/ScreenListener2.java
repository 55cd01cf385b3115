/*
 * Declares the callbacks a screen listener implements: painting, key and touch input, size
 * changes, delivery of a ListEntry2, selection, prompts, edit, rename and remove by index,
 * release, loading and a byte code conversion.
 */
import javax.microedition.lcdui.Graphics;

public interface ScreenListener2 {
    void showHintBox(boolean canOpen);

    void sizeChanged(boolean toggled);

    void paint(Graphics g);

    void keyPressed(int keyCode);

    boolean onTouch(int x, int y, boolean tap);

    void onDataReceived(ListEntry2 entry);

    void select(String item, int id);

    void showPrompt(byte command, String text);

    void editItem(int index, String text);

    void renameSelected(int index, String text);

    void removeItem(int index, String text);

    void release();

    void showLoading();

    byte convertCode(byte code);
}
