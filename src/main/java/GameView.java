/*
 * Declares the operations of a list view drawn with MIDP Graphics. Callers set items, layout and
 * page size, pass key and pointer input, and query the cursor, selection, text and hint positions.
 * Only signatures are given, so call order and value ranges are up to each implementation.
 */
import javax.microedition.lcdui.Graphics;

public interface GameView {

	void resize(short top, byte pageSize);

	void release();

	void keyPressed(int keyCode);

	void paint(Graphics graphics, byte state, byte nextState,
			boolean busy);

	/**
	 * Items, labels, ids and types arrive as separate arrays, with extra items and a searchable
	 * flag.
	 */
	void setItems(String[] extraItems, String[] items,
			String[] labels, int[] ids,
			int[] types, boolean searchable);

	void updateSoftKeys();

	void clear();

	byte getCursor();

	int getHintY(int hintType);

	void renameSelected(int id, String text);

	void removeItem(int id, String text);

	void select(String item, int id);

	String getText();

	void setLayout(short top, byte pageSize, byte action);

	int getSelectedId();

	boolean hasItems();

	int getTop();

	void clearAction();

	void selectLast();

	boolean pointerEvent(int x, int y, boolean tap);
}
