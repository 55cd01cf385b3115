/**
 * A timed page for PageCanvas: title, option list, banner, right command,
 * display time, "Loading" first and the animation.
 */
public class Form2 {
	private String title;
	private String[] options;
	private String bannerText;
	private byte bannerItems;
	private byte index = -1;
	private short displayTime;
	private boolean waiting;
	private byte transition;

	public String getTitle() {
		return title;
	}

	public void setTitle(String value) {
		title = value;
	}

	public String[] getOptions() {
		return options;
	}

	public void setOptions(String[] value) {
		options = value;
	}

	public String getBannerText() {
		return bannerText;
	}

	public void setBannerText(String value) {
		bannerText = value;
	}

	public byte getBannerItems() {
		return bannerItems;
	}

	public void setMode(byte value) {
		bannerItems = value;
	}

	public byte getIndex() {
		return index;
	}

	public void setIndex(byte value) {
		index = value;
	}

	public short getDisplayTime() {
		return displayTime;
	}

	public void setDisplayTime(short value) {
		displayTime = value;
	}

	public boolean isWaiting() {
		return waiting;
	}

	public void setCancelable(boolean value) {
		waiting = value;
	}

	public byte getTransition() {
		return transition;
	}

	public void setKind(byte value) {
		transition = value;
	}
}
