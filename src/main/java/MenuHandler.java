public interface MenuHandler {
	public void updateStatus(String[] items);
	public void showLoading();
	public void onHintBoxClosed(boolean open);
	public void addRecord(int module, String name, String payload, String profile);
	public void resumeAfterOperation(byte state, boolean success);
	public boolean isOpen();
	public void exitShorthand();
	public void showSession();
	public void clearSoftKeys();
	public String[] getUnreadLabels();
	public void back();
	public void markProfilesDirty();
	public void initialize();
	public void startListening();
	public void showStartScreen();
	public void openConfiguration();
	public void storeOutgoing(String title, String profileName, String body,
			String address);
	public void showPendingHint();
	public void openProfile(String profileName, String key, boolean background,
			boolean reload);
	public void addEntry(String oldValue, String newValue);
	public void onItemSelected(int itemId, String itemName);
	public void onItemOption(int itemId, String itemName, byte code);
	public byte[] getOptionCodes(int itemId, String itemName);
	public void onCustomCommand(int itemId, String itemName, String newName);
	public void dispatchAction(boolean confirmed, byte action);
	public void showAdvertisement();
	public void openInbox(String label, boolean editable, String[] options);
	public void release();
	public void exitProfile();
	public void exitBackgroundProfile();
	public AppDescriptor findItem(String action);
	public void removeByName(String name);
	public String[] getMessageInfo(String key);
	public void checkAccessWarning(boolean enabled);
	public void showMenu();
	public void hideMenu();
	public AppDescriptor[] getItems();
	public void forwardToSender(String label, String value);
	public void registerProfileHeader(String address, String name, String key);
	public boolean deleteMessage(String key);
	public String toText(boolean multiLine);
	public void deleteAll();
	public void flushTracker();
	public void recordMessage(String profileName, String address, String body,
			String title, String server, String path, String appKey,
			boolean urgent, boolean encrypted, boolean sent,
			boolean delivered);
	public void notifyDialog(String text);
	public AdItem loadAdItem(String url);
	public void unloadHandler(byte state);
	public void returnToState(byte state);
	public String getProfileKey(String name);
	public String getProfileLanguage(String name);
	public String getProfileDescription(String name);
	public void onMessageReceived(int type, String[] options, boolean standby);
	public void editItem(int id, String text);
	public void removeItem(int id, String text);
	public void renameSelected(int id, String text);
	public void showPrompt(int promptId, String title, String message);
	public void attach(Object control, boolean loadLast);
	public void showScreen(byte state); 
	public void select(String item, int id); 
	public void setEntryText(String text, boolean enabled);
	public void showInbox();
	public void reverseOrder(String item);
	public void loadProfiles();
	public void mergeProfiles();

}
