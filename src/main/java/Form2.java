/**
 * A timed page for PageCanvas: title, option list, banner, right command,
 * display time, "Loading" first and the animation.
 */
public class Form2 {
	private String title;
	private String[] options;
	private String bannerText;
	private byte bannerLevel;
	private byte index = -1;
	private short displayTime;
	private boolean waiting;
	private byte kind;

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

	public byte getBannerLevel() {
		return bannerLevel;
	}

	public void setBannerLevel(byte value) {
		bannerLevel = value;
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

	public void setWaiting(boolean value) {
		waiting = value;
	}

	public byte getKind() {
		return kind;
	}

	public void setKind(byte value) {
		kind = value;
	}
}
