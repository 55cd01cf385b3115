/**
 * A link capture of a message page: the reply text between the start and end
 * tags is shown as a link; picking it stores it under the key and goes to the
 * node.
 */
public class Attachment {
	private String startTag;
	private String endTag;
	private String key;
	private int index;
	private String content = null;

	public Attachment(String startTag, String endTag, String key, int index) {
		this.startTag = startTag;
		this.endTag = endTag;
		this.key = key;
		this.index = index;
	}

	public String getStartTag() {
		return startTag;
	}

	public String getEndTag() {
		return endTag;
	}

	public String getKey() {
		return key;
	}

	public int getIndex() {
		return index;
	}

	public void setContent(String content) {
		this.content = content;
	}

	// The captured text shown as the link.
	public String getLabelText() {
		return content;
	}
}
