import static org.junit.Assert.*;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Running a service as a user does, from the home screen, through ProfileHandler and the
 * kernel as the screens call them: menus, forms, remembered values and saved tuples, the
 * request sent through the SMS stand-in, the wait, the reply with its values and links,
 * calls, web links, logic, favourites and the usage figures.
 */
public class ServicesTest {

	private TestHost host;
	private MenuHandler app;

	@Before
	public void open() throws Exception {
		host = TestHost.app();
		Settings.initialize();
		Settings.setAccepted(true);
		ProfileBuilder.install("BAL", "(c) My Bank", profile());
		start();
		assertEquals("Welcome to My Bank", TestHost.field(DialogRenderer.class, "messageText"));
		app.dispatchAction(false, (byte) 0); // not again
	}

	@After
	public void close() throws Exception {
		host.stop();
	}

	/** Starts the app and opens the service from the home screen. */
	private void start() throws Exception {
		host.start();
		assertTrue(host.waitFor("uiState", 0));
		app = Services.getMain();
		app.onItemSelected(1, "Balance");
	}

	@Test
	public void theRequestGoesOutAndItsReplyComesBackWithTheValueAndLinks() throws Exception {
		app.onItemSelected(at[I_BAL], "Balance");
		app.onItemSelected(0, "1234567890123456");
		app.dispatchAction(true, (byte) 0); // remember the card
		assertEquals("12345\nBAL 1234567890123456", sent(1));
		assertEquals(Constants.UI_DIALOG_SCREEN, host.kernel("uiState"));

		host.deliver("12345", "Your balance: 42 EUR. Lost your card? Call 55555 now");
		assertTrue(host.waitFor("uiState", Constants.UI_MESSAGE_SCREEN));
		assertEquals("Balance 42 EUR", view("infoText"));
		assertEquals(reply("Your balance: 42 EUR. Lost your card? Call <|55555|> now"), view("rawMessage"));
		app.onItemSelected(0, "55555"); // the link, as the view passes on a short number
		assertEquals("tel:55555", host.requests.lastElement());
	}

	@Test
	public void menusGoDownBackToTheRootAndOutThroughTheExitNode() throws Exception {
		assertArrayEquals(new String[] { "Balance", "Order card", "Call us", "Exit", "More" }, rows());
		app.onItemSelected(0, "More");
		assertArrayEquals(new String[] { "Web site", "Block card" }, rows());
		app.onItemOption(0, null, (byte) 22); // back
		assertEquals("Balance", rows()[0]);
		app.onItemSelected(0, "More");
		app.onItemOption(0, null, (byte) 34); // to the root
		assertEquals("Balance", rows()[0]);
		app.onItemSelected(at[I_EXIT], "Exit");
		assertEquals(Constants.UI_DIALOG_SCREEN, host.kernel("uiState")); // the exit node, for a second
		assertTrue(host.waitFor("bakState", 0)); // home
	}

	@Test
	public void callsAndWebLinksGoToThePhone() throws Exception {
		app.onItemSelected(at[I_CALL], "Call us");
		assertEquals("tel:0800/p123", host.requests.lastElement());
		app.onItemSelected(0, "More");
		app.onItemSelected(at[I_WEB], "Web site");
		assertEquals(1, host.requests.size()); // not before it is confirmed
		app.dispatchAction(true, (byte) 0);
		assertEquals("http://www.mybank.test", host.requests.lastElement());
	}

	@Test
	public void logicKeepsTheTestCardFromBeingSent() throws Exception {
		app.onItemSelected(at[I_BAL], "Balance");
		app.onItemSelected(0, "0000");
		app.dispatchAction(false, (byte) 0); // do not remember it
		assertEquals("Card 0000: nothing sent", view("rawMessage").trim());
		assertEquals(0, host.sent().length);
	}

	@Test
	public void remembersValuesToPickRenameAndDelete() throws Exception {
		app.onItemSelected(at[I_BAL], "Balance");
		app.onItemSelected(0, "1234567890123456");
		app.dispatchAction(true, (byte) 0);
		app.onItemOption(0, null, (byte) 34);
		app.onItemSelected(at[I_BAL], "Balance");
		assertArrayEquals(new String[] { "1234567890123456" }, offered());
		app.onCustomCommand(0, "1234567890123456", "1111222233334444");
		app.onItemSelected(0, "1111222233334444");
		assertEquals("12345\nBAL 1111222233334444", sent(2));

		app.onItemOption(0, null, (byte) 34);
		app.onItemSelected(at[I_BAL], "Balance");
		app.onItemOption(0, "1111222233334444", (byte) 18); // delete
		app.dispatchAction(true, (byte) 0);
		app.onItemOption(0, null, (byte) 34);
		app.onItemSelected(at[I_BAL], "Balance");
		assertNull(offered());
	}

	@Test
	public void savesFieldTuplesAndAnswersALocalRequestAfterItsDelay() throws Exception {
		app.onItemSelected(at[I_SEND], "Order card");
		app.onItemSelected(-1, "New address");
		assertEquals((byte) 97, TestHost.field(TestHost.field(app, "entryPresenter"), "currentState")); // its field, no values offered
		app.onItemSelected(0, "Main St");
		app.onItemSelected(0, "Oslo");
		assertTrue(host.waitFor("uiState", Constants.UI_MESSAGE_SCREEN));
		assertEquals(reply("ORDER Main St, Oslo"), view("rawMessage"));

		app.onItemOption(0, null, (byte) 34);
		app.onItemSelected(at[I_SEND], "Order card");
		assertArrayEquals(new String[] { "Main St, Oslo", "New address" }, offered());
		app.onItemSelected(0, "Main St, Oslo");
		assertTrue(host.waitFor("uiState", Constants.UI_MESSAGE_SCREEN));
		assertEquals(reply("ORDER Main St, Oslo"), view("rawMessage"));
		assertEquals(0, host.sent().length);
	}

	@Test
	public void savesTheRequestAsAFavouriteToRunRenameAndDelete() throws Exception {
		app.onItemSelected(at[I_BAL], "Balance");
		app.onItemSelected(0, "1234567890123456");
		app.dispatchAction(false, (byte) 0);
		app.onItemOption(0, null, (byte) 37); // save the request
		app.onItemSelected(0, "My balance");
		app.onItemOption(0, null, (byte) 34);
		assertEquals("My balance", rows()[0]);
		app.onItemSelected(-1, "My balance");
		assertEquals("12345\nBAL 1234567890123456", sent(2));
		assertEquals(Constants.UI_DIALOG_SCREEN, host.kernel("uiState"));

		app.onItemOption(0, null, (byte) 34);
		app.onCustomCommand(-1, "My balance", "Card balance");
		app.onItemOption(0, null, (byte) 34);
		assertEquals("Card balance", rows()[0]);
		app.onItemOption(-1, "Card balance", (byte) 18);
		app.dispatchAction(true, (byte) 0);
		app.onItemOption(0, null, (byte) 34);
		assertEquals("Balance", rows()[0]);
	}

	@Test
	public void reportsTheUsageOfAServiceWhenItsPeriodIsOver() throws Exception {
		app.onItemSelected(at[I_BAL], "Balance");
		app.onItemSelected(0, "1234567890123456");
		app.dispatchAction(false, (byte) 0);
		sent(1);
		host.stop();
		byte[] session = RecordStorage.read(Config.getSessionKey("Balance"));
		assertEquals(1, session[5]); // one request this week
		ByteBuffer.wrap(session).putLong(6, System.currentTimeMillis() - 8 * 86400000L);
		RecordStorage.write(Config.getSessionKey("Balance"), session);

		start();
		assertNull(TestHost.field(DialogRenderer.class, "messageText")); // the notice was declined
		Store store = new Store();
		store.openSettings(false);
		assertEquals("1,0,0", ((Hashtable) TestHost.field(store, "values")).get("u.bank.balance"));
	}

	@Test
	public void aMissingValueIsNamed() throws Exception {
		app.onItemSelected(0, "More");
		app.onItemSelected(at[I_BLOCK], "Block card");
		assertEquals("Missing Card number", String.join(" ", DialogRenderer.hintLines));
		assertEquals("Balance", rows()[0]);
		assertEquals(0, host.sent().length);
	}

	@Test
	public void aReplyWithAKeywordJumpsAndOneWithNoneIsShownAsItCame() throws Exception {
		app.onItemSelected(at[I_BAL], "Balance");
		app.onItemSelected(0, "1234567890123456");
		app.dispatchAction(false, (byte) 0);
		host.deliver("12345", "Sorry, your card is blocked.");
		assertTrue(host.until(() -> DialogRenderer.hintLines != null && String.join(" ", DialogRenderer.hintLines).startsWith("Missing")));

		app.onItemSelected(at[I_BAL], "Balance");
		app.onItemSelected(0, "1234567890123456");
		host.deliver("12345", "Try later");
		assertTrue(host.waitFor("uiState", Constants.UI_MESSAGE_SCREEN));
		assertEquals(reply("Try later"), view("rawMessage"));
		assertEquals("Balance [balance]", view("infoText"));
	}

	@Test
	public void theWaitTellsWhenNoReplyCameInTime() throws Exception {
		app.onItemSelected(at[I_BAL], "Balance");
		app.onItemSelected(0, "1234567890123456");
		app.dispatchAction(false, (byte) 0);
		new ReminderTask((ProfileHandler) TestHost.field(app, "browsePresenter")).run(); // three minutes later
		assertTrue(host.until(() -> AppConfig.popupMessages[43].equals(DialogRenderer.dialogText)));
	}

	@Test
	public void backAtTheRootLeavesTheService() throws Exception {
		app.onItemSelected(0, "More");
		app.onItemOption(0, null, (byte) 22);
		app.onItemOption(0, null, (byte) 22);
		assertTrue(host.waitFor("bakState", 0));
	}

	@Test
	public void aServiceWithNoShortCodeGoesBackToItsNamelessMenuForgetsASessionValueAndAnswersLocally() throws Exception {
		host.stop();
		ProfileBuilder.install("PLAIN", "", plain());
		host.start();
		assertTrue(host.waitFor("uiState", 0));
		app = Services.getMain();
		app.onItemSelected(1, "Plain");
		app.onItemSelected(plainAt[2], "Code");
		app.onItemOption(0, null, (byte) 22); // back to the menu, which has no name
		assertEquals("Code", rows()[0]);
		assertNull(TestHost.field(DialogRenderer.class, "messageText"));

		app.onItemSelected(plainAt[2], "Code");
		app.onItemSelected(0, "4711"); // kept for the session, and as the variable pin
		app.onItemSelected(plainAt[2], "Code");
		assertArrayEquals(new String[] { "4711" }, offered());
		app.onItemOption(0, "4711", (byte) 18); // delete
		app.dispatchAction(true, (byte) 0);
		app.onItemOption(0, null, (byte) 34);
		app.onItemSelected(plainAt[2], "Code");
		assertNull(offered());

		app.onItemOption(0, null, (byte) 34);
		app.onItemSelected(plainAt[3], "Ping"); // a local request, with no address
		assertTrue(host.waitFor("uiState", Constants.UI_MESSAGE_SCREEN));
		assertEquals(reply("PING 4711"), view("rawMessage"));
		app.onItemOption(0, null, (byte) 34);
		app.onItemSelected(plainAt[8], "Clear"); // clears pin, the first of the service's variables
		app.onItemSelected(plainAt[3], "Ping");
		assertEquals("Missing pin", String.join(" ", DialogRenderer.hintLines));
	}

	static int[] plainAt;

	/**
	 * The service "Plain": no short code, a root menu with no name, the form Code whose values are
	 * kept for the session under "code" and which sets the variable pin, Ping, a request answered
	 * here, and Clear, which clears pin.
	 */
	private static byte[] plain() throws IOException {
		ProfileBuilder b = new ProfileBuilder(10);
		int[] at = plainAt = b.at;
		for (int pass = 0; pass < 2; pass++) {
			ProfileBuilder.Out d = ProfileBuilder.header(0x10, 0x80, "plain", at[1], "Plain"); // A4 author, A15
			d.writeUTF("Plain");
			d.writeUTF("PLAIN"); // key
			d.writeByte(0); // no usage report
			d.writeByte(0); // no send delay
			d.write(new byte[] { (byte) 0xA0, 0 }); // B5 variables, B7 enabled
			d.writeUTF(",pin,");
			b.restart().record(0, 0, d);
			d = ProfileBuilder.out();
			d.writeByte(0x10); // F4 heading
			d.writeUTF("Main");
			d.writeInt(3);
			b.record(1, 1, d);
			b.item(2, "Code", at[4]);
			b.item(3, "Ping", at[5]);
			b.item(8, "Clear", at[9]);
			d = ProfileBuilder.out(); // F0 back, F2 listed, F4 kept for the session, F6 title, F7 key, F10 variable
			d.write(new byte[] { (byte) 0xD5, 0x04, 0 });
			d.writeUTF("Code");
			d.writeUTF("code.last");
			d.writeUTF("pin");
			d.writeInt(at[1]);
			d.writeByte(1); // text
			d.writeShort(1);
			d.writeShort(30);
			d.writeShort(0);
			d.writeFloat(0);
			b.record(4, 3, d);
			d = ProfileBuilder.out(); // F2 key, F15 flags
			d.write(new byte[] { 0x04, (byte) 0x80 });
			d.writeUTF("PING [pin]");
			d.writeUTF("PING");
			d.writeInt(at[6]);
			d.write(new byte[] { 0x08, 0 }); // G3 local
			b.record(5, 4, d);
			dialog(b, 6, 1, -1, "Pinging", "PING", null, at[7]);
			dialog(b, 7, 2, 0, "Pong", null, null, at[1]);
			d = ProfileBuilder.out(); // F2 the variable it clears
			d.writeByte(0x04);
			d.writeUTF("pin");
			d.writeInt(at[1]);
			b.record(9, 8, d);
		}
		return b.bytes();
	}

	/** A field of the reply view. */
	private static String view(String name) throws Exception {
		return (String) TestHost.field(TestHost.field(Services.getMain(), "messagePresenter"), name);
	}

	/** The reply view's text: the message, then the date of its key, not a link. */
	private static String reply(String message) throws Exception {
		return message + "\n" + TextUtil.formatDate(view("address"));
	}

	/** The rows of the menu shown. */
	private static String[] rows() throws Exception {
		return (String[]) TestHost.field(TestHost.field(TestHost.field(Services.getMain(), "menuPresenter"), "listView"), "items");
	}

	/** The values a form offers. */
	private static String[] offered() throws Exception {
		return (String[]) TestHost.field(TestHost.field(TestHost.field(Services.getMain(), "entryPresenter"), "list"), "items");
	}

	/** The n-th message the app has sent: address and text. */
	private String sent(final int n) throws Exception {
		assertTrue(host.until(() -> host.sent().length >= n));
		return host.sent()[n - 1];
	}

	static final int HEADER = 0, MENU = 1, I_BAL = 2, I_SEND = 3, I_CALL = 4, I_EXIT = 5, MORE = 6, I_WEB = 7,
			I_BLOCK = 8, FORM = 9, LOGIC = 10, PAGE = 11, WAIT = 12, REPLY = 13, CALL = 14, DIAL = 15, WEB = 16,
			BLOCK = 17, TEST = 18, PICK = 19, STREET = 20, CITY = 21, ORDER = 22, OWAIT = 23, SENT = 24, BYE = 25;

	static int[] at;

	/** The test service "Balance" of My Bank (key BAL); at[] holds the offsets of its nodes. */
	static byte[] profile() throws IOException {
		ProfileBuilder b = new ProfileBuilder(26);
		build(b);
		at = b.at;
		return build(b.restart());
	}

	private static byte[] build(ProfileBuilder b) throws IOException {
		int[] at = b.at;
		// A3 tags, A4 author, A8 intro, A12 tuples, A13 names, A15
		ProfileBuilder.Out d = ProfileBuilder.header(0x18, 0xB1, "bank.balance", at[MENU], "Balance");
		d.writeByte(1); // [A3] the short code
		d.writeUTF("12345");
		d.writeUTF("My Bank"); // [A4]
		d.writeUTF("Welcome to My Bank"); // [A8] intro notice
		d.writeUTF("BAL"); // key
		d.writeByte(7); // usage reported weekly
		d.writeLong(0);
		d.writeByte(1); // send delay of a local request, seconds
		d.writeUTF("0addr|,street,city,|"); // [A12] the tuple store addr
		d.writeUTF("card|Card number||pin|PIN||"); // [A13] display names
		d.write(new byte[] { (byte) 0x94, 0 }); // B2 stores, B4 exit node, B7 enabled
		d.writeUTF("addr|");
		d.writeInt(at[BYE]);
		b.record(HEADER, 0, d);

		b.menu(MENU, at[MORE], 4);
		b.item(I_BAL, "Balance", at[FORM]);
		b.item(I_SEND, "Order card", at[PICK]);
		b.item(I_CALL, "Call us", at[CALL]);
		b.item(I_EXIT, "Exit", -2);

		d = ProfileBuilder.out(); // submenu
		d.writeByte(0x11); // F0 back, F4 heading
		d.writeUTF("More");
		d.writeInt(2);
		b.record(MORE, 1, d);
		b.item(I_WEB, "Web site", at[WEB]);
		b.item(I_BLOCK, "Block card", at[BLOCK]);

		d = ProfileBuilder.out(); // the form
		d.write(new byte[] { (byte) 0xC5, 0x01, 0 }); // F0 back, F2 remembered values, F6 header, F7 key, F8 mask
		d.writeUTF("Card number");
		d.writeUTF("card");
		d.writeUTF("************9999"); // the last four shown
		d.writeInt(at[LOGIC]); // next
		d.writeByte(0); // a number
		d.writeShort(4); // length limits
		d.writeShort(16);
		d.writeShort(0);
		d.writeFloat(1e16f); // value limit
		b.record(FORM, 3, d);

		d = ProfileBuilder.out(); // logic: on to the request unless the card is 0000
		d.writeByte(0x08); // F3 conditions
		d.writeByte(1);
		d.writeUTF("[card]");
		d.writeBoolean(false);
		d.writeUTF("0000");
		d.writeInt(at[PAGE]);
		d.writeInt(at[TEST]);
		b.record(LOGIC, 8, d);

		d = ProfileBuilder.out(); // the request
		d.write(new byte[] { (byte) 0xC4, 0x21 }); // F2 key, F6 captures, F7 links, F8 keywords, F13 jumps
		d.writeUTF("BAL [card]");
		d.writeUTF("BAL");
		d.writeInt(at[WAIT]);
		d.writeByte(1);
		d.writeUTF("balance: ");
		d.writeUTF(".");
		d.writeUTF("balance");
		d.writeByte(1);
		d.writeUTF("call ");
		d.writeUTF(" now");
		d.writeUTF("number");
		d.writeInt(at[DIAL]);
		d.writeByte(2);
		d.writeUTF("blocked");
		d.writeInt(at[BLOCK]);
		d.writeUTF("web");
		d.writeInt(at[WEB]);
		d.writeByte(1);
		d.writeByte(0x01); // "blocked" jumps at once
		b.record(PAGE, 4, d);
		dialog(b, WAIT, 1, -1, "Please wait", "BAL", null, at[REPLY]);
		dialog(b, REPLY, 2, 0, "Balance [balance]", null, null, at[MENU]);

		b.link(CALL, 6, "0800,123", at[MENU]);
		b.link(DIAL, 6, "[number]", at[MENU]);
		b.link(WEB, 7, "www.mybank.test", at[MENU]);

		d = ProfileBuilder.out(); // a request with a value never entered
		d.write(new byte[] { 0x04, 0 }); // F2 key
		d.writeUTF("BLOCK [card] [pin]");
		d.writeUTF("BLOCK");
		d.writeInt(at[MENU]);
		b.record(BLOCK, 4, d);
		dialog(b, TEST, 3, 0, "Test card", null, "Card [card]: nothing sent", at[MENU]);

		form(b, PICK, "Send to", "addr", at[ORDER]); // a saved address, or a new one
		form(b, STREET, "Street", "addr.street", at[CITY]);
		form(b, CITY, "City", "addr.city", at[ORDER]);
		d = ProfileBuilder.out(); // answered here, after the send delay
		d.write(new byte[] { 0x04, (byte) 0x80 }); // F2 key, F15 flags
		d.writeUTF("ORDER [addr.street], [addr.city]");
		d.writeUTF("ORDER");
		d.writeInt(at[OWAIT]);
		d.write(new byte[] { 0x08, 0 }); // G3 local
		b.record(ORDER, 4, d);
		dialog(b, OWAIT, 1, -1, "Ordering", "ORDER", null, at[SENT]);
		dialog(b, SENT, 2, 0, "Card ordered", null, null, at[MENU]);
		dialog(b, BYE, 1, 1, "Thank you for banking with us", null, null, -2); // shown for a second
		return b.bytes();
	}

	/** A text form of the tuple store addr; PICK lists the saved ones and "New address". */
	private static void form(ProfileBuilder b, int k, String title, String key, int next) throws IOException {
		ProfileBuilder.Out d = ProfileBuilder.out();
		d.write(new byte[] { (byte) (k == PICK ? 0xC5 : 0xC1), (byte) (k == PICK ? 0x88 : 0x80), (byte) (k == PICK ? 1 : 0) });
		d.writeUTF(title); // F0 back, [F2 listed], F6 title, F7 key, [F11 groups], F15 tuple store, [F16 format]
		d.writeUTF(key);
		if (k == PICK) {
			d.writeByte(1);
			d.writeUTF("New address");
			d.writeBoolean(false);
			d.writeInt(b.at[STREET]);
		}
		d.writeInt(next);
		d.writeByte(1); // text
		d.writeShort(1);
		d.writeShort(30);
		d.writeShort(0);
		d.writeFloat(0);
		if (k == PICK) {
			d.writeUTF("[street], [city]");
		}
		b.record(k, 3, d);
	}

	private static void dialog(ProfileBuilder b, int k, int kind, int time, String title, String key, String text,
			int next) throws IOException {
		ProfileBuilder.Out d = ProfileBuilder.out();
		d.writeByte(0x05 | (key != null ? 0x08 : 0) | (text != null ? 0x40 : 0)); // F0 back, F2 title
		d.writeByte(kind);
		d.writeShort(time);
		d.writeUTF(title);
		if (key != null) {
			d.writeUTF(key);
		}
		if (text != null) {
			d.writeUTF(text);
		}
		d.writeInt(next);
		b.record(k, 5, d);
	}
}
