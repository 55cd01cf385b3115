import javax.microedition.lcdui.Graphics;

public interface ScreenListener {
	public void showPrompt(byte command, String text);
	public void keyPressed(int keyCode);
	public void paint(Graphics g);
	public void release();
	public void sizeChanged(boolean toggled);
}
