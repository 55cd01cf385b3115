import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Settings written in one run are read back by the next (a fresh copy of the class
 * over the same record stores stands in for the next run).
 */
public class SettingsTest {

	@Test
	public void settingsSurviveAReopen() throws Exception {
		TestHost.install();
		Settings.initialize();
		Settings.setAccepted(true);
		Settings.setPin("1234");
		Settings.setPinEnabled(true);
		Settings.setLastApp("Bank");
		Settings.setSortMode((byte) 1); // the Inbox by sender, reversed (InboxTest presses the keys)
		Settings.setReversed(true);
		Settings.updateUsage();
		Settings.updateUsage();
		assertEquals(2, Settings.getMonthUses());

		Class next = nextRun();
		call(next, "initialize");
		assertEquals(Boolean.TRUE, call(next, "isAccepted"));
		assertEquals("1234", call(next, "getPin"));
		assertEquals(Boolean.TRUE, call(next, "isPinEnabled"));
		assertEquals("Bank", call(next, "getLastApp"));
		assertEquals(new Byte((byte) 1), call(next, "getSortMode"));
		assertEquals(Boolean.TRUE, call(next, "isReversed"));
		call(next, "updateUsage");
		assertEquals(new Short((short) 3), call(next, "getMonthUses"));
	}

	private static Object call(Class c, String method) throws Exception {
		Method m = c.getMethod(method);
		return m.invoke(null);
	}

	private static Class nextRun() throws Exception {
		return new ClassLoader(SettingsTest.class.getClassLoader()) {
			protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals("Settings")) {
					return super.loadClass(name, resolve);
				}
				try {
					InputStream in = getParent().getResourceAsStream("Settings.class");
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					for (int b; (b = in.read()) >= 0;) {
						out.write(b);
					}
					return defineClass(name, out.toByteArray(), 0, out.size());
				} catch (Exception e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		}.loadClass("Settings");
	}
}
