import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.midlet.MIDlet;

/**
 * This class implements the core activities of an application. This includes
 * performing the basic operations to render the values of the screen elements,
 * interpreting screen activities, interacting with local storage, name
 * resolution, preparing outgoing messages and processing incoming messages.
 */
public class ProfileHandler {
	private ProfileParser appStore = null;
	private RecordListStore recordStore = null;
	private RecordStringList sessionStore = null;
	private RecordFieldStore variableStore = null;
	private Timer sendTimer = null;
	private Timer timeoutTimer = null;
	private byte state;
	private byte pendingAction;
	private ListEntry[] pageVariables;
	private AdItem lastResponse = null;
	private boolean suppressMenu = false;
	private boolean restoring = false;
	private boolean hasQueryState = false;
	private RecordInfo currentApp = null;
	private String appName = null;
	private MessageDetails currentPage = null;
	private String[] pendingItems = null;
	private String pendingKey = null;
	private Hashtable valueTable = null;
	private boolean useCache = true;
	private boolean firstLoad = true;
	private String[] lastMessage = null;
	private boolean backgroundMode = false;
	private String url = null;
	private String selectedName = null;
	private int selectedIndex = -1;
	private String selectedKey = null;
	private MediaNode pendingUpdate = null;
	private boolean skipUpdate = false;
	private boolean waitingForDelivery = false;
	private String pendingMessage = null;
	private boolean resultChanged = false;
	private String[] lastInfo = null;

	/**
	 * Retrieves the records from the secondary store and adds entries to the
	 * primary store.
	 * 
	 * @return the images for the applications.
	 */
	public AppDescriptor[] flushRecords() {
		if (appStore == null) {
			appStore = new ProfileParser();
		}
		AppDescriptor[] toArray = null;
		try {
			toArray = appStore.loadEntries(false);
			appStore = null;
		} catch (Exception e) {
		}
		int size;
		if (toArray == null || (size = toArray.length) <= 0) {
			return toArray;
		}
		for (int next = 0; next < size; next++) {
			if (toArray[next].getSize() > 0 || toArray[next].getPriority() > 0
					|| toArray[next].getWeight() > 0) {
				Services.getStore().registerApp(toArray[next].getDescription(),
						toArray[next].getSize(), toArray[next].getPriority(),
						toArray[next].getWeight());
			}
		}
		return toArray;
	}

	/**
	 * Attempts to load the secondary store but fails to add values to the
	 * primary store.
	 * 
	 * @return the images for the applications.
	 */
	public AppDescriptor[] peekRecords() {
		if (appStore == null) {
			appStore = new ProfileParser();
		}
		AppDescriptor[] toArray = null;
		try {
			toArray = appStore.loadEntries(true);
			appStore = null;
		} catch (Exception e) {
		}
		return toArray;
	}

	/**
	 * Initialize the data structures for access.
	 * 
	 * @param source
	 *            the index key for the application assets.
	 * @param id
	 *            the text associated with the node to be loaded.
	 */
	public void open(String source, String id) {
		try {
			appStore = new ProfileParser();
			currentApp = appStore.loadProfile(source);
			recordStore = new RecordListStore();
			sessionStore = new RecordStringList();
			variableStore = new RecordFieldStore();
			if (currentApp == null) {
				return;
			}
			recordStore.open(currentApp.getName(), currentApp.getSummary());
			variableStore.load(currentApp.getAlias(), currentApp.getLabel(),
					currentApp.getName());
			sessionStore.loadStrings(currentApp.getName());
			appName = source;
			applyScreenStyle(source);
			appStore.clearResumeIndex();
			resumeAt(id);
		} catch (Exception e) {
			Log.error("ProfileHandler-> Loading " + e.getMessage());
			reportError(e, AppConfig.errorMessages[10]);
		}
	}

	/**
	 * Initialize the data structures for access.
	 * 
	 * @param source
	 *            the name of the profile to be opened.
	 * @param bgLoad
	 *            indicates if the profile is to be loaded in the background.
	 */
	public void openApp(String source, boolean bgLoad) {
		try {
			appStore = new ProfileParser();
			currentApp = appStore.loadProfile(source);
			Log.info("Entering App Name : " + currentApp.getName());
			sessionStore = new RecordStringList();
			recordStore = new RecordListStore();
			variableStore = new RecordFieldStore();
			if (currentApp == null) {
				return;
			}
			recordStore.open(currentApp.getName(), currentApp.getSummary());
			variableStore.load(currentApp.getAlias(), currentApp.getLabel(),
					currentApp.getName());
			sessionStore.loadStrings(currentApp.getName());
			backgroundMode = bgLoad;
			if (bgLoad) {
				if (currentApp.getTags() != null
						&& currentApp.getTags().length > 0) {
					Services.getMain().registerProfileHeader(currentApp.getTags()[0],
							currentApp.getName(), currentApp.getKey());
				} else {
					Services.getMain().registerProfileHeader(Device.getSelfValue(),
							currentApp.getName(), currentApp.getKey());
				}
				if (Settings.getLastApp() != null
						&& Settings.getLastApp().compareTo(currentApp.getName()) == 0) {
					backgroundMode = false;
				}
			}
			if (!bgLoad) {
				appName = source;
				Settings.setLastApp(currentApp.getName());
			}
			applyScreenStyle(appName);
			dispatchItem(appStore.getResumeNode());
			if (currentApp.getEdition() != null && appStore.isInitialized()) {
				sendMessage(9, expandVariables(currentApp.getEdition(), null,
						true, true, true), 2, null);
			}
		} catch (Exception e) {
			Log.error("ProfileHandler-> Loading " + e.getMessage());
			reportError(e, AppConfig.errorMessages[10]);
		}
	}

	/**
	 * Initializes the display styles for the application.
	 * 
	 * @param source
	 *            the name associated with the application.
	 */
	private void applyScreenStyle(String source) {
		if (source == null) {
			ScreenAssets.loadIcon(Config.getIcon());
			ScreenAssets.loadBackground(Config.getBackground());
		} else {
			ScreenAssets.loadIcon(Config.getIconPath(Config.getProfileKey(source)));
			ScreenAssets.loadBackground(Config.getBackgroundPath(Config.getProfileKey(source)));
		}
		ScreenAssets.setTitle(currentApp.getAuthor());
		if (backgroundMode) {
			ScreenAssets.setMode((byte) -1);
		} else {
			ScreenAssets.setMode((byte) 41);
		}
		AppConfig.optionNames[34] = String.valueOf(currentApp.getName()) + " "
				+ AppConfig.appendedTexts[1];
	}

	/**
	 * Renders the menu entries in the current node
	 * 
	 * @param node
	 *            the menu node to be rendered.
	 */
	private void showScreen(ProfileData node) {
		skipUpdate = false;
		state = 1;
		Services.getMain().showScreen((byte) 1);
		ListEntry2 listEntry2 = new ListEntry2();
		if (backgroundMode) {
			ScreenAssets.setMode((byte) -1);
		} else {
			ScreenAssets.setMode((byte) 41);
		}
		String pendingResponse = null;
		if (node.isVisible() && !restoring && 
				(pendingResponse = getPendingResponse()) != null) {
			listEntry2.setMode(lastResponse.getLevel());
		}
		if (appStore.isRootNode()) {
			pageVariables = null;
			variableStore.reset();
			restoring = false;
			hasQueryState = false;
			pendingKey = null;
			lastInfo = null;
			listEntry2.setOptions(sessionStore.getDisplayValues());
			if (pendingResponse == null) {
				pendingResponse = currentApp.getGenre();
				listEntry2.setMode((byte) 1);
			}
		}
		listEntry2.setHint(pendingResponse);
		listEntry2.setName(expandVariables(node.getSortKey(), null, true, true,
				true));
		if (node.isEnabled()) {
			listEntry2.setType((byte) 22);
		} else if (node.getSuffix() != null) {
			AppConfig.optionNames[2] = node.getSuffix();
			listEntry2.setType((byte) 2);
		}
		int[] val2 = node.getIds();
		int[] val3 = node.getOffsets();
		String[] val1 = node.getKeys();
		int length;
		if (node.isLoaded() && val1 != null
				&& (length = val1.length) > 0) {
			for (int i = 0; i < length; i++) {
				val1[i] = expandVariables(val1[i], AppConfig.appendedTexts[20],
						true, true, false);
			}
		}
		String[] plainNames;
		if ((plainNames = appStore.getPlainNames()) != null) {
			if (val1 != null) {
				int length2 = val1.length + plainNames.length;
				String[] array = new String[length2];
				System.arraycopy(val1, 0, array, 0, val1.length);
				System.arraycopy(plainNames, 0, array, val1.length, plainNames.length);
				val1 = array;
				int[] array2 = new int[length2];
				System.arraycopy(val2, 0, array2, 0, val2.length);
				val2 = array2;
				array2 = new int[length2];
				System.arraycopy(val3, 0, array2, 0, val3.length);
				val3 = array2;
			} else {
				val1 = plainNames;
				val2 = new int[plainNames.length];
				val3 = new int[plainNames.length];
			}
		}
		listEntry2.setLabels(val1);
		listEntry2.setIndices(val2);
		listEntry2.setCounts(val3);
		Services.getMain().attach(listEntry2, true);
		val1 = null;
		val2 = null;
		val3 = null;
		listEntry2 = null;
		pendingResponse = null;
	}

	/**
	 * Dispatches the handling of a user event to the appropriate handler.
	 * 
	 * @param value
	 *            the assigned value.
	 * @param label
	 *            the assigned label.
	 */
	public void onItemSelected(int value, String label) {
		if (1 == state) {
			handleMenuSelection(value, label);
		} else if (2 == state) {
			selectItem(label, value);
		} else if (3 == state) {
			handleRetry(value, label);
		} else if (4 == state) {
			processTarget(label);
		}
	}

	/**
	 * Executes a menu entry selected by the user.
	 * 
	 * @param value
	 *            the assigned value.
	 * @param label
	 *            the assigned label.
	 */
	private void handleMenuSelection(int value, String label) {
		try {
			if (value < 0) {
				if (label == null || label.length() <= 0) {
					return;
				}
				resumeAt(label);
				return;
			} else if (value == 0) {
				openByName(label);
				return;
			}
			label = selectMenuItem(value, label);
			if (label != null) {
				if (!tryLocalOpen(label)) {
					handleResult(appStore.mapIndex(value));
					sendMessage(4,
							String.valueOf(AppConfig.appendedTexts[14]) + " "
									+ label + " "
									+ AppConfig.popupMessages[16] + " "
									+ label + " "
									+ AppConfig.popupMessages[17],
							7, null);
				}
			} else {
				handleResult(appStore.mapIndex(value));
			}
		} catch (Exception ex) {
			reportError(ex, AppConfig.errorMessages[3]);
			Log.error("HandleMenuSelection" + label);
		}
	}

	/**
	 * Selects the user selected menu entry.
	 * 
	 * @param value
	 *            the numerical value for the entry.
	 * @param label
	 *            the assigned label for the entry.
	 * 
	 * @return the associated control item for the entry.
	 */
	private String selectMenuItem(int value, String label) {
		ProfileData profileData = (ProfileData) appStore.getCurrent();
		String s = null;
		int[] ids;
		int n = (ids = profileData.getIds()).length;
		String expandVariables = null;
		for (int i = 0; i < n; i++) {
			if (ids[i] == value) {
				expandVariables = expandVariables(
						profileData.getValues()[i], null, false, true, true);
				s = profileData.getLabels()[i];
				break;
			}
		}
		String url;
		if ((url = profileData.getUrl()) != null) {
			appStore.setValue(url, label, expandVariables);
			upsertEntry(value, profileData.getName(), expandVariables,
					false, false, null, false);
		} else {
			upsertEntry(value, profileData.getName(), expandVariables,
					false, false, null, true);
		}
		profileData = null;
		ids = null;
		expandVariables = null;
		return s;
	}

	/**
	 * Executes the action to be performed for the menu item selected.
	 * 
	 * @param level
	 *            the action to be performed.
	 */
	private void handleResult(int level) {
		if (level > 0) {
			dispatchItem(appStore.resolveNode(level));
			return;
		} else if (level == -2) {
			showNext();
			return;
		}
		sendMessage(16, AppConfig.popupMessages[29], 0, null);
	}

	/**
	 * Dispatches the entry to the relevant handler for the corresponding type.
	 * 
	 * @param node
	 *            the entry to be rendered.
	 */
	private void dispatchItem(Object node) {
		if (node == null) {
			return;
		}
		byte type = appStore.getType();
		if (type == 1) {
			showScreen((ProfileData) node);
		} else if (type == 3) {
			showForm((ItemSettings) node);
		} else if (type == 4) {
			showPage((MessageDetails) node);
		} else if (type == 5) {
			showDialog((ItemData) node);
		} else if (type == 6) {
			handlePhoneCall((EntryAttributes) node);
		} else if (type == 7) {
			openUrl((ServerConfig) node);
		} else if (type == 8) {
			applyActions((FormField) node);
		} else if (type == 9) {
			showPendingForm((MediaNode) node);
		}
	}

	/**
	 * Renders the multimedia data prior to outgoing message.
	 * 
	 * @param pendingAction
	 *            the multimedia data associated with the pending data.
	 */
	private void showPendingForm(MediaNode pendingAction) {
		handleResult(pendingAction.getIndex());
		if (pendingUpdate == null) {
			pendingUpdate = pendingAction;
			waitingForDelivery = true;
			sendMessage(5, AppConfig.popupMessages[1], 6,
					AppConfig.headerTexts[9]);
		} else {
			sendMessage(4, AppConfig.popupMessages[30], 0,
					String.valueOf(AppConfig.headerTexts[24]) + "...");
		}
	}

	/**
	 * Sends the multimedia contents to the remote address.
	 */
	private void submitForm() {
		if (pendingUpdate == null || currentApp.getNickname() == null ||
									pendingUpdate.getPayload() == null) {
			return;
		}
		waitingForDelivery = false;
		Services.getMain().addRecord(3, 
				currentApp.getNickname(), pendingUpdate.getPayload(),
										  currentApp.getName());
	}

	/**
	 * Renders the full screen form entries specified in the entry.
	 * 
	 * @param node
	 *            the multimedia form to be rendered on the display.
	 */
	private void showForm(ItemSettings node) {
		state = 2;
		Services.getMain().showScreen((byte) 2);
		EntrySnapshot editCanvas = new EntrySnapshot();
		try {
			if (backgroundMode) {
				ScreenAssets.setMode((byte) -1);
			} else {
				ScreenAssets.setMode((byte) 41);
			}
			editCanvas.setTitle(expandVariables(node.getHeader(), null, true,
					true, true));
			editCanvas.setHovered(node.isHovered());
			editCanvas.setHidden(!node.isVisible());
			String[] var2 = null;
			int n;
			String[] options = null;
			if (node.isVisible()) {
				String footer = node.getFooter();
				if (node.isEditable()) {
					if ((var2 = parseSelector(footer)) != null) {
						if (var2.length > 1) {
							options = recordStore.getEntries(var2[1]);
						} else {
							options = variableStore.getValues(footer,
									var2[0], node.getPrefix());
						}
					}
				} else {
					int index;
					if ((index = footer.indexOf(".")) >= 0) {
						footer = footer.substring(0, index);
					}
					if (node.isActive()) {
						options = lookupValues(footer);
					} else {
						options = recordStore.getEntries(footer);
					}
				}
			}
			int[] var3 = null;
			if (options != null && (n = options.length) > 0) {
				var3 = indexRange(n);
				String[] var4;
				if ((var4 = appStore.getPlainNames()) != null) {
					String[] array = options;
					options = null;
					int[] var5 = var3;
					var3 = null;
					options = new String[n + var4.length];
					var3 = new int[n + var4.length];
					System.arraycopy(array, 0, options, 0, n);
					System.arraycopy(var4, 0, options, n, var4.length);
					System.arraycopy(var5, 0, var3, 0, n);
					var5 = negativeIndices(var4.length);
					System.arraycopy(var5, 0, var3, n, var5.length);
					var5 = null;
					array = null;
				}
			} else if ((options = appStore.getPlainNames()) != null) {
				var3 = negativeIndices(options.length);
			}
			editCanvas.setOptions(options);
			editCanvas.setIndices(var3);
			if (!restoring) {
				if (node.isEnabled()) {
					editCanvas.setType((byte) 22);
				} else if (node.getSuffix() != null) {
					AppConfig.optionNames[2] = node.getSuffix();
					editCanvas.setType((byte) 2);
				}
			}
			editCanvas.setMaxWidth(node.getMaxWidth());
			editCanvas.setMinWidth(node.getMinWidth());
			editCanvas.setChecked(node.isChecked());
			editCanvas.setHint(node.getHint());
			editCanvas.setAlignment(node.getAlignment());
			editCanvas.setExpanded(node.isExpanded());
			editCanvas.setScale(node.getScale());
			if (node.isSelected() && !restoring && getPendingResponse() != null) {
				editCanvas.setCaption(getPendingResponse());
				editCanvas.setMode(lastResponse.getLevel());
			}
			editCanvas.setLength(tagLength(node.getDescription()));
			Services.getMain().attach(editCanvas, useCache);
			var2 = null;
			options = null;
			var3 = null;
			suppressMenu = false;
		} catch (Exception e) {
			reportError(e, AppConfig.errorMessages[11]);
		}
	}

	/**
	 * Provides an array of indices for the given range.
	 * 
	 * @param range
	 *            the number of indices to consider.
	 * 
	 * @return the constructed array of indices.
	 */
	private int[] indexRange(int range) {
		int[] array = new int[range];
		for (int i = 0; i < range; i++) {
			array[i] = i;
		}
		return array;
	}
	
	/**
	 * Constructs an array of negative values with the same size
	 * as the size of the entries.
	 * 
	 * @param size
	 *             the size of the array to be created.
	 *             
	 * @return an array of negative values.
	 */
	private int[] negativeIndices(int size) {
		int[] array = new int[size];
		for (int i = 0; i < size; i++) {
			array[i] = -1;
		}
		return array;
	}

	/**
	 * Determines the length of a string without the assigned values.
	 * 
	 * @param text
	 *            the text to be processed.
	 * 
	 * @return the length of the computed string.
	 */
	private short tagLength(String text) {
		String s = null;
		if (text != null) {
			s = expandVariables(text, null, false, true, true);
			String findDelimited = null;
			while ((findDelimited = findDelimited(s, "[", "]")) != null) {
				s = StringUtil.replace(s, "[" + findDelimited + "]", "");
			}
			return (short) (s.length() + 3);
		} else {
			return -1;
		}
	}

	/**
	 * Retrieve the array of values associated with the given itemName.
	 * 
	 * @param itemName
	 *            the name of the items.
	 * 
	 * @return the array of items housed in the hashtable.
	 */
	private String[] lookupValues(String itemName) {
		String[] array = null;
		if (valueTable != null && valueTable.containsKey(itemName)) {
			array = (String[]) valueTable.get(itemName);
		}
		return array;
	}

	/**
	 * Sets the associated array contents for the given item.
	 * 
	 * @param itemName
	 *            the name associated with the items.
	 * @param value
	 *            the value to be set for the entry.
	 */
	private void addValue(String itemName, String value) {
		String[] v = new String[] { value };
		if (valueTable == null) {
			valueTable = new Hashtable();
		} else if (valueTable.containsKey(itemName)) {
			String[] old = (String[]) valueTable.get(itemName);
			int length = old.length;
			for (int i = 0; i < length; i++) {
				if (value.compareTo(old[i]) == 0) {
					return;
				}
			}
			v = new String[length + 1];
			System.arraycopy(old, 0, v, 0, length);
			v[length] = value;
			valueTable.remove(itemName);
		}
		valueTable.put(itemName, v);
		v = null;
	}

	/**
	 * Delete the contents from the table associated with the given item.
	 * 
	 * @param itemName
	 *            the name associated with the items.
	 * @param value
	 *            the value to be removed.
	 */
	private void removeValue(String itemName, String value) {
		if (valueTable == null || !valueTable.containsKey(itemName)) {
			return;
		}
		String[] old = (String[]) valueTable.get(itemName);
		int length = old.length;
		for (int i = 0; i < length; i++) {
			if (value.compareTo(old[i]) == 0) {
				String[] n = new String[length - 1];
				System.arraycopy(old, 0, n, 0, i);
				System.arraycopy(old, i + 1, n, i, n.length - i);
				valueTable.remove(itemName);
				valueTable.put(itemName, n);
			}
		}
	}

	/**
	 * Set the current state to represent the final callback.
	 */
	private void showFinalMessage() {
		try {
			state = 4;
			Services.getMain().showScreen((byte) 2);
			ScreenAssets.setMode((byte) -1);
			EntrySnapshot editCanvas = new EntrySnapshot();
			editCanvas.setType((byte) 22);
			editCanvas.setMaxWidth((short) 30);
			editCanvas.setMinWidth((short) 1);
			editCanvas.setAlignment((byte) 2);
			editCanvas.setEnabled(false);
			editCanvas.setTitle(AppConfig.headerTexts[25]);
			Services.getMain().attach(editCanvas, true);
			editCanvas = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Perform the action associated with the item being processed.
	 * 
	 * @param name
	 *            the name of the item to be processed.
	 * @param index
	 *            the index associated with the item to be processed.
	 */
	private void selectItem(String name, int index) {
		try {
			if (index == -1) {
				Object node;
				if ((node = appStore.getGroupNode(name)) != null) {
					dispatchItem(node);
				}
				node = null;
			} else {
				selectedIndex = index;
				selectedName = name;
				ItemSettings fId = (ItemSettings) appStore.getCurrent();
				selectedKey = fId.getFooter();
				if (fId.getHint() == null || fId.getHint().length() <= 0) {
					completeSelection(true);
				} else if (fId.isVisible()) {
					if (!(recordStore.hasRecord(selectedKey))) {
						sendMessage(7, AppConfig.popupMessages[31], 4, null);
					} else {
						completeSelection(recordStore.isEnabled(selectedKey));
						fId = null;
					}
				} else {
					completeSelection(false);
				}
			}
		} catch (Exception e) {
			reportError(e, AppConfig.errorMessages[12]);
		}
	}

	/**
	 * Confirms a custom action by clearing the selected items.
	 * 
	 * @param action
	 *            the action to be performed.
	 */
	private void confirmAction(boolean action) {
		recordStore.setFlag(selectedKey, action);
		selectedKey = null;
		completeSelection(action);
	}

	/**
	 * Selects the item from the list for the messaging operation.
	 * 
	 * @param flag
	 *            the confirmation flag for the selected action.
	 */
	private void completeSelection(boolean flag) {
		ItemSettings fId = (ItemSettings) appStore.getCurrent();
		processInput(selectedName, selectedIndex, flag);
		selectedName = null;
		if (restoring) {
			restoreFromPage();
			return;
		}
		if (fId.getSubtitle() != null) {
			if (!tryLocalOpen(fId.getSubtitle())) {
				handleResult(fId.getLevel());
				sendMessage(4,
						AppConfig.appendedTexts[14] + " "
								+ fId.getSubtitle() + " "
								+ AppConfig.popupMessages[16] + " "
								+ fId.getSubtitle() + " "
								+ AppConfig.popupMessages[17],
						7, null);
			}
		} else {
			handleResult(fId.getLevel());
		}
		fId = null;
	}

	/**
	 * Assigns the associated values for the expressions specified.
	 * 
	 * @param name
	 *            the name associated with the string value.
	 * @param count
	 *            the count associated with the string value.
	 * @param flag
	 *            indicates if the string contains expressions to be substituted
	 *            with the associated values.
	 * 
	 * @return the subtitle of the current form.
	 */
	private String processInput(String name, int count, boolean flag) {
		ItemSettings fId = (ItemSettings) appStore.getCurrent();
		String caption = fId.getCaption();
		String footer = fId.getFooter();
		if (caption != null) {
			appStore.setMaskedValue(caption, name, fId.getHint());
		}
		if (fId.isEditable()) {
			String[] var4;
			if ((var4 = parseSelector(footer)) != null) {
				if (var4.length < 2) {
					variableStore.selectKey(footer, count);
				} else {
					if ((fId.isVisible() && !suppressMenu || !fId.isVisible() && suppressMenu) && (!fId.isActive() || flag)) {
						recordStore.addEntry(name);
					}
					variableStore.setField(var4[0], var4[1], name, String.valueOf(var4[0]) + var4[2]);
					if (fId.getLabel() != null) {
						upsertEntry(fId.getRowCount(), fId.getLabel(), name, !(fId.isVisible()), true, fId.getTooltip(), true);
					} else {
						upsertEntry(fId.getRowCount(), fId.getFooter(), name, !(fId.isVisible()), false, fId.getTooltip(), true);
					}
				}
			}
		} else {
			int index;
			if ((index = footer.indexOf(".")) >= 0) {
				footer = footer.substring(0, index);
			}
			if ((fId.isVisible() && !suppressMenu) || (!fId.isVisible() && suppressMenu)) {
				if (!fId.isActive() && flag) {
					recordStore.addEntry(name);
				} else {
					addValue(footer, name);
				}
			}
			if (fId.getLabel() != null) {
				upsertEntry(fId.getRowCount(), fId.getLabel(), name, !(fId.isVisible()), true, fId.getTooltip(), true);
			}
			upsertEntry(fId.getRowCount(), fId.getFooter(), name, !(fId.isVisible()), false, fId.getTooltip(), true);
		}
		String subtitle = fId.getSubtitle();
		suppressMenu = false;
		fId = null;
		footer = null;
		return subtitle;
	}

	/**
	 * Splits a variable reference into its store, field and qualifier parts.
	 * 
	 * @param label
	 *            the associated name/label for the value.
	 * 
	 * @return the parts of the reference, or null when the store is unknown.
	 */
	private String[] parseSelector(String label) {
		String[] var2 = null;
		if (currentApp.getLabel() == null || label == null) {
			return var2;
		}
		int colon = label.indexOf(":");
		int dot = label.indexOf(".");
		if (colon >= 0) {
			if (dot < 0) {
				var2 = new String[] { label.substring(0, colon) };
			} else if (colon > dot) {
				var2 = new String[] { label.substring(0, dot),
						label.substring(dot + 1, colon),
						label.substring(colon) };
			} else {
				var2 = new String[] { label.substring(0, colon),
						label.substring(dot + 1), label.substring(colon, dot) };
			}
		} else if (dot >= 0) {
			var2 = new String[] { label.substring(0, dot),
					label.substring(dot + 1), "" };
		} else {
			var2 = new String[] { label };
		}
		if (var2 != null && currentApp.getLabel().indexOf(String.valueOf(var2[0]) + "|") < 0) {
			var2 = null;
		}
		return var2;
	}

	/**
	 * Displays a dialog for the given item.
	 * 
	 * @param dId
	 *            the item to be processed.
	 */
	private void showDialog(ItemData dId) {
		pendingKey = null;
		lastInfo = null;
		if (3 == dId.getFlags()) {
			pendingKey = "Info";
			String[] var2 = new String[2];
			var2[0] = expandVariables(dId.getTag(), null, true, true, false);
			showDialogWithArgs(dId, var2, null, true);
		} else {
			state = 3;
			Services.getMain().showScreen((byte) 3);
			Form2 form = new Form2();
			if (backgroundMode) {
				ScreenAssets.setMode((byte) -1);
			} else {
				ScreenAssets.setMode((byte) 41);
			}
			try {
				if (dId.isSelected() && !restoring && getPendingResponse() != null) {
					form.setFooter(getPendingResponse());
					form.setMode(lastResponse.getLevel());
				}
				if (!restoring) {
					if (dId.isEnabled()) {
						form.setIndex((byte) 22);
					} else if (dId.getAlias() != null) {
						AppConfig.optionNames[2] = dId.getAlias();
						form.setIndex((byte) 2);
					}
				}
				if (skipUpdate) {
					form.setCancelable(true);
				}
				form.setKind(dId.getFlags());
				form.setTimeout(dId.getLevel());
				form.setItems(appStore.getPlainNames());
				form.setTitle(expandVariables(dId.getTitle(),
						AppConfig.appendedTexts[20], true, true, false));
				Services.getMain().attach(form, false);
				form = null;
			} catch (Exception e) {
				reportError(e, AppConfig.errorMessages[13]);
			}
		}
		skipUpdate = false;
	}

	/**
	 * Displays a dialog with the given arguments.
	 * 
	 * @param dId
	 *            the item details to be processed.
	 * @param args
	 *            the contents for the item to be processed.
	 * @param url
	 *            the key of the message shown in the dialog.
	 * @param vflag
	 *            indicates if the option key is to be set.
	 */
	private void showDialogWithArgs(ItemData dId, String[] args, String url,
			boolean vflag) {
		try {
			state = 3;
			if (args == null) {
				return;
			}
			Services.getMain().showScreen((byte) 5);
			ProfileItem info = new ProfileItem();
			if (backgroundMode) {
				ScreenAssets.setMode((byte) -1);
			} else {
				ScreenAssets.setMode((byte) 41);
			}
			if (dId.isSelected() && !restoring && getPendingResponse() != null) {
				info.setLabel(getPendingResponse());
				info.setType(lastResponse.getLevel());
			}
			if (dId.getTag() != null) {
				info.setName(expandVariables(dId.getTitle(), null, true, false,
						true));
				if (dId.isHidden()) {
					args[0] = StringUtil.stripMarkers(args[0]);
				}
				args[0] = StringUtil.escapeText(args[0]);
				info.setMessage(args[0]);
			} else if (currentPage != null) {
				info.setName(expandVariables(dId.getTitle(), null, true, true,
						true));
				if (currentPage.isDeleted()) {
					args[0] = StringUtil.stripMarkers(args[0]);
				}
				if (currentPage.isRead()) {
					args[0] = StringUtil.escapeText(args[0]);
					args[0] = StringUtil
							.replace(args[0], "<|", "$*<|");
					args[0] = StringUtil
							.replace(args[0], "|>", "|>*$");
				}
				info.setMessage(applyReplacements(args[0]));
			}
			info.setText(args[1]);
			info.setImages(appStore.getPlainNames());
			if (!restoring && vflag) {
				if (dId.getAlias() != null) {
					AppConfig.optionNames[2] = dId.getAlias();
					info.setStatus((byte) 2);
				} else if (dId.isEnabled()) {
					info.setStatus((byte) 22);
				}
			}
			info.setUrl(url);
			Services.getMain().attach(info, false);
			info = null;
		} catch (Exception e) {
			reportError(e, AppConfig.errorMessages[14]);
		}
	}

	/**
	 * Processes a phone call to the given number.
	 * 
	 * @param att
	 *            the phone number details.
	 */
	private void handlePhoneCall(EntryAttributes att) {
		try {
			String number = expandVariables(att.getName(), null, false, true, true);
			handleResult(att.getCount());
			dialPhone(number);
		} catch (Exception e) {
		}
	}

	/**
	 * Connects to the phone number specified.
	 * 
	 * @param phoneNumber
	 *            the phone number to be dialed.
	 */
	private void dialPhone(String phoneNumber) {
		try {
			if (phoneNumber == null || phoneNumber.indexOf("[") != -1) {
				sendMessage(16, AppConfig.popupMessages[33], 0,
						AppConfig.headerTexts[8]);
				return;
			}
			String platformRequest;
			int separator;
			if ((separator = phoneNumber.indexOf(",")) >= 0) {
				// commas become pause characters in the dial string
				phoneNumber = phoneNumber.replace(',', 'p');
				platformRequest = "tel:" + phoneNumber.substring(0, separator)
						+ "/" + phoneNumber.substring(separator);
				phoneNumber = null;
			} else {
				platformRequest = "tel:" + phoneNumber;
				phoneNumber = null;
			}
			platformRequest = StringUtil.toPlatformUrl(platformRequest);
			((MIDlet) Services.getShorthand())
					.platformRequest(platformRequest);
			platformRequest = null;
		} catch (Exception e2) {
		}
	}

	/**
	 * Prepares the address of the given entry and asks the user before
	 * opening it.
	 * 
	 * @param attr
	 *            the entry holding the address.
	 */
	private void openUrl(ServerConfig attr) {
		try {
			url = expandVariables(attr.getUrl(), null, false, true, true);
			handleResult(attr.getPort());
			if (url != null) {
				sendMessage(5, AppConfig.popupMessages[1], 3,
						AppConfig.headerTexts[9]);
			} else {
				sendMessage(16, AppConfig.popupMessages[34], 0, null);
				attr = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Perform the action specified for the name included in the item.
	 * 
	 * @param item
	 *            the item to be associated with the action.
	 */
	private void applyActions(FormField item) {
		try {
			String[] var5 = null;
			int action = -1;
			String name2;
			int position;
			String name = name2 = item.getText();
			if (name != null) {
				if ((var5 = parseSelector(name)) != null) {
					if ((position = name.indexOf(".")) >= 0) {
						name = name.substring(position + 1);
						name = null;
					} else {
						if ((position = name.indexOf(":")) >= 0) {
							name2 = name.substring(0, position);
						} else {
							name2 = name;
						}
						if (item.isEnabled()) {
							variableStore.replaceKey(name, name2);
						} else {
							variableStore.resetRecord(name2);
						}
						name2 = null;
						name = null;
					}
				} else if ((currentApp.getNotes() != null && 
						currentApp.getNotes()
						.indexOf("," + name + ",") >= 0) || 
						(currentApp.getComment() != null &&
						currentApp.getComment().indexOf("," + name + ",") >= 0)) {
					appStore.clearVariable(name);
					removePageVariable(name);
					name = null;
				} else {
					if ((position = name.indexOf(".")) >= 0) {
						name = name.substring(0, position);
					}
					if (item.isEnabled()) {
						String ret;
						if ((ret = lookupVariable(item.getText())) != null) {
							recordStore.removeEntryFrom(name, ret);
						}
						ret = null;
					} else if (item.isVisible()) {
						recordStore.saveKey(name);
					}
				}
			}
			Option[] options;
			int len;
			String val;
			if ((options = item.getOptions()) != null) {
				len = options.length;
				for (int i = 0; i < len; i++) {
					val = options[i].getSecondaryText();
					if (val.indexOf("[") >= 0) {
						val = expandVariables(val, null, false, false, true);
					}
					if (val.indexOf("]") == -1) {
						if (options[i].isEnabled()) {
							if (val.compareTo("null") == 0) {
								appStore.clearVariable(options[i].getPrimaryText());
							} else {
								appStore.setMaskedValue(options[i].getPrimaryText(),
										val, null);
							}
							upsertEntry(-1, options[i].getPrimaryText(), val, 
									false, false, null, false);
						} else {
							setVariable(val, options[i].getPrimaryText());
						}
					}
				}
				options = null;
				val = null;
			}
			FieldOption[] items = null;
			if ((items = item.getItems()) != null) {
				byte count = (byte) items.length;
				boolean flag = false;
				for (int i = 0; i < count; i++) {
					val = expandVariables(items[i].getText(), null, false, false, true);
					flag = (val.indexOf("[") >= 0 &&
							items[i].getValue().compareTo("null") == 0) ? true : val.toLowerCase().equals(items[i].getValue());
					if ((items[i].isInverted() && flag) || !(items[i].isInverted()) && !flag) {
						action = items[i].getTarget();
						items = null;
						dispatchItem(appStore.getNodeAt(action));
						return;
					}
					val = null;
				}
				items = null;
			}
			handleResult(item.getPosition());
			item = null;
		} catch (Exception e2) {
			reportError(e2, AppConfig.errorMessages[6]);
		}
	}

	/**
	 * Assigns the value specified to the variable name and stores it in the
	 * temporary and persistent store for later use.
	 * 
	 * @param value
	 *            the value to be assigned to the variable associated with the
	 *            name.
	 * @param varName
	 *            the name to be associated with the variable.
	 */
	private void setVariable(String value, String varName) {
		String[] var5;
		if ((var5 = parseSelector(varName)) != null) {
			if (var5.length > 1) {
				if (value.compareTo("null") != 0) {
					recordStore.addEntryForKey(var5[1], value);
				}
				variableStore.setField(var5[0], var5[1], value,
						String.valueOf(var5[0]) + var5[2]);
				upsertEntry(-1, varName, value, false, false, null, true);
			}
			var5 = null;
			return;
		}
		if (currentApp.getNotes() != null && 
				currentApp.getNotes().indexOf(varName) >= 0) {
			appStore.setMaskedValue(varName, value, null);
			var5 = null;
			return;
		}
		int index;
		String val = varName;
		if ((index = val.indexOf(".")) >= 0) {
			val = val.substring(0, index);
		}
		if (value.compareTo("null") != 0) {
			recordStore.addEntryForKey(val, value);
		}
		upsertEntry(-1, varName, value, false, false, null, true);
		var5 = null;
	}

	/**
	 * Retrieves the value of the variable specified.
	 * 
	 * @param variableName
	 *            the name of the variable.
	 * 
	 * @return of the value associated with the variable name.
	 */
	private String lookupVariable(String variableName) {
		String val = null;
		if (variableName != null && pageVariables != null) {
			int length = pageVariables.length;
			for (int i = 0; i < length; i++) {
				if (pageVariables[i].getText().compareTo(variableName) == 0) {
					val = pageVariables[i].getHint();
					return val;
				}
			}
			val = null;
		}
		return val;
	}

	/**
	 * Marks the captured parts and the recipient keywords of the current page
	 * in the message and returns the modified version as a string.
	 * 
	 * @param mess
	 *            the value where substitutions are to be performed.
	 * 
	 * @return the modified version of the original string.
	 */
	private String applyReplacements(String mess) {
		if (currentPage != null) {
			try {
				Attachment[] parts = currentPage.getAttachments();
				mess = markKeywords(mess, currentPage.getTags());
				int length;
				if (parts != null && (length = parts.length) > 0) {
					for (int i = 0; i < length && mess.length() > 0; i++) {
						String startTag = parts[i].getStartTag();
						String endTag = parts[i].getEndTag();
						int prefixLength = startTag.length();
						int from = 0;
						int start;
						while ((start = mess.toLowerCase().indexOf(startTag, from)) >= 0) {
							int stop = mess.length();
							if (endTag.length() > 0) {
								stop = mess.toLowerCase().indexOf(endTag,
										start + prefixLength);
							}
							if (stop == -1) {
								break;
							}
							int contentStart = start + prefixLength;
							if (!isMarked(mess, start, stop)
									&& !isInsideOtherMarker(mess, start, stop)
									&& contentStart < stop) {
								parts[i].setContent(mess.substring(contentStart, stop));
								StringBuffer sb = new StringBuffer(mess);
								sb.insert(stop + endTag.length(), "*$");
								sb.insert(stop, "|>");
								sb.insert(contentStart, "<|");
								sb.insert(start, "$*");
								mess = sb.toString();
								sb = null;
								break;
							}
							// continue after the next closing marker or the end tag
							int previous = from;
							from = mess.indexOf("*$", start);
							if (from <= stop && from != -1) {
								from += 2;
							} else {
								from = stop + endTag.length();
							}
							if (previous >= from) {
								from = previous + 1;
							}
							if (mess.length() <= from) {
								break;
							}
						}
						endTag = null;
						startTag = null;
					}
					currentPage.setAttachments(parts);
				}
				parts = null;
				int l2;
				CountedName[] recipients;
				if ((recipients = currentPage.getRecipients()) != null
						&& (l2 = recipients.length) > 0) {
					String[] keys;
					int keyLength;
					for (int i = 0; i < l2; i++) {
						keys = StringUtil.split(recipients[i].getPattern(), ",");
						keyLength = keys.length;
						for (int k = 0; !recipients[i].isActive()
								&& k < keyLength; k++) {
							int from = 0;
							int start;
							while ((start = mess.toLowerCase().indexOf(
									keys[k], from)) >= 0) {
								int taskLength = start + keys[k].length();
								if (!isMarked(mess, start, taskLength)
										&& !isInsideOtherMarker(mess, start,
												taskLength)) {
									if (mess.startsWith("\n", start)) {
										start++;
									}
									StringBuffer sb = new StringBuffer(mess);
									sb.insert(taskLength, "|>");
									sb.insert(start, "<|");
									mess = sb.toString();
									sb = null;
									break;
								}
								from = taskLength;
								if (mess.length() <= from) {
									break;
								}
							}
						}
						keys = null;
					}
				}
				recipients = null;
			} catch (Exception e) {
			}
			return StringUtil.removeAll(StringUtil.removeAll(mess, "$*"),
					"*$");
		} else {
			return mess;
		}
	}

	/**
	 * Identifies the keywords in the message and marks them for highlighting.
	 * 
	 * @param mess
	 *            the message to be processed.
	 * @param param
	 *            the name/value pairs of the keywords in the message to be
	 *            marked.
	 * 
	 * @return the message with the keywords marked for highlighting.
	 */
	private String markKeywords(String mess, StringPair[] param) {
		int pSize;
		if (param != null && (pSize = param.length) > 0) {
			StringBuffer sb = new StringBuffer(mess);
			int j = 0;
			for (int i = 0; i < pSize; i++) {
				int index = mess.toLowerCase().indexOf(param[i].getKey(), j);
				if (index >= 0) {
					int endIndex = mess.length();
					if (param[i].getValue().length() > 0) {
						endIndex = mess.toLowerCase().indexOf(
								param[i].getValue(),
								index + param[i].getKey().length());
					}
					if (endIndex >= 0) {
						j = endIndex + param[i].getValue().length();
						sb.insert(j, "*$");
						sb.insert(index, "$*");
						j += 4;
						mess = sb.toString();
					}
				}
			}
			sb = null;
			return mess;
		}
		return mess;
	}

	/**
	 * Check to see if the text between the given endpoints is already marked.
	 * 
	 * @param value
	 *            the text to be processed.
	 * @param index
	 *            the start index of the text.
	 * @param setupSetSize
	 *            the end index of the text to be checked.
	 * 
	 * @return a Boolean value indicating if the marker was found.
	 */
	private boolean isMarked(String value, int index, int setupSetSize) {
		boolean var4 = false;
		int startMarker;
		if ((startMarker = value.indexOf("<|", index)) >= 0
				&& startMarker <= setupSetSize) {
			var4 = true;
		} else {
			int endMarker;
			if ((endMarker = value.indexOf("|>", index)) >= 0) {
				if (setupSetSize >= endMarker) {
					var4 = true;
				} else {
					int endOpenMarker;
					if ((endOpenMarker = value.substring(setupSetSize,
							endMarker).indexOf("<|")) < 0) {
						var4 = true;
					}
					endOpenMarker = 0;
				}
			}
			endMarker = 0;
		}
		return var4;
	}

	/**
	 * Check to see if the text between the given endpoints lies inside a
	 * captured section.
	 * 
	 * @param value
	 *            the text to be processed.
	 * @param index
	 *            the start index of the text.
	 * @param end
	 *            the end index of the text to be checked.
	 * 
	 * @return a Boolean value indicating if the marker was found.
	 */
	private boolean isInsideOtherMarker(String value, int index, int end) {
		int startMarker = value.indexOf("$*", index);
		if (startMarker >= 0 && startMarker <= end) {
			return true;
		}
		int endMarker = value.indexOf("*$", index);
		if (endMarker >= 0) {
			if (end >= endMarker) {
				return true;
			}
			if (value.substring(end, endMarker).indexOf("$*") < 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Retrieves the status of the value that matches the text specified.
	 * 
	 * @param line
	 *            the string that specifies the text.
	 * 
	 * @return the status of the text entered.
	 */
	public boolean matchesPending(String line) {
		boolean matched = false;
		if (3 != state || appStore.getType() != 5) {
			return matched;
		}
		ItemData dId = (ItemData) appStore.getCurrent();
		String subtitle = "";
		int sep;
		if ((sep = line.indexOf("|")) > 0) {
			subtitle = line.substring(sep + 1);
		}
		if (dId.getLevel() == -1 && dId.getSubtitle() != null
				&& subtitle.compareTo(dId.getSubtitle()) == 0) {
			pendingKey = line.substring(0, sep);
			sep = 0;
			matched = true;
		}
		dId = null;
		subtitle = null;
		return matched;
	}

	/**
	 * Process the incoming message payload.
	 * 
	 * @param params
	 *            the array of entries in the message.
	 * @param transport
	 *            the transport the message arrived on.
	 * 
	 * @return a Boolean value indicating if the input is valid or not.
	 */
	public boolean acceptPush(String[] params, int transport) {
		ItemData dId = null;
		boolean state = true;
		if (params[1].compareTo(currentApp.getName()) != 0 ||
					this.state != 3 || appStore.getType() != 5) {
			return state;
		}
		dId = (ItemData) appStore.getCurrent();
		if (dId.getLevel() == -1 && dId.getSubtitle() != null
				&& params[2].compareTo(dId.getSubtitle()) == 0) {
			state = false;
			cancelTimeout(false);
			if (transport == 2) {
				sendMessage(4, AppConfig.popupMessages[53], 10,
						AppConfig.headerTexts[26]);
			} else {
				sendMessage(19, AppConfig.popupMessages[52], 9,
						AppConfig.headerTexts[26]);
			}
		}
		dId = null;
		return state;
	}

	/**
	 * Removes the marked entries from the message.
	 * 
	 * @param mess
	 *            the string that specifies the message.
	 * @param param
	 *            the parameter array.
	 * 
	 * @return the processed message.
	 */
	private String unmarkKeywords(String mess, StringPair[] param) {
		int pSize;
		if (param == null || (pSize = param.length) <= 0) {
			return mess;
		}
		for (int i = 0; i < pSize; i++) {
			int index = mess.toLowerCase().indexOf(param[i].getKey());
			if (index >= 0) {
				if (param[i].getValue().length() > 0) {
					int endIndex = mess.toLowerCase().indexOf(
							param[i].getValue(),
							index + param[i].getKey().length());
					if (endIndex >= 0) {
						String remove = mess.substring(index,
								endIndex + param[i].getValue().length());
						mess = StringUtil.removeAll(mess, remove);
						remove = null;
					}
				}
			}
		}
		return mess;
	}

	/**
	 * Processes the received messages as per their type and addresses.
	 * 
	 * @param reqMessage
	 *            the message to be processed.
	 * @param srec
	 *            the flags and other details of the message.
	 * @param address
	 *            the address of the device or server.
	 * @param bFlag
	 *            indicates if the message text is shown as received.
	 * @param command
	 *            the message command.
	 */
	public void showMessage(String reqMessage, AdItem srec,
										String address,boolean bFlag,String command) {
		try {
			String original = null;
			cancelTimeout(false);
			if (srec != null && currentApp.isEnabled()) {
				firstLoad = false;
				lastResponse = srec;
				if (lastResponse.getSelections() != null && 
						lastResponse.isPending()) {
					Services.getStore().setPending(currentApp.getPath(), 
														lastResponse.getMessage());
				}
			}
			Object item = null;
			boolean vflag = true;
			CountedName[] recipients = null;
			if (currentPage != null
					&& (recipients = currentPage.getRecipients()) != null) {
				int length = recipients.length;
				for(int i = 0; i < length; i++) {
					if (recipients[i].isActive()
							&& reqMessage.toLowerCase().indexOf(recipients[i].getPattern()) >= 0) {
						vflag = false;
						item = appStore.getNodeAt(recipients[i].getIndex());
						break;
					}
				}
			}
			if (vflag) {
				if (bFlag) {
					original = reqMessage;
				}
				String match = unmarkKeywords(reqMessage, currentPage.getTags());
				applyCaptures(currentPage.getParts(), match);
				saveFormValues(address);
			}
			if (item == null) {
				item = appStore.resolveNode(-1);
			}
			if (item == null) {
				return;
			}
			String[] params;
			if (bFlag) {
				(params = new String[2])[0] = original;
			} else {
				bFlag = true;
				params = Services.getMain().getNames(pendingKey);
			}
			if (5 == appStore.getType() && ((ItemData) item).getFlags() == 2) {
				lastInfo = new String[2];
				lastInfo[0] = params[0];
				lastInfo[1] = params[1];
				showDialogWithArgs((ItemData) item, params, pendingKey, bFlag);
			} else {
				pendingKey = null;
				lastInfo = null;
				dispatchItem(item);
			}
			item = null;
			params = null;
		} catch (Exception e) {
			Log.error("Profile Handler-> Handle Receive Message "
					+ e.toString());
			return;
		}
	}

	/**
	 * Saves the relevant details from the message for later use.
	 * 
	 * @param address
	 *            the address associated with the server or device.
	 */
	private void saveFormValues(String address) {
		if (currentPage.getSender() != null) {
			recordStore.addEntryForKey(currentPage.getSender(), address);
		}
		if (currentPage.getSubject() != null && pendingKey != null) {
			recordStore.addEntryForKey(currentPage.getSubject(),
					StringUtil.normalize(pendingKey));
		}
	}
	
	/**
	 * Scans the specified message and assigns their contents as per their
	 * prefix and suffix markers.
	 * 
	 * @param param
	 *            the capture definitions for the message.
	 * @param mess
	 *            the message to be processed.
	 */
	private void applyCaptures(Record[] param, String mess) {
		int length;
		if (param != null && (length = param.length) > 0) {
			for (int i = 0; i < length && mess.length() > 0; i++) {
				int offset = 0;
				int pSize = param[i].getName().length();
				if (pSize > 0) {
					offset = mess.toLowerCase().indexOf(param[i].getName());
				}
				if (offset != -1) {
					String p = mess.substring(offset + pSize);
					int length2 = p.length();
					if (param[i].getPath().length() > 0) {
						length2 = p.toLowerCase().indexOf(param[i].getPath());
					}
					if (length2 != -1) {
						String value = p.substring(0, length2);
						int consumed = length2 + (param[i].getPath().length() + pSize);
						mess = new StringBuffer(String.valueOf(mess.substring(0, offset)))
										.append(mess.substring(offset + consumed)).toString();
						String summary = param[i].getSummary();
						String[] values = null;
						if ((values = parseSelector(summary)) != null) {
							if (values.length > 1) {
								variableStore.putValue(values[0], values[1], value,
														String.valueOf(values[0]) + values[2]);
							}
							values = null;
						} else {
							int dIndex = summary.indexOf(".");
							if (dIndex >= 0) {
								summary = summary.substring(0, dIndex);
							}
							recordStore.addEntryForKey(summary, value);
						}
						upsertEntry(-1, param[i].getSummary(), value, false, false, ",", true);
					}
				}
			}
			currentPage.setParts((Record[]) null);
		}
	}

	/**
	 * Renders the Message Detailed display along with the action to be
	 * performed.
	 * 
	 * @param message
	 *            the message details.
	 */
	private void showPage(MessageDetails message) {
		try {
			boolean flag = false;
			currentPage = message;
			String label = message.getBody();
			String address = message.getDate();
			String alter = null;
			if (restoring) {
				hasQueryState = false;
				address = sessionStore.getExtra();
				label = sessionStore.getQuery();
				restoring = false;
				sessionStore.resetCursor();
			} else {
				hasQueryState = true;
			}

			alter = expandVariables(label, null, false, true, true);
			if (address == null && currentApp.getTags() != null && currentApp.getTags().length > 0) {
				address = currentApp.getTags()[0];
			}
			if (address != null && address.indexOf("[") >= 0) {
				address = expandVariables(address, null, false, true, true);
				Services.getMain().registerProfileHeader(address, currentApp.getName(), 
														currentApp.getKey());
			}
			String data = null;
			if (address != null && Device.selfMarker.compareTo(address.toLowerCase()) == 0) {
				address = Device.getSelfValue();
			}

			if ((address == null || (data = findDelimited(address, "[", "]")) == null)
					&& (data = findDelimited(alter, "[", "]")) == null) {
				flag = true;
				if (hasQueryState && !restoring) {
					sessionStore.setData(address, collectIndices(message.getPosition()),
							buildUrlParams(label), collectFieldPairs());
				}
				sendRequest(alter, message.getTitle(), address,
						  message.getAuthor(), message.getPhone(), message.isSent(),message.isDelivered(),
														 message.isSelected());
			}
			if (flag) {
				return;
			}
			showScreen((ProfileData) appStore.getResumeNode());
			sendMessage(16,
					String.valueOf(AppConfig.appendedTexts[20]) + " "
							+ displayNameOf(data),
					0, null);
		} catch (Exception e) {
			reportError(e, AppConfig.errorMessages[15]);
		}
	}

	/**
	 * Provides the display name associated with the item identified in the
	 * list.
	 * 
	 * @param id
	 *            the value that uniquely identifies the item.
	 * 
	 * @return the name associated with the item.
	 */
	private String displayNameOf(String id) {
		String code;
		int s;
		if (currentApp.getCode() != null
				&& (s = (code = currentApp.getCode()).indexOf(id + "|")) >= 0) {
			id = code.substring(s + id.length() + 1);
			if ((s = id.indexOf("||")) >= 0) {
				id = id.substring(0, s);
			}
			code = null;
		}
		return id;
	}

	/**
	 * Handles a selection on the dialog screen.
	 * 
	 * @param value
	 *            the numerical value to be associated with the text value.
	 * @param target
	 *            the selected text.
	 */
	private void handleRetry(int value, String target) {
		try {
			ItemData item = (ItemData) appStore.getCurrent();
			String hint1;
			if (target == null) {
				cancelTimeout(false);
				if ((hint1 = item.getHint()) != null) {
					if (!tryLocalOpen(hint1)) {
						handleResult(item.getCount());
						sendMessage(4,
								AppConfig.appendedTexts[14] + " "
										+ hint1 + " "
										+ AppConfig.popupMessages[16] + " "
										+ hint1 + " "
										+ AppConfig.popupMessages[17],
								7, null);
					}
				} else {
					handleResult(item.getCount());
				}
			} else if (value == -2) {
				openByName(target);
			} else if (currentPage != null) {
				CountedName[] recipients = null;
				int n = -1;
				if ((recipients = currentPage.getRecipients()) != null) {
					int length = recipients.length;
					for (int i = 0; i < length; i++) {
						if (StringUtil.replace(recipients[i].getPattern(), "\n", "")
								.compareTo(target.toLowerCase()) == 0) {
							n = recipients[i].getIndex();
							break;
						}
					}
				}
				recipients = null;
				if (n < 0) {
					Attachment[] parts;
					if ((parts = currentPage.getAttachments()) != null) {
						int m = 0;
						if ((m = parts.length) > 0) {
							for (int i = 0; i < m; i++) {
								if (parts[i].getLabelText() != null
										&& StringUtil.replace(parts[i]
												.getLabelText(), "\n", "")
												.compareTo(target) == 0) {
									upsertEntry(-1, parts[i].getKey(), target,
											false, false, null, true);
									n = parts[i].getIndex();
								}
							}
						}
					}
					parts = null;
				}
				if ((hint1 = item.getHint()) != null) {
					if (!tryLocalOpen(hint1)) {
						if (n >= 0) {
							dispatchItem(appStore.getNodeAt(n));
						}
						sendMessage(4,
								AppConfig.appendedTexts[14] + " "
										+ hint1 + " "
										+ AppConfig.popupMessages[16] + " "
										+ hint1 + " "
										+ AppConfig.popupMessages[17],
								7, null);
					}
				} else if (n >= 0) {
					dispatchItem(appStore.getNodeAt(n));
				}
			}
		} catch (Exception e) {
			reportError(e, AppConfig.errorMessages[16]);
		}
	}

	/**
	 * Generates the option codes of the menu for the current screen type.
	 * 
	 * @param index
	 *            the index of the associated item.
	 * @param payload
	 *            the text of the associated item.
	 * 
	 * @return the option codes for the screen.
	 */
	public byte[] getImageData(int index, String payload) {
		byte[] dataHeader = null;
		if (1 == state) {
			dataHeader = buildRequestHeader(index, payload);
		} else if (2 == state) {
			dataHeader = buildResponseHeader(payload, index);
		} else if (3 == state) {
			dataHeader = buildHeaderFor(index);
		}
		return appendExtras(dataHeader);
	}
	
	/**
	 * Appends the option codes of the flagged names of the current node.
	 * 
	 * @param dataHeader
	 *            the data to be appended.
	 * 
	 * @return the combined option codes.
	 */
	private byte[] appendExtras(byte[] dataHeader) {
		byte[] enumOption = AppConfig.toOptionCodes(appStore.getFlaggedNames(), false);
		if (enumOption != null) {
			byte[] revised = new byte[enumOption.length + dataHeader.length];
			System.arraycopy(dataHeader, 0, revised, 0, dataHeader.length);
			System.arraycopy(enumOption, 0, revised, dataHeader.length,
							enumOption.length);
			dataHeader = revised;
			revised = null;
		}
		return dataHeader;
	}

	/**
	 * Constructs the option codes for the form screen.
	 * 
	 * @param name
	 *            the user given name associated with the node.
	 * @param index
	 *            the index of the selected entry.
	 * 
	 * @return the option codes.
	 */
	private byte[] buildResponseHeader(String name, int index) {
		byte[] dataHeader = new byte[4];
		int dLength = 0;
		dataHeader[dLength++] = 38;
		dataHeader[dLength++] = 34;
		dataHeader[dLength++] = 36;
		if (-1 != index && -2 != index) {
			ItemSettings item = (ItemSettings) appStore.getCurrent();
			if (!(item.isHighlighted())) {
				dataHeader[dLength++] = 18;
			}
			item = null;
		}
		byte[] payload = new byte[dLength];
		System.arraycopy(dataHeader, 0, payload, 0, dLength);
		dataHeader = null;
		return payload;
	}

	/**
	 * Constructs the option codes for the menu screen.
	 * 
	 * @param index
	 *            the index of the selected entry.
	 * @param name
	 *            the name associated with the entry.
	 * 
	 * @return the option codes.
	 */
	private byte[] buildRequestHeader(int index, String name) {
		byte[] header = new byte[4];
		int dLength = 0;
		header[dLength++] = 38;
		if (!(appStore.isRootNode())) {
			header[dLength++] = 34;
		}
		header[dLength++] = 36;
		if (index == -1) {
			header[dLength++] = 31;
			header[dLength++] = 18;
		}
		byte[] payload = new byte[dLength];
		System.arraycopy(header, 0, payload, 0, dLength);
		header = null;
		return payload;
	}

	/**
	 * Shows the start screen again when the given application is the current
	 * one, otherwise lets the store handle the back navigation.
	 * 
	 * @param selectedLevel
	 *            the name of the application.
	 * 
	 * @return the result of the back navigation.
	 */
	public boolean handleBackTarget(String selectedLevel) {
		if (selectedLevel != null) {
			if (currentApp.getName().compareTo(selectedLevel) != 0) {
				return appStore.hasExitNode();
			}
			showScreen((ProfileData) appStore.getResumeNode());
			return true;
		}
		return appStore.hasExitNode();
	}

	/**
	 * Constructs the option codes for the dialog screen.
	 * 
	 * @param index
	 *            the index of the associated item.
	 * 
	 * @return the option codes.
	 */
	private byte[] buildHeaderFor(int index) {
		ItemData item = (ItemData) appStore.getCurrent();
		byte[] dataHeader = new byte[10];
		int dLength = 0;
		dataHeader[dLength++] = 38;
		dataHeader[dLength++] = 34;
		dataHeader[dLength++] = 36;
		if (index != -2 && -1 != index && 2 == item.getFlags()) {
			dataHeader[dLength++] = 18;
			if (item.isExpanded()) {
				dataHeader[dLength++] = 20;
			}
			dataHeader[dLength++] = 21;
		}
		if (!restoring && hasQueryState) {
			dataHeader[dLength++] = 37;
		}
		byte[] payload = new byte[dLength];
		System.arraycopy(dataHeader, 0, payload, 0, dLength);
		dataHeader = null;
		return payload;
	}

	/**
	 * Performs the action associated with the selected item.
	 * 
	 * @param item
	 *            the item to be processed.
	 * @param value
	 *            the value specified in the item.
	 * @param action
	 *            the action to be performed.
	 */
	public void onItemOption(int item, String value, byte action) {
		if (34 == action) {
			cancelTimeout(false);
			sessionStore.resetCursor();
			showScreen((ProfileData) appStore.getResumeNode());
			return;
		} else if (22 == action) {
			cancelTimeout(false);
			handleNext();
			return;
		} else if (2 == action) {
			cancelTimeout(false);
			handleActionKey();
			return;
		} else if (38 == action) {
			closeApp();
			return;
		} else if (36 == action) {
			cancelTimeout(false);
			showNext();
			return;
		} else if (18 == action) {
			showMenuError(item, value);
			return;
		} else if (31 == action || 30 == action) {
			Services.getMain().editItem(item, value);
			return;
		} else if (29 == action || 28 == action) {
			suppressMenu = true;
			return;
		} else if (37 == action) {
			showFinalMessage();
			return;
		} else if (20 == action) {
			notifyAction(value, true);
			return;
		} else if (21 == action) {
			notifyAction(value, false);
			return;
		} else if (action < AppConfig.optionBase) {
			return;
		}
		cancelTimeout(false);
		String option = String.valueOf(AppConfig.optionNames[action]);
		if (option != null) {
			if (value != null) {
				if (state == 1 && item != 0) {
					selectMenuItem(item, value);
				} else if (state == 2 && -1 != item
						&& value.length() > 0) {
					processInput(value, item, true);
				}
			}
			openByName(option);
		}
		option = null;
	}

	/**
	 * Asks the user to confirm the removal of the selected entry.
	 * 
	 * @param val
	 *            the numerical value associated with the text.
	 * @param value
	 *            the value to be associated with the item.
	 */
	private void showMenuError(int val, String value) {
		selectedIndex = val;
		selectedName = value;
		if (state == 1) {
			sendMessage(7, AppConfig.popupMessages[13], 5, null);
		} else if (state == 2) {
			sendMessage(7, AppConfig.popupMessages[36], 5, null);
		} else if (state == 3 && pendingKey != null) {
			sendMessage(7, AppConfig.popupMessages[37], 5, null);
		}
	}

	/**
	 * Reload the contents from the underlying storage and refresh the display.
	 */
	public void handleShortcut() {
		sessionStore.resetCursor();
		if (backgroundMode) {
			ScreenAssets.setMode((byte) -1);
		} else {
			ScreenAssets.setMode((byte) 41);
		}
		showScreen((ProfileData) appStore.getResumeNode());
	}

	/**
	 * Opens the node linked to the option key of the current screen.
	 */
	private void handleActionKey() {
		if (state == 1) {
			ProfileData item = (ProfileData) appStore.getCurrent();
			if (item.getSuffix() != null) {
				Object anchor = null;
				if (item.isPressed()) {
					anchor = appStore.popTo(item.getIndex());
				} else {
					anchor = appStore.getNodeAt(item.getIndex());
				}
				if (anchor != null) {
					dispatchItem(anchor);
				}
				anchor = null;
			}
			item = null;
		} else if (state == 2) {
			ItemSettings item = (ItemSettings) appStore.getCurrent();
			if (item.getSuffix() != null) {
				Object anchor = null;
				if (item.isPressed()) {
					anchor = appStore.popTo(item.getIndex());
				} else {
					anchor = appStore.getNodeAt(item.getIndex());
				}
				if (anchor != null) {
					dispatchItem(anchor);
				}
				anchor = null;
			}
			item = null;
		} else if (state == 3) {
			ItemData item = (ItemData) appStore.getCurrent();
			if (item.getAlias() != null) {
				Object anchor = null;
				if (item.isDirty()) {
					anchor = appStore.popTo(item.getPosition());
				} else {
					anchor = appStore.getNodeAt(item.getPosition());
				}
				if (anchor != null) {
					dispatchItem(anchor);
				}
			}
			item = null;
		}
	}

	/**
	 * Goes back to the previous page and restores its entered value.
	 */
	private void handleNext() {
		if (4 == state) {
			state = 3;
			resumeScreen();
			return;
		}
		Object node;
		if ((node = appStore.popNode()) == null) {
			showNext();
			return;
		}
		pendingKey = null;
		lastInfo = null;
		useCache = false;
		String[] value = null;
		if (3 == appStore.getType()) {
			String[] var4 = null;
			ItemSettings item = (ItemSettings) node;
			if (item.isEditable()) {
				if ((var4 = parseSelector(item.getFooter())) != null
						&& var4.length > 1) {
					variableStore.updateField(var4[0], var4[1]);
					value = popPageVariable(null, item.getTooltip());
				} else {
					value = new String[] {
							variableStore.getValue(item.getFooter(), item.getPrefix()),
							"0" };
				}
			} else {
				value = popPageVariable(null, item.getTooltip());
			}
			var4 = null;
			item = null;
		} else if (1 == appStore.getType()) {
			if (((ProfileData) node).getName() != null) {
				value = popPageVariable(((ProfileData) node).getName(), null);
			}
		} else {
			value = popPageVariable(null, null);
		}
		dispatchItem(node);
		if (value != null) {
			Services.getMain().select(value[0],
					Integer.parseInt(value[1]));
		}
		value = null;
		node = null;
		useCache = true;
	}

	/**
	 * Handles the renaming of an entry and saves the results.
	 * 
	 * @param value
	 *            the numerical value to be associated with the text.
	 * @param text
	 *            the initial text to be associated with the value.
	 * @param mChoice
	 *            the modified setting.
	 */
	public void onCustomCommand(int value, String text, String mChoice) {
		if (state == 1) {
			if (-1 == value) {
				if (text.compareTo(mChoice) != 0) {
					if ("".compareTo(mChoice) == 0) {
						mChoice = text;
					} else if (!sessionStore.containsString(mChoice)) {
						sessionStore.replaceString(text, mChoice);
					} else {
						mChoice = text;
						sendMessage(16, AppConfig.popupMessages[38], 0, null);
					}
				}
				Services.getMain().renameSelected(value, mChoice);
			}
		} else if (state == 2) {
			if (-1 != value && -2 != value) {
				if (text.compareTo(mChoice) != 0) {
					if ("".compareTo(mChoice) == 0) {
						mChoice = text;
					} else if (!recordStore.containsEntry(mChoice)) {
						recordStore.replaceEntry(text, mChoice);
					} else {
						mChoice = text;
						sendMessage(16, AppConfig.popupMessages[39], 0, null);
					}
				}
				Services.getMain().renameSelected(value, mChoice);
			}
		}
	}

	/**
	 * Removes the selected entry from the storage area.
	 */
	private void commitSelection() {
		if (state == 1) {
			if (selectedName != null &&
					sessionStore.removeString(selectedName)) {
				Services.getMain().removeItem(selectedIndex,
						selectedName);
			}
		} else if (state == 2) {
			if (selectedName != null) {
				ItemSettings fId = (ItemSettings) appStore.getCurrent();
				if (!(fId.isActive())) {
					if (fId.isEditable()) {
						String[] var4 = null;
						if ((var4 = parseSelector(fId.getFooter())) != null) {
							if (var4.length > 1) {
								recordStore.removeEntry(selectedName);
							} else {
								variableStore.clearKey(var4[0],
										selectedIndex);
							}
							var4 = null;
						}
					} else {
						recordStore.removeEntry(selectedName);
					}
				} else {
					int index;
					String footer = fId.getFooter();
					if ((index = footer.indexOf(".")) >= 0) {
						footer = footer.substring(0, index);
					}
					removeValue(footer, selectedName);
				}
				Services.getMain().removeItem(selectedIndex,
						selectedName);
				fId = null;
			}
		} else if (state == 3) {
			if (pendingKey != null) {
				Services.getMain().isPresent(pendingKey);
				pendingKey = null;
				lastInfo = null;
			}
			showScreen((ProfileData) appStore.getResumeNode());
		}
		selectedIndex = -1;
		selectedName = null;
	}

	/**
	 * Opens the item with the given name.
	 * 
	 * @param name
	 *            the name/label to be associated with the item to be opened.
	 */
	private void openByName(String name) {
		Object node = null;
		if (name != null) {
			node = appStore.getGroupNode(name);
		}
		if (node != null) {
			dispatchItem(node);
		} else {
			showScreen((ProfileData) appStore.getResumeNode());
		}
		node = null;
	}

	/**
	 * Returns the substring between the key and value, non-inclusive.
	 * 
	 * @param text
	 *            the text to be searched.
	 * @param key
	 *            the opening delimiter.
	 * @param value
	 *            the closing delimiter.
	 * 
	 * @return the text between the delimiters, or null.
	 */
	private String findDelimited(String text, String key, String value) {
		String str = null;
		int start = text.indexOf(key);
		int stop = text.indexOf(value, start);
		if (start >= 0 && stop >= 0) {
			str = text.substring(start + 1, stop);
		}
		return str;
	}

	/**
	 * Constructs or updates the key/value pairs of the page variables.
	 * 
	 * @param id
	 *            the associated record identifier.
	 * @param key
	 *            the key to be used at lookup.
	 * @param value
	 *            the value to be associated with the entry.
	 * @param restore
	 *            the selected flag of a new entry.
	 * @param addTag
	 *            indicates if the value is appended to the existing one.
	 * @param sep
	 *            the separator value to be used.
	 * @param selector
	 *            the enabled flag of a new entry.
	 */
	private void upsertEntry(int id, String key, String value, boolean restore,
							boolean addTag, String sep, boolean selector) {
		if (key == null) {
			return;
		}
		String val = null;
		int dLength = 0;
		if (pageVariables != null) {
			dLength = pageVariables.length;
			for (int i = 0; i < dLength; i++) {
				if (key.compareTo(pageVariables[i].getText()) == 0) {
					if (addTag) {
						val = pageVariables[i].getHint();
						value = String.valueOf(val) + sep + value;
					}
					pageVariables[i].setHint(value);
					if (id > 0) {
						pageVariables[i].setIndex(id);
					}
					return;
				}
			}
		}
		ListEntry[] nValues = new ListEntry[dLength + 1];
		if (dLength > 0) {
			System.arraycopy(pageVariables, 0, nValues, 0, dLength);
		}
		nValues[dLength] = new ListEntry();
		nValues[dLength].setSelected(restore);
		nValues[dLength].setIndex(id);
		nValues[dLength].setHint(value);
		nValues[dLength].setText(key);
		nValues[dLength].setEnabled(selector);
		pageVariables = nValues;
		nValues = null;
		val = null;
	}
	
	/**
	 * Retrieves and clears the specified entry from the array of string
	 * variables.
	 * 
	 * @param key
	 *            the key to be looked up.
	 * @param separator
	 *            the separator of appended values.
	 * 
	 * @return the retrieved value and index of the entry.
	 */
	private String[] popPageVariable(String key, String separator) {
		String[] ret = new String[2];
		ret[1] = "-3";
		ListEntry[] nValues;
		if ((nValues = pageVariables) != null) {
			int length = nValues.length - 1;
			int index = -1;
			for (int i = length; i >= 0; i--) {
				if (nValues[i].getIndex() != -1
						&& (key == null || key.compareTo(nValues[i].getText()) == 0)) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				ret[0] = nValues[index].getHint();
				ret[1] = String.valueOf(nValues[index].getIndex());
				int m = -1;
				if (separator != null) {
					m = StringUtil.indexOfText(ret[0], separator);
				}
				if (m >= 0) {
					nValues[index].setHint(ret[0].substring(0, m));
					ret[0] = ret[0].substring(m + 1);
					return ret;
				}
				if (length > 0) {
					ListEntry[] newValues = pageVariables;
					pageVariables = new ListEntry[length];
					if (length == index) {
						System.arraycopy(newValues, 0, pageVariables, 0, length);
					} else {
						System.arraycopy(newValues, 0, pageVariables, 0, index);
						System.arraycopy(newValues, index + 1, pageVariables, index, length - index);
					}
					newValues = null;
					return ret;
				}
				pageVariables = null;
			}
		}
		return ret;
	}

	/**
	 * Removes the associated entry from the list of current items.
	 * 
	 * @param name
	 *            the name associated with the entry.
	 * 
	 * @return the result of removing the entry.
	 */
	private boolean removePageVariable(String name) {
		if (pageVariables != null) {
			int length = pageVariables.length;
			for (int i = 0; i < length; i++) {
				if (pageVariables[i].getText().compareTo(name) == 0) {
					ListEntry[] nValues = pageVariables;
					pageVariables = new ListEntry[length - 1];
					System.arraycopy(nValues, 0, pageVariables, 0, i);
					System.arraycopy(nValues, i + 1, pageVariables, i,
							length - (i + 1));
					nValues = null;
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Renders the next page of the application on the screen.
	 */
	public void showNext() {
		Object node;
		if ((node = appStore.getExitNode()) != null) {
			dispatchItem(node);
			node = null;
		} else {
			if (backgroundMode) {
				Services.getMain().loadSettings();
			} else {
				Services.getMain().saveSettings();
			}
		}
	}

	/**
	 * Saves the entered name in the session store and returns to the dialog.
	 * 
	 * @param value
	 *            the name to be saved.
	 */
	private void processTarget(String value) {
		if (value == null || value.compareTo("") == 0) {
			return;
		}
		if (!(sessionStore.containsString(value))) {
			String restoreMsg = AppConfig.popupMessages[41];
			if (!(sessionStore.saveEntry(value))) {
				restoreMsg = AppConfig.popupMessages[40];
			} else {
				hasQueryState = false;
			}
			state = 3;
			resumeScreen();
			sendMessage(16, restoreMsg, 0, null);
			restoreMsg = null;
		} else {
			sendMessage(16, AppConfig.popupMessages[38], 0, null);
		}
	}

	/**
	 * Close the application.
	 */
	private void closeApp() {
		Services.getMain().onClose();
	}

	/**
	 * Passes the option selected on the dialog to the main screen.
	 * 
	 * @param text
	 *            the incoming text message
	 * @param state
	 *            the option flag
	 */
	private void notifyAction(String text, boolean state) {
		Services.getMain().openInbox(text, state, lastInfo);
	}

	/**
	 * Shows a popup and remembers the action to be performed on its answer.
	 * 
	 * @param type
	 *            the type of the popup
	 * @param note
	 *            the text of the popup
	 * @param action
	 *            the action to be performed
	 * @param info
	 *            the title of the popup
	 */
	private void sendMessage(int type, String note, int action, String info) {
		pendingAction = (byte) action;
		Services.getMain().showPrompt(type, note, info);
	}

	/**
	 * Performs the pending action according to the answer of the user.
	 * 
	 * @param val
	 *            the answer of the user
	 */
	public void dispatchAction(boolean val) {
		if (val) {
			if (1 == pendingAction || 7 == pendingAction) {
				showNext();
			} else if (3 == pendingAction) {
				invokeUrl();
			} else if (5 == pendingAction) {
				commitSelection();
			} else if (pendingAction == 4) {
				confirmAction(val);
			} else if (6 == pendingAction) {
				if (state == 3) {
					Services.getMain().clearSoftKeys();
				}
				submitForm();
			} else if (8 == pendingAction) {
				try {
					((MIDlet) Services.getShorthand()).platformRequest(null);
				} catch (Exception e) {
				}
			} else if (9 == pendingAction) {
				if (appStore.getLastIndex() >= 0) {
					dispatchItem(appStore.getNodeAt(appStore.getLastIndex()));
				}
			} else if (pendingAction == 10) {
				showScreen((ProfileData) appStore.getResumeNode());
			}
		} else if (2 == pendingAction) {
			appStore.resetSession();
		} else if (pendingAction == 4) {
			confirmAction(val);
		} else if (6 == pendingAction) {
			pendingUpdate = null;
			waitingForDelivery = false;
			dispatchItem(appStore.getResumeNode());
		} else if (pendingAction == 9) {
			showScreen((ProfileData) appStore.getResumeNode());
		}
		pendingAction = 0;
		pendingMessage = null;
	}

	/**
	 * Opens the stored URL on the platform.
	 */
	private void invokeUrl() {
		try {
			url = StringUtil.completeUrl(url);
			Log.info("Invoke URL:" + url);
			((BaseCanvas) Services.getListener()).platformRequest(url);
		} catch (Exception ex) {
		}
		url = null;
	}

	/**
	 * Processes the stored response of the application.
	 * 
	 * @return the response when it is not ready yet, otherwise null.
	 */
	public AdItem getAdItem() {
		lastResponse.setFallbackUrl(currentApp.getPath());
		if (lastResponse.getSelections() != null) {
			if (lastResponse.isReady()) {
				if (lastResponse.getNumber() != null) {
					Services.getStore().clearPending(lastResponse.getFallbackUrl(),
							lastResponse.getMessage());
					Services.getStore().recordAccept(lastResponse.getFallbackUrl(),
							lastResponse.getMessage(), 1);
					dialPhone(lastResponse.getNumber());
				} else if (lastResponse.getUrl() != null) {
					if ((url = Device.resolveUrl(lastResponse.getUrl())) != null) {
						sendMessage(5, AppConfig.popupMessages[1], 3,
								AppConfig.headerTexts[9]);
					}
				} else {
					Services.getStore().clearPending(lastResponse.getFallbackUrl(),
							lastResponse.getMessage());
					boolean isFlagsEmpty = true;
					int num = lastResponse.getDefaultLevel() * 8;
					for (int i = 0; i < num; i++) {
						if (lastResponse.getSelections()[i] && i != 8) {
							isFlagsEmpty = false;
							Services.getStore().recordDecline(
									lastResponse.getFallbackUrl(),
									lastResponse.getMessage(), i);
							sendMessage(16, AppConfig.popupMessages[2], 0, null);
							break;
						}
					}
					if (isFlagsEmpty) {
						sendMessage(16, AppConfig.popupMessages[42], 0, null);
					}
					return null;
				}
				return null;
			} else {
				Services.getStore().clearPending(lastResponse.getFallbackUrl(),
						lastResponse.getMessage());
				return lastResponse;
			}
		}
		return null;
	}

	/**
	 * Get the current application ID.
	 * 
	 * @return the application ID.
	 */
	public String getSenderKey() {
		return currentApp.getPath();
	}

	/**
	 * Renders the current screen again.
	 */
	public void resumeScreen() {
		applyScreenStyle(appName);
		if (state == 4) {
			showFinalMessage();
			return;
		}
		Object node = appStore.getCurrent();
		if (state == 3 && pendingKey != null) {
			ItemData var5 = (ItemData) node;
			if (pendingKey.compareTo("Info") != 0) {
				if (lastInfo != null) {
					showDialogWithArgs(var5, new String[] { lastInfo[0],
							lastInfo[1] }, pendingKey, true);
				} else {
					showScreen((ProfileData) appStore.getResumeNode());
				}
			} else {
				String[] var6 = new String[2];
				var6[0] = expandVariables(var5.getTag(), null, true,
						true, false);
				showDialogWithArgs(var5, var6, null, true);
			}
			var5 = null;
		} else if (state == 3 && pendingUpdate != null) {
			if (waitingForDelivery) {
				sendMessage(5, AppConfig.popupMessages[1], 6,
						AppConfig.headerTexts[9]);
			} else {
				dispatchItem(node);
			}
		} else {
			dispatchItem(node);
		}
		node = null;
	}

	/**
	 * Refresh the screen after the pending upload has finished.
	 * 
	 * @param val
	 *            indicates if the upload succeeded
	 */
	public void resume(boolean val) {
		waitingForDelivery = false;
		applyScreenStyle(appName);
		Object node;
		if (state == 3 && pendingUpdate != null) {
			pendingUpdate = null;
			if (val) {
				if ((node = appStore.resolveNode(-1)) != null) {
					dispatchItem(node);
					return;
				} else if (((ItemData) appStore.getCurrent()).getCount() == -2) {
					handleResult(-2);
				} else {
					dispatchItem(appStore.getResumeNode());
				}
				node = null;
				return;
			} else {
				dispatchItem(appStore.getResumeNode());
			}
		} else {
			pendingUpdate = null;
			dispatchItem(appStore.getResumeNode());
		}
	}

	/**
	 * Opens the next node stored in the session.
	 * 
	 * @return always true.
	 */
	private boolean restoreFromPage() {
		int index;
		if ((index = sessionStore.nextId()) >= 0) {
			dispatchItem(appStore.getNodeAt(index));
			index = -1;
		}
		return true;
	}

	/**
	 * Resume the application at the given entry.
	 * 
	 * @param target
	 *            the entry to start the resumption at.
	 */
	private void resumeAt(String target) {
		if (sessionStore != null) {
			restoring = true;
			sessionStore.loadEntry(target);
			restoreParams();
			restoreFromPage();
		}
	}

	/**
	 * Restores the page variables saved in the session.
	 */
	private void restoreParams() {
		String[] values;
		int length;
		if ((values = sessionStore.getNames()) != null
				&& (length = values.length) > 0) {
			for (int i = 0; i < length; i += 2) {
				upsertEntry(0, values[i], values[i + 1], false, false, " ", true);
			}
		}
	}

	/**
	 * Sends a message to the corresponding destination.
	 * 
	 * @param body
	 *            the text of the message.
	 * @param title
	 *            the title of the message.
	 * @param route
	 *            the address of the destination.
	 * @param server
	 *            the server of the message.
	 * @param path
	 *            the path of the message.
	 * @param bFlag
	 *            the sent flag of the page.
	 * @param tag
	 *            the delivered flag of the page.
	 * @param modeFlag
	 *            indicates if the message is only queued locally.
	 * 
	 * @return always true.
	 */
	private boolean sendRequest(String body, String title, String route,
					String server, String path, boolean bFlag, boolean tag, boolean modeFlag) {
		appStore.incrementCount();
		skipUpdate = true;
		if (route != null) {
			route = StringUtil.removeAll(route, "\n").trim();
		}
		if ((currentApp.isFeatured() && (route == null || route.length() == 0)) || modeFlag) {
			skipUpdate = false;
			if (!tryLocalOpen(currentPage.getAddress())) {
				if (route == null || route.length() == 0) {
					route = "00000";
				}
				handleResult(currentPage.getCount());
				String[] vals = {route, currentApp.getName(), body, title, null, null,
										null, null, null};
				lastMessage = vals;
				if (currentPage.isSent()) {
					lastMessage[5] = "";
				}
				if (tag) {
					lastMessage[6] = "";
				}
				if (currentApp.isLocked()) {
					lastMessage[8] = "";
				}
				if (currentPage.isEncrypted()) {
					lastMessage[3] = null;
				}
				if (!currentPage.isUrgent()) {
					Services.getMain().storeOutgoing(title, currentApp.getName(), body, route);
					startRefreshTimer();
				}
				if (currentPage.getAddress() != null) {
					sendMessage(4,
							AppConfig.appendedTexts[14] + " "
							+ currentPage.getAddress()
							+ " "
							+ AppConfig.popupMessages[16]
							+ " "
							+ currentPage.getAddress() + " "
							+ AppConfig.popupMessages[17],
							7, null);
				}
				vals = null;
			}
		} else {
			if (currentPage.isUrgent()) {
				skipUpdate = false;
			}
			Services.getMain().recordMessage(currentApp.getName(), route,
					body, title, expandVariables(server, null, false, true, true),path,
					currentApp.getKey(), currentPage.isUrgent(), currentPage.isEncrypted(),bFlag,tag);
			if (!tryLocalOpen(currentPage.getAddress())) {
				handleResult(currentPage.getCount());
				if (currentPage != null) {
					startTimeout();
					if (currentPage.getAddress() != null) {
						sendMessage(4,
								AppConfig.appendedTexts[14] + " "
								+ currentPage.getAddress()
								+ " "
								+ AppConfig.popupMessages[16]
								+ " "
								+ currentPage.getAddress() + " "
								+ AppConfig.popupMessages[17],
								7, null);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Starts the send timer, or sends the message at once when no delay is
	 * configured.
	 */
	private void startRefreshTimer() {
		if (currentApp.getFlags() > 0) {
			lastMessage[4] = new StringBuffer().append(currentApp.getFlags() * 1000).toString();
			if (sendTimer != null) {
				sendTimer.cancel();
			}
			sendTimer = new Timer();
			sendTimer.schedule(new RefreshTask2(this), currentApp.getFlags() * 1000);
			startTimeout();
			return;
		} else {
			cancelRefreshTimer();
			return;
		}
	}

	/**
	 * Cancels the send timer and sends the stored message.
	 */
	public void cancelRefreshTimer() {
		if (sendTimer != null) {
			sendTimer.cancel();
			sendTimer = null;
		}
		if (lastMessage != null) {
			Services.getMain().onMessageReceived(0, lastMessage, false);
		}
	}

	/**
	 * Start the timeout.
	 */
	private void startTimeout() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new ReminderTask(this), 180000L);
	}

	/**
	 * Cancel the timeout.
	 * 
	 * @param flag
	 *            indicates if the user is to be notified on the dialog screen.
	 */
	public void cancelTimeout(boolean flag) {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		if (flag && state == 3) {
			Services.getMain().notifyDialog(
					AppConfig.popupMessages[43]);
		}
	}

	/**
	 * Try locally to open a phone record.
	 * 
	 * @param strPhone
	 *            the phone record to be opened.
	 * 
	 * @return a Boolean value indicating the result of the operation.
	 */
	private boolean tryLocalOpen(String strPhone) {
		if (strPhone != null) {
			String jadKey;
			if ((jadKey = Services.getMain().getProfileKey(strPhone)) != null) {
				Services.getMain().addToggle(strPhone, jadKey, false, false);
				jadKey = null;
				return true;
			}
			jadKey = null;
		}
		return false;
	}

	/**
	 * Loads the stored response on first use and returns its text.
	 * 
	 * @return the text of the response, or null.
	 */
	private String getPendingResponse() {
		String responseData = null;
		if (firstLoad) {
			firstLoad = false;
			if (currentApp.isReadOnly()) {
				lastResponse = Services.getMain().loadAdItem(
						currentApp.getCategory());
				if (lastResponse != null
						&& lastResponse.getSelections() != null
						&& lastResponse.isPending()) {
					Services.getStore().setPending(currentApp.getPath(),
							lastResponse.getMessage());
				}
			}
		}
		if (lastResponse != null) {
			responseData = lastResponse.getText();
		}
		return responseData;
	}

	/**
	 * Release the resources held by the application.
	 */
	private void releaseResources() {
		if (appStore != null) {
			try {
				appStore.clearState();
			} catch (Exception e) {
			}
			appStore = null;
		}
		int num = 0;
		AppDescriptor[] appList = Services.getMain().getItems();
		if (appList != null) {
			num = appList.length;
		}
		if (recordStore != null) {
			if (recordStore.hasPending() && num > 1) {
				for (int i = 0; i < num; i++) {
					if (currentApp.getName().compareTo(
							appList[i].getName()) != 0) {
						if (appList[i].getVendor() != null) {
							recordStore.flushPending(appList[i].getName(),
									appList[i].getVendor());
						}
					}
				}
			}
			recordStore.reset();
			recordStore = null;
		}
		if (sessionStore != null) {
			sessionStore.clear();
			sessionStore = null;
		}
		if (variableStore != null) {
			if (variableStore.commit() && num > 1) {
				for (int i = 0; i < num; i++) {
					if (currentApp.getName().compareTo(
							appList[i].getName()) != 0) {
						variableStore.flushAll(appList[i].getName(),
								appList[i].getPath(), 
										appList[i].getUrl());
					}
				}
			}
			variableStore.close();
			variableStore = null;
		}
		appList = null;
	}

	/**
	 * Clear the data structures for the next initialization.
	 */
	public void reset() {
		try {
			waitingForDelivery = false;
			if (sendTimer != null) {
				sendTimer.cancel();
				sendTimer = null;
			}
			skipUpdate = false;
			pendingKey = null;
			lastInfo = null;
			cancelTimeout(false);
			releaseResources();
			pageVariables = null;
			lastResponse = null;
			firstLoad = true;
			currentPage = null;
			backgroundMode = false;
			restoring = false;
			hasQueryState = false;
			appName = null;
			currentApp = null;
			Runtime.getRuntime().gc();
			Log.info("App Exited");
		} catch (Exception e) {
		}
	}

	/**
	 * Report the exception to the user through a dialog box.
	 * 
	 * @param exp
	 *            the exception that caused the error.
	 * @param txt
	 *            the text to be displayed in the dialog box.
	 */
	public void reportError(Exception exp, String txt) {
		Log.error("Profile Handler-> " + txt + exp.toString());
		sendMessage(4, txt, 1, null);
	}

	/**
	 * Collects the indices of the selected page variables.
	 * 
	 * @param index
	 *            the index appended at the end.
	 * 
	 * @return the array of indices.
	 */
	private int[] collectIndices(int index) {
		int length = 0;
		int a = 0;
		int[] pendingNodes = new int[1];
		int size;
		if (pageVariables != null && (size = pageVariables.length) > 0) {
			for (int i = 0; i < size; i++) {
				if (pageVariables[i].isSelected()) {
					length++;
				}
			}
			pendingNodes = new int[length + 1];
			a = 0;
			for (int i = 0; i < size; i++) {
				if (pageVariables[i].isSelected()) {
					pendingNodes[a] = pageVariables[i].getIndex();
					a++;
				}
			}
		}
		pendingNodes[length] = index;
		return pendingNodes;
	}

	/**
	 * Assembles the name/value pairs to be saved in the local store.
	 * 
	 * @return the entries to be saved.
	 */
	private String[] collectFieldPairs() {
		int length;
		if (pageVariables != null && (length = pageVariables.length) > 0) {
			String[] pendingFields = null;
			int elements = 0;
			int index = 0;
			for (int i = 0; i < length; i++) {
				if (!(pageVariables[i].isSelected())
						&& pageVariables[i].getHint() != null) {
					elements++;
				}
			}
			if (elements > 0) {
				pendingFields = new String[elements + elements];
				index = 0;
				for (int i = 0; i < length; i++) {
					if (!(pageVariables[i].isSelected())
							&& pageVariables[i].getHint() != null) {
						pendingFields[index++] = pageVariables[i]
								.getText();
						pendingFields[index++] = pageVariables[i]
								.getHint();
					}
				}
				return pendingFields;
			}
			pendingFields = null;
		}
		return null;
	}

	/**
	 * Replaces the "JAD-" references in the given text with their values.
	 * 
	 * @param val
	 *            the text to be processed.
	 * 
	 * @return the resolved string value.
	 */
	private String resolveJadRefs(String val) {
		String found = null;
		String work = val;
		while ((found = findDelimited(work, "[", "]")) != null) {
			if (found.startsWith("JAD-")) {
				String res = Device.lookupJadValue(found);
				if (res != null) {
					val = StringUtil
							.replace(val, "[" + found + "]", res);
					res = null;
				}
			}
			work = StringUtil.replace(work, "[" + found + "]", "");
		}
		found = null;
		return val;
	}

	/**
	 * Replaces the variable references in the given text with their values.
	 * 
	 * @param text
	 *            the text to be expanded and resolved with the values.
	 * @param separator
	 *            the replacement for unresolved references, or null.
	 * 
	 * @return the expanded string.
	 */
	private String expandVariables(String text, String separator,
			boolean numericOnly, boolean upperCaseOnly, boolean instanceOnly) {
		resultChanged = false;
		String mText = text;
		if (text != null) {
			String match = null;
			int loc;
			match = resolveJadRefs(text);
			if ((loc = match.toLowerCase().indexOf(Device.selfMarker)) >= 0) {
				match = new StringBuffer(String.valueOf(match.substring(0, loc)))
					.append(Device.getSelfValue())
					.append(match.substring(loc + Device.selfMarker.length()))
					.toString();
			}
			mText = resolveTags(match, upperCaseOnly);
			mText = resolveSuffixes(passThrough(mText), numericOnly);
			match = null;
			int length;
			if (pageVariables != null
					&& (length = pageVariables.length) > 0) {
				String currentText;
				for (int i = 0; i < length; i++) {
					currentText = "[" + pageVariables[i].getText() + "]";
					if (mText.indexOf(currentText) >= 0
							&& pageVariables[i].getHint() != null) {
						if (upperCaseOnly
								&& pageVariables[i].getHint().compareTo("null") == 0) {
							if (!instanceOnly
									|| pageVariables[i].isEnabled()) {
								mText = StringUtil.replace(mText, currentText, "");
							}
						} else {
							mText = StringUtil.replace(mText, currentText,
									pageVariables[i].getHint());
						}
					}
					currentText = null;
				}
			}
			if (separator != null) {
				String tag;
				while ((tag = findDelimited(mText, "[", "]")) != null) {
					mText = StringUtil.replace(mText, "[" + tag + "]", separator);
				}
			}
		}
		return mText;
	}

	/**
	 * Resolves the references of the given text with the values of the
	 * unselected page variables.
	 * 
	 * @param url
	 *            the text to be processed.
	 * 
	 * @return the resolved string.
	 */
	private String buildUrlParams(String url) {
		String work = resolveTags(url, true);
		int length;
		if (pageVariables != null && (length = pageVariables.length) > 0) {
			String currentText;
			for (int i = 0; i < length; i++) {
				currentText = "["
							  + pageVariables[i].getText() + "]";
				if (!(pageVariables[i].isSelected())) {
					work = StringUtil.replace(work, currentText,
							pageVariables[i].getHint());
				}
				currentText = null;
			}
		}
		return resolveSuffixes(passThrough(work), false);
	}

	/**
	 * Returns the text unchanged.
	 * 
	 * @param work
	 *            the text.
	 * 
	 * @return the same text.
	 */
	private String passThrough(String work) {
		return work;
	}

	/**
	 * Replaces the references to the field store in the given text with their
	 * values.
	 * 
	 * @param val
	 *            the value string to be processed.
	 * @param upperCaseOnly
	 *            the flag passed to the field store.
	 * 
	 * @return the processed value for the given entry.
	 */
	private String resolveTags(String val, boolean upperCaseOnly) {
		if (currentApp.getAlias() != null) {
			String tag = null;
			String[] ary = null;
			String currentText = val;
			int loc = -1;
			String insText = null;
			while ((tag = findDelimited(currentText, "[", "]")) != null) {
				if ((ary = parseSelector(tag)) != null) {
					if (ary.length > 1) {
						if ((loc = tag.indexOf(":")) >= 0) {
							String l = ary[0];
							ary[0] = new StringBuffer(String.valueOf(l))
								.append(tag.substring(loc)).toString();
						}
						insText = variableStore.getIndexedValue(ary[0], ary[1],
								upperCaseOnly);
					} else {
						insText = variableStore.getEntry(tag, upperCaseOnly, true);
					}
				}
				if (insText != null && val.indexOf("[" + tag + "]") >= 0) {
					val = StringUtil.replace(val, "[" + tag + "]", insText);
				}
				currentText = StringUtil.replace(currentText, "[" + tag + "]", "");
				insText = null;
			}
			currentText = tag = null;
			ary = null;
		}
		return val;
	}

	/**
	 * Replaces the references to the profile variables in the given text
	 * with their values.
	 * 
	 * @param val
	 *            the value string to be processed.
	 * @param upperCaseOnly
	 *            the flag passed to the profile store.
	 * 
	 * @return the processed value for the given entry.
	 */
	private String resolveSuffixes(String val, boolean upperCaseOnly) {
		String tag = null;
		String currentText = val;
		String insText = null;
		while ((tag = findDelimited(currentText, "[", "]")) != null) {
			insText = appStore.getVariable(tag, upperCaseOnly);
			if (insText != null) {
				if (val.indexOf("[" + tag + "]") >= 0) {
					val = StringUtil.replace(val, "[" + tag + "]", insText);
				}
				insText = null;
			}
			currentText = StringUtil.replace(currentText, "[" + tag + "]", "");
		}
		currentText = tag = null;
		return val;
	}
}
