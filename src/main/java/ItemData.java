public class ItemData {
	private int index;
	private String title;
	private byte flags;
	private short level;
	private String subtitle;
	private int count;
	private boolean selected;
	private boolean enabled;
	private MenuItem[] children;
	private boolean expanded;
	private String tag;
	private String hint = null;
	private String alias = null;
	private int position = -1;
	private boolean unused = false;
	private boolean dirty = false;
	private boolean hidden = false;

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean v) {
		hidden = v;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean v) {
		dirty = v;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int v) {
		position = v;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String v) {
		alias = v;
	}

	public void setHint(String v) {
		hint = v;
	}

	public String getHint() {
		return hint;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String _v) {
		tag = _v;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean _e) {
		expanded = _e;
	}

	public void setIndex(int i) {
		index = i;
	}

	public void setChildren(MenuItem[] a) {
		children = a;
	}

	public MenuItem[] getChildren() {
		return children;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String t) {
		title = t;
	}

	public byte getFlags() {
		return flags;
	}

	public void setFlags(byte f) {
		flags = f;
	}

	public short getLevel() {
		return level;
	}

	public void setLevel(short l) {
		level = l;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String sub) {
		subtitle = sub;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean s) {
		selected = s;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int novelId) {
		count = novelId;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean e) {
		enabled = e;
	}

}
