import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * The receiving side of the app's SMS and the state kept per service: listens
 * on the app's SMS port, hands each message, reassembled and matched to its
 * request by ItemCache, to the kernel; keeps the usage figures, calls,
 * sponsored response state and contacts in RMS; finds the sponsored response
 * key ("#category") in a message.
 */
public class Store implements MessageListener, Runnable {

	private static final String storeName = "store";

	private MessageConnection connection = null;

	private ItemCache cache = null;

	private Hashtable values = null;

	public void startListening() {
		try {
			cache = new ItemCache();
			connection = (MessageConnection) Connector.open("sms://:" + Device.getSmsPort());
			connection.setMessageListener(this);
		} catch (Exception e) {
			Log.error("Store listen " + e.toString());
		}
	}

	public void notifyIncomingMessage(MessageConnection conn) {
		new Thread(this).start();
	}

	/**
	 * Receives one message and passes it on once all its parts are in.
	 */
	public void run() {
		try {
			Message message = connection.receive();
			if (message instanceof TextMessage) {
				String sender = message.getAddress();
				if (sender.startsWith("sms://")) {
					sender = sender.substring(6);
				}
				if (sender.indexOf(':') >= 0) {
					sender = sender.substring(0, sender.indexOf(':'));
				}
				String name = EventHub.getProfileName(sender);
				String[] fields;
				// one message at a time: parts that arrive together are joined in turn
				synchronized (cache) {
					fields = cache.fetch(sender, name, ((TextMessage) message).getPayloadText(), null,
							name == null ? AppConfig.appVersion : name);
				}
				if (fields != null) {
					Services.getMain().onMessageReceived(0, fields, false);
				}
			}
		} catch (Exception e) {
			Log.error("Store receive " + e.toString());
		}
	}

	public void close() {
		try {
			if (connection != null) {
				connection.setMessageListener(null);
				connection.close();
			}
		} catch (Exception e) {
		}
		connection = null;
	}

	/**
	 * The sponsored response key in a message: its first word starting with '#', or null.
	 */
	public String findKey(String text) {
		int start = text.indexOf('#');
		if (start < 0) {
			return null;
		}
		int end = text.indexOf(' ', start);
		if (end < 0) {
			end = text.length();
		}
		return end - start > 1 ? text.substring(start, end) : null;
	}

	/**
	 * The sponsored response for a key (its category after the '#').
	 */
	public AdItem getAdItem(String key) {
		return new SettingsLoader().loadSettings(key.substring(1));
	}

	/**
	 * The text that goes out, and is kept, for a request to address: the text as written.
	 */
	public String composeKey(String address, String text) {
		return text;
	}

	/**
	 * Loads the kept state, making an empty one when there is none and create is set.
	 */
	public void openSettings(boolean create) {
		values = new Hashtable();
		byte[] data = RecordStorage.read(storeName);
		if (data != null) {
			ByteStreamReader reader = new ByteStreamReader(data);
			int count = reader.readInt();
			for (int i = 0; i < count; i++) {
				String key = reader.readUTF();
				values.put(key, reader.readUTF());
			}
			reader.close();
		} else if (create) {
			save();
		}
	}

	private void put(String key, String value) {
		if (values == null) {
			openSettings(false);
		}
		values.put(key, value);
		save();
	}

	private void save() {
		DataWriter writer = new DataWriter();
		writer.writeInt(values.size());
		for (Enumeration keys = values.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			writer.writeUTF(key);
			writer.writeUTF((String) values.get(key));
		}
		RecordStorage.write(storeName, writer.toByteArray());
		writer.close();
	}

	/**
	 * Drops the kept state and the messages ("ALL"): the Inbox and the counters
	 * ItemCache keeps per message under "n." and its service.
	 */
	public void removeMessages(String which) {
		if ("ALL".compareTo(which) == 0) {
			RecordStorage.delete(storeName);
			values = null;
			SmsStore inbox = new SmsStore();
			inbox.deleteAllMessages();
			inbox.reset();
			String[] names = RecordStore.listRecordStores();
			for (int i = 0; names != null && i < names.length; i++) {
				if (names[i].startsWith(Config.normalize(""))) {
					RecordStorage.delete(names[i]);
				}
			}
		}
	}

	/**
	 * The usage figures of a service for the last period.
	 */
	public void registerApp(String appId, int count, short max, short min) {
		put("u." + appId, count + "," + max + "," + min);
	}

	/**
	 * A number called from a message of a service.
	 */
	public void register(String senderKey, String number) {
		put("c." + senderKey, number);
	}

	public void setPending(String appId, String message) {
		put("p." + appId + "." + message, "1");
	}

	public void clearPending(String appId, String message) {
		put("p." + appId + "." + message, "0");
	}

	/**
	 * The sponsored response was taken up (called).
	 */
	public void recordAccept(String appId, String message, int option) {
		put("a." + appId + "." + message, String.valueOf(option));
	}

	/**
	 * The option chosen on a sponsored response.
	 */
	public void recordDecline(String appId, String message, int option) {
		put("d." + appId + "." + message, String.valueOf(option));
	}

	/**
	 * Add Sender: the sender's number, kept under the name its messages carry.
	 */
	public void addContact(String address, String name) {
		put("n." + address, name);
	}

	/**
	 * The name an address is kept under as a contact, or null.
	 */
	public String findName(String address) {
		if (values == null) {
			openSettings(false);
		}
		return (String) values.get("n." + address);
	}
}
