/**
 * A registration node of a profile (type 9): what is uploaded and the node
 * that follows.
 */
public class MediaNode {
	private int index = -1;
	private String type = null;
	private String value = null;
	private int targetIndex = -1;

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}

	// The payload sent with the registration.
	public String getPayload() {
		return value;
	}

	public void setTargetIndex(int targetIndex) {
		this.targetIndex = targetIndex;
	}

	public int getTargetIndex() {
		return targetIndex;
	}
}
