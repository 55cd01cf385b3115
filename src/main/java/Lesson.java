/**
 * Holds a lesson's title, a status byte that stays 0xff until set, and an array of MailMessage
 * items; each accessor reads or writes one field directly.
 */
public class Lesson
{
	private String title;
	private byte status = (byte)0xff;
	private MailMessage[] items;
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public MailMessage[] getItems() {
		return items;
	}

	public void setItems(MailMessage[] items) {
		this.items = items;
	}
}
