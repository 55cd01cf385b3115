import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The start, by keys on the headless app: splash, the first-run notice (Options -> Accept, or
 * Decline), the PIN lock, the home screen, Exit.
 */
public class StartTest {

	private TestHost host;

	@Before
	public void install() throws Exception {
		host = TestHost.app();
	}

	@After
	public void stop() throws Exception {
		host.stop();
	}

	private void type(String keys) throws InterruptedException {
		for (int i = 0; i < keys.length(); i++) {
			host.press(keys.charAt(i));
		}
	}

	@Test
	public void acceptingTheNoticeOpensHome() throws Exception {
		host.start();
		assertTrue(host.waitFor("uiState", Constants.UI_MESSAGE_SCREEN));
		assertEquals(Constants.INSTANCE_SESSION, host.kernel("bakState"));
		Object notice = TestHost.field(Services.getMain(), "messagePresenter");
		assertTrue(((String) TestHost.field(notice, "rawMessage")).startsWith(AppConfig.appendedTexts[26]));
		host.press(-6); // Options
		host.press(-5); // Accept
		assertTrue(host.waitFor("uiState", 0));
		assertEquals(0, host.kernel("bakState"));
		assertTrue(Settings.isAccepted());
	}

	@Test
	public void decliningWipesTheServicesAndExits() throws Exception {
		ProfileBuilder.Out header = ProfileBuilder.header(0, 0x80, "bank", 0, "Bank");
		header.writeUTF("BANK");
		header.writeByte(0);
		header.writeByte(0);
		header.write(new byte[] { (byte) 0x80, 0 });
		ProfileBuilder profile = new ProfileBuilder(1);
		profile.record(0, 0, header);
		ProfileBuilder.install("BANK", "", profile.bytes());
		InboxTest.seed("+111", "Bank", "Balance 5"); // a message received, and its count
		new RecordIndex().updateCounters("Bank", false);
		host.start();
		assertTrue(host.waitFor("uiState", Constants.UI_MESSAGE_SCREEN));
		assertEquals(1, Services.getMain().getItems().length);
		host.press(-7); // Decline
		assertTrue(host.waitForExit());
		assertNull(RecordStorage.read("profiles"));
		assertNull(RecordStorage.read(Config.getProfilePath("BANK")));
		assertNull(new SmsStore().loadMessages((byte) 0, false));
		assertNull(RecordStorage.read(Config.normalize("Bank")));
		assertFalse(Settings.isAccepted());
	}

	@Test
	public void pinLockOpensHomeOnlyWithThePin() throws Exception {
		Settings.initialize();
		Settings.setAccepted(true);
		Settings.setPin("1234");
		Settings.setPinEnabled(true);
		host.start();
		assertTrue(host.waitFor("uiState", Constants.UI_ENTRY_SCREEN));
		type("9876");
		host.press(-5);
		assertTrue(host.until(() -> DialogRenderer.hintLines != null && "Wrong PIN.".equals(DialogRenderer.hintLines[0])));
		assertEquals(Constants.INSTANCE_SESSION, host.kernel("bakState"));
		for (char key : "1234".toCharArray()) {
			Services.getListener().keyPressed(key); // faster than a tick
		}
		host.press(-5);
		assertTrue(host.waitFor("uiState", 0));
		assertEquals(0, host.kernel("bakState"));
	}

	@Test
	public void exitOnHomeClosesTheApp() throws Exception {
		home();
		assertFalse(exitFromHome().contains("DEBUG"));
	}

	@Test
	public void theHiddenDebugSwitchOnHomeTurnsTheDebugLinesOn() throws Exception {
		home();
		for (int i = 0; i < 7; i++) {
			host.press(i < 3 ? -4 : -3); // Right x3, Left x4
		}
		assertTrue(exitFromHome().contains("DEBUG ShorthandCanvas->exitShorthand"));
	}

	@Test
	public void homeShownAgainAnimatesItsLoadingPopup() throws Exception {
		home();
		Object popup = TestHost.field(TestHost.field(Services.getMain(), "homePresenter"), "popup");
		Services.getListener().showNotify(); // the app comes to the front again
		assertTrue(host.until(() -> ((Byte) TestHost.field(popup, "tickCount")).byteValue() > 0));
	}

	/** Starts the app as an accepted user, up to home. */
	private void home() throws Exception {
		Settings.initialize();
		Settings.setAccepted(true);
		host.start();
		assertTrue(host.waitFor("uiState", 0));
	}

	/** Exit on home, and what the app wrote to the console meanwhile. */
	private String exitFromHome() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			host.press(-7); // Exit
			assertTrue(host.waitForExit());
		} finally {
			System.setOut(console);
		}
		return out.toString();
	}
}
