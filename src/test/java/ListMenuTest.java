import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.ui.AlertUI;
import org.microemu.device.ui.CanvasUI;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.FormUI;
import org.microemu.device.ui.ListUI;
import org.microemu.device.ui.TextBoxUI;
import org.microemu.device.ui.UIFactory;

/**
 * The list widget in the searchable list screen (MenuCanvas): UP/DOWN move the
 * highlight, a typed key jumps to the next item that starts with its letter.
 */
public class ListMenuTest {

	private MenuCanvas screen;

	/** The app's canvas on a display-less device whose events are never dispatched, so its loop does not start. */
	@Before
	public void setUp() {
		TestHost.install();
		final J2SEDevice device = new J2SEDevice() {
			final UIFactory ui = super.getUIFactory();

			public UIFactory getUIFactory() {
				return new UIFactory() {
					public EventDispatcher createEventDispatcher(Display display) {
						return new EventDispatcher();
					}

					public AlertUI createAlertUI(Alert alert) {
						return ui.createAlertUI(alert);
					}

					public CanvasUI createCanvasUI(Canvas canvas) {
						return ui.createCanvasUI(canvas);
					}

					public CommandUI createCommandUI(Command command) {
						return ui.createCommandUI(command);
					}

					public FormUI createFormUI(Form form) {
						return ui.createFormUI(form);
					}

					public ListUI createListUI(List list) {
						return ui.createListUI(list);
					}

					public TextBoxUI createTextBoxUI(TextBox textBox) {
						return ui.createTextBoxUI(textBox);
					}
				};
			}
		};
		DeviceFactory.setDevice(device);
		device.init(new EmulatorContext() {
			final DisplayComponent component = new NoUiDisplayComponent();
			final InputMethod input = new J2SEInputMethod();
			final DeviceDisplay display = new J2SEDeviceDisplay(this);
			final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return component;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return display;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			public InputStream getResourceAsStream(String name) {
				return ListMenuTest.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		});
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
