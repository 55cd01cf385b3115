import static org.junit.Assert.assertEquals;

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
		screen.keyPressed(GameConstants.lengthLimit);
		screen.keyPressed(GameConstants.lengthLimit);
		assertEquals("Blueberry", highlighted());
		screen.keyPressed(GameConstants.indexD);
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
}
