/**
 * A condition of a logic node (type 8): the expanded text is compared with the
 * value; the node jumps to the target when they differ, or when they are equal
 * if the condition is inverted.
 */
public class FieldOption {
	private String text = null;
	private boolean inverted = false;
	private String value = null;
	private int target = -1;

	public void setName(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setSelected(boolean inverted) {
		this.inverted = inverted;
	}

	public boolean isInverted() {
		return inverted;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setIndex(int target) {
		this.target = target;
	}

	public int getTarget() {
		return target;
	}
}
