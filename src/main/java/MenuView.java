import javax.microedition.lcdui.Graphics;

/**
 * Declares the operations of a menu screen fed by an EntrySnapshot model. It takes key and pointer
 * input, paints with MIDP Graphics, edits or removes items by index, and shows prompts, hints and
 * loading.
 */
public interface MenuView {

	void setModel(EntrySnapshot snapshot);

	void sizeChanged(boolean toggled);

	void release();

	void removeItem(int index, String text);

	void editItem(int index, String text);

	void showPrompt(byte command, String text);

	void select(String item);

	void setOption(String name, boolean enabled);

	void showHintBox(boolean canOpen);

	void keyPressed(int keyCode);

	void paint(Graphics graphics);

	byte mapKey(byte command);

	void showLoading();

	boolean pointerEvent(int x, int y, boolean tap);
}
