/*
 * Stand-in for the phone's SMS (WMA, javax.wireless.messaging), which MicroEmulator does not have
 * (microemu-jsr-120's own sms connection does nothing). Registered as the "sms" connection with
 * `--impl wma.SmsStandIn`. A message the app sends is written to the outbox folder; a message file
 * put into the inbox folder is delivered to the app listening on its port (sms://:<port>) and then
 * deleted. One file a message, UTF-8: the number on the first line (the addressee in the outbox,
 * the sender in the inbox), the text on the lines after it. It answers nothing by itself.
 * Folders: system properties sms.outbox and sms.inbox, by default sms/outbox and sms/inbox under
 * the working directory.
 */
package wma;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorDelegate;

public class SmsStandIn implements ImplementationInitialization, ConnectorDelegate {

	private static int sent = 0;

	public void registerImplementation(Map parameters) {
		ImplFactory.registerGCF("sms", this);
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}

	public Connection open(String name) throws IOException {
		return new Link(name.substring(6));
	}

	public Connection open(String name, int mode) throws IOException {
		return open(name);
	}

	public Connection open(String name, int mode, boolean timeouts) throws IOException {
		return open(name);
	}

	public DataInputStream openDataInputStream(String name) throws IOException {
		throw new IOException("sms has no streams");
	}

	public DataOutputStream openDataOutputStream(String name) throws IOException {
		throw new IOException("sms has no streams");
	}

	public InputStream openInputStream(String name) throws IOException {
		throw new IOException("sms has no streams");
	}

	public OutputStream openOutputStream(String name) throws IOException {
		throw new IOException("sms has no streams");
	}

	static File folder(String key, String path) {
		File folder = new File(System.getProperty(key, path));
		folder.mkdirs();
		return folder;
	}

	/** A text message: number and text. */
	static class Text implements TextMessage {

		private String address;
		private String text;
		private final Date date = new Date();

		Text(String address, String text) {
			this.address = address;
			this.text = text;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return date;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}

	/**
	 * One sms connection: "sms://<number>" sends; "sms://:<port>" also receives, watching the
	 * inbox folder while it is open.
	 */
	static class Link implements MessageConnection, Runnable {

		private final String address;
		private final Vector received = new Vector();
		private volatile MessageListener listener = null;
		private volatile boolean open = true;

		Link(String address) {
			this.address = address;
			if (address.startsWith(":")) {
				Thread watcher = new Thread(this, "sms inbox " + address);
				watcher.setDaemon(true);
				watcher.start();
			}
		}

		public Message newMessage(String type) {
			return newMessage(type, address.startsWith(":") ? null : "sms://" + address);
		}

		public Message newMessage(String type, String address) {
			return new Text(address, null);
		}

		public int numberOfSegments(Message message) {
			return 1;
		}

		public void send(Message message) throws IOException {
			String to = message.getAddress().substring(6);
			File file = new File(folder("sms.outbox", "sms/outbox"), System.currentTimeMillis() + "-" + ++sent + ".txt");
			Files.write(file.toPath(), (to + "\n" + ((TextMessage) message).getPayloadText()).getBytes("UTF-8"));
		}

		public synchronized Message receive() throws IOException {
			while (received.isEmpty()) {
				if (!open) {
					throw new IOException("sms connection closed");
				}
				try {
					wait();
				} catch (InterruptedException e) {
					throw new IOException(e.toString());
				}
			}
			Message message = (Message) received.elementAt(0);
			received.removeElementAt(0);
			return message;
		}

		public void setMessageListener(MessageListener listener) {
			this.listener = listener;
		}

		public synchronized void close() {
			open = false;
			notifyAll();
		}

		/** Delivers the inbox folder's files, in name order, while the connection is open. */
		public void run() {
			while (open) {
				String[] names = folder("sms.inbox", "sms/inbox").list();
				Arrays.sort(names);
				for (int i = 0; i < names.length && open; i++) {
					File file = new File(folder("sms.inbox", "sms/inbox"), names[i]);
					if (names[i].startsWith(".") || !file.isFile() || file.length() == 0) {
						continue;
					}
					try {
						byte[] bytes = Files.readAllBytes(file.toPath());
						file.delete();
						String text = new String(bytes, "UTF-8").replace("\r", "");
						text = text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
						int end = text.indexOf('\n');
						synchronized (this) {
							received.addElement(new Text("sms://" + text.substring(0, end < 0 ? text.length() : end).trim(),
									end < 0 ? "" : text.substring(end + 1)));
							notifyAll();
						}
						if (listener != null) {
							listener.notifyIncomingMessage(this);
						}
					} catch (IOException e) {
						System.err.println("sms inbox " + names[i] + ": " + e);
					}
				}
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
