import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Sponsored messages as the app joins them: a service of a category shows the next ad of that
 * category in its banner (the kernel's loadAdItem); the banner opens AdvertisementHandler's list,
 * whose options call, open the link or record a response; Close goes back to the service.
 */
public class SponsoredMessageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private TestHost host;
	private BackendServer server;

	@After
	public void stop() throws Exception {
		host.stop();
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void aNewUserGetsTheAdListFromTheServerAndSeesItInTheSampleService() throws Exception {
		start();
		server = host.serve(new File("stubs/data"), folder.newFolder());
		assertEquals("Services updated.", option(1));
		assertEquals("Registered.", option(4));
		assertEquals("Settings saved.", option(5));
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/config/ads").toPath()),
				RecordStorage.read(Config.getItemRecordName()));
		assertEquals("Low-rate loans at My Bank: call us or visit our site.", open(3)); // Sample, after Bank and News
		host.stop(); // the registration is kept over a restart
		host.start();
		assertTrue(host.waitFor("uiState", 0));
		assertEquals("Settings saved.", option(5));
	}

	@Test
	public void theBannerOpensTheAdWithItsOptionsAndCloseGoesBack() throws Exception {
		openLoanAd();
		assertArrayEquals(new String[] { "Interested", "Call now", "Not interested", "Visit website" },
				(String[]) TestHost.field(TestHost.field(screen(), "listView"), "items"));
		host.press(-7); // Close
		assertTrue(host.waitFor("bakState", Constants.INSTANCE_PROFILE));
		assertEquals("Loans at 3%", banner());
	}

	@Test
	public void callDialsTheNumberAndRecordsTheAcceptance() throws Exception {
		openLoanAd();
		pick(1); // Call now
		assertTrue(host.waitFor("bakState", Constants.INSTANCE_PROFILE));
		assertEquals("tel:0800123", host.requests.lastElement());
		assertEquals("1", kept("a.bank.A"));
	}

	@Test
	public void openLinkAsksThenOpensIt() throws Exception {
		openLoanAd();
		pick(3); // Visit website
		assertTrue(host.until(() -> TestHost.field(DialogRenderer.class, "messageText") != null));
		assertTrue(host.requests.isEmpty());
		host.press(-5); // OK
		assertTrue(host.waitFor("bakState", Constants.INSTANCE_PROFILE));
		assertEquals("http://www.bank.test", host.requests.lastElement());
	}

	@Test
	public void aResponseIsRecordedAndThanked() throws Exception {
		openLoanAd();
		pick(2); // Not interested
		assertTrue(host.waitFor("bakState", Constants.INSTANCE_PROFILE));
		assertEquals("2", kept("d.bank.A"));
		assertTrue(host.until(() -> DialogRenderer.hintLines != null));
		assertEquals("Thank you, your answer was recorded.", String.join("", DialogRenderer.hintLines));
		assertTrue(host.requests.isEmpty());
	}

	@Test
	public void eachServiceRotatesTheAdsOfItsCategory() throws Exception {
		start(ProfileBuilder.ad("finance", "A", 9, "Ad A", 1, null, null),
				ProfileBuilder.ad("finance,news", "B", 9, "Ad B", 1, null, null),
				ProfileBuilder.ad("news", "N", 9, "Ad N", 1, null, null));
		assertEquals("Ad A", open(1));
		exit();
		assertEquals("Ad B", open(2));
		exit();
		assertEquals("Ad B", open(1));
		exit();
		assertEquals("Ad N", open(2));
	}

	@Test
	public void reopenedFromTheInboxTheServiceShowsItsNextAd() throws Exception {
		start(ProfileBuilder.ad("finance", "A", 9, "Ad A", 1, null, null),
				ProfileBuilder.ad("finance", "B", 9, "Ad B", 1, null, null));
		open(1);
		host.press(-6); // Options -> Inbox
		host.press(-5);
		assertTrue(host.waitFor("bakState", Constants.INSTANCE_INBOX));
		Services.getMain().openProfile("Bank", "BANK", false, false); // as the Inbox opens a sender's service
		assertTrue(host.waitFor("bakState", Constants.INSTANCE_PROFILE));
		assertEquals("Ad B", banner());
	}

	@Test
	public void anAdShownItsLimitIsDropped() throws Exception {
		start(ProfileBuilder.ad("finance", "A", 1, "Ad A", 1, null, null));
		assertEquals("Ad A", open(1));
		exit();
		assertNull(open(1));
	}

	@Test
	public void noAdListNoBanner() throws Exception {
		start();
		assertNull(open(1));
		host.press(-2); // past Exit: no banner to go to
		host.press(-5);
		assertTrue(host.waitFor("bakState", 0)); // Exit was picked
	}

	/**
	 * Starts the app with the services Bank (category finance) and News (category news) and the ad
	 * list of the ads (none if no ads), takes the notice's Options -> Accept and waits for home.
	 */
	private void start(byte[]... ads) throws Exception {
		host = TestHost.app();
		RecordStorage.write(Config.getProfilePath("BANK"), service("Bank", "finance"));
		RecordStorage.write(Config.getProfilePath("NEWS"), service("News", "news"));
		ProfileBuilder.list("BANK", "", "NEWS", "");
		if (ads.length > 0) {
			ProfileBuilder.storeAds(ads);
		}
		assertTrue(host.startAccepted());
	}

	/** Picks the home screen's option on the line, waits for its answer, OKs it; the answer. */
	private String option(int line) throws Exception {
		Field message = DialogRenderer.class.getDeclaredField("messageText");
		message.setAccessible(true);
		message.set(null, null);
		host.press(-6);
		pick(line);
		assertTrue(host.until(() -> message.get(null) != null));
		String answer = (String) message.get(null);
		host.press(-5);
		assertTrue(host.waitFor("bakState", 0));
		return answer;
	}

	/** Opens the service on the home list's line and returns its banner text. */
	private String open(int line) throws Exception {
		for (int i = 0; i < line; i++) {
			host.press(-2);
		}
		host.press(-5);
		assertTrue(host.waitFor("bakState", Constants.INSTANCE_PROFILE));
		return banner();
	}

	/** Back home by the service's Exit item; the home list's cursor goes back to the top. */
	private void exit() throws Exception {
		host.press(-5);
		assertTrue(host.waitFor("bakState", 0));
		host.press(-1);
		host.press(-1);
	}

	/** Starts with Bank's loan ad, opens Bank and, down from its only item to the banner, the ad. */
	private void openLoanAd() throws Exception {
		start(ProfileBuilder.ad("finance", "A", 9, "Loans at 3%", 0x0F, "0800123", "www.bank.test"));
		assertEquals("Loans at 3%", open(1));
		host.press(-2);
		host.press(-5);
		assertTrue(host.waitFor("bakState", Constants.INSTANCE_ADVERTISEMENT));
	}

	private void pick(int line) throws Exception {
		for (int i = 0; i < line; i++) {
			host.press(-2);
		}
		host.press(-5);
	}

	/** The menu screen (MenuCanvas) the service and the ad are shown on. */
	private Object screen() throws Exception {
		return TestHost.field(Services.getMain(), "menuPresenter");
	}

	private String banner() throws Exception {
		return ((BannerController) TestHost.field(screen(), "banner")).getText();
	}

	/** What the Store keeps under the key (its record: int n, n x (UTF key, UTF value)). */
	private static String kept(String key) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(RecordStorage.read("store")));
		for (int n = in.readInt(); n > 0; n--) {
			String k = in.readUTF();
			String value = in.readUTF();
			if (k.equals(key)) {
				return value;
			}
		}
		return null;
	}

	/** A service of the category: one menu, with the banner, whose one item is Exit. */
	private static byte[] service(String name, String category) throws IOException {
		ProfileBuilder p = new ProfileBuilder(3);
		for (int pass = 0; pass < 2; pass++) {
			// A4 title, A7 category, A15 flagsB; the path is the Store's key
			ProfileBuilder.Out d = ProfileBuilder.header(0x90, 0x80, name.toLowerCase(), p.at[1], name);
			d.writeUTF(name); // [A4]
			d.writeUTF(category); // [A7]
			d.writeUTF(name.toUpperCase()); // key
			d.writeByte(0);
			d.writeByte(0);
			d.write(new byte[] { 0, 1 }); // B8: shows sponsored messages
			p.restart().record(0, 0, d);
			d = ProfileBuilder.out();
			d.writeByte(0x12); // F1 banner, F4 heading
			d.writeUTF(name);
			d.writeInt(1);
			p.record(1, 1, d);
			p.item(2, "Exit", -2);
		}
		return p.bytes();
	}
}
