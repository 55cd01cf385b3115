import javax.microedition.lcdui.Graphics;

public interface CanvasScreen {
	void setScreen(Lesson screenData);
	void sizeChanged(boolean toggled);
	void release();
	void showPrompt(byte command, String text);
	void removeItem(String id);
	void showHintBox(boolean canOpen);
	void select(String item);
	void reverseOrder(String item);
	public void keyPressed(int key);
	public void paint(Graphics g);
	public void showLoading();
	public boolean pointerEvent(int x, int y, boolean tap);
}
