import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Incoming messages and the Inbox as the app joins them: the SMS stand-in delivers to the
 * Store, ItemCache joins the parts, the kernel stores and announces; the Inbox (SmsController
 * behind the kernel) lists, opens, walks, sorts, deletes, replies and forwards.
 */
public class InboxTest {

	private TestHost host;

	@Before
	public void start() throws Exception {
		new ItemCache().clear();
		host = TestHost.app();
		Settings.initialize();
		Settings.setAccepted(true);
	}

	@After
	public void stop() throws Exception {
		host.stop();
	}

	/** A message in the Inbox before the app starts: address, service, body; repliable. */
	static void seed(String address, String service, String body) {
		SmsStore store = new SmsStore();
		store.saveMessage(new String[] { address, service, body, null, null, null, null, null, "" }, true);
		store.reset();
	}

	/** Waits (at most 5 s) for the condition, whether or not the screen shown paints. */
	private static void until(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep(20)) {
			assertTrue("timed out " + unread(), System.currentTimeMillis() < end);
		}
	}

	private static Object kernel(String name) throws Exception {
		return TestHost.field(Services.getMain(), name);
	}

	private static String[] rows() throws Exception {
		return (String[]) TestHost.field(kernel("inboxListPresenter"), "titles");
	}

	private static String[] ids() throws Exception {
		return (String[]) TestHost.field(kernel("inboxListPresenter"), "itemIds");
	}

	/** The text of the message view. */
	private static String shown() throws Exception {
		return (String) TestHost.field(kernel("messagePresenter"), "rawMessage");
	}

	private static String unread() {
		return Services.getMain().getUnreadLabels()[0];
	}

	private void home() throws Exception {
		host.start();
		assertTrue(host.waitFor("uiState", 0));
	}

	/** The home screen's Inbox line. */
	private void openInbox() throws Exception {
		Services.getMain().onItemSelected(0, AppConfig.optionNames[38]);
		assertEquals(Constants.UI_INBOX_SCREEN, host.kernel("uiState"));
	}

	/** The Inbox opened from home with the first n of the messages from Bank, Agro and Shop. */
	private void openInboxWith(int n) throws Exception {
		String[][] messages = { { "+111", "Bank", "Balance 5" }, { "+222", "Agro", "Rain" }, { "+333", "Shop", "Sale" } };
		for (int i = 0; i < n; i++) {
			seed(messages[i][0], messages[i][1], messages[i][2]);
		}
		home();
		openInbox();
	}

	@Test
	public void incomingPartsAreJoinedStoredAnnouncedAndOpened() throws Exception {
		final int[] sounds = new int[1];
		Settings.setAccepted(false); // a new user: the first-run notice, accepted
		Settings.setSoundEnabled(true);
		assertTrue(host.startAccepted());
		SoundPlayer.playback = new SoundController() {
			public void setActive(boolean flag) {
			}

			public void loadSound(int slot, int resourceId, int loopCount, int priority) {
			}

			public void requestPlay(int priority, int slot) {
				sounds[0]++;
			}
		};
		host.deliver("+4477", "Rain today");
		host.deliver("+4488", "(3/3a) today");
		host.deliver("+4488", "(1/3a)Your balance");
		until(() -> " (1)".equals(unread())); // the third part is still missing
		host.deliver("+4488", "(2/3a) is 5");
		until(() -> " (2)".equals(unread()));
		assertEquals(2, sounds[0]);

		Thread.sleep(300); // the new-message box on the home screen; Open reads the last message
		host.press(-6);
		until(() -> kernel("messagePresenter") != null && shown() != null);
		assertTrue(shown(), shown().indexOf("Your balance is 5 today") > 0);
		assertEquals(" (1)", unread());
	}

	@Test
	public void inboxListsOpensAndWalksMessages() throws Exception {
		openInboxWith(3);
		assertArrayEquals(new String[] { "Shop", "Agro", "Bank" }, rows());
		assertArrayEquals(new boolean[] { false, false, false }, (boolean[]) TestHost.field(kernel("inboxListPresenter"), "unreadFlags"));

		String[] ids = ids();
		Services.getMain().onItemSelected(0, ids[1]);
		assertEquals(Constants.UI_MESSAGE_SCREEN, host.kernel("uiState"));
		assertTrue(shown().startsWith("Rain"));
		Services.getMain().onItemOption(0, ids[1], (byte) 27); // Next
		assertTrue(shown().startsWith("Balance 5"));
		Services.getMain().onItemOption(0, ids[2], (byte) 26); // Previous
		assertTrue(shown().startsWith("Rain"));
		assertEquals(" (1)", unread());

		Services.getMain().onItemOption(0, ids[1], (byte) 22); // Back
		assertEquals(Constants.UI_INBOX_SCREEN, host.kernel("uiState"));
		assertArrayEquals(new boolean[] { false, true, true }, (boolean[]) TestHost.field(kernel("inboxListPresenter"), "unreadFlags"));
	}

	@Test
	public void sortsByDateAndSenderAndTheSameSortAgainReverses() throws Exception {
		openInboxWith(3);
		Services.getMain().onItemOption(0, ids()[0], (byte) 17);
		assertArrayEquals(new String[] { "Agro", "Bank", "Shop" }, rows());
		Services.getMain().onItemOption(0, ids()[0], (byte) 17);
		assertArrayEquals(new String[] { "Shop", "Bank", "Agro" }, rows());
		Services.getMain().onItemOption(0, ids()[0], (byte) 23);
		assertArrayEquals(new String[] { "Bank", "Agro", "Shop" }, rows());
		Services.getMain().onItemOption(0, ids()[0], (byte) 23);
		assertArrayEquals(new String[] { "Shop", "Agro", "Bank" }, rows());
	}

	@Test
	public void deletesOneAfterConfirmingThenAll() throws Exception {
		openInboxWith(3);
		Services.getMain().onItemOption(0, ids()[1], (byte) 18);
		Services.getMain().dispatchAction(false, (byte) 0); // No
		assertEquals(3, ids().length);
		Services.getMain().onItemOption(0, ids()[1], (byte) 18);
		Services.getMain().dispatchAction(true, (byte) 0);
		assertArrayEquals(new String[] { "Shop", "Bank" }, rows());

		String key = ids()[0];
		Services.getMain().onItemSelected(0, key); // in the message view the next one opens
		Services.getMain().onItemOption(0, key, (byte) 18);
		Services.getMain().dispatchAction(true, (byte) 0);
		assertTrue(shown().startsWith("Balance 5"));
		Services.getMain().onItemOption(0, key, (byte) 22);
		assertArrayEquals(new String[] { "Bank" }, rows());

		Services.getMain().onItemOption(0, ids()[0], (byte) 19);
		Services.getMain().dispatchAction(true, (byte) 0);
		assertNull(ids()); // the empty text shows
		assertEquals("", unread());
	}

	@Test
	public void deletingTheLastMessageInItsViewLeavesAnEmptyInbox() throws Exception {
		openInboxWith(1);
		String key = ids()[0];
		Services.getMain().onItemSelected(0, key);
		Services.getMain().onItemOption(0, key, (byte) 18);
		Services.getMain().dispatchAction(true, (byte) 0);
		assertEquals(Constants.UI_INBOX_SCREEN, host.kernel("uiState"));
		assertNull(ids()); // the empty Inbox
		Services.getMain().onItemOption(0, null, (byte) 22);
		assertEquals(0, host.kernel("uiState"));
		assertEquals("", unread());
	}

	@Test
	public void replySendsTheTextToTheSenderAndKeepsItAsSent() throws Exception {
		openInboxWith(1);
		Services.getMain().onItemOption(0, ids()[0], (byte) 20);
		assertEquals(Constants.UI_ENTRY_SCREEN, host.kernel("uiState"));
		assertEquals("0/160", Services.getManager().getStatusText());
		Services.getListener().keyPressed('8'); // a key opens the phone's own text box
		until(() -> TestHost.field(kernel("entryPresenter"), "textBox") != null);
		TextBox box = (TextBox) TestHost.field(kernel("entryPresenter"), "textBox");
		box.setString("Thanks");
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object command : (Vector) commands.invoke(box)) { // the phone's OK
			if (((Command) command).getCommandType() == Command.OK) {
				Services.getListener().commandAction((Command) command, box);
			}
		}
		assertEquals("6/160", Services.getManager().getStatusText());
		host.press(-5);
		assertTrue(host.waitFor("uiState", Constants.UI_DIALOG_SCREEN)); // the "sent" notice
		until(() -> host.sent().length == 1);
		assertEquals("+111\nThanks", host.sent()[0]);
		assertEquals(" (2)", unread());
		until(() -> host.kernel("uiState") == Constants.UI_INBOX_SCREEN && ids() != null && ids().length == 2);
	}

	@Test
	public void forwardAsksTheNumberThenSendsTheText() throws Exception {
		openInboxWith(1);
		Services.getMain().onItemOption(0, ids()[0], (byte) 21);
		Services.getMain().onItemSelected(0, "5550001");
		assertEquals("Balance 5", Services.getManager().getText());
		Services.getMain().onItemSelected(0, Services.getManager().getText());
		until(() -> host.sent().length == 1);
		assertEquals("5550001\nBalance 5", host.sent()[0]);

		host.deliver("5557777", "Hi"); // later messages keep their senders
		host.deliver("12345", "Balance: 5");
		until(() -> {
			String numbers = senders();
			return numbers.indexOf("12345") >= 0 && numbers.indexOf("5557777") >= 0;
		});
	}

	@Test
	public void forwardOfAServiceMessageWithNoNumbersKeptAsksTheNumberThenSends() throws Exception {
		home();
		Services.getMain().openInbox("Balance 5", false, null); // Forward on a service's reply
		Services.getMain().onItemSelected(0, "5550001");
		assertNull(TestHost.field(DialogRenderer.class, "messageText")); // no error
		Services.getMain().onItemSelected(0, "Balance 5");
		until(() -> host.sent().length == 1);
		assertEquals("5550001\nBalance 5", host.sent()[0]);
	}

	@Test
	public void aWaitingRequestSkipsAReplyWithAnExcludedWordAndTakesItsAgeInSeconds() throws Exception {
		ItemCache cache = new ItemCache();
		AdConfig request = new AdConfig();
		request.setAddress("12345");
		request.setService("Balance");
		request.setName("BAL");
		request.setExclusions("sorry");
		long hourAgo = System.currentTimeMillis() - 3630000;
		cache.store(cache.serializeRecord(request), null, "1-" + hourAgo + "-Balance");
		assertNull(cache.fetch("12345", "Balance", "Sorry, try later", null, "Balance")[3]);
		String[] reply = cache.fetch("12345", "Balance", "Your balance: 5", null, "Balance");
		assertEquals("BAL", reply[3]);
		assertTrue(reply[4], Math.abs(Integer.parseInt(reply[4]) - 3630) < 5);
	}

	@Test
	public void aPartIsSentOnceWhenAnotherTakerEmptiesTheQueueBetweenItsChecks() throws Exception {
		final Vector<String> sent = new Vector<String>();
		EventHub hub = new EventHub() {
			public void dispatch(AdConfig part) {
				sent.addElement(part == null ? null : part.getText());
			}
		};
		Field queue = EventHub.class.getDeclaredField("queue");
		queue.setAccessible(true);
		Object kept = queue.get(null);
		queue.set(null, new Vector() { // once a part is sent, another taker empties it just after the check outside the lock
			public int size() {
				int size = super.size();
				if (!Thread.holdsLock(this) && sent.size() == 1) {
					removeAllElements();
				}
				return size;
			}
		});
		try {
			hub.record("Balance", "12345", "first", null, null, null, null, false, false, false, false);
			hub.record("Balance", "12345", "second", null, null, null, null, false, false, false, false);
			new QueueDrainTask(hub).run();
		} finally {
			queue.set(null, kept);
		}
		assertEquals(Arrays.asList("first"), sent);
	}

	/** The numbers of the messages in the Inbox, as it keeps them. */
	private static String senders() throws Exception {
		SmsStore store = (SmsStore) TestHost.field(kernel("inboxPresenter"), "messageStore");
		String numbers = "";
		for (MailMessage message : store.loadMessages((byte) 0, false)) {
			numbers += store.getMessageAddress(message.getKey()) + " ";
		}
		return numbers;
	}

	@Test
	public void opensTheSendersServiceOrSaysItIsNotInstalledAndAddsTheSender() throws Exception {
		ProfileBuilder.install("BAL", "(c) My Bank", ServicesTest.profile());
		seed("12345", "Balance", "Your balance is 5");
		seed("+222", "Agro", "Rain");
		home();
		openInbox();
		String[] ids = ids();
		Services.getMain().onItemSelected(0, ids[0]);
		Services.getMain().onItemOption(0, ids[0], (byte) 16); // Add sender
		assertEquals("Agro", Services.getStore().findName("+222"));
		String header = (String) TestHost.field(kernel("messagePresenter"), "infoText");
		assertTrue(header, header.startsWith("Agro (+222), ")); // the sender, by name
		Services.getMain().onItemOption(0, ids[0], (byte) 14);
		assertEquals("Service Agro is not installed. Add Agro with Update Services.", TestHost.field(DialogRenderer.class, "messageText"));
		Services.getMain().dispatchAction(true, (byte) 0);
		Services.getMain().onItemOption(0, ids[0], (byte) 27);
		Services.getMain().onItemOption(0, ids[1], (byte) 14);
		assertEquals(Constants.INSTANCE_PROFILE, host.kernel("bakState"));
	}

	@Test
	public void pushNoticesShowTheirPromptsAndAReplyAServiceWaitsForIsNotStored() throws Exception {
		home();
		Services.getMain().onMessageReceived(2, new String[] { "12345", "Balance", "BAL" }, false);
		assertEquals(AppConfig.optionNames[53], TestHost.field(DialogRenderer.class, "messageText"));
		Services.getMain().onMessageReceived(1, new String[] { "12345", "Balance", "BAL" }, false);
		assertEquals(AppConfig.optionNames[28], String.join(" ", DialogRenderer.hintLines));

		Services.getMain().recordMessage("Balance", "12345", "BAL 1", "BAL", null, null, null, true, false, false, true);
		host.deliver("12345", "Balance: 5");
		until(() -> ((Hashtable) TestHost.field(ItemCache.class, "entries")).isEmpty()); // taken as the reply
		host.deliver("+222", "Rain");
		until(() -> " (1)".equals(unread()));
		openInbox();
		assertArrayEquals(new String[] { AppConfig.appVersion }, rows());
	}

	@Test
	public void aSponsoredEntryInAMessageOpensItsChoicesAndCloseComesBack() throws Exception {
		// two ads for "news" (they take turns: one as the message arrives, the next as it opens), with choices 0 and 1 and a number
		ProfileBuilder.storeAds(ProfileBuilder.ad("news", "A1", 9, "Get a loan", 3, "0800555", null),
				ProfileBuilder.ad("news", "A2", 9, "Get a loan", 3, "0800555", null));
		home();
		host.deliver("+222", "Rain #news");
		until(() -> " (1)".equals(unread()));
		openInbox();
		Services.getMain().onItemSelected(0, ids()[0]);
		assertTrue(shown(), shown().indexOf("Rain") > 0 && shown().indexOf("Get a loan") < 0);
		PageView banner = (PageView) TestHost.field(kernel("messagePresenter"), "banner");
		assertEquals("Get a loan", banner.getText());
		host.press(-2); // down to the banner
		host.press(-5); // its choices
		assertTrue(host.waitFor("bakState", Constants.INSTANCE_ADVERTISEMENT));
		assertEquals(Constants.UI_MENU_SCREEN, host.kernel("uiState"));
		host.press(-7); // Close
		assertTrue(host.waitFor("uiState", Constants.UI_MESSAGE_SCREEN)); // back at the message
	}

	@Test
	public void backFromAMessageFarDownALongInboxSelectsIt() throws Exception {
		for (int i = 0; i < 130; i++) {
			seed("+111", "Bank", "Balance " + i);
		}
		home();
		openInbox();
		String key = ids()[129];
		Services.getMain().onItemSelected(0, key);
		Services.getMain().onItemOption(0, key, (byte) 22); // Back
		InboxCanvas inbox = (InboxCanvas) kernel("inboxListPresenter");
		assertEquals(129, inbox.topIndex + inbox.cursorIndex);
	}

	@Test
	public void aMessageWithAnOpenEmoticonMarkPaints() throws Exception {
		seed("+222", "Agro", "Smile <!here");
		home();
		openInbox();
		Services.getMain().onItemSelected(0, ids()[0]);
		((Screen) kernel("messagePresenter")).paint(Image.createImage(240, 320).getGraphics());
	}

	@Test(timeout = 20000)
	public void aResizedMessageKeepsTheLinkSelectedOnALaterPage() throws Exception {
		StringBuffer lines = new StringBuffer();
		for (int i = 0; i < 30; i++) {
			lines.append("line ").append(i).append('\n');
		}
		String links = "Call <|0800111|> or <|0800222|>";
		seed("+222", "Agro", "Or <|0800000|>\n" + lines + links);
		seed("+111", "Bank", lines + links); // listed first: its first page has no links
		home();
		openInbox();
		for (int m = 0; m < 2; m++) {
			String key = ids()[m];
			Services.getMain().onItemSelected(0, key);
			Object view = kernel("messagePresenter");
			for (int i = 0; i < 40 && ((Byte) TestHost.field(view, "currentLink")).byteValue() != 2; i++) {
				host.press(-2); // down to the second link on the last page
			}
			Object laidOut = TestHost.field(Services.getListener(), "toggled");
			Services.getListener().sizeChanged(GameConstants.screenWidth, GameConstants.screenHeight); // laid out again, as when the phone turns
			assertTrue(host.until(() -> !laidOut.equals(TestHost.field(Services.getListener(), "toggled"))));
			host.press(-5);
			assertEquals("tel:0800222", host.requests.lastElement());
			Services.getMain().onItemOption(0, key, (byte) 22);
		}
	}
}
