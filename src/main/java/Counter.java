// 槽位对象, 维护一个游戏槽位的各种信息

public class Counter{
	/**
	 * The index starts at 0 and is stored as given, with no range check.
	 */
	private int index = 0;
	/**
	 * New slots start visible.
	 */
	private boolean visible = true;
	/**
	 * The state starts at 0 and setState stores any byte value unchecked.
	 */
	private byte state = 0;
	public byte getState() {
		return state;
	}
	public void setState(byte state) {
		this.state = state;
	}
	public int getIndex() {
		return index;
	}
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public void setIndex(int index) {
		this.index = index;
	}

}
