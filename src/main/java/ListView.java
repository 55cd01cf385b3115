import javax.microedition.lcdui.Graphics;

public interface ListView {
	 void setItems(String[] items);
	 void setOptions(String[] items);
	 void sizeChanged(boolean toggled);
	 void release();
	 void showPrompt(byte command, String text);
	 void showHintBox(boolean canOpen);
	 void keyPressed(int key);
	 void paint(Graphics g);
	 void showLoading();
	 boolean pointerEvent(int x, int y, boolean tap);
}
