/**
 * Drives the inbox UI on top of SmsStore through a small state machine held in state: 1 is the
 * message list, 2 is one opened message, 3 and 4 are the text entry steps of reply and forward,
 * and 5 is the sent confirmation. getCommands lists the command codes for the current state,
 * onCommand dispatches the chosen code, and onSelect handles selections in the same
 * state-dependent way. Prompts go through notify, which stores a pending action code that
 * handleAction runs only if the user accepts. returnState and listShown decide whether leaving
 * goes back to the list or to the screen that opened this controller.
 */
public class SmsController {
    private SmsStore messageStore = null;
    /**
     * Key of the message being answered. A 'Send/' prefix (5 characters) marks the editable step
     * whose submission is recorded as sent.
     */
    private String sendKey = null;
    private String replyAddress = null;
    /**
     * -1 until a screen is shown; then 1 list, 2 message view, 3 entry, 4 the second entry step of
     * a forward, 5 sent screen.
     */
    private byte state = -1;
    private String selectedId = null;
    /**
     * Action that handleAction runs when a prompt is accepted: 1 leave inbox, 2 delete all, 3 open
     * url, 4 delete selectedId, 5 platform request. Code 0 has no branch, so it does nothing.
     */
    private byte pendingAction;
    /**
     * Screen to go back to when leaving; -1 means Codes.defaultScreen.
     */
    private byte returnState = -1;
    private AdItem currentEntry = null;
    private String url = null;
    private boolean listShown = false;
    private String pendingOther = null;
    /**
     * Numbers used to prefill the forward step when the store has no headers for the key.
     */
    private String[] fallbackRecipients = null;

    /**
     * A failure to create the store is swallowed and leaves messageStore null; onSelect,
     * deleteMessage, getMessageInfo and close check for that.
     */
    public SmsController() {
        try {
            messageStore = new SmsStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Prompts with action 1, so accepting the error prompt leaves the inbox through finishInbox.
     */
    public void logError(Exception ex, String msg) {
        Log.error("SMSReader-> " + msg + ex.toString());
        notify(4, msg, 1, null);
    }

    private void notify(int mode, String message, int action, String title) {
        pendingAction = (byte) action;
        Services.getMain().showPrompt(mode, message, title);
    }

    /**
     * Runs the action stored by the last notify only when execute is true. url and pendingOther
     * are cleared in both cases, so a declined url prompt cannot be carried into a later one.
     */
    public void handleAction(boolean execute) {
        if (execute) {
            if (1 == pendingAction) {
                finishInbox();
            } else if (2 == pendingAction) {
                if (messageStore.deleteAllMessages()) {
                    showInbox();
                }
            } else if (3 == pendingAction) {
                openUrl(url);
            } else if (4 == pendingAction) {
                deleteSelected();
            } else if (5 == pendingAction) {
                try {
                    Services.getShorthand().platformRequest(null);
                } catch (Exception e) {
                }
            }
        }

        url = null;
        pendingOther = null;
    }

    /**
     * Sets the default background, title and mode 41. The icon is loaded only for the reply and
     * forward commands (20 and 21).
     */
    private void prepareScreen(boolean icon) {
        ScreenAssets.loadBackground(Config.getBackground());
        ScreenAssets.setTitle(AppConfig.appVersion);
        ScreenAssets.setMode((byte) 41);
        if (icon) {
            ScreenAssets.loadIcon(Config.getIcon());
        }
    }

    /**
     * Marks the list as shown and enters state 1 before loading, so later back and select handling
     * treat the screen as the list. Messages come sorted by the saved sort mode and direction, and
     * an empty result switches the screen mode to -1. The store's current key is selected, and
     * more than 50 items brings up an informational prompt with no action.
     */
    public void showInbox() {
        try {
            listShown = true;
            Services.getMain().showScreen(Constants.UI_INBOX_SCREEN);
            prepareScreen(false);
            state = 1;

            Lesson list = new Lesson();
            list.setTitle(String.valueOf(AppConfig.optionNames[38]));
            list.setStatus((byte) 22);
            list.setItems(messageStore.loadMessages(Settings.getSortMode(), Settings.isReversed()));

            if (list.getItems() == null) {
                ScreenAssets.setMode((byte) -1);
            } else {
                ScreenAssets.setMode((byte) 41);
            }

            Services.getMain().attach(list, false);
            Services.getMain().select(messageStore.currentKey(), 0);

            if (list.getItems() != null && list.getItems().length > 50) {
                notify(3, AppConfig.popupMessages[44], 0, null);
            }

            list = null;
        } catch (Exception ex) {
            logError(ex, AppConfig.errorMessages[17]);
        }
    }

    public void onSelect(String key) {
        if (3 == state || 4 == state) { // Message Send Screen
            continueSend(key);
        } else if (5 == state) {
            resumeOrShowInbox();
        } else {
            if (messageStore != null) {
                openMessage(key);
            }
        }
    }

    /**
     * When the controller was opened from another screen and the list has not been shown on this
     * visit, goes back there instead of showing the list.
     */
    private void resumeOrShowInbox() {
        if (returnState >= 0 && !listShown) {
            finishInbox();
        } else {
            showInbox();
        }
    }

    /**
     * Acts on currentEntry, which openMessage sets, and returns null at once if its selections are
     * null. A ready entry with a number is accepted and dialed. A ready entry with neither number
     * nor url records a decline or reports that nothing was chosen. A ready entry with a url asks
     * for confirmation with action 3. A not-ready entry only has its pending mark cleared and is
     * handed back; every other path returns null.
     */
    public AdItem processEntry() {
        if (currentEntry.getSelections() == null) {
            return null;
        }
        if (currentEntry.isReady()) {
            if (currentEntry.getNumber() != null) {
                Services.getStore().clearPending(currentEntry.getAppId(), currentEntry.getMessage());
                Services.getStore().recordAccept(currentEntry.getAppId(),
                        currentEntry.getMessage(),
                        1);
                dialNumber(currentEntry.getNumber());
            } else if (currentEntry.getUrl() == null) {
                Services.getStore().clearPending(currentEntry.getAppId(), currentEntry.getMessage());
                boolean none = true;
                byte limit = (byte) (currentEntry.getDefaultLevel() * 8);

                // Scans defaultLevel * 8 slots (level 2 scans 0..15); the break records only the
                // first selected slot as the decline.
                for (int i = 0; i < limit; i = (byte) (i + 1)) {
                    if (currentEntry.getSelections()[i]) {
                        none = false;
                        Services.getStore().recordDecline(currentEntry.getAppId(),
                                currentEntry.getMessage(),
                                i);
                        notify(0, AppConfig.popupMessages[2], 0, null);
                        break;
                    }
                }

                if (none) {
                    notify(0, AppConfig.popupMessages[42], 0, null);
                }
            } else {
                url = currentEntry.getUrl();
                notify(5, AppConfig.popupMessages[1], 3, AppConfig.headerTexts[9]);
            }
        } else {
            Services.getStore().clearPending(currentEntry.getAppId(), currentEntry.getMessage());
            return currentEntry;
        }

        return null;
    }

    /**
     * Makes a tel: platform request; a null number shows a prompt instead, and request errors are
     * ignored.
     */
    private void dialNumber(String number) {
        if (number != null) {
            try {
                Services.getShorthand().platformRequest("tel:" + number);
            } catch (Exception e) {
            }
        } else {
            notify(0, AppConfig.popupMessages[45], 0, null);
        }
    }

    /**
     * Prefixes appendedTexts[13] unless the url already starts with it; platform request errors
     * are ignored.
     */
    private void openUrl(String url) {
        if (url != null) {
            try {
                if (!url.startsWith(AppConfig.appendedTexts[13])) {
                    Log.info("Invoke URL: http://" + url);
                    Services.getListener().platformRequest(AppConfig.appendedTexts[13] + url);
                } else {
                    Log.info("Invoke URL:" + url);
                    Services.getListener().platformRequest(url);
                }
            } catch (Exception e) {
            }
        } else {
            notify(0, AppConfig.popupMessages[34], 0, null);
        }

        url = null;
    }

    /**
     * Falls back to the list when key is null or no message loads for it; any exception is logged
     * and shown as an error prompt.
     */
    private void openMessage(String key) {
        try {
            boolean opened = false;
            if (key != null) {
                MailMessage message = messageStore.loadMessage(key);

                if (message != null) {
                    selectedId = key;
                    // state and selectedId are set before the view is built, so later commands act
                    // on this message.
                    Services.getMain().showScreen(Constants.UI_MESSAGE_SCREEN);
                    ScreenAssets.setMode((byte) 41);
                    state = 2;
                    String date = TextUtil.formatDate(message.getKey());
                    String serviceKey = Services.getMain().getProfileKey(message.getServiceName());

                    // Uses the background of the sender's profile when the service name maps to a
                    // profile key, otherwise the default one.
                    if (serviceKey != null) {
                        ScreenAssets.loadBackground(Config.getBackgroundPath(serviceKey));
                    } else {
                        ScreenAssets.loadBackground(Config.getBackground());
                    }

                    ProfileItem screen = new ProfileItem();
                    ScreenAssets.setTitle(String.valueOf(AppConfig.optionNames[38]));
                    screen.setStatus((byte) 22);

                    // Ad messages show the ad item's text and level, and the item becomes
                    // currentEntry for processEntry.
                    if (message.getAdKey() != null) {
                        currentEntry = Services.getStore().getAdItem(message.getAdKey());
                        currentEntry.setAppId(Services.getMain().getProfileLanguage(message.getServiceName()));

                        if (currentEntry.getUrl() != null) {
                            currentEntry.setUrl(Device.resolveUrl(currentEntry.getUrl()));
                        }

                        // A read message whose ad entry has selections and is still pending is
                        // marked pending again in the store.
                        if (message.isRead() && currentEntry.getSelections() != null && currentEntry.isPending()) {
                            Services.getStore().setPending(currentEntry.getAppId(),
                                    currentEntry.getMessage());
                        }

                        screen.setType(currentEntry.getLevel());
                        screen.setLabel(currentEntry.getText());
                    } else {
                        screen.setLabel(message.getSubject());
                    }

                    screen.setUrl(message.getKey());
                    String from = messageStore.getMessageAddress(key);
                    String known = Services.getStore().findName(from);
                    // Shows the sender address combined with a saved contact name when one is
                    // found, otherwise the service name.
                    screen.setName(known != null ? StringUtil.withName(from, known) : message.getServiceName());
                    screen.setDescription(date);
                    screen.setMessage(StringUtil.formatText(StringUtil.escapeText(message.getMessage())));
                    Services.getMain().attach(screen, false);
                    screen = null;
                    opened = true;
                    message = null;
                }
            }

            if (opened) {
                return;
            }
            showInbox();
        } catch (Exception ex) {
            logError(ex, AppConfig.errorMessages[14]);
        }
    }

    /**
     * Fills a 9-slot scratch array with command codes in display order and returns a copy cut to
     * the used length; states other than 1 to 4 yield an empty array. In the list, 16 is offered
     * when the message has no first flag token and its name differs from its address and from two
     * fixed names; 20 is offered when the second token is set. Example: in state 1 with both, the
     * result is 16, 20, 21, 23, 17, 18, 19, 36.
     */
    public byte[] getCommands(String key) {
        byte[] result = new byte[0];
        int length = 0;
        byte[] src = new byte[9];
        if (1 == state) {
            messageStore.selectKey(key);
            String name = null;
            String[] tokens = new String[2];

            if (key != null) {
                tokens = messageStore.getMessageFlags(key);
                if (tokens[0] == null) {
                    name = messageStore.getMessageName(key);

                    if ((name != null)
                            && (name.compareTo(messageStore.getMessageAddress(key)) != 0)
                            && (name.compareTo(AppConfig.appendedTexts[2]) != 0)
                            && (name.compareTo(AppConfig.appVersion) != 0)) {
                        length++;
                        // Writing slot 0 directly is correct because length is still 0 here.
                        src[0] = 16;
                    }

                    name = null;
                }
            }

            if (tokens[1] != null) {
                src[length++] = 20;
            }

            src[length++] = 21;
            src[length++] = 23;
            src[length++] = 17;
            src[length++] = 18;
            src[length++] = 19;
            src[length++] = 36;
            tokens = null;
        } else if (2 == state) {
            String name = null;
            String[] tokens = new String[2];

            if (key != null) {
                name = messageStore.getMessageName(key);
                if ((name != null)
                        && (name.compareTo(messageStore.getMessageAddress(key)) != 0)
                        && (name.compareTo(AppConfig.appendedTexts[2]) != 0)
                        && (name.compareTo(AppConfig.appVersion) != 0)) {
                    // Rewrites the shared label of command 14 so that it carries the sender's
                    // name.
                    AppConfig.optionNames[14] = AppConfig.optionNames[39] + " " + name + " " + AppConfig.appendedTexts[1];
                    length++;
                    src[0] = 14;
                    // Flags are read only for a named sender, so for other senders tokens stays
                    // empty and 20 is never offered.
                    tokens = messageStore.getMessageFlags(key);
                    if (tokens[0] == null) {
                        src[1] = 16;
                        length++;
                    }
                }
            }

            name = null;

            // 27 and 26 open the next and previous message; each is left out at its own end of the
            // list.
            if (!messageStore.isLastKey()) {
                src[length++] = 27;
            }

            if (!messageStore.isFirstKey()) {
                src[length++] = 26;
            }

            if (key != null) {
                src[length++] = 18;

                if (tokens[1] != null) {
                    src[length++] = 20;
                }

                src[length++] = 21;
            }

            src[length++] = 36;
            tokens = null;
        } else if ((3 == state) || (4 == state)) {
            src = new byte[1];
            src[length++] = 36;
            return src;
        }

        result = new byte[length];
        System.arraycopy(src, 0, result, 0, length);
        src = null;
        return result;
    }

    /**
     * Reads headers for the key without its '|' suffix. When the first header has a saved contact
     * name, it is replaced with the combined form. Returns null without a store or a key.
     */
    public String[] getMessageInfo(String key) {
        if ((messageStore != null) && (key != null)) {
            String[] info = messageStore.readHeaders(stripSuffix(key), true);

            if (info != null) {
                String displayName = Services.getStore().findName(info[0]);

                if (displayName != null) {
                    info[0] = StringUtil.withName(info[0], displayName);
                }

                displayName = null;
            }

            return info;
        }

        return null;
    }

    public String getMessageName(String key) {
        return messageStore.getMessageName(key);
    }

    public boolean deleteMessage(String key) {
        boolean result = false;
        if (messageStore != null) {
            result = messageStore.deleteMessage(stripSuffix(key));
        }
        return result;
    }

    /**
     * Codes 18, 22, 36, 20, 21, 14, 16 and 19 act in any state; the rest depend on state. 23 and
     * 17 flip the sort direction for sort modes 0 and 1. Switching to another mode reloads the
     * list, while repeating the current mode reverses the store and the on-screen list in place.
     */
    public void onCommand(String key, byte code) {
        if (18 == code) {
            confirmDelete(key);
        } else if (22 == code) { // Back
            handleBack();
        } else if (36 == code) { // Exit
            exitInbox();
        } else if (20 == code) {
            prepareScreen(true);
            reply(key);
        } else if (21 == code) {
            prepareScreen(true);
            forward(key);
        } else if (14 == code) {
            openService(key);
        } else if (16 == code) {
            String address = messageStore.getMessageAddress(key);
            Services.getStore().addContact(address, messageStore.getMessageName(key));
            address = null;
            // The list or message view is rebuilt after the contact is added.
            refresh();
        } else if (19 == code) {
            confirmDeleteAll();
        } else if (1 == state) { // from folder screen
            if (23 == code) {
                Settings.setReversed(!Settings.isReversed());
                if (Settings.getSortMode() != 0) {
                    Settings.setSortMode((byte) 0);
                    showInbox();
                } else {
                    messageStore.reverseKeys();
                    Services.getMain().reverseOrder(messageStore.currentKey());
                }
            } else if (17 == code) {
                Settings.setReversed(!Settings.isReversed());
                if (1 != Settings.getSortMode()) {
                    Settings.setSortMode((byte) 1);
                    showInbox();
                } else {
                    messageStore.reverseKeys();
                    Services.getMain().reverseOrder(messageStore.currentKey());
                }
            } else if (24 == code) {
                pickContact();
            }
        } else if (2 == state) { // from message view
            if (27 == code) {
                openNext();
            } else if (26 == code) {
                openPrevious();
            }
        } else if ((3 == state) || (4 == state)) {// from send or reply screen
            if (25 == code) {
                continueSend(key);
            }
        }
    }

    /**
     * Stores the key first; action 4 deletes it only after the prompt is accepted.
     */
    private void confirmDelete(String key) {
        selectedId = key;
        notify(7, AppConfig.popupMessages[37], 4, AppConfig.headerTexts[8]);
    }

    private void openNext() {
        String key = messageStore.nextKey();
        if (key != null) {
            openMessage(key);
        }
    }

    private void openPrevious() {
        String key = messageStore.previousKey();
        if (key != null) {
            openMessage(key);
        }
    }

    /**
     * Checks run in order. The sent screen returns to the list. The second forward step strips
     * 'Send/' and reopens the first step. Any other screen returns to the list if it was shown.
     * The list itself, or any visit opened from another screen, finishes the inbox. Otherwise the
     * list is shown.
     */
    private void handleBack() {
        if (5 == state) { // Resume Folder View
            showInbox();
        } else if (4 == state) { // Send Screen
            sendKey = sendKey.substring(5, sendKey.length());
            forward(sendKey);
        } else if ((1 != state) && (listShown)) {
            sendKey = null;
            showInbox();
        } else if ((1 == state) || (returnState >= 0)) {
            finishInbox();
        } else {
            sendKey = null;
            showInbox();
        }
    }

    /**
     * In message view, the store's current key is reopened after deletion, which falls back to the
     * list when there is none. In the list, the row is removed only if the store reports success.
     */
    private void deleteSelected() {
        if ((selectedId != null) && (messageStore != null)) {
            boolean deleted = messageStore.deleteMessage(selectedId);
            if (2 == state) {
                openMessage(messageStore.currentKey());
            } else if (deleted) {
                Services.getMain().removeItem(0, selectedId);
            }
        }

        selectedId = null;
    }

    private void confirmDeleteAll() {
        notify(7, AppConfig.popupMessages[46], 2, null);
    }

    /**
     * Entry point used from outside; numbers are kept as the prefill for the forward step.
     */
    public void open(String address, boolean reply, String[] numbers) {
        fallbackRecipients = numbers;
        if (reply) {
            reply(address);
        } else {
            forward(address);
        }
    }

    /**
     * Negative values are ignored, so a stored return screen cannot be cleared this way.
     */
    public void setReturnState(byte previousState) {
        if (previousState >= 0) {
            returnState = previousState;
        }
    }

    /**
     * The address is looked up with the key as given, before its '|' suffix is stripped for the
     * send key.
     */
    private void reply(String key) {
        replyAddress = messageStore.getMessageAddress(key);
        startSend(stripSuffix(key), true, false);
    }

    private void exitInbox() {
        Log.info("Inbox Exited");
        Services.getMain().release();
    }

    private void forward(String key) {
        startSend(stripSuffix(key), false, false);
    }

    /**
     * Builds the text entry screen and enters state 3. Editable entry allows up to 160 characters,
     * prefixes sendKey with 'Send/' and, when forwarding, enters state 4. Non-editable entry uses
     * input type 6 and a different title. In the forwarding step, the field is prefilled with the
     * first header of key, combined with a saved contact name, or with fallbackRecipients when the
     * store has no headers.
     */
    private void startSend(String key, boolean editable, boolean forwarding) {
        Services.getMain().showScreen(Constants.UI_ENTRY_SCREEN);

        EntrySnapshot snapshot = new EntrySnapshot();
        String title;
        sendKey = key;
        state = 3;

        if (editable) {
            snapshot.setMaxWidth((short) 160);
            snapshot.setMinWidth((short) 0);
            snapshot.setInputType((byte) 2);

            if (forwarding) {
                state = 4;
            }

            snapshot.setUsedLength((short) 0);
            title = AppConfig.headerTexts[27];
            sendKey = "Send/" + sendKey;
        } else {
            title = AppConfig.headerTexts[28];
            snapshot.setInputType((byte) 6);
        }

        snapshot.setEditable(editable);
        snapshot.setCommand((byte) 22);
        ScreenAssets.setMode((byte) -1);
        snapshot.setTitle(title);
        Services.getMain().attach(snapshot, true);

        if (forwarding) {
            String[] numbers = messageStore.readHeaders(key, true);
            if (numbers != null) {
                String name = Services.getStore().findName(numbers[0]);
                if (name != null) {
                    numbers[0] = StringUtil.withName(numbers[0], name);
                    name = null;
                }
            } else {
                numbers = fallbackRecipients;
            }

            if (numbers != null) {
                Services.getMain().setEntryText(numbers[0], true);
            }
            numbers = null;
        }

        snapshot = null;
        title = null;
    }

    /**
     * With a 'Send/' key, records the text as a message to replyAddress under the original
     * message's name, or appVersion when it has none, and then shows the sent screen. Without the
     * prefix, the submitted value becomes replyAddress and the editable forward step opens
     * instead. A null sendKey goes straight to the sent screen.
     */
    private void continueSend(String key) {
        boolean sent = true;
        if (sendKey != null) {
            if (sendKey.indexOf("Send/") >= 0) {
                String address = sendKey.substring(5, sendKey.length());
                String name = messageStore.getMessageName(address);

                if (name == null) {
                    name = AppConfig.appVersion;
                }

                Services.getMain().recordMessage(name, replyAddress, key, null, null, null, null,
                        false, false, false, false);
                name = null;
                address = null;
            } else {
                sent = false;
                replyAddress = key;
                startSend(sendKey, true, true);
            }
        }

        if (sent) {
            showSendScreen();
        }
    }

    /**
     * The title is chosen before state becomes 5, because after that the forward case (state 4)
     * can no longer be told apart.
     */
    private void showSendScreen() {
        String title = AppConfig.popupMessages[47];

        if (4 == state) {
            title = AppConfig.popupMessages[48];
        }

        state = 5;
        Services.getMain().showScreen(Codes.sentScreen);
        ScreenAssets.setMode((byte) -1);
        Form2 send = new Form2();
        send.setKind((byte) 1);
        send.setTitle(title);
        send.setDisplayTime((short) 1);
        send.setWaiting(true);
        Services.getMain().attach(send, true);
        send = null;
    }

    private void pickContact() {
        String resource = Config.getContactListResource();

        if (resource == null) {
            notify(0, AppConfig.popupMessages[49], 0, null);
        } else {
            Services.getMain().openProfile(null, resource, true, false);
        }
    }

    /**
     * Acts only when the sender's name differs from its address. A name equal to appVersion is
     * replaced by the stored user name if one is set. A profile key is tried first, otherwise a
     * contact resource, in which case the name is passed as null. If neither exists, a prompt
     * naming the sender is shown.
     */
    private void openService(String key) {
        boolean alternate = false;
        String name = messageStore.getMessageName(key);
        String address = messageStore.getMessageAddress(key);

        if ((name != null) && (name.compareTo(address) != 0)) {
            if ((name.compareTo(AppConfig.appVersion) == 0)
                    && (Settings.getUserName() != null)) {
                name = Settings.getUserName();
            }

            String resource = Services.getMain().getProfileKey(name);
            if (resource == null) {
                resource = Config.getContactResource(name);
                alternate = true;
            }

            if (resource != null) {
                if (alternate) {
                    name = null;
                }

                Services.getMain().openProfile(name, resource, alternate, false);
                Log.info("Inbox Exited");
            } else {
                notify(4, AppConfig.appendedTexts[14] + " " + name + " "
                        + AppConfig.popupMessages[16] + " "
                        + name + " " + AppConfig.popupMessages[17], 0, null);
            }

            resource = null;
        }
    }

    public void openByKey(String key) {
        key = stripSuffix(key);
        openMessage(key);
    }

    public String[] appendUnreadCount(String[] labels) {
        return messageStore.appendUnreadCount(labels);
    }

    /**
     * Cuts at the first '|' only when it is past position 0: 'ab|3' becomes 'ab', while '|3' and
     * null come back unchanged.
     */
    private String stripSuffix(String key) {
        if (key != null) {
            int offset = key.indexOf("|");
            if (offset > 0) {
                return key.substring(0, offset);
            }
        }

        return key;
    }

    public void close() {
        if (messageStore != null) {
            messageStore.reset();
            messageStore = null;
        }

        returnState = -1;
    }

    /**
     * Resets the list to sort mode 0 in normal order and then saves. The store is told not to
     * select the new message only while a message is open (state 2) on a visit started from
     * another screen.
     */
    public String saveMessage(String[] message) {
        Settings.setSortMode((byte) 0);
        Settings.setReversed(false);

        boolean selectNew = true;
        if ((returnState < 0) || (state != 2)) {
            selectNew = true;
        } else {
            selectNew = false;
        }

        return messageStore.saveMessage(message, selectNew);
    }

    /**
     * In message view, reopens selectedId, or the store's current key when nothing is selected;
     * anywhere else, reloads the list.
     */
    public void refresh() {
        if (2 == state) {
            if (selectedId == null) {
                selectedId = messageStore.currentKey();
            }

            openMessage(selectedId);
        } else {
            showInbox();
        }
    }

    /**
     * Uses up returnState, resetting it to -1, and goes back to it, or to Codes.defaultScreen when
     * none was set.
     */
    private void finishInbox() {
        listShown = false;
        byte idx = returnState;
        returnState = -1;

        if (idx == -1) {
            idx = Codes.defaultScreen;
        }

        Services.getMain().returnToState(idx);
        Log.info("Inbox Exited");
    }
}
