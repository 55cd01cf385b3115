import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The Inbox store as SmsController uses it: messages saved, listed by date and by
 * sender, walked, read, deleted, with the unread count on the Inbox label.
 */
public class InboxStoreTest {

	SmsStore inbox;

	@Before
	public void install() {
		TestHost.install();
		inbox = new SmsStore();
	}

	private String save(String address, String service, String body) {
		return inbox.saveMessage(new String[] { address, service, body, null, null, null, null, null, null }, true);
	}

	private static String[] services(MailMessage[] list) {
		String[] names = new String[list.length];
		for (int i = 0; i < list.length; i++) {
			names[i] = list[i].getRecipient();
		}
		return names;
	}

	@Test
	public void keepsListsAndDeletesMessages() {
		assertNull(inbox.loadMessages((byte) 0, false)); // an empty Inbox
		String first = save("+111", "Bank", "Balance 5");
		save("+222", "Agro", "Rain");
		String third = save("+333", "Bank", "Balance 7");
		assertEquals(" (3)", inbox.appendUnreadCount(new String[] { "Inbox" })[0]);

		assertArrayEquals(new String[] { "Bank", "Agro", "Bank" }, services(inbox.loadMessages((byte) 0, false)));
		assertArrayEquals(new String[] { "Agro", "Bank", "Bank" }, services(inbox.loadMessages((byte) 1, false)));
		assertArrayEquals(new String[] { "Bank", "Bank", "Agro" }, services(inbox.loadMessages((byte) 1, true)));
		inbox.loadMessages((byte) 0, true); // oldest first
		inbox.selectKey(first);
		assertTrue(inbox.isFirstKey());
		inbox.reverseKeys();
		assertTrue(inbox.isLastKey());
		assertNotNull(inbox.previousKey());

		MailMessage message = inbox.loadMessage(first);
		assertEquals("Balance 5", message.getMessage());
		assertTrue(message.isRead()); // it was unread and is marked read now
		assertFalse(inbox.loadMessage(first).isRead());
		assertEquals(" (2)", inbox.appendUnreadCount(new String[] { "Inbox" })[0]);

		assertTrue(inbox.deleteMessage(third));
		assertEquals(" (1)", inbox.appendUnreadCount(new String[] { "Inbox" })[0]);
		assertArrayEquals(new String[] { "Agro", "Bank" }, services(inbox.loadMessages((byte) 1, false)));
		save("+444", "Shop", "Sale"); // takes the freed record
		assertEquals(3, inbox.loadMessages((byte) 0, false).length);

		assertTrue(inbox.deleteAllMessages());
		assertNull(inbox.loadMessages((byte) 0, false));
		assertEquals("", inbox.appendUnreadCount(new String[] { "Inbox" })[0]);
	}
}
