import static org.junit.Assert.*;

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

	private static String next(String category) {
		return new SettingsLoader().loadSettings(category).getMessage();
	}

	@Test
	public void rotatesPerCategoryAndStopsAtTheLimit() throws IOException {
		assertNull(next("news")); // no ad list stored
		ProfileBuilder.storeAds(ProfileBuilder.ad("news", "A", 2, "Ad A", 0, "555", null),
				ProfileBuilder.ad("news,sport", "B", 9, "Ad B", 0, null, null),
				ProfileBuilder.ad("*", "C", 9, "Ad C", 0, null, null));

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
