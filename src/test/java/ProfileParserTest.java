import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

/**
 * Reads a profile built byte by byte (gaps/G2.md §1) through ProfileParser, the way
 * ProfileHandler walks it.
 */
public class ProfileParserTest {

	static final int MENU = 1, ITEM1 = 2, ITEM2 = 3, FORM = 4, PAGE = 5, DIALOG = 6, CALL = 7, WEB = 8, LOGIC = 9,
			REG = 10;
	static final long DAY = 86400000L;

	final ProfileBuilder b = new ProfileBuilder(11);
	final int[] at = b.at;
	int size;

	@Before
	public void install() throws IOException {
		TestHost.install();
		build();
		byte[] profile = build(); // the second pass has every offset
		size = profile.length;
		RecordStorage.write(Config.getProfilePath("BAL"), profile);
		ProfileBuilder.list("BAL", "(c) My Bank", "GONE", "");
	}

	@Test
	public void walksEveryNodeAndGoesBack() {
		ProfileParser p = new ProfileParser();
		RecordInfo info = p.loadProfile("BAL");
		assertEquals("Balance", info.getName());
		assertEquals("12345", info.getAddresses()[0]);

		ItemSettings form = (ItemSettings) p.getResumeNode(); // first run: the sequence node
		assertEquals("Card number", form.getHeader());

		ProfileData menu = (ProfileData) p.getNodeAt(at[MENU]);
		assertTrue(p.isRootNode());
		assertArrayEquals(new String[] { "Balance", "Exit" }, menu.getLabels());
		assertArrayEquals(new String[] { "More" }, p.getPlainNames());
		assertEquals(-2, p.mapIndex(at[ITEM2]));

		assertSame(ItemSettings.class, p.resolveNode(p.mapIndex(at[ITEM1])).getClass());
		MessageDetails page = (MessageDetails) p.resolveNode(0);
		assertEquals("BAL [card]", page.getBody());
		assertEquals("12345", page.getDestination());
		assertEquals("balance", page.getParts()[0].getVariable());
		assertEquals("number", page.getAttachments()[0].getKey());
		assertTrue(page.getRecipients()[0].isActive());
		assertFalse(page.getRecipients()[1].isActive());
		assertEquals(at[FORM], page.getRecipients()[1].getIndex());

		ItemData dialog = (ItemData) p.resolveNode(0);
		assertEquals(2, dialog.getKind());
		assertEquals(-1, dialog.getDisplayTime());
		assertEquals("0800,123", ((EntryAttributes) p.resolveNode(0)).getName());
		assertEquals("www.mybank.test", ((ServerConfig) p.resolveNode(0)).getUrl());
		FormField logic = (FormField) p.resolveNode(0);
		assertEquals("[balance]", logic.getItems()[0].getText());
		assertEquals(at[FORM], logic.getItems()[0].getTarget());
		assertEquals("last", logic.getOptions()[0].getPrimaryText());
		assertTrue(logic.getOptions()[0].isEnabled());
		assertEquals("id=1", ((MediaNode) p.resolveNode(0)).getPayload());
		assertEquals(9, p.getType());

		// back from the registration node: past the form to the menu, reading backwards
		menu = (ProfileData) p.popNode();
		assertEquals(1, p.getType());
		assertEquals("Main", menu.getSortKey());
	}

	@Test
	public void keepsMaskedVariablesAndTheSession() {
		ProfileParser p = new ProfileParser();
		p.loadProfile("BAL");
		p.setMaskedValue("card", "1234567890123456", "************");
		assertEquals("************3456", p.getVariable("card", true));
		assertEquals("1234567890123456", p.getVariable("card", false));

		byte[] session = RecordStorage.read(Config.getSessionKey("Balance"));
		assertEquals(1, session[0]); // visible
		assertEquals(7, session[1]); // report period
		p.incrementCount();
		p.resetSession();
		session = RecordStorage.read(Config.getSessionKey("Balance"));
		assertEquals(0, session[0]);
		assertEquals(1, session[5]);

		p = new ProfileParser(); // a later run starts at the root
		p.loadProfile("BAL");
		assertEquals("1234567890123456", p.getVariable("card", false));
		assertSame(ProfileData.class, p.getResumeNode().getClass());
	}

	@Test
	public void reportsUsageWhenThePeriodIsOver() throws IOException {
		ProfileBuilder.Out s = ProfileBuilder.out();
		s.writeBoolean(true);
		s.writeByte(7);
		s.writeInt(5);
		s.writeLong(System.currentTimeMillis() - 8 * DAY);
		RecordStorage.write(Config.getSessionKey("Balance"), s.bytes());
		s = ProfileBuilder.out();
		s.writeShort(9);
		s.writeShort(2);
		RecordStorage.write(Config.getLevelsKey("Balance"), s.bytes());

		AppDescriptor[] entries = new ProfileParser().loadEntries(false);
		assertEquals(1, entries.length); // GONE is listed but not installed
		assertEquals("Balance", entries[0].getName());
		assertEquals("(c) My Bank", entries[0].getCopyright());
		assertEquals(5, entries[0].getUsageCount());
		assertEquals(9, entries[0].getMaxLevel());
		assertEquals(2, entries[0].getMinLevel());
		assertEquals(0, RecordStorage.read(Config.getSessionKey("Balance"))[5]);
	}

	@Test
	public void missingProfileAndOffsetPastTheEnd() {
		ProfileParser p = new ProfileParser();
		assertNull(p.loadProfile("GONE"));
		p.loadProfile("BAL");
		p.getNodeAt(size + 10);
		assertEquals(0, p.getType()); // no node type: ProfileHandler dispatches nothing
		assertSame(ProfileData.class, p.getNodeAt(at[MENU]).getClass());
	}

	private byte[] build() throws IOException {
		b.restart();
		// A3 tags, A4 author, A14 sequence, A15 flagsB
		ProfileBuilder.Out d = ProfileBuilder.header(0x18, 0xC0, "bank.balance", at[MENU], "Balance");
		d.writeByte(1); // [A3]
		d.writeUTF("12345");
		d.writeUTF("My Bank"); // [A4]
		d.writeUTF("BAL"); // key
		d.writeByte(7); // report period, days
		d.writeLong(0);
		d.writeByte(0); // send delay
		d.writeInt(at[FORM]); // [A14] sequence
		d.write(new byte[] { (byte) 0x90, 0 }); // B4 slot, B7 enabled
		d.writeInt(at[WEB]); // [B4] exit node
		b.record(0, 0, d);

		b.menu(MENU, at[DIALOG], 2);
		d = ProfileBuilder.out();
		d.writeByte(0x06); // F1 title, F2 subtitle
		d.writeInt(0);
		d.writeUTF("Balance");
		d.writeUTF("BAL");
		d.writeInt(at[FORM]);
		b.record(ITEM1, 2, d);
		b.item(ITEM2, "Exit", -2);

		d = ProfileBuilder.out(); // form
		d.write(new byte[] { 0x40, 0x05, 0 }); // F6 header, F8 hint, F10 caption
		d.writeUTF("Card number");
		d.writeUTF("************");
		d.writeUTF("card");
		d.writeInt(at[PAGE]); // next
		d.writeByte(0); // input type
		d.writeShort(0);
		d.writeShort(16);
		d.writeShort(0);
		d.writeFloat(0);
		b.record(FORM, 3, d);

		d = ProfileBuilder.out(); // message
		d.write(new byte[] { (byte) 0xC8, 0x21 }); // F3 address, F6 captures, F7 links, F8 patterns, F13 mask
		d.writeUTF("BAL [card]");
		d.writeUTF("12345");
		d.writeInt(at[DIALOG]); // next
		d.writeByte(1);
		d.writeUTF("Balance:");
		d.writeUTF(".");
		d.writeUTF("balance");
		d.writeByte(1);
		d.writeUTF("call ");
		d.writeUTF(" now");
		d.writeUTF("number");
		d.writeInt(at[CALL]);
		d.writeByte(2);
		d.writeUTF("help");
		d.writeInt(at[WEB]);
		d.writeUTF("retry");
		d.writeInt(at[FORM]);
		d.writeByte(1);
		d.writeByte(0x01); // only the first pattern jumps
		b.record(PAGE, 4, d);

		d = ProfileBuilder.out(); // dialog
		d.writeByte(0x0C); // F2 title, F3 subtitle
		d.writeByte(2); // show the reply
		d.writeShort(-1); // wait for it
		d.writeUTF("Please wait");
		d.writeUTF("BAL");
		d.writeInt(at[CALL]);
		b.record(DIALOG, 5, d);

		b.link(CALL, 6, "0800,123", at[WEB]);
		b.link(WEB, 7, "www.mybank.test", at[LOGIC]);

		d = ProfileBuilder.out(); // logic
		d.writeByte(0x18); // F3 conditions, F4 assignments
		d.writeByte(1);
		d.writeUTF("[balance]");
		d.writeBoolean(false);
		d.writeUTF("null");
		d.writeInt(at[FORM]);
		d.writeInt(at[REG]); // next
		d.writeByte(1);
		d.writeUTF("last");
		d.writeBoolean(true);
		d.writeUTF("[balance]");
		b.record(LOGIC, 8, d);

		d = ProfileBuilder.out(); // registration
		d.writeUTF("register");
		d.writeUTF("id=1");
		d.writeInt(at[MENU]);
		b.record(REG, 9, d);
		return b.bytes();
	}
}
