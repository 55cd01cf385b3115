import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

/**
 * Sponsored messages as AdvertisementHandler.loadAd picks them: per category the next
 * ad after the one last shown, and an ad leaves the list once shown as often as its limit.
 */
public class AdRotationTest {

	@Before
	public void install() {
		TestHost.install();
		AppConfig.appendedTexts = new String[] { "", "", "", "*" };
	}

	private static void ad(DataOutputStream list, String categories, String id, int limit, String number)
			throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		out.writeInt(limit);
		out.writeInt(0);
		out.writeUTF("Ad " + id);
		out.writeBoolean(false);
		out.writeByte(number != null ? 2 : 0);
		if (number != null) {
			out.writeUTF(number);
		}
		list.writeUTF(categories);
		list.writeUTF(id);
		list.writeShort(body.size());
		list.write(body.toByteArray());
	}

	private static String next(String category) {
		return new SettingsLoader().loadSettings(category).getMessage();
	}

	@Test
	public void rotatesPerCategoryAndStopsAtTheLimit() throws IOException {
		assertNull(next("news")); // no ad list stored
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream list = new DataOutputStream(bytes);
		ad(list, "news", "A", 2, "555");
		ad(list, "news,sport", "B", 9, null);
		ad(list, "*", "C", 9, null);
		RecordStorage.write(Config.getItemRecordName(), bytes.toByteArray());

		AdItem first = new SettingsLoader().loadSettings("news");
		assertEquals("Ad A", first.getText());
		assertEquals("555", first.getNumber());
		assertEquals("B", next("sport"));
		assertEquals("B", next("news"));
		assertEquals("C", next("sport"));
		assertEquals("C", next("news"));
		assertEquals("A", next("news")); // shown twice: its limit
		assertEquals("B", next("news"));
		assertEquals("C", next("news"));
		assertEquals("B", next("news"));
		assertEquals("news-B^-sport-C", Config.readRecordText(Config.getStateRecordName(), false));
	}
}
