import javax.microedition.lcdui.Graphics;

public interface GameView {

	void moveCursor(short target, byte mode);

	void refresh();

	void setDelay(int delay);

	void paint(Graphics graphics, byte first, byte second,
			boolean flag);

	void setItems(String[] titles, String[] labels,
			String[] details, int[] values,
			int[] extras, boolean flag);

	void reset();

	void advance();

	byte getDirection();

	int lookupValue(int key);

	void putText(int index, String text);

	void setCaption(int index, String text);

	void addEntry(String text, int value);

	String getText();

	void moveTo(short target, byte mode, byte step);

	int getCount();

	boolean isDone();

	int getTotal();

	void pause();

	void resume();

	boolean tryMove(int x, int y, boolean tap);
}
