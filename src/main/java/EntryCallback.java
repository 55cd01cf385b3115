public interface EntryCallback {

	void onFocusChanged(boolean inputMode, boolean isVisible);

	void onDialogDone(boolean isItem, byte back, boolean isDialog);

	void onSoftKey(byte b);

	void onCharTyped(char c, boolean inputMode, boolean updateChar);

	void restoreMode();

	public int getCursorOffset( int i);

}
