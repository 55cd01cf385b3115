/**
 * The screen that owns a list (ListMenu) or banner (BannerController): focus
 * hand-over, row selection, the options popup and type-to-search; the soft-key
 * commands come through EntryCallback.onSoftKey.
 */
public interface NavigationListener extends EntryCallback {

	boolean focusNext();

	boolean focusPrevious();

	void selectItem(int id, String text);

	void showScreen(byte mode);

	boolean appendSearchKey(int key);

	void forwardKey(int key);

	String getSearchPrefix();

	String getAltSearchPrefix();

	void onNoMatch();
}
