import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/**
 * The list widget in the searchable list screen (MenuCanvas): UP/DOWN move the
 * highlight, a typed key jumps to the next item that starts with its letter.
 */
public class ListMenuTest {

	private MenuCanvas screen;

	/** The app's canvas on a display-less device whose events are never dispatched, so its loop does not start. */
	@Before
	public void setUp() {
		TestHost.installDevice(false);
		new ShorthandCanvas(new Shorthand());

		screen = new MenuCanvas();
		ListEntry2 data = new ListEntry2();
		data.setLabels(new String[] { "Apple", "Banana", "Blueberry", "Cherry" });
		screen.onDataReceived(data);
	}

	private String highlighted() throws Exception {
		Field list = MenuCanvas.class.getDeclaredField("listView");
		list.setAccessible(true);
		return ((GameView) list.get(screen)).getText();
	}

	@Test
	public void arrowsMoveTheHighlight() throws Exception {
		assertEquals("Apple", highlighted());
		screen.keyPressed(GameConstants.keyDown);
		screen.keyPressed(GameConstants.keyDown);
		assertEquals("Blueberry", highlighted());
		screen.keyPressed(GameConstants.keyUp);
		assertEquals("Banana", highlighted());
	}

	@Test
	public void typedKeyJumpsToThePrefix() throws Exception {
		screen.keyPressed('2');
		screen.keyPressed('2');
		assertEquals("Banana", highlighted());
		screen.keyPressed('2');
		assertEquals("Cherry", highlighted());
	}

	/** A list of n items on a 320-pixel screen, so that it scrolls; the screen height is put back after. */
	private ListMenu longList(int n) throws Exception {
		String[] labels = new String[n];
		for (int i = 0; i < n; i++) {
			labels[i] = "Item " + i;
		}
		ListEntry2 data = new ListEntry2();
		data.setLabels(labels);
		short height = GameConstants.screenHeight;
		GameConstants.screenHeight = 320;
		try {
			screen.onDataReceived(data);
		} finally {
			GameConstants.screenHeight = height;
		}
		return (ListMenu) TestHost.field(screen, "listView");
	}

	@Test
	public void anEntryChosenBelowAScrolledWindowEndsAFullPage() throws Exception {
		ListMenu list = longList(30);
		for (int i = 0; i < list.pageSize + 2; i++) {
			screen.keyPressed(GameConstants.keyDown);
		}
		assertTrue(list.firstVisible > 0);
		screen.select("Item 25", 0);
		assertEquals("Item 25", highlighted());
		assertEquals(list.pageSize, list.endVisible - list.firstVisible);
		assertEquals(list.pageSize - 1, list.cursor);
	}

	@Test
	public void draggingToTheScreensFootStopsAtTheListsEnd() throws Exception {
		ListMenu list = longList(30);
		list.pointerEvent(0, 319, false);
		assertEquals(30, list.endVisible);
		assertEquals(30 - list.pageSize, list.firstVisible);
		assertEquals("Item " + (30 - list.pageSize), highlighted());
	}

	@Test
	public void downOnAHomeListLoadedWithoutItemsDoesNothing() {
		ProfileCanvas home = new ProfileCanvas();
		home.setItem(new SelectionState()); // no items
		for (int i = 0; i <= GameConstants.visibleRows; i++) {
			home.keyPressed(GameConstants.keyDown);
		}
		assertEquals(0, home.firstIndex);
	}
}
