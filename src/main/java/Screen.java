/*
 * Screen contract: takes a profile item and handles painting, key and pointer input, prompts, hint
 * boxes, size changes and release.
 */
import javax.microedition.lcdui.Graphics;

public interface Screen
{
	void setItem(ProfileItem item);

	void sizeChanged(boolean toggled);

	void release();

	void showPrompt(byte command, String text);

	void showHintBox(boolean canOpen);

	void keyPressed(int keyCode);

	void paint(Graphics graphics);

	void showLoading();

	boolean pointerEvent(int x, int y, boolean tap);
}
