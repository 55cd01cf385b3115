import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Multi-tap text entry as the screens drive the shared editor: keys 2..9 cycle their
 * letters, another key or the pause commits the pending letter, '#' switches the case.
 */
public class MultiTapEditorTest {

	private ScreenController editor;
	private StateListener model;

	@Before
	public void setUp() {
		editor = Services.getManager();
		editor.update();
		editor.setModel(model = new StateListener() {
			public void setState(int state) {
			}

			public void updateSoftKeys() {
			}

			public void showDatePicker() {
			}

			public void onInput(int keyCode, byte repeat, boolean isDown) {
			}
		});
		editor.setMode((byte) 97);
		editor.setLayout((short) 0, (short) 160, 0, 0, null, -1, 2, false, true);
	}

	private void press(String keys) {
		for (int i = 0; i < keys.length(); i++) {
			editor.typeKey(keys.charAt(i));
		}
	}

	@Test
	public void keysCycleLettersAndHashSwitchesCase() {
		assertTrue(editor instanceof MultiTapEditor);
		press("22");
		assertEquals("b", editor.getCaption());
		assertEquals("", editor.getText());
		press("3#4");
		assertEquals("bdG", editor.getCaption());
		assertEquals("ABC", editor.getModeLabel());
		press("#5");
		assertEquals("bdG5", editor.getText());
		assertEquals("123", editor.getModeLabel());
	}

	@Test
	public void pauseCommitsPendingLetter() throws InterruptedException {
		press("999");
		assertEquals("", editor.getText());
		Thread.sleep(1200);
		editor.updateCursor();
		assertEquals("y", editor.getText());
		press("9");
		assertEquals("yw", editor.getCaption());
	}

	@Test
	public void menuFieldTakesLettersAfterANumericLayout() {
		MultiTapEditor numeric = new MultiTapEditor();
		numeric.setModel(model);
		numeric.setLayout((short) 0, (short) 10, 0, 999, null, -1, 0, false, true);
		numeric.setMode((byte) 96);
		numeric.typeDraftKey('#');
		assertEquals("abc", numeric.getModeLabel());
		numeric.typeDraftKey('2');
		numeric.typeDraftKey('2');
		assertEquals("b", numeric.getLabel());
	}
}
