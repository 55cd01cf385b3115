/**
 * An entry form for EntryCanvas: title, input field (type, lengths, values,
 * mask), value list, banner and right command.
 */
public class EntrySnapshot {
	private String title;
	private boolean autoEdit;
	private String[] items;
	private int[] itemOption;
	private byte command = -1;
	private short maxWidth;
	private short minWidth;
	private boolean multiline;
	private String hint;
	private byte inputType;
	private boolean secondLine;
	private float maxHeight;
	private String selection;
	private byte selectionIndex;
	private int index = -1;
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

	public void setHovered(boolean value) {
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

	public int[] getItemOption() {
		return itemOption;
	}

	public void setIndices(int[] value) {
		itemOption = value;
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

	public boolean isMultiline() {
		return multiline;
	}

	public void setChecked(boolean value) {
		multiline = value;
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

	public void setExpanded(boolean value) {
		secondLine = value;
	}

	public float getMinHeight() {
		return 0;
	}

	public float getMaxHeight() {
		return maxHeight;
	}

	public void setScale(float value) {
		maxHeight = value;
	}

	public String getSelection() {
		return selection;
	}

	public void setCaption(String value) {
		selection = value;
	}

	public byte getSelectionIndex() {
		return selectionIndex;
	}

	public void setMode(byte value) {
		selectionIndex = value;
	}

	public int getIndex() {
		return index;
	}

	public void setLength(short value) {
		index = value;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean value) {
		editable = value;
	}
}
