import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The Inbox store as SmsController uses it: a message saved after a delete takes the
 * freed record and leaves the others as they are (the rest of the Inbox: InboxTest).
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
			names[i] = list[i].getServiceName();
		}
		return names;
	}

	@Test
	public void aMessageSavedAfterADeleteTakesTheFreedRecord() {
		save("+111", "Bank", "Balance 5");
		save("+222", "Agro", "Rain");
		String third = save("+333", "Bank", "Balance 7");
		assertTrue(inbox.deleteMessage(third));
		assertArrayEquals(new String[] { "Agro", "Bank" }, services(inbox.loadMessages((byte) 1, false)));
		save("+444", "Shop", "Sale"); // takes the freed record
		assertEquals(3, inbox.loadMessages((byte) 0, false).length);
	}

	@Test
	public void theUnreadCountIsAppendedToAGivenMenu() {
		save("+111", "Bank", "Balance 5");
		assertArrayEquals(new String[] { " (1)" }, inbox.appendUnreadCount(null));
		assertArrayEquals(new String[] { "Inbox (1)", "Bank" }, inbox.appendUnreadCount(new String[] { "Inbox", "Bank" }));
	}

	@Test(timeout = 10000)
	public void aSaveThatFailsDoesNotHoldUpTheNextOnes() {
		inbox.reset(); // the store closed: the save fails
		try {
			save("+111", "Bank", "Balance 5");
		} catch (RuntimeException e) {
		}
		assertTrue(inbox.deleteAllMessages()); // opens the store again
		save("+222", "Agro", "Rain");
		assertEquals(1, inbox.loadMessages((byte) 0, false).length);
	}
}
