import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The backend operations of the app started headless, against the stand-in server and its data
 * (stubs/data): update services, check for update and balance from the home screen's options, a
 * registration from the sample service's node; then an unreachable server, a refused registration
 * and no newer version.
 */
public class BackEndLinkTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private BackendServer server;
	private TestHost host;
	private File kept;

	@Before
	public void start() throws Exception {
		kept = folder.newFolder();
		host = TestHost.app();
		server = host.serve(new File("stubs/data"), kept);
		assertTrue(host.startAccepted());
	}

	@After
	public void stop() throws Exception {
		host.stop();
		server.stop();
	}

	@Test
	public void updateServicesFillsTheHomeListThenBalanceOfTheService() throws Exception {
		assertEquals("Services updated.", option(1));
		host.press(-5); // OK
		assertTrue(host.waitFor("bakState", 0));
		assertEquals("Sample", Services.getMain().getItems()[0].getName());

		host.press(-2); // the Sample line
		assertEquals("Balance: 1250 points", option(3));
	}

	@Test
	public void updateServicesKeepsAnInstalledServiceTheServerDoesNotList() throws Exception {
		host.stop();
		ProfileBuilder.install("BAL", "(c) My Bank", ServicesTest.profile());
		host.start();
		assertTrue(host.waitFor("uiState", 0));
		assertEquals("Services updated.", option(1));
		host.press(-5);
		assertTrue(host.waitFor("bakState", 0));
		AppDescriptor[] items = Services.getMain().getItems();
		assertEquals(2, items.length);
		assertEquals("Balance", items[0].getName());
		assertEquals("Sample", items[1].getName());
	}

	@Test
	public void checkForUpdateFindsANewerVersionOrNone() throws Exception {
		assertEquals("Update available. 3.06.14.01", option(2));
		host.press(-5);
		assertTrue(host.waitFor("bakState", 0));

		File data = folder.newFolder();
		Files.write(new File(data, "version").toPath(), Services.getMain().toText(true).getBytes());
		server.stop();
		server = host.serve(data, kept);
		assertEquals("No update found.", option(2));
	}

	@Test
	public void registrationFromTheServiceReachesTheServer() throws Exception {
		option(1); // update services
		host.press(-5);
		assertTrue(host.waitFor("bakState", 0));
		host.press(-2);
		host.press(-5); // open Sample
		assertTrue(host.waitFor("bakState", Constants.INSTANCE_PROFILE));
		host.press(-2);
		clear();
		host.press(-5); // Alerts: the registration node
		assertEquals("Connect now? Charges may apply.", answer());
		clear();
		host.press(-5); // OK
		assertEquals("Registered.", answer());
		File[] files = new File(kept, "registrations/SAMPLE").listFiles();
		assertEquals("target=SAMPLE\nprofile=Sample\ndata=alerts=on\n", new String(Files.readAllBytes(files[0].toPath())));
		host.press(-5);
		assertTrue(host.waitFor("bakState", Constants.INSTANCE_PROFILE));
	}

	@Test
	public void refusedRegistrationAndUnreachableServer() throws Exception {
		clear();
		Services.getMain().addRecord(3, "OTHER", "alerts=on", "Other");
		assertEquals("Registration failed.", answer());
		assertFalse(new File(kept, "registrations").exists());
		host.press(-5);
		assertTrue(host.waitFor("bakState", 0));

		server.stop();
		assertEquals("Server not reachable.", option(1));
		host.press(-5);
		assertTrue(host.waitFor("bakState", 0));
		assertNull(Services.getMain().getItems());
	}

	/** Picks the home screen's option (Options, then down n times) and returns the answer shown. */
	private String option(int n) throws Exception {
		clear();
		host.press(-6);
		for (int i = 0; i < n; i++) {
			host.press(-2);
		}
		host.press(-5);
		return answer();
	}

	/** Forgets the last prompt and hint shown. */
	private void clear() throws Exception {
		message().set(null, null);
		DialogRenderer.hintLines = null;
	}

	/** Waits (at most 5 s) for the answer the operation shows, as a prompt or a hint. */
	private String answer() throws Exception {
		Field message = message();
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			if (message.get(null) != null) {
				return (String) message.get(null);
			} else if (DialogRenderer.hintLines != null) {
				return String.join(" ", DialogRenderer.hintLines);
			}
		}
		return null;
	}

	private static Field message() throws Exception {
		Field message = DialogRenderer.class.getDeclaredField("messageText");
		message.setAccessible(true);
		return message;
	}
}
