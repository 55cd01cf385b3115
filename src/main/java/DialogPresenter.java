import javax.microedition.lcdui.Graphics;

/**
 * The timed page / dialog screen (PageCanvas), as the kernel and the canvas call it.
 */
public interface DialogPresenter {

	void attach(Form2 form);

	void sizeChanged(boolean toggled);

	void release();

	void showPrompt(byte command, String text);

	void showHintBox(boolean canOpen);

	void clearSoftKeys();

	void showLoading();

	boolean handlePointer(int x, int y, boolean tap);

	void keyPressed(int keyCode);

	void paint(Graphics graphics);
}
