import javax.microedition.lcdui.Graphics;

public interface CanvasScreen {
	void setScreen(Lesson gs);
	void setPaused(boolean f);
	void release();
	void onCommand(byte c, String s);
	void showMessage(String title);
	void setVisible(boolean f);
	void setText(String title);
	void setLabel(String text);
	public void keyPressed(int key);
	public void paint(Graphics g);
	public void refresh();
	public boolean pointerEvent(int px, int py, boolean _isSelect);
}
