public interface MenuHandler {
	public void setList(String[] _items);
	public void onRefresh();
	public void setFlag(boolean b);
	public void addRecord(int id, String label, String value, String val2);
	public void setOption(byte b, boolean changed);
	public boolean isOpen();
	public void closeAll();
	public void scrollToEnd();
	public void clearPending();
	public String[] getSelectedNames();
	public void back();
	public void next();
	public void hasNext();
	public void hasPrev();
	public void prev();
	public void finishEdit();
	public void addEntry(String name, String command, String label,
			String shortLabel);
	public void clearEntries();
	public void addToggle(String label, String key, boolean value,
			boolean newRow);
	public void replaceEntry(String oldValue, String newValue);
	public void setKeyName(int key, String name);
	public void setKeyType(int key, String label, byte type);
	public byte[] loadData(int code, String label);
	public void addLabeled(int code, String id, String label);
	public void setMode(boolean reverse, byte mode);
	public void resetView();
	public void setOptions(String label, boolean editable, String[] options);
	public void release();
	public void saveSettings();
	public void loadSettings();
	public MenuEntry findItem(String action);
	public void removeByName(String name);
	public String[] getNames(String prefix);
	public void setEnabled(boolean enabled);
	public void showMenu();
	public void hideMenu();
	public MenuEntry[] getItems();
	public void updateField(String label, String value);
	public void putValue(String _id, String _text, String newValue);
	public boolean isPresent(String var);
	public String toText(boolean multiLine);
	public void reload();
	public void flush();
	public void addFullRecord(String name, String newName, String value,
			String category, String shortcut, String longDesc, String pick,
			boolean isStrict, boolean loopable, boolean fallBack,
			boolean editable);
	public void setName(String name);
	public EntryDetails getEntry(String name);
	public void setLevel(byte level);
	public void setDepth(byte _depth);
	public String getValueA(String label);
	public String getValueB(String label);
	public String getValueC(String label);
	public void addGroup(int id, String[] options, boolean standby);
	public void setCode(int _id, String code);
	public void setText(int _id, String text);
	public void setLabel(int _id, String text);
	public void setPair(int id, String id2, String code);
	public void attach(Object _target, boolean root);
	public void setStyle(byte style); 
	public void setCount(String nt, int _total); 
	public void setEnabledFlag(String itemName, boolean enabled);
	public void onClose();
	public void setTarget(String t);
	public void start();
	public void stop();

}
