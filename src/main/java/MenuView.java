import javax.microedition.lcdui.Graphics;

public interface MenuView {

	void setModel(EntrySnapshot snapshot);

	void sizeChanged(boolean toggled);

	void refresh();

	void setCaption(int index, String text);

	void setLabel(int index, String text);

	void setHint(byte type, String text);

	void showMessage(String message);

	void setOption(String name, boolean enabled);

	void setBusy(boolean canOpen);

	void keyPressed(int keyCode);

	void paint(Graphics graphics);

	byte mapKey(byte command);

	void clearAll();

	boolean tryMove(int x, int y, boolean tap);
}
