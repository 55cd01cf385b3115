import java.util.Hashtable;
import java.util.Timer;

/**
 * This class implements the core activities of an application. This includes
 * performing the basic operations to render the values of the screen elements,
 * interpreting screen activities, interacting with local storage, name
 * resolution, preparing outgoing messages and processing incoming messages.
 */
public class ProfileHandler {
	private ProfileParser parser = null;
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
		if (parser == null) {
			parser = new ProfileParser();
		}
		AppDescriptor[] toArray = null;
		try {
			toArray = parser.loadEntries(false);
			parser = null;
		} catch (Exception e) {
		}
		int size;
		if (toArray == null || (size = toArray.length) <= 0) {
			return toArray;
		}
		for (int next = 0; next < size; next++) {
			if (toArray[next].getUsageCount() > 0 || toArray[next].getMaxLevel() > 0
					|| toArray[next].getMinLevel() > 0) {
				Services.getStore().registerApp(toArray[next].getAppId(),
						toArray[next].getUsageCount(), toArray[next].getMaxLevel(),
						toArray[next].getMinLevel());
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
		if (parser == null) {
			parser = new ProfileParser();
		}
		AppDescriptor[] toArray = null;
		try {
			toArray = parser.loadEntries(true);
			parser = null;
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
			parser = new ProfileParser();
			currentApp = parser.loadProfile(source);
			recordStore = new RecordListStore();
			sessionStore = new RecordStringList();
			variableStore = new RecordFieldStore();
			if (currentApp == null) {
				return;
			}
			recordStore.open(currentApp.getName(), currentApp.getListKeys());
			variableStore.load(currentApp.getAlias(), currentApp.getLabel(),
					currentApp.getName());
			sessionStore.loadStrings(currentApp.getName());
			appName = source;
			applyScreenStyle(source);
			parser.clearResumeIndex();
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
			parser = new ProfileParser();
			currentApp = parser.loadProfile(source);
			Log.info("Entering App Name : " + currentApp.getName());
			sessionStore = new RecordStringList();
			recordStore = new RecordListStore();
			variableStore = new RecordFieldStore();
			if (currentApp == null) {
				return;
			}
			recordStore.open(currentApp.getName(), currentApp.getListKeys());
			variableStore.load(currentApp.getAlias(), currentApp.getLabel(),
					currentApp.getName());
			sessionStore.loadStrings(currentApp.getName());
			backgroundMode = bgLoad;
			if (bgLoad) {
				if (currentApp.getAddresses() != null
						&& currentApp.getAddresses().length > 0) {
					Services.getMain().registerProfileHeader(currentApp.getAddresses()[0],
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
			dispatchItem(parser.getResumeNode());
			if (currentApp.getIntroText() != null && parser.isInitialized()) {
				showPopup(9, expandVariables(currentApp.getIntroText(), null,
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
		ScreenAssets.setTitle(currentApp.getTitle());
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
		Services.getMain().showScreen(Constants.UI_MENU_SCREEN);
		ListEntry2 menu = new ListEntry2();
		if (backgroundMode) {
			ScreenAssets.setMode((byte) -1);
		} else {
			ScreenAssets.setMode((byte) 41);
		}
		String pendingResponse = null;
		if (node.isVisible() && !restoring && 
				(pendingResponse = getPendingResponse()) != null) {
			menu.setMode(lastResponse.getLevel());
		}
		if (parser.isRootNode()) {
			pageVariables = null;
			variableStore.reset();
			restoring = false;
			hasQueryState = false;
			pendingKey = null;
			lastInfo = null;
			menu.setOptions(sessionStore.getDisplayValues());
			if (pendingResponse == null) {
				pendingResponse = currentApp.getRootHint();
				menu.setMode((byte) 1);
			}
		}
		menu.setHint(pendingResponse);
		menu.setName(expandVariables(node.getSortKey(), null, true, true,
				true));
		if (node.isEnabled()) {
			menu.setType((byte) 22);
		} else if (node.getSuffix() != null) {
			AppConfig.optionNames[2] = node.getSuffix();
			menu.setType((byte) 2);
		}
		int[] ids = node.getIds();
		int[] offsets = node.getOffsets();
		String[] labels = node.getLabels();
		int length;
		if (node.isLoaded() && labels != null
				&& (length = labels.length) > 0) {
			for (int i = 0; i < length; i++) {
				labels[i] = expandVariables(labels[i], AppConfig.appendedTexts[20],
						true, true, false);
			}
		}
		String[] plainNames;
		if ((plainNames = parser.getPlainNames()) != null) {
			if (labels != null) {
				int total = labels.length + plainNames.length;
				String[] array = new String[total];
				System.arraycopy(labels, 0, array, 0, labels.length);
				System.arraycopy(plainNames, 0, array, labels.length, plainNames.length);
				labels = array;
				int[] array2 = new int[total];
				System.arraycopy(ids, 0, array2, 0, ids.length);
				ids = array2;
				array2 = new int[total];
				System.arraycopy(offsets, 0, array2, 0, offsets.length);
				offsets = array2;
			} else {
				labels = plainNames;
				ids = new int[plainNames.length];
				offsets = new int[plainNames.length];
			}
		}
		menu.setLabels(labels);
		menu.setIndices(ids);
		menu.setCounts(offsets);
		Services.getMain().attach(menu, true);
		labels = null;
		ids = null;
		offsets = null;
		menu = null;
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
			handleDialogSelection(value, label);
		} else if (4 == state) {
			saveQueryAs(label);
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
					handleResult(parser.mapIndex(value));
					showPopup(4,
							String.valueOf(AppConfig.appendedTexts[14]) + " "
									+ label + " "
									+ AppConfig.popupMessages[16] + " "
									+ label + " "
									+ AppConfig.popupMessages[17],
							7, null);
				}
			} else {
				handleResult(parser.mapIndex(value));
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
		ProfileData profileData = (ProfileData) parser.getCurrent();
		String profileName = null;
		int[] ids;
		int n = (ids = profileData.getIds()).length;
		String smsValue = null;
		for (int i = 0; i < n; i++) {
			if (ids[i] == value) {
				smsValue = expandVariables(
						profileData.getValues()[i], null, false, true, true);
				profileName = profileData.getProfileNames()[i];
				break;
			}
		}
		String url;
		if ((url = profileData.getUrl()) != null) {
			parser.setValue(url, label, smsValue);
			upsertEntry(value, profileData.getName(), smsValue,
					false, false, null, false);
		} else {
			upsertEntry(value, profileData.getName(), smsValue,
					false, false, null, true);
		}
		profileData = null;
		ids = null;
		smsValue = null;
		return profileName;
	}

	/**
	 * Executes the action to be performed for the menu item selected.
	 * 
	 * @param target
	 *            the action to be performed.
	 */
	private void handleResult(int target) {
		if (target > 0) {
			dispatchItem(parser.resolveNode(target));
			return;
		} else if (target == -2) {
			showNext();
			return;
		}
		showPopup(16, AppConfig.popupMessages[29], 0, null);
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
		byte type = parser.getType();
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
	 * @param node
	 *            the multimedia data associated with the pending data.
	 */
	private void showPendingForm(MediaNode node) {
		handleResult(node.getIndex());
		if (pendingUpdate == null) {
			pendingUpdate = node;
			waitingForDelivery = true;
			showPopup(5, AppConfig.popupMessages[1], 6,
					AppConfig.headerTexts[9]);
		} else {
			showPopup(4, AppConfig.popupMessages[30], 0,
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
		Services.getMain().showScreen(Constants.UI_ENTRY_SCREEN);
		EntrySnapshot snapshot = new EntrySnapshot();
		try {
			if (backgroundMode) {
				ScreenAssets.setMode((byte) -1);
			} else {
				ScreenAssets.setMode((byte) 41);
			}
			snapshot.setTitle(expandVariables(node.getHeader(), null, true,
					true, true));
			snapshot.setAutoEdit(node.isHovered());
			snapshot.setHidden(!node.isVisible());
			String[] selector = null;
			int n;
			String[] options = null;
			if (node.isVisible()) {
				String footer = node.getFooter();
				if (node.isEditable()) {
					if ((selector = parseSelector(footer)) != null) {
						if (selector.length > 1) {
							options = recordStore.getEntries(selector[1]);
						} else {
							options = variableStore.getValues(footer,
									selector[0], node.getPrefix());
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
			int[] indices = null;
			if (options != null && (n = options.length) > 0) {
				indices = indexRange(n);
				String[] groupNames;
				if ((groupNames = parser.getPlainNames()) != null) {
					String[] array = options;
					options = null;
					int[] part = indices;
					indices = null;
					options = new String[n + groupNames.length];
					indices = new int[n + groupNames.length];
					System.arraycopy(array, 0, options, 0, n);
					System.arraycopy(groupNames, 0, options, n, groupNames.length);
					System.arraycopy(part, 0, indices, 0, n);
					part = negativeIndices(groupNames.length);
					System.arraycopy(part, 0, indices, n, part.length);
					part = null;
					array = null;
				}
			} else if ((options = parser.getPlainNames()) != null) {
				indices = negativeIndices(options.length);
			}
			snapshot.setItems(options);
			snapshot.setIndices(indices);
			if (!restoring) {
				if (node.isEnabled()) {
					snapshot.setCommand((byte) 22);
				} else if (node.getSuffix() != null) {
					AppConfig.optionNames[2] = node.getSuffix();
					snapshot.setCommand((byte) 2);
				}
			}
			snapshot.setMaxWidth(node.getMaxWidth());
			snapshot.setMinWidth(node.getMinWidth());
			snapshot.setDollarAllowed(node.isChecked());
			snapshot.setHint(node.getHint());
			snapshot.setInputType(node.getInputType());
			snapshot.setSecondLine(node.isExpanded());
			snapshot.setMaxValue(node.getScale());
			if (node.isSelected() && !restoring && getPendingResponse() != null) {
				snapshot.setBannerText(getPendingResponse());
				snapshot.setBannerLevel(lastResponse.getLevel());
			}
			snapshot.setUsedLength(tagLength(node.getDescription()));
			Services.getMain().attach(snapshot, useCache);
			selector = null;
			options = null;
			indices = null;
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
		String expanded = null;
		if (text != null) {
			expanded = expandVariables(text, null, false, true, true);
			String tag = null;
			while ((tag = findDelimited(expanded, "[", "]")) != null) {
				expanded = StringUtil.replace(expanded, "[" + tag + "]", "");
			}
			return (short) (expanded.length() + 3);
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
		String[] values = new String[] { value };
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
			values = new String[length + 1];
			System.arraycopy(old, 0, values, 0, length);
			values[length] = value;
			valueTable.remove(itemName);
		}
		valueTable.put(itemName, values);
		values = null;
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
				String[] values = new String[length - 1];
				System.arraycopy(old, 0, values, 0, i);
				System.arraycopy(old, i + 1, values, i, values.length - i);
				valueTable.remove(itemName);
				valueTable.put(itemName, values);
			}
		}
	}

	/**
	 * Set the current state to represent the final callback.
	 */
	private void showNameForm() {
		try {
			state = 4;
			Services.getMain().showScreen(Constants.UI_ENTRY_SCREEN);
			ScreenAssets.setMode((byte) -1);
			EntrySnapshot snapshot = new EntrySnapshot();
			snapshot.setCommand((byte) 22);
			snapshot.setMaxWidth((short) 30);
			snapshot.setMinWidth((short) 1);
			snapshot.setInputType((byte) 2);
			snapshot.setEditable(false);
			snapshot.setTitle(AppConfig.headerTexts[25]);
			Services.getMain().attach(snapshot, true);
			snapshot = null;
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
				if ((node = parser.getGroupNode(name)) != null) {
					dispatchItem(node);
				}
				node = null;
			} else {
				selectedIndex = index;
				selectedName = name;
				ItemSettings form = (ItemSettings) parser.getCurrent();
				selectedKey = form.getFooter();
				if (form.getHint() == null || form.getHint().length() <= 0) {
					completeSelection(true);
				} else if (form.isVisible()) {
					if (!(recordStore.hasRecord(selectedKey))) {
						showPopup(7, AppConfig.popupMessages[31], 4, null);
					} else {
						completeSelection(recordStore.isEnabled(selectedKey));
						form = null;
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
	 * @param save
	 *            the action to be performed.
	 */
	private void confirmAction(boolean save) {
		recordStore.setFlag(selectedKey, save);
		selectedKey = null;
		completeSelection(save);
	}

	/**
	 * Selects the item from the list for the messaging operation.
	 * 
	 * @param save
	 *            the confirmation flag for the selected action.
	 */
	private void completeSelection(boolean save) {
		ItemSettings form = (ItemSettings) parser.getCurrent();
		processInput(selectedName, selectedIndex, save);
		selectedName = null;
		if (restoring) {
			restoreFromPage();
			return;
		}
		if (form.getSubtitle() != null) {
			if (!tryLocalOpen(form.getSubtitle())) {
				handleResult(form.getTarget());
				showPopup(4,
						AppConfig.appendedTexts[14] + " "
								+ form.getSubtitle() + " "
								+ AppConfig.popupMessages[16] + " "
								+ form.getSubtitle() + " "
								+ AppConfig.popupMessages[17],
						7, null);
			}
		} else {
			handleResult(form.getTarget());
		}
		form = null;
	}

	/**
	 * Assigns the associated values for the expressions specified.
	 * 
	 * @param name
	 *            the name associated with the string value.
	 * @param entryIndex
	 *            the count associated with the string value.
	 * @param save
	 *            indicates if the string contains expressions to be substituted
	 *            with the associated values.
	 * 
	 * @return the subtitle of the current form.
	 */
	private String processInput(String name, int entryIndex, boolean save) {
		ItemSettings form = (ItemSettings) parser.getCurrent();
		String caption = form.getCaption();
		String footer = form.getFooter();
		if (caption != null) {
			parser.setMaskedValue(caption, name, form.getHint());
		}
		if (form.isEditable()) {
			String[] selector;
			if ((selector = parseSelector(footer)) != null) {
				if (selector.length < 2) {
					variableStore.selectKey(footer, entryIndex);
				} else {
					if ((form.isVisible() && !suppressMenu || !form.isVisible() && suppressMenu) && (!form.isActive() || save)) {
						recordStore.addEntry(name);
					}
					variableStore.setField(selector[0], selector[1], name, String.valueOf(selector[0]) + selector[2]);
					if (form.getLabel() != null) {
						upsertEntry(form.getNodeIndex(), form.getLabel(), name, !(form.isVisible()), true, form.getTooltip(), true);
					} else {
						upsertEntry(form.getNodeIndex(), form.getFooter(), name, !(form.isVisible()), false, form.getTooltip(), true);
					}
				}
			}
		} else {
			int index;
			if ((index = footer.indexOf(".")) >= 0) {
				footer = footer.substring(0, index);
			}
			if ((form.isVisible() && !suppressMenu) || (!form.isVisible() && suppressMenu)) {
				if (!form.isActive() && save) {
					recordStore.addEntry(name);
				} else {
					addValue(footer, name);
				}
			}
			if (form.getLabel() != null) {
				upsertEntry(form.getNodeIndex(), form.getLabel(), name, !(form.isVisible()), true, form.getTooltip(), true);
			}
			upsertEntry(form.getNodeIndex(), form.getFooter(), name, !(form.isVisible()), false, form.getTooltip(), true);
		}
		String subtitle = form.getSubtitle();
		suppressMenu = false;
		form = null;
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
		String[] parts = null;
		if (currentApp.getLabel() == null || label == null) {
			return parts;
		}
		int colon = label.indexOf(":");
		int dot = label.indexOf(".");
		if (colon >= 0) {
			if (dot < 0) {
				parts = new String[] { label.substring(0, colon) };
			} else if (colon > dot) {
				parts = new String[] { label.substring(0, dot),
						label.substring(dot + 1, colon),
						label.substring(colon) };
			} else {
				parts = new String[] { label.substring(0, colon),
						label.substring(dot + 1), label.substring(colon, dot) };
			}
		} else if (dot >= 0) {
			parts = new String[] { label.substring(0, dot),
					label.substring(dot + 1), "" };
		} else {
			parts = new String[] { label };
		}
		if (parts != null && currentApp.getLabel().indexOf(String.valueOf(parts[0]) + "|") < 0) {
			parts = null;
		}
		return parts;
	}

	/**
	 * Displays a dialog for the given item.
	 * 
	 * @param dialog
	 *            the item to be processed.
	 */
	private void showDialog(ItemData dialog) {
		pendingKey = null;
		lastInfo = null;
		if (3 == dialog.getKind()) {
			pendingKey = "Info";
			String[] args = new String[2];
			args[0] = expandVariables(dialog.getTag(), null, true, true, false);
			showDialogWithArgs(dialog, args, null, true);
		} else {
			state = 3;
			Services.getMain().showScreen(Constants.UI_DIALOG_SCREEN);
			Form2 form = new Form2();
			if (backgroundMode) {
				ScreenAssets.setMode((byte) -1);
			} else {
				ScreenAssets.setMode((byte) 41);
			}
			try {
				if (dialog.isSelected() && !restoring && getPendingResponse() != null) {
					form.setBannerText(getPendingResponse());
					form.setBannerLevel(lastResponse.getLevel());
				}
				if (!restoring) {
					if (dialog.isEnabled()) {
						form.setIndex((byte) 22);
					} else if (dialog.getAlias() != null) {
						AppConfig.optionNames[2] = dialog.getAlias();
						form.setIndex((byte) 2);
					}
				}
				if (skipUpdate) {
					form.setWaiting(true);
				}
				form.setKind(dialog.getKind());
				form.setDisplayTime(dialog.getDisplayTime());
				form.setOptions(parser.getPlainNames());
				form.setTitle(expandVariables(dialog.getTitle(),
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
	 * @param dialog
	 *            the item details to be processed.
	 * @param args
	 *            the contents for the item to be processed.
	 * @param url
	 *            the key of the message shown in the dialog.
	 * @param showOptions
	 *            indicates if the option key is to be set.
	 */
	private void showDialogWithArgs(ItemData dialog, String[] args, String url,
			boolean showOptions) {
		try {
			state = 3;
			if (args == null) {
				return;
			}
			Services.getMain().showScreen(Constants.UI_MESSAGE_SCREEN);
			ProfileItem info = new ProfileItem();
			if (backgroundMode) {
				ScreenAssets.setMode((byte) -1);
			} else {
				ScreenAssets.setMode((byte) 41);
			}
			if (dialog.isSelected() && !restoring && getPendingResponse() != null) {
				info.setLabel(getPendingResponse());
				info.setType(lastResponse.getLevel());
			}
			if (dialog.getTag() != null) {
				info.setName(expandVariables(dialog.getTitle(), null, true, false,
						true));
				if (dialog.isHidden()) {
					args[0] = StringUtil.stripMarkers(args[0]);
				}
				args[0] = StringUtil.escapeText(args[0]);
				info.setMessage(args[0]);
			} else if (currentPage != null) {
				info.setName(expandVariables(dialog.getTitle(), null, true, true,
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
			info.setImages(parser.getPlainNames());
			if (!restoring && showOptions) {
				if (dialog.getAlias() != null) {
					AppConfig.optionNames[2] = dialog.getAlias();
					info.setStatus((byte) 2);
				} else if (dialog.isEnabled()) {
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
	 * @param node
	 *            the phone number details.
	 */
	private void handlePhoneCall(EntryAttributes node) {
		try {
			String number = expandVariables(node.getName(), null, false, true, true);
			handleResult(node.getTarget());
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
				showPopup(16, AppConfig.popupMessages[33], 0,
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
			Services.getShorthand()
					.platformRequest(platformRequest);
			platformRequest = null;
		} catch (Exception e2) {
		}
	}

	/**
	 * Prepares the address of the given entry and asks the user before
	 * opening it.
	 * 
	 * @param node
	 *            the entry holding the address.
	 */
	private void openUrl(ServerConfig node) {
		try {
			url = expandVariables(node.getUrl(), null, false, true, true);
			handleResult(node.getTarget());
			if (url != null) {
				showPopup(5, AppConfig.popupMessages[1], 3,
						AppConfig.headerTexts[9]);
			} else {
				showPopup(16, AppConfig.popupMessages[34], 0, null);
				node = null;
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
			String[] selector = null;
			int action = -1;
			String key;
			int position;
			String name = key = item.getText();
			if (name != null) {
				if ((selector = parseSelector(name)) != null) {
					if ((position = name.indexOf(".")) >= 0) {
						name = name.substring(position + 1);
						name = null;
					} else {
						if ((position = name.indexOf(":")) >= 0) {
							key = name.substring(0, position);
						} else {
							key = name;
						}
						if (item.isEnabled()) {
							variableStore.replaceKey(name, key);
						} else {
							variableStore.resetRecord(key);
						}
						key = null;
						name = null;
					}
				} else if ((currentApp.getNotes() != null && 
						currentApp.getNotes()
						.indexOf("," + name + ",") >= 0) || 
						(currentApp.getComment() != null &&
						currentApp.getComment().indexOf("," + name + ",") >= 0)) {
					parser.clearVariable(name);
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
								parser.clearVariable(options[i].getPrimaryText());
							} else {
								parser.setMaskedValue(options[i].getPrimaryText(),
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
				boolean equal = false;
				for (int i = 0; i < count; i++) {
					val = expandVariables(items[i].getText(), null, false, false, true);
					equal = (val.indexOf("[") >= 0 &&
							items[i].getValue().compareTo("null") == 0) ? true : val.toLowerCase().equals(items[i].getValue());
					if ((items[i].isInverted() && equal) || !(items[i].isInverted()) && !equal) {
						action = items[i].getTarget();
						items = null;
						dispatchItem(parser.getNodeAt(action));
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
		String[] selector;
		if ((selector = parseSelector(varName)) != null) {
			if (selector.length > 1) {
				if (value.compareTo("null") != 0) {
					recordStore.addEntryForKey(selector[1], value);
				}
				variableStore.setField(selector[0], selector[1], value,
						String.valueOf(selector[0]) + selector[2]);
				upsertEntry(-1, varName, value, false, false, null, true);
			}
			selector = null;
			return;
		}
		if (currentApp.getNotes() != null && 
				currentApp.getNotes().indexOf(varName) >= 0) {
			parser.setMaskedValue(varName, value, null);
			selector = null;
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
		selector = null;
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
				int count;
				CountedName[] recipients;
				if ((recipients = currentPage.getRecipients()) != null
						&& (count = recipients.length) > 0) {
					String[] keys;
					int keyLength;
					for (int i = 0; i < count; i++) {
						keys = StringUtil.split(recipients[i].getPattern(), ",");
						keyLength = keys.length;
						for (int k = 0; !recipients[i].isActive()
								&& k < keyLength; k++) {
							int from = 0;
							int start;
							while ((start = mess.toLowerCase().indexOf(
									keys[k], from)) >= 0) {
								int end = start + keys[k].length();
								if (!isMarked(mess, start, end)
										&& !isInsideOtherMarker(mess, start,
												end)) {
									if (mess.startsWith("\n", start)) {
										start++;
									}
									StringBuffer sb = new StringBuffer(mess);
									sb.insert(end, "|>");
									sb.insert(start, "<|");
									mess = sb.toString();
									sb = null;
									break;
								}
								from = end;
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
	 * @param pairs
	 *            the name/value pairs of the keywords in the message to be
	 *            marked.
	 * 
	 * @return the message with the keywords marked for highlighting.
	 */
	private String markKeywords(String mess, StringPair[] pairs) {
		int count;
		if (pairs != null && (count = pairs.length) > 0) {
			StringBuffer sb = new StringBuffer(mess);
			int j = 0;
			for (int i = 0; i < count; i++) {
				int index = mess.toLowerCase().indexOf(pairs[i].getKey(), j);
				if (index >= 0) {
					int endIndex = mess.length();
					if (pairs[i].getValue().length() > 0) {
						endIndex = mess.toLowerCase().indexOf(
								pairs[i].getValue(),
								index + pairs[i].getKey().length());
					}
					if (endIndex >= 0) {
						j = endIndex + pairs[i].getValue().length();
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
	 * @param end
	 *            the end index of the text to be checked.
	 * 
	 * @return a Boolean value indicating if the marker was found.
	 */
	private boolean isMarked(String value, int index, int end) {
		boolean marked = false;
		int startMarker;
		if ((startMarker = value.indexOf("<|", index)) >= 0
				&& startMarker <= end) {
			marked = true;
		} else {
			int endMarker;
			if ((endMarker = value.indexOf("|>", index)) >= 0) {
				if (end >= endMarker) {
					marked = true;
				} else {
					int endOpenMarker;
					if ((endOpenMarker = value.substring(end,
							endMarker).indexOf("<|")) < 0) {
						marked = true;
					}
					endOpenMarker = 0;
				}
			}
			endMarker = 0;
		}
		return marked;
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
		if (3 != state || parser.getType() != 5) {
			return matched;
		}
		ItemData dialog = (ItemData) parser.getCurrent();
		String subtitle = "";
		int sep;
		if ((sep = line.indexOf("|")) > 0) {
			subtitle = line.substring(sep + 1);
		}
		if (dialog.getDisplayTime() == -1 && dialog.getSubtitle() != null
				&& subtitle.compareTo(dialog.getSubtitle()) == 0) {
			pendingKey = line.substring(0, sep);
			sep = 0;
			matched = true;
		}
		dialog = null;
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
		ItemData dialog = null;
		boolean passOn = true;
		if (params[1].compareTo(currentApp.getName()) != 0 ||
					this.state != 3 || parser.getType() != 5) {
			return passOn;
		}
		dialog = (ItemData) parser.getCurrent();
		if (dialog.getDisplayTime() == -1 && dialog.getSubtitle() != null
				&& params[2].compareTo(dialog.getSubtitle()) == 0) {
			passOn = false;
			cancelTimeout(false);
			if (transport == 2) {
				showPopup(4, AppConfig.popupMessages[53], 10,
						AppConfig.headerTexts[26]);
			} else {
				showPopup(19, AppConfig.popupMessages[52], 9,
						AppConfig.headerTexts[26]);
			}
		}
		dialog = null;
		return passOn;
	}

	/**
	 * Removes the marked entries from the message.
	 * 
	 * @param mess
	 *            the string that specifies the message.
	 * @param pairs
	 *            the parameter array.
	 * 
	 * @return the processed message.
	 */
	private String unmarkKeywords(String mess, StringPair[] pairs) {
		int count;
		if (pairs == null || (count = pairs.length) <= 0) {
			return mess;
		}
		for (int i = 0; i < count; i++) {
			int index = mess.toLowerCase().indexOf(pairs[i].getKey());
			if (index >= 0) {
				if (pairs[i].getValue().length() > 0) {
					int endIndex = mess.toLowerCase().indexOf(
							pairs[i].getValue(),
							index + pairs[i].getKey().length());
					if (endIndex >= 0) {
						String remove = mess.substring(index,
								endIndex + pairs[i].getValue().length());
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
	 * @param response
	 *            the flags and other details of the message.
	 * @param address
	 *            the address of the device or server.
	 * @param asReceived
	 *            indicates if the message text is shown as received.
	 * @param command
	 *            the message command.
	 */
	public void showMessage(String reqMessage, AdItem response,
										String address,boolean asReceived,String command) {
		try {
			String original = null;
			cancelTimeout(false);
			if (response != null && currentApp.isEnabled()) {
				firstLoad = false;
				lastResponse = response;
				if (lastResponse.getSelections() != null && 
						lastResponse.isPending()) {
					Services.getStore().setPending(currentApp.getPath(), 
														lastResponse.getMessage());
				}
			}
			Object item = null;
			boolean unmatched = true;
			CountedName[] recipients = null;
			if (currentPage != null
					&& (recipients = currentPage.getRecipients()) != null) {
				int length = recipients.length;
				for(int i = 0; i < length; i++) {
					if (recipients[i].isActive()
							&& reqMessage.toLowerCase().indexOf(recipients[i].getPattern()) >= 0) {
						unmatched = false;
						item = parser.getNodeAt(recipients[i].getIndex());
						break;
					}
				}
			}
			if (unmatched) {
				if (asReceived) {
					original = reqMessage;
				}
				String match = unmarkKeywords(reqMessage, currentPage.getTags());
				applyCaptures(currentPage.getParts(), match);
				saveFormValues(address);
			}
			if (item == null) {
				item = parser.resolveNode(-1);
			}
			if (item == null) {
				return;
			}
			String[] params;
			if (asReceived) {
				(params = new String[2])[0] = original;
			} else {
				asReceived = true;
				params = Services.getMain().getMessageInfo(pendingKey);
			}
			if (5 == parser.getType() && ((ItemData) item).getKind() == 2) {
				lastInfo = new String[2];
				lastInfo[0] = params[0];
				lastInfo[1] = params[1];
				showDialogWithArgs((ItemData) item, params, pendingKey, asReceived);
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
	 * @param captures
	 *            the capture definitions for the message.
	 * @param mess
	 *            the message to be processed.
	 */
	private void applyCaptures(Record[] captures, String mess) {
		int length;
		if (captures != null && (length = captures.length) > 0) {
			for (int i = 0; i < length && mess.length() > 0; i++) {
				int offset = 0;
				int prefixLength = captures[i].getPrefix().length();
				if (prefixLength > 0) {
					offset = mess.toLowerCase().indexOf(captures[i].getPrefix());
				}
				if (offset != -1) {
					String rest = mess.substring(offset + prefixLength);
					int end = rest.length();
					if (captures[i].getSuffix().length() > 0) {
						end = rest.toLowerCase().indexOf(captures[i].getSuffix());
					}
					if (end != -1) {
						String value = rest.substring(0, end);
						int consumed = end + (captures[i].getSuffix().length() + prefixLength);
						mess = new StringBuffer(String.valueOf(mess.substring(0, offset)))
										.append(mess.substring(offset + consumed)).toString();
						String summary = captures[i].getVariable();
						String[] values = null;
						if ((values = parseSelector(summary)) != null) {
							if (values.length > 1) {
								variableStore.putValue(values[0], values[1], value,
														String.valueOf(values[0]) + values[2]);
							}
							values = null;
						} else {
							int dot = summary.indexOf(".");
							if (dot >= 0) {
								summary = summary.substring(0, dot);
							}
							recordStore.addEntryForKey(summary, value);
						}
						upsertEntry(-1, captures[i].getVariable(), value, false, false, ",", true);
					}
				}
			}
			currentPage.setParts(null);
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
			boolean sent = false;
			currentPage = message;
			String template = message.getBody();
			String address = message.getDestination();
			String body = null;
			if (restoring) {
				hasQueryState = false;
				address = sessionStore.getAddress();
				template = sessionStore.getQuery();
				restoring = false;
				sessionStore.resetCursor();
			} else {
				hasQueryState = true;
			}

			body = expandVariables(template, null, false, true, true);
			if (address == null && currentApp.getAddresses() != null && currentApp.getAddresses().length > 0) {
				address = currentApp.getAddresses()[0];
			}
			if (address != null && address.indexOf("[") >= 0) {
				address = expandVariables(address, null, false, true, true);
				Services.getMain().registerProfileHeader(address, currentApp.getName(), 
														currentApp.getKey());
			}
			String missing = null;
			if (address != null && Device.selfMarker.compareTo(address.toLowerCase()) == 0) {
				address = Device.getSelfValue();
			}

			if ((address == null || (missing = findDelimited(address, "[", "]")) == null)
					&& (missing = findDelimited(body, "[", "]")) == null) {
				sent = true;
				if (hasQueryState && !restoring) {
					sessionStore.setData(address, collectIndices(message.getPosition()),
							buildUrlParams(template), collectFieldPairs());
				}
				sendRequest(body, message.getTitle(), address,
						  message.getServer(), message.getPath(), message.isSent(),message.isDelivered(),
														 message.isSelected());
			}
			if (sent) {
				return;
			}
			showScreen((ProfileData) parser.getResumeNode());
			showPopup(16,
					String.valueOf(AppConfig.appendedTexts[20]) + " "
							+ displayNameOf(missing),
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
		int index;
		if (currentApp.getDisplayNames() != null
				&& (index = (code = currentApp.getDisplayNames()).indexOf(id + "|")) >= 0) {
			id = code.substring(index + id.length() + 1);
			if ((index = id.indexOf("||")) >= 0) {
				id = id.substring(0, index);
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
	private void handleDialogSelection(int value, String target) {
		try {
			ItemData item = (ItemData) parser.getCurrent();
			String hint;
			if (target == null) {
				cancelTimeout(false);
				if ((hint = item.getHint()) != null) {
					if (!tryLocalOpen(hint)) {
						handleResult(item.getTarget());
						showPopup(4,
								AppConfig.appendedTexts[14] + " "
										+ hint + " "
										+ AppConfig.popupMessages[16] + " "
										+ hint + " "
										+ AppConfig.popupMessages[17],
								7, null);
					}
				} else {
					handleResult(item.getTarget());
				}
			} else if (value == -2) {
				openByName(target);
			} else if (currentPage != null) {
				CountedName[] recipients = null;
				int next = -1;
				if ((recipients = currentPage.getRecipients()) != null) {
					int length = recipients.length;
					for (int i = 0; i < length; i++) {
						if (StringUtil.replace(recipients[i].getPattern(), "\n", "")
								.compareTo(target.toLowerCase()) == 0) {
							next = recipients[i].getIndex();
							break;
						}
					}
				}
				recipients = null;
				if (next < 0) {
					Attachment[] parts;
					if ((parts = currentPage.getAttachments()) != null) {
						int count = 0;
						if ((count = parts.length) > 0) {
							for (int i = 0; i < count; i++) {
								if (parts[i].getLabelText() != null
										&& StringUtil.replace(parts[i]
												.getLabelText(), "\n", "")
												.compareTo(target) == 0) {
									upsertEntry(-1, parts[i].getKey(), target,
											false, false, null, true);
									next = parts[i].getIndex();
								}
							}
						}
					}
					parts = null;
				}
				if ((hint = item.getHint()) != null) {
					if (!tryLocalOpen(hint)) {
						if (next >= 0) {
							dispatchItem(parser.getNodeAt(next));
						}
						showPopup(4,
								AppConfig.appendedTexts[14] + " "
										+ hint + " "
										+ AppConfig.popupMessages[16] + " "
										+ hint + " "
										+ AppConfig.popupMessages[17],
								7, null);
					}
				} else if (next >= 0) {
					dispatchItem(parser.getNodeAt(next));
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
	public byte[] getOptionCodes(int index, String payload) {
		byte[] codes = null;
		if (1 == state) {
			codes = buildMenuOptions(index, payload);
		} else if (2 == state) {
			codes = buildFormOptions(payload, index);
		} else if (3 == state) {
			codes = buildDialogOptions(index);
		}
		return appendExtras(codes);
	}
	
	/**
	 * Appends the option codes of the flagged names of the current node.
	 * 
	 * @param codes
	 *            the data to be appended.
	 * 
	 * @return the combined option codes.
	 */
	private byte[] appendExtras(byte[] codes) {
		byte[] flagged = AppConfig.toOptionCodes(parser.getFlaggedNames(), false);
		if (flagged != null) {
			byte[] combined = new byte[flagged.length + codes.length];
			System.arraycopy(codes, 0, combined, 0, codes.length);
			System.arraycopy(flagged, 0, combined, codes.length,
							flagged.length);
			codes = combined;
			combined = null;
		}
		return codes;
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
	private byte[] buildFormOptions(String name, int index) {
		byte[] codes = new byte[4];
		int count = 0;
		codes[count++] = 38;
		codes[count++] = 34;
		codes[count++] = 36;
		if (-1 != index && -2 != index) {
			ItemSettings item = (ItemSettings) parser.getCurrent();
			if (!(item.isHighlighted())) {
				codes[count++] = 18;
			}
			item = null;
		}
		byte[] result = new byte[count];
		System.arraycopy(codes, 0, result, 0, count);
		codes = null;
		return result;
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
	private byte[] buildMenuOptions(int index, String name) {
		byte[] codes = new byte[4];
		int count = 0;
		codes[count++] = 38;
		if (!(parser.isRootNode())) {
			codes[count++] = 34;
		}
		codes[count++] = 36;
		if (index == -1) {
			codes[count++] = 31;
			codes[count++] = 18;
		}
		byte[] result = new byte[count];
		System.arraycopy(codes, 0, result, 0, count);
		codes = null;
		return result;
	}

	/**
	 * Shows the start screen again when the given application is the current
	 * one, otherwise lets the store handle the back navigation.
	 * 
	 * @param profileName
	 *            the name of the application.
	 * 
	 * @return the result of the back navigation.
	 */
	public boolean handleBackTarget(String profileName) {
		if (profileName != null) {
			if (currentApp.getName().compareTo(profileName) != 0) {
				return parser.hasExitNode();
			}
			showScreen((ProfileData) parser.getResumeNode());
			return true;
		}
		return parser.hasExitNode();
	}

	/**
	 * Constructs the option codes for the dialog screen.
	 * 
	 * @param index
	 *            the index of the associated item.
	 * 
	 * @return the option codes.
	 */
	private byte[] buildDialogOptions(int index) {
		ItemData item = (ItemData) parser.getCurrent();
		byte[] codes = new byte[10];
		int count = 0;
		codes[count++] = 38;
		codes[count++] = 34;
		codes[count++] = 36;
		if (index != -2 && -1 != index && 2 == item.getKind()) {
			codes[count++] = 18;
			if (item.isExpanded()) {
				codes[count++] = 20;
			}
			codes[count++] = 21;
		}
		if (!restoring && hasQueryState) {
			codes[count++] = 37;
		}
		byte[] result = new byte[count];
		System.arraycopy(codes, 0, result, 0, count);
		codes = null;
		return result;
	}

	/**
	 * Performs the action associated with the selected item.
	 * 
	 * @param index
	 *            the item to be processed.
	 * @param value
	 *            the value specified in the item.
	 * @param action
	 *            the action to be performed.
	 */
	public void onItemOption(int index, String value, byte action) {
		if (34 == action) {
			cancelTimeout(false);
			sessionStore.resetCursor();
			showScreen((ProfileData) parser.getResumeNode());
			return;
		} else if (22 == action) {
			cancelTimeout(false);
			goBack();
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
			confirmRemove(index, value);
			return;
		} else if (31 == action || 30 == action) {
			Services.getMain().editItem(index, value);
			return;
		} else if (29 == action || 28 == action) {
			suppressMenu = true;
			return;
		} else if (37 == action) {
			showNameForm();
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
				if (state == 1 && index != 0) {
					selectMenuItem(index, value);
				} else if (state == 2 && -1 != index
						&& value.length() > 0) {
					processInput(value, index, true);
				}
			}
			openByName(option);
		}
		option = null;
	}

	/**
	 * Asks the user to confirm the removal of the selected entry.
	 * 
	 * @param index
	 *            the numerical value associated with the text.
	 * @param value
	 *            the value to be associated with the item.
	 */
	private void confirmRemove(int index, String value) {
		selectedIndex = index;
		selectedName = value;
		if (state == 1) {
			showPopup(7, AppConfig.popupMessages[13], 5, null);
		} else if (state == 2) {
			showPopup(7, AppConfig.popupMessages[36], 5, null);
		} else if (state == 3 && pendingKey != null) {
			showPopup(7, AppConfig.popupMessages[37], 5, null);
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
		showScreen((ProfileData) parser.getResumeNode());
	}

	/**
	 * Opens the node linked to the option key of the current screen.
	 */
	private void handleActionKey() {
		if (state == 1) {
			ProfileData item = (ProfileData) parser.getCurrent();
			if (item.getSuffix() != null) {
				Object anchor = null;
				if (item.isPressed()) {
					anchor = parser.popTo(item.getIndex());
				} else {
					anchor = parser.getNodeAt(item.getIndex());
				}
				if (anchor != null) {
					dispatchItem(anchor);
				}
				anchor = null;
			}
			item = null;
		} else if (state == 2) {
			ItemSettings item = (ItemSettings) parser.getCurrent();
			if (item.getSuffix() != null) {
				Object anchor = null;
				if (item.isPressed()) {
					anchor = parser.popTo(item.getIndex());
				} else {
					anchor = parser.getNodeAt(item.getIndex());
				}
				if (anchor != null) {
					dispatchItem(anchor);
				}
				anchor = null;
			}
			item = null;
		} else if (state == 3) {
			ItemData item = (ItemData) parser.getCurrent();
			if (item.getAlias() != null) {
				Object anchor = null;
				if (item.isDirty()) {
					anchor = parser.popTo(item.getPosition());
				} else {
					anchor = parser.getNodeAt(item.getPosition());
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
	private void goBack() {
		if (4 == state) {
			state = 3;
			resumeScreen();
			return;
		}
		Object node;
		if ((node = parser.popNode()) == null) {
			showNext();
			return;
		}
		pendingKey = null;
		lastInfo = null;
		useCache = false;
		String[] value = null;
		if (3 == parser.getType()) {
			String[] selector = null;
			ItemSettings item = (ItemSettings) node;
			if (item.isEditable()) {
				if ((selector = parseSelector(item.getFooter())) != null
						&& selector.length > 1) {
					variableStore.updateField(selector[0], selector[1]);
					value = popPageVariable(null, item.getTooltip());
				} else {
					value = new String[] {
							variableStore.getValue(item.getFooter(), item.getPrefix()),
							"0" };
				}
			} else {
				value = popPageVariable(null, item.getTooltip());
			}
			selector = null;
			item = null;
		} else if (1 == parser.getType()) {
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
	 * @param newName
	 *            the modified setting.
	 */
	public void onCustomCommand(int value, String text, String newName) {
		if (state == 1) {
			if (-1 == value) {
				if (text.compareTo(newName) != 0) {
					if ("".compareTo(newName) == 0) {
						newName = text;
					} else if (!sessionStore.containsString(newName)) {
						sessionStore.replaceString(text, newName);
					} else {
						newName = text;
						showPopup(16, AppConfig.popupMessages[38], 0, null);
					}
				}
				Services.getMain().renameSelected(value, newName);
			}
		} else if (state == 2) {
			if (-1 != value && -2 != value) {
				if (text.compareTo(newName) != 0) {
					if ("".compareTo(newName) == 0) {
						newName = text;
					} else if (!recordStore.containsEntry(newName)) {
						recordStore.replaceEntry(text, newName);
					} else {
						newName = text;
						showPopup(16, AppConfig.popupMessages[39], 0, null);
					}
				}
				Services.getMain().renameSelected(value, newName);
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
				ItemSettings form = (ItemSettings) parser.getCurrent();
				if (!(form.isActive())) {
					if (form.isEditable()) {
						String[] selector = null;
						if ((selector = parseSelector(form.getFooter())) != null) {
							if (selector.length > 1) {
								recordStore.removeEntry(selectedName);
							} else {
								variableStore.clearKey(selector[0],
										selectedIndex);
							}
							selector = null;
						}
					} else {
						recordStore.removeEntry(selectedName);
					}
				} else {
					int index;
					String footer = form.getFooter();
					if ((index = footer.indexOf(".")) >= 0) {
						footer = footer.substring(0, index);
					}
					removeValue(footer, selectedName);
				}
				Services.getMain().removeItem(selectedIndex,
						selectedName);
				form = null;
			}
		} else if (state == 3) {
			if (pendingKey != null) {
				Services.getMain().deleteMessage(pendingKey);
				pendingKey = null;
				lastInfo = null;
			}
			showScreen((ProfileData) parser.getResumeNode());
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
			node = parser.getGroupNode(name);
		}
		if (node != null) {
			dispatchItem(node);
		} else {
			showScreen((ProfileData) parser.getResumeNode());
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
	 * @param selected
	 *            the selected flag of a new entry.
	 * @param append
	 *            indicates if the value is appended to the existing one.
	 * @param sep
	 *            the separator value to be used.
	 * @param enabled
	 *            the enabled flag of a new entry.
	 */
	private void upsertEntry(int id, String key, String value, boolean selected,
							boolean append, String sep, boolean enabled) {
		if (key == null) {
			return;
		}
		String val = null;
		int count = 0;
		if (pageVariables != null) {
			count = pageVariables.length;
			for (int i = 0; i < count; i++) {
				if (key.compareTo(pageVariables[i].getText()) == 0) {
					if (append) {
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
		ListEntry[] entries = new ListEntry[count + 1];
		if (count > 0) {
			System.arraycopy(pageVariables, 0, entries, 0, count);
		}
		entries[count] = new ListEntry();
		entries[count].setSelected(selected);
		entries[count].setIndex(id);
		entries[count].setHint(value);
		entries[count].setText(key);
		entries[count].setEnabled(enabled);
		pageVariables = entries;
		entries = null;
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
		String[] result = new String[2];
		result[1] = "-3";
		ListEntry[] entries;
		if ((entries = pageVariables) != null) {
			int length = entries.length - 1;
			int index = -1;
			for (int i = length; i >= 0; i--) {
				if (entries[i].getIndex() != -1
						&& (key == null || key.compareTo(entries[i].getText()) == 0)) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				result[0] = entries[index].getHint();
				result[1] = String.valueOf(entries[index].getIndex());
				int at = -1;
				if (separator != null) {
					at = StringUtil.indexOfText(result[0], separator);
				}
				if (at >= 0) {
					entries[index].setHint(result[0].substring(0, at));
					result[0] = result[0].substring(at + 1);
					return result;
				}
				if (length > 0) {
					ListEntry[] old = pageVariables;
					pageVariables = new ListEntry[length];
					if (length == index) {
						System.arraycopy(old, 0, pageVariables, 0, length);
					} else {
						System.arraycopy(old, 0, pageVariables, 0, index);
						System.arraycopy(old, index + 1, pageVariables, index, length - index);
					}
					old = null;
					return result;
				}
				pageVariables = null;
			}
		}
		return result;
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
					ListEntry[] old = pageVariables;
					pageVariables = new ListEntry[length - 1];
					System.arraycopy(old, 0, pageVariables, 0, i);
					System.arraycopy(old, i + 1, pageVariables, i,
							length - (i + 1));
					old = null;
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
		if ((node = parser.getExitNode()) != null) {
			dispatchItem(node);
			node = null;
		} else {
			if (backgroundMode) {
				Services.getMain().exitBackgroundProfile();
			} else {
				Services.getMain().exitProfile();
			}
		}
	}

	/**
	 * Saves the entered name in the session store and returns to the dialog.
	 * 
	 * @param value
	 *            the name to be saved.
	 */
	private void saveQueryAs(String value) {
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
			showPopup(16, restoreMsg, 0, null);
			restoreMsg = null;
		} else {
			showPopup(16, AppConfig.popupMessages[38], 0, null);
		}
	}

	/**
	 * Close the application.
	 */
	private void closeApp() {
		Services.getMain().showInbox();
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
	private void showPopup(int type, String note, int action, String info) {
		pendingAction = (byte) action;
		Services.getMain().showPrompt(type, note, info);
	}

	/**
	 * Performs the pending action according to the answer of the user.
	 * 
	 * @param confirmed
	 *            the answer of the user
	 */
	public void dispatchAction(boolean confirmed) {
		if (confirmed) {
			if (1 == pendingAction || 7 == pendingAction) {
				showNext();
			} else if (3 == pendingAction) {
				invokeUrl();
			} else if (5 == pendingAction) {
				commitSelection();
			} else if (pendingAction == 4) {
				confirmAction(confirmed);
			} else if (6 == pendingAction) {
				if (state == 3) {
					Services.getMain().clearSoftKeys();
				}
				submitForm();
			} else if (8 == pendingAction) {
				try {
					Services.getShorthand().platformRequest(null);
				} catch (Exception e) {
				}
			} else if (9 == pendingAction) {
				if (parser.getLastIndex() >= 0) {
					dispatchItem(parser.getNodeAt(parser.getLastIndex()));
				}
			} else if (pendingAction == 10) {
				showScreen((ProfileData) parser.getResumeNode());
			}
		} else if (2 == pendingAction) {
			parser.resetSession();
		} else if (pendingAction == 4) {
			confirmAction(confirmed);
		} else if (6 == pendingAction) {
			pendingUpdate = null;
			waitingForDelivery = false;
			dispatchItem(parser.getResumeNode());
		} else if (pendingAction == 9) {
			showScreen((ProfileData) parser.getResumeNode());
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
			Services.getListener().platformRequest(url);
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
		lastResponse.setAppId(currentApp.getPath());
		if (lastResponse.getSelections() != null) {
			if (lastResponse.isReady()) {
				if (lastResponse.getNumber() != null) {
					Services.getStore().clearPending(lastResponse.getAppId(),
							lastResponse.getMessage());
					Services.getStore().recordAccept(lastResponse.getAppId(),
							lastResponse.getMessage(), 1);
					dialPhone(lastResponse.getNumber());
				} else if (lastResponse.getUrl() != null) {
					if ((url = Device.resolveUrl(lastResponse.getUrl())) != null) {
						showPopup(5, AppConfig.popupMessages[1], 3,
								AppConfig.headerTexts[9]);
					}
				} else {
					Services.getStore().clearPending(lastResponse.getAppId(),
							lastResponse.getMessage());
					boolean isFlagsEmpty = true;
					int num = lastResponse.getDefaultLevel() * 8;
					for (int i = 0; i < num; i++) {
						if (lastResponse.getSelections()[i] && i != 8) {
							isFlagsEmpty = false;
							Services.getStore().recordDecline(
									lastResponse.getAppId(),
									lastResponse.getMessage(), i);
							showPopup(16, AppConfig.popupMessages[2], 0, null);
							break;
						}
					}
					if (isFlagsEmpty) {
						showPopup(16, AppConfig.popupMessages[42], 0, null);
					}
					return null;
				}
				return null;
			} else {
				Services.getStore().clearPending(lastResponse.getAppId(),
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
			showNameForm();
			return;
		}
		Object node = parser.getCurrent();
		if (state == 3 && pendingKey != null) {
			ItemData dialog = (ItemData) node;
			if (pendingKey.compareTo("Info") != 0) {
				if (lastInfo != null) {
					showDialogWithArgs(dialog, new String[] { lastInfo[0],
							lastInfo[1] }, pendingKey, true);
				} else {
					showScreen((ProfileData) parser.getResumeNode());
				}
			} else {
				String[] args = new String[2];
				args[0] = expandVariables(dialog.getTag(), null, true,
						true, false);
				showDialogWithArgs(dialog, args, null, true);
			}
			dialog = null;
		} else if (state == 3 && pendingUpdate != null) {
			if (waitingForDelivery) {
				showPopup(5, AppConfig.popupMessages[1], 6,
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
	 * @param succeeded
	 *            indicates if the upload succeeded
	 */
	public void resume(boolean succeeded) {
		waitingForDelivery = false;
		applyScreenStyle(appName);
		Object node;
		if (state == 3 && pendingUpdate != null) {
			pendingUpdate = null;
			if (succeeded) {
				if ((node = parser.resolveNode(-1)) != null) {
					dispatchItem(node);
					return;
				} else if (((ItemData) parser.getCurrent()).getTarget() == -2) {
					handleResult(-2);
				} else {
					dispatchItem(parser.getResumeNode());
				}
				node = null;
				return;
			} else {
				dispatchItem(parser.getResumeNode());
			}
		} else {
			pendingUpdate = null;
			dispatchItem(parser.getResumeNode());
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
			dispatchItem(parser.getNodeAt(index));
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
	 * @param sent
	 *            the sent flag of the page.
	 * @param delivered
	 *            the delivered flag of the page.
	 * @param local
	 *            indicates if the message is only queued locally.
	 * 
	 * @return always true.
	 */
	private boolean sendRequest(String body, String title, String route,
					String server, String path, boolean sent, boolean delivered, boolean local) {
		parser.incrementCount();
		skipUpdate = true;
		if (route != null) {
			route = StringUtil.removeAll(route, "\n").trim();
		}
		if ((currentApp.isFeatured() && (route == null || route.length() == 0)) || local) {
			skipUpdate = false;
			if (!tryLocalOpen(currentPage.getAddress())) {
				if (route == null || route.length() == 0) {
					route = "00000";
				}
				handleResult(currentPage.getTarget());
				String[] vals = {route, currentApp.getName(), body, title, null, null,
										null, null, null};
				lastMessage = vals;
				if (currentPage.isSent()) {
					lastMessage[5] = "";
				}
				if (delivered) {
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
					startSendTimer();
				}
				if (currentPage.getAddress() != null) {
					showPopup(4,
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
					currentApp.getKey(), currentPage.isUrgent(), currentPage.isEncrypted(),sent,delivered);
			if (!tryLocalOpen(currentPage.getAddress())) {
				handleResult(currentPage.getTarget());
				if (currentPage != null) {
					startTimeout();
					if (currentPage.getAddress() != null) {
						showPopup(4,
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
	private void startSendTimer() {
		if (currentApp.getSendDelay() > 0) {
			lastMessage[4] = new StringBuffer().append(currentApp.getSendDelay() * 1000).toString();
			if (sendTimer != null) {
				sendTimer.cancel();
			}
			sendTimer = new Timer();
			sendTimer.schedule(new RefreshTask2(this), currentApp.getSendDelay() * 1000);
			startTimeout();
			return;
		} else {
			sendStoredMessage();
			return;
		}
	}

	/**
	 * Cancels the send timer and sends the stored message.
	 */
	public void sendStoredMessage() {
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
	 * @param remind
	 *            indicates if the user is to be notified on the dialog screen.
	 */
	public void cancelTimeout(boolean remind) {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		if (remind && state == 3) {
			Services.getMain().notifyDialog(
					AppConfig.popupMessages[43]);
		}
	}

	/**
	 * Try locally to open a phone record.
	 * 
	 * @param profileName
	 *            the phone record to be opened.
	 * 
	 * @return a Boolean value indicating the result of the operation.
	 */
	private boolean tryLocalOpen(String profileName) {
		if (profileName != null) {
			String appKey;
			if ((appKey = Services.getMain().getProfileKey(profileName)) != null) {
				Services.getMain().openProfile(profileName, appKey, false, false);
				appKey = null;
				return true;
			}
			appKey = null;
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
		if (parser != null) {
			try {
				parser.clearState();
			} catch (Exception e) {
			}
			parser = null;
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
						if (appList[i].getListKeys() != null) {
							recordStore.flushPending(appList[i].getName(),
									appList[i].getListKeys());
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
		showPopup(4, txt, 1, null);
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
		int next = 0;
		int[] pendingNodes = new int[1];
		int size;
		if (pageVariables != null && (size = pageVariables.length) > 0) {
			for (int i = 0; i < size; i++) {
				if (pageVariables[i].isSelected()) {
					length++;
				}
			}
			pendingNodes = new int[length + 1];
			next = 0;
			for (int i = 0; i < size; i++) {
				if (pageVariables[i].isSelected()) {
					pendingNodes[next] = pageVariables[i].getIndex();
					next++;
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
	 * @param replacement
	 *            the replacement for unresolved references, or null.
	 * 
	 * @return the expanded string.
	 */
	private String expandVariables(String text, String replacement,
			boolean masked, boolean dropNull, boolean enabledOnly) {
		resultChanged = false;
		String result = text;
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
			result = resolveTags(match, dropNull);
			result = resolveSuffixes(passThrough(result), masked);
			match = null;
			int length;
			if (pageVariables != null
					&& (length = pageVariables.length) > 0) {
				String currentText;
				for (int i = 0; i < length; i++) {
					currentText = "[" + pageVariables[i].getText() + "]";
					if (result.indexOf(currentText) >= 0
							&& pageVariables[i].getHint() != null) {
						if (dropNull
								&& pageVariables[i].getHint().compareTo("null") == 0) {
							if (!enabledOnly
									|| pageVariables[i].isEnabled()) {
								result = StringUtil.replace(result, currentText, "");
							}
						} else {
							result = StringUtil.replace(result, currentText,
									pageVariables[i].getHint());
						}
					}
					currentText = null;
				}
			}
			if (replacement != null) {
				String tag;
				while ((tag = findDelimited(result, "[", "]")) != null) {
					result = StringUtil.replace(result, "[" + tag + "]", replacement);
				}
			}
		}
		return result;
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
	 * @param dropNull
	 *            the flag passed to the field store.
	 * 
	 * @return the processed value for the given entry.
	 */
	private String resolveTags(String val, boolean dropNull) {
		if (currentApp.getAlias() != null) {
			String tag = null;
			String[] selector = null;
			String currentText = val;
			int loc = -1;
			String value = null;
			while ((tag = findDelimited(currentText, "[", "]")) != null) {
				if ((selector = parseSelector(tag)) != null) {
					if (selector.length > 1) {
						if ((loc = tag.indexOf(":")) >= 0) {
							selector[0] = new StringBuffer(String.valueOf(selector[0]))
								.append(tag.substring(loc)).toString();
						}
						value = variableStore.getIndexedValue(selector[0], selector[1],
								dropNull);
					} else {
						value = variableStore.getEntry(tag, dropNull, true);
					}
				}
				if (value != null && val.indexOf("[" + tag + "]") >= 0) {
					val = StringUtil.replace(val, "[" + tag + "]", value);
				}
				currentText = StringUtil.replace(currentText, "[" + tag + "]", "");
				value = null;
			}
			currentText = tag = null;
			selector = null;
		}
		return val;
	}

	/**
	 * Replaces the references to the profile variables in the given text
	 * with their values.
	 * 
	 * @param val
	 *            the value string to be processed.
	 * @param masked
	 *            the flag passed to the profile store.
	 * 
	 * @return the processed value for the given entry.
	 */
	private String resolveSuffixes(String val, boolean masked) {
		String tag = null;
		String currentText = val;
		String value = null;
		while ((tag = findDelimited(currentText, "[", "]")) != null) {
			value = parser.getVariable(tag, masked);
			if (value != null) {
				if (val.indexOf("[" + tag + "]") >= 0) {
					val = StringUtil.replace(val, "[" + tag + "]", value);
				}
				value = null;
			}
			currentText = StringUtil.replace(currentText, "[" + tag + "]", "");
		}
		currentText = tag = null;
		return val;
	}
}
