/**
 * A reply pattern of a message page (comma-separated keywords) and the node
 * it leads to; when active, a reply containing the pattern jumps there.
 */
public class CountedName {
	private String pattern;
	private int index;
	private boolean active = false;

	public CountedName(String pattern, int index) {
		this.pattern = pattern;
		this.index = index;
	}

	public String getPattern() {
		return pattern;
	}

	public int getIndex() {
		return index;
	}

	public void setChecked(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}
}
