import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A message sent in parts "(i/n x)" is held until every part is in, then comes
 * out as one.
 */
public class MultipartMessageTest {

	@Test
	public void joinsThreePartsArrivingOutOfOrder() {
		TestHost.install();
		ItemCache cache = new ItemCache();
		assertNull(cache.fetch("k", "Bank", "(3/3a) today", null, "+4477"));
		assertNull(cache.fetch("k", "Bank", "(1/3a)Your balance", null, "+4477"));
		String[] message = cache.fetch("k", "Bank", "(2/3a) is 5", null, "+4477");
		assertEquals("Your balance is 5 today", message[2]);
		assertEquals("+4477", message[1]);
		assertTrue(message[4] == null || Integer.parseInt(message[4]) < 5); // seconds it waited
		assertEquals("Hello", cache.fetch("k", "Bank", "Hello", null, "+4477")[2]);
		cache.clear();
	}
}
