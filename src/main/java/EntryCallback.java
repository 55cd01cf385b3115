/**
 * Callbacks for hint-box closing, dialog results, soft-key choices and typed characters, plus mode
 * restore and hint Y lookup.
 */
public interface EntryCallback {

	void onHintBoxClosed(boolean restore, boolean open);

	void onDialogDone(boolean confirmed, byte action, boolean restore);

	void onSoftKey(byte option);

	void onCharTyped(char c, boolean restore, boolean insert);

	void restoreMode();

	public int getHintY( int hintType);

}
