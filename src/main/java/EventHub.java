import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The outgoing message sender: turns a request into SMS parts ("(i/n)" in
 * front when it needs more than one) on a queue that QueueDrainTask drains on
 * the timer's thread, sending each part over WMA to its address. Each request
 * is also left in ItemCache, so that the reply from its address finds it, and
 * the addresses of the services are kept for the Store.
 */
public class EventHub {

	private static final int partLength = 150;

	private static Vector queue = new Vector();

	private static Hashtable services = new Hashtable();

	private Timer timer = null;

	private TimerTask drainTask = null;

	private ItemCache cache = new ItemCache();

	public void start() {
		if (timer == null) {
			timer = new Timer();
		}
		flush();
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		drainTask = null;
	}

	/**
	 * Sends what is queued, on the timer's thread.
	 */
	public void flush() {
		synchronized (queue) {
			if (timer != null && drainTask == null && queue.size() > 0) {
				drainTask = new QueueDrainTask(this);
				timer.schedule(drainTask, 0);
			}
		}
	}

	public void shutdown() {
		stop();
	}

	/**
	 * The service an address belongs to.
	 */
	public void addService(String address, String name, String key) {
		services.put(address, name);
	}

	static String getProfileName(String address) {
		return (String) services.get(address);
	}

	static Vector getQueue() {
		return queue;
	}

	static void setDrainTask(EventHub hub, TimerTask task) {
		hub.drainTask = task;
		if (task == null) {
			hub.flush();
		}
	}

	/**
	 * Queues a request of a service to address. A reply to it comes back
	 * silently when sent is set, and only to the waiting service when
	 * delivered is set; title is the reply's key unless encrypted.
	 */
	public void record(String profile, String address, String text, String title, String server,
			String path, String appKey, boolean urgent, boolean encrypted, boolean delivered, boolean sent) {
		int count = text.length() > 160 ? (text.length() + partLength - 1) / partLength : 1;
		for (int i = 0; i < count; i++) {
			AdConfig part = new AdConfig();
			part.setAddress(address);
			if (count == 1) {
				part.setText(text);
			} else {
				part.setText(new StringBuffer("(").append(i + 1).append("/").append(count).append(")")
						.append(text.substring(i * partLength, Math.min(text.length(), (i + 1) * partLength))).toString());
			}
			queue.addElement(part);
		}
		// only a service's request waits for its reply; a Reply or Forward leaves nothing to pair
		if (title != null || delivered || sent) {
			services.put(address, profile);
			AdConfig request = new AdConfig();
			request.setAddress(address);
			request.setService(profile);
			if (!encrypted) {
				request.setName(title);
			}
			request.setVisible(sent);
			request.setEnabled(delivered);
			cache.store(cache.serializeRecord(request), profile, null);
		}
		flush();
	}

	/**
	 * Sends one part.
	 */
	public void dispatch(AdConfig part) {
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open("sms://" + part.getAddress());
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE,
					"sms://" + part.getAddress());
			message.setPayloadText(part.getText());
			connection.send(message);
		} catch (Exception e) {
			Log.error("EventHub send " + e.toString());
		}
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Exception e) {
		}
	}
}
