/**
 * An entry form for EntryCanvas: title, input field (type, lengths, values,
 * mask), value list, banner and right command.
 */
public class EntrySnapshot {
	private String title;
	private boolean autoEdit;
	private String[] items;
	private int[] indices;
	private byte command = -1;
	private short maxWidth;
	private short minWidth;
	private boolean dollarAllowed;
	private String hint;
	private byte inputType;
	private boolean secondLine;
	private float maxValue;
	private String bannerText;
	private byte bannerLevel;
	private int usedLength = -1;
	private boolean editable;

	public String getTitle() {
		return title;
	}

	public void setTitle(String value) {
		title = value;
	}

	public boolean isAutoEdit() {
		return autoEdit;
	}

	public void setAutoEdit(boolean value) {
		autoEdit = value;
	}

	// every producer (forms, the final message, the PIN, an SMS) wants a field
	public boolean hasInput() {
		return true;
	}

	// stored values not offered (F2 clear): ProfileHandler then lists none, the field stays
	public void setHidden(boolean value) {
	}

	public String[] getItems() {
		return items;
	}

	public void setItems(String[] value) {
		items = value;
	}

	public int[] getIndices() {
		return indices;
	}

	public void setIndices(int[] value) {
		indices = value;
	}

	public byte getCommand() {
		return command;
	}

	public void setCommand(byte value) {
		command = value;
	}

	public short getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(short value) {
		maxWidth = value;
	}

	public short getMinWidth() {
		return minWidth;
	}

	public void setMinWidth(short value) {
		minWidth = value;
	}

	public boolean isDollarAllowed() {
		return dollarAllowed;
	}

	public void setDollarAllowed(boolean value) {
		dollarAllowed = value;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String value) {
		hint = value;
	}

	public int getInputType() {
		return inputType;
	}

	public void setInputType(byte value) {
		inputType = value;
	}

	public boolean hasSecondLine() {
		return secondLine;
	}

	public void setSecondLine(boolean value) {
		secondLine = value;
	}

	public float getMinValue() {
		return 0;
	}

	public float getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(float value) {
		maxValue = value;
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

	public int getUsedLength() {
		return usedLength;
	}

	public void setUsedLength(short value) {
		usedLength = value;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean value) {
		editable = value;
	}
}
