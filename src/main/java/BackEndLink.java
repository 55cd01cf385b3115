import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The backend client: the server operations of the kernel's addRecord(1..6)
 * as HTTP requests to the server in the JAD (Shorthand-Server), run on a
 * thread of their own behind the progress screen, their answer shown in a
 * prompt; and the UI text shipped with the app (fetchConfig).
 */
public class BackEndLink implements Runnable {

	private static final int timeout = 30;

	private byte priorState = -1;

	private int operation = 0;

	private String[] args = null;

	private String title = null;

	private boolean open = false;

	private boolean success = false;

	private HttpConnection connection = null;

	private Timer timer = null;

	private int seconds = 0;

	public void init(byte prior) {
		begin(prior, 1, AppConfig.headerTexts[10], null);
	}

	public void configure(byte prior) {
		begin(prior, 2, AppConfig.headerTexts[9], null);
	}

	public void registerProfile(byte prior, String target, String payload, String profile) {
		begin(prior, 3, AppConfig.headerTexts[10], new String[] {target, payload, profile});
	}

	public void update(byte prior) {
		begin(prior, 4, AppConfig.headerTexts[11], null);
	}

	public void checkUpdate(byte prior) {
		begin(prior, 5, AppConfig.headerTexts[11], null);
	}

	/**
	 * Asks for the balance of an account and shows it over the current screen.
	 */
	public void checkBalance(String account) {
		operation = 6;
		args = new String[] {account};
		open = true;
		new Thread(this).start();
	}

	private void begin(byte prior, int op, String text, String[] values) {
		if (prior >= 0) {
			priorState = prior;
		}
		operation = op;
		title = text;
		args = values;
		success = false;
		seconds = 0;
		open = true;
		Services.getMain().showScreen(Constants.UI_PROGRESS_SCREEN);
		Services.getMain().attach(new String[] {title, AppConfig.popupMessages[3]}, false);
		timer = new Timer();
		timer.schedule(new ClockTask(this), 1000, 1000);
		new Thread(this).start();
	}

	public void run() {
		String answer;
		try {
			answer = perform();
			success = answer != null;
			if (answer == null) {
				answer = AppConfig.popupMessages[operation == 1 || operation == 3 ? 8 : 21];
			}
		} catch (Exception e) {
			Log.error("BackEndLink " + e.toString());
			answer = AppConfig.popupMessages[20];
		}
		if (!open) {
			return;
		}
		close();
		if (operation == 6) {
			Services.getMain().showPrompt(16, answer, null);
		} else {
			Services.getMain().showPrompt(4, answer, title);
		}
	}

	/**
	 * Makes the requests of the operation and keeps what they answer; returns
	 * the text to show, or null when the server refused.
	 */
	private String perform() throws IOException {
		byte[] data;
		if (operation == 1) {
			data = request("/register?id=" + encode(StringUtil.getDeviceId()) + "&phone="
					+ encode(Device.getSelfValue()) + "&version=" + encode(Services.getMain().toText(true)), null);
			if (data == null) {
				return null;
			}
			Settings.setConfigData(new String(data, "UTF-8").trim());
			return AppConfig.popupMessages[7];
		} else if (operation == 2) {
			String[] names = {Config.getBackground(), Config.getIcon(), Config.getItemRecordName()};
			for (int i = 0; i < names.length; i++) {
				data = request("/config/" + encode(names[i]) + "?data=" + encode(Settings.getConfigData()), null);
				if (data == null) {
					return null;
				}
				RecordStorage.write(names[i], data);
			}
			return AppConfig.popupMessages[26];
		} else if (operation == 3) {
			data = request("/registration", "target=" + encode(args[0]) + "&profile=" + encode(args[2])
					+ "&data=" + encode(args[1]));
			return data == null ? null : AppConfig.popupMessages[7];
		} else if (operation == 4) {
			data = request("/profiles", null);
			if (data == null) {
				return null;
			}
			String[] lines = StringUtil.split(new String(data, "UTF-8").trim(), "\n");
			String[] keys = new String[lines.length];
			String[] infos = new String[lines.length];
			for (int i = 0; i < lines.length; i++) {
				int bar = lines[i].indexOf('|');
				keys[i] = (bar < 0 ? lines[i] : lines[i].substring(0, bar)).trim();
				infos[i] = bar < 0 ? "" : lines[i].substring(bar + 1).trim();
				data = request("/profiles/" + encode(keys[i]), null);
				if (data == null) {
					return null;
				}
				RecordStorage.write(Config.getProfilePath(keys[i]), data);
			}
			Config.addProfiles(keys, infos);
			return AppConfig.popupMessages[9];
		} else if (operation == 5) {
			data = request("/version", null);
			if (data == null) {
				return null;
			}
			String newest = new String(data, "UTF-8").trim();
			if (isNewer(newest, Services.getMain().toText(true))) {
				return AppConfig.popupMessages[11] + " " + newest;
			}
			return AppConfig.popupMessages[10];
		} else {
			data = request("/balance?account=" + encode(args[0]), null);
			return data == null ? null : AppConfig.popupMessages[22] + " " + new String(data, "UTF-8").trim();
		}
	}

	/**
	 * The answer of a GET (body null) or form POST to path on the server, null
	 * when it is not HTTP 200.
	 */
	private byte[] request(String path, String body) throws IOException {
		byte[] data = null;
		connection = (HttpConnection) Connector.open(Device.getServer() + path);
		try {
			if (body != null) {
				connection.setRequestMethod(HttpConnection.POST);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.openOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
				data = read(connection.openInputStream());
			}
		} finally {
			connection.close();
			connection = null;
		}
		return data;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		int n;
		try {
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	private static String encode(String text) throws IOException {
		StringBuffer result = new StringBuffer();
		byte[] bytes = text.getBytes("UTF-8");
		for (int i = 0; i < bytes.length; i++) {
			int c = bytes[i] & 0xFF;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) >= 0) {
				result.append((char) c);
			} else {
				result.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
			}
		}
		return result.toString();
	}

	/**
	 * True when the dotted version newest is above current.
	 */
	private static boolean isNewer(String newest, String current) {
		String[] a = StringUtil.split(newest, ".");
		String[] b = StringUtil.split(current, ".");
		for (int i = 0; i < a.length && i < b.length; i++) {
			int diff = Integer.parseInt(a[i]) - Integer.parseInt(b[i]);
			if (diff != 0) {
				return diff > 0;
			}
		}
		return a.length > b.length;
	}

	/**
	 * One second of an operation: the progress screen counts it, and the
	 * connection is given up after the timeout.
	 */
	public void clock() {
		seconds++;
		Services.getMain().updateStatus(new String[] {title, AppConfig.popupMessages[3] + " " + seconds});
		HttpConnection link = connection;
		if (seconds >= timeout && link != null) {
			try {
				link.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The answer to the prompt that ends an operation: back to where it was
	 * started, with the services merged after an update.
	 */
	public void dispatchAction(boolean confirmed) {
		if (operation == 4 && success) {
			Services.getMain().markProfilesDirty();
			Services.getMain().mergeProfiles();
		}
		Services.getMain().resumeAfterOperation(priorState, success);
	}

	public boolean isOpen() {
		return open;
	}

	public void close() {
		open = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		HttpConnection link = connection;
		try {
			if (link != null) {
				link.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * The UI text shipped with the app: the resource key, read as UTF-8.
	 */
	public String fetchConfig(String key) {
		try {
			InputStream in = getClass().getResourceAsStream(key);
			if (in != null) {
				return new String(read(in), "UTF-8");
			}
		} catch (IOException e) {
		}
		return null;
	}
}
