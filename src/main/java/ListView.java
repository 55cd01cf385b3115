import javax.microedition.lcdui.Graphics;

public interface ListView {
	 void setItems(String[] a);
	 void setOptions(String[] a);
	 void setPaused(boolean f);
	 void release();
	 void onCommand(byte c, String s);
	 void setVisible(boolean f);
	 void keyPressed(int key);
	 void paint(Graphics g);
	 void refresh();
	 boolean pointerEvent(int px, int py, boolean _isSelect);
}
