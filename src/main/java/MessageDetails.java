public class MessageDetails {
	private int position;
	private int target;
	private String title;
	private String server;
	private String path;
	private boolean read;
	private boolean deleted;
	private String destination;
	private String body;

	private String subject = null;
	private boolean urgent = false;
	private boolean encrypted = false;
	private boolean sent = false;
	private boolean delivered = false;
	private boolean selected = false;
	Attachment[] attachments;
	Record[] parts;
	StringPair[] tags;
	private String sender = null;
	private String address = null;
	CountedName[] recipients;

	public void setSelected(boolean b) {
		selected = b;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isDelivered() {
		return delivered;
	}

	public void setDelivered(boolean b) {
		delivered = b;
	}

	public boolean isSent() {
		return sent;
	}

	public void setSent(boolean sent) {
		this.sent = sent;
	}

	public boolean isUrgent() {
		return urgent;
	}

	public void setUrgent(boolean urgent) {
		this.urgent = urgent;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return subject;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void setRecipients(CountedName[] recipients) {
		this.recipients = recipients;
	}

	public CountedName[] getRecipients() {
		return recipients;
	}

	public void setAttachments(Attachment[] attachments) {
		this.attachments = attachments;
	}

	public Attachment[] getAttachments() {
		return attachments;
	}

	public void setParts(Record[] parts) {
		this.parts = parts;
	}

	public Record[] getParts() {
		return parts;
	}

	public StringPair[] getTags() {
		return tags;
	}

	public void setTags(StringPair[] tags) {
		this.tags = tags;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public int getTarget() {
		return target;
	}

	public void setTarget(int target) {
		this.target = target;
	}

}
