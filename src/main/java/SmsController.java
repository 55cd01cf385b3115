import javax.microedition.midlet.MIDlet;

public class SmsController {
    private SmsStore messageStore = null;
    private String currentBox = null;
    private String replyAddress = null;
    private byte state = -1;
    private String selectedId = null;
    private byte pendingAction;
    private byte pendingIndex = -1;
    private AdItem currentEntry = null;
    private String url = null;
    private boolean sending = false;
    private String pendingOther = null;
    private String[] fallbackRecipients = null;

    public SmsController() {
        try {
            messageStore = new SmsStore();
        } catch (Exception ex) {
        }
    }

    public void logError(Exception ex, String msg) {
        Log.error("SMSReader-> " + msg + ex.toString());
        notify(4, msg, 1, null);
    }

    private void notify(int mode, String message, int action, String extra) {
        pendingAction = (byte) action;
        Services.getMain().showPrompt(mode, message, extra);
    }

    public void handleAction(boolean execute) {
        if (execute) {
            if (1 == pendingAction) {
                finishInbox();
            } else if (2 == pendingAction) {
                if (messageStore.deleteAllMessages()) {
                    sendPending();
                }
            } else if (3 == pendingAction) {
                openUrl(url);
            } else if (4 == pendingAction) {
                exitMessage();
            } else if (5 == pendingAction) {
                try {
                    ((MIDlet) Services.getShorthand()).platformRequest(null);
                } catch (Exception e) {
                }
            }
        }

        url = null;
        pendingOther = null;
    }

    private void prepareScreen(boolean icon) {
        ScreenAssets.loadBackground(Config.getBackground());
        ScreenAssets.setTitle(AppConfig.appVersion);
        ScreenAssets.setMode((byte) 41);
        if (icon) {
            ScreenAssets.loadIcon(Config.getIcon());
        }
    }

    public void sendPending() {
        try {
            sending = true;
            Services.getMain().showScreen((byte) 4);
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
            resumeOrSend();
        } else {
            if (messageStore != null) {
                openMessage(key);
            }
        }
    }

    private void resumeOrSend() {
        if (pendingIndex >= 0 && !sending) {
            finishInbox();
        } else {
            sendPending();
        }
    }

    public AdItem processEntry() {
        if (currentEntry.getSelections() == null) {
            return null;
        }
        if (currentEntry.isReady()) {
            if (currentEntry.getNumber() != null) {
                Services.getStore().clearPending(currentEntry.getFallbackUrl(), currentEntry.getMessage());
                Services.getStore().recordAccept(currentEntry.getFallbackUrl(),
                        currentEntry.getMessage(),
                        1);
                dialNumber(currentEntry.getNumber());
            } else if (currentEntry.getUrl() == null) {
                Services.getStore().clearPending(currentEntry.getFallbackUrl(), currentEntry.getMessage());
                boolean none = true;
                byte limit = (byte) (currentEntry.getDefaultLevel() * 8);

                for (int i = 0; i < limit; i = (byte) (i + 1)) {
                    if (currentEntry.getSelections()[i]) {
                        none = false;
                        Services.getStore().recordDecline(currentEntry.getFallbackUrl(),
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
            Services.getStore().clearPending(currentEntry.getFallbackUrl(), currentEntry.getMessage());
            return currentEntry;
        }

        return null;
    }

    private void dialNumber(String number) {
        if (number != null) {
            try {
                ((MIDlet) Services.getShorthand()).platformRequest("tel:" + number);
            } catch (Exception e) {
            }
        } else {
            notify(0, AppConfig.popupMessages[45], 0, null);
        }
    }

    private void openUrl(String url) {
        if (url != null) {
            try {
                if (!url.startsWith(AppConfig.appendedTexts[13])) {
                    Log.info("Invoke URL: http://" + url);
                    ((BaseCanvas) Services.getListener()).platformRequest(AppConfig.appendedTexts[13] + url);
                } else {
                    Log.info("Invoke URL:" + url);
                    ((BaseCanvas) Services.getListener()).platformRequest(url);
                }
            } catch (Exception e) {
            }
        } else {
            notify(0, AppConfig.popupMessages[34], 0, null);
        }

        url = null;
    }

    private void openMessage(String key) {
        try {
            boolean opened = false;
            if (key != null) {
                MailMessage message = messageStore.loadMessage(key);

                if (message != null) {
                    selectedId = key;
                    Services.getMain().showScreen((byte) 5);
                    ScreenAssets.setMode((byte) 41);
                    state = 2;
                    String date = TextUtil.formatDate(message.getFolder());
                    String number = Services.getMain().getProfileKey(message.getRecipient());

                    if (number != null) {
                        ScreenAssets.loadBackground(Config.getBackgroundPath(number));
                    } else {
                        ScreenAssets.loadBackground(Config.getBackground());
                    }

                    ProfileItem screen = new ProfileItem();
                    ScreenAssets.setTitle(String.valueOf(AppConfig.optionNames[38]));
                    screen.setStatus((byte) 22);

                    if (message.getTimestamp() != null) {
                        currentEntry = Services.getStore().getAdItem(message.getTimestamp());
                        currentEntry.setFallbackUrl(Services.getMain().getProfileLanguage(message.getRecipient()));

                        if (currentEntry.getUrl() != null) {
                            currentEntry.setUrl(Device.resolveUrl(currentEntry.getUrl()));
                        }

                        if (message.isRead() && currentEntry.getSelections() != null && currentEntry.isPending()) {
                            Services.getStore().setPending(currentEntry.getFallbackUrl(),
                                    currentEntry.getMessage());
                        }

                        screen.setType(currentEntry.getLevel());
                        screen.setLabel(currentEntry.getText());
                    } else {
                        screen.setLabel(message.getSubject());
                    }

                    screen.setUrl(message.getFolder());
                    String from = messageStore.getMessageAddress(key);
                    String known = Services.getStore().findName(from);
                    screen.setName(known != null ? StringUtil.withName(from, known) : message.getRecipient());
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
            sendPending();
        } catch (Exception ex) {
            logError(ex, AppConfig.errorMessages[14]);
        }
    }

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
                    AppConfig.optionNames[14] = AppConfig.optionNames[39] + " " + name + " " + AppConfig.appendedTexts[1];
                    length++;
                    src[0] = 14;
                    tokens = messageStore.getMessageFlags(key);
                    if (tokens[0] == null) {
                        src[1] = 16;
                        length++;
                    }
                }
            }

            name = null;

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

    public String getAddress(String key) {
        return messageStore.getMessageName(key);
    }

    public boolean isFiltered(String key) {
        boolean result = false;
        if (messageStore != null) {
            result = messageStore.deleteMessage(stripSuffix(key));
        }
        return result;
    }

    public void onCommand(String key, byte code) {
        if (18 == code) {
            prepareReply(key);
        } else if (22 == code) { // Back
            handleBack();
        } else if (36 == code) { // Exit
            exitInbox();
        } else if (20 == code) {
            prepareScreen(true);
            sendText(key);
        } else if (21 == code) {
            prepareScreen(true);
            composeDraft(key);
        } else if (14 == code) {
            openThread(key);
        } else if (16 == code) {
            String address = messageStore.getMessageAddress(key);
            Services.getStore().addContact(address, messageStore.getMessageName(key));
            address = null;
            refresh();
        } else if (19 == code) {
            showAlert();
        } else if (1 == state) { // from folder screen
            if (23 == code) {
                Settings.setReversed(!Settings.isReversed());
                if (Settings.getSortMode() != 0) {
                    Settings.setSortMode((byte) 0);
                    sendPending();
                } else {
                    messageStore.reverseKeys();
                    Services.getMain().reverseOrder(messageStore.currentKey());
                }
            } else if (17 == code) {
                Settings.setReversed(!Settings.isReversed());
                if (1 != Settings.getSortMode()) {
                    Settings.setSortMode((byte) 1);
                    sendPending();
                } else {
                    messageStore.reverseKeys();
                    Services.getMain().reverseOrder(messageStore.currentKey());
                }
            } else if (24 == code) {
                pickContact();
            }
        } else if (2 == state) { // from message view
            if (27 == code) {
                openDraft();
            } else if (26 == code) {
                openPrevious();
            }
        } else if ((3 == state) || (4 == state)) {// from send or reply screen
            if (25 == code) {
                continueSend(key);
            }
        }
    }

    private void prepareReply(String key) {
        selectedId = key;
        notify(7, AppConfig.popupMessages[37], 4, AppConfig.headerTexts[8]);
    }

    private void openDraft() {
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

    private void handleBack() {
        if (5 == state) { // Resume Folder View
            sendPending();
        } else if (4 == state) { // Send Screen
            currentBox = currentBox.substring(5, currentBox.length());
            composeDraft(currentBox);
        } else if ((1 != state) && (sending)) {
            currentBox = null;
            sendPending();
        } else if ((1 == state) || (pendingIndex >= 0)) {
            finishInbox();
        } else {
            currentBox = null;
            sendPending();
        }
    }

    private void exitMessage() {
        int result = 0;
        if ((selectedId != null) && (messageStore != null)) {
            boolean filtered = messageStore.deleteMessage(selectedId);
            if (2 == state) {
                openMessage(messageStore.currentKey());
            } else if (filtered) {
                Services.getMain().removeItem(0, selectedId);
            }
        }

        selectedId = null;
    }

    private void showAlert() {
        notify(7, AppConfig.popupMessages[46], 2, null);
    }

    public void open(String address, boolean reply, String[] numbers) {
        fallbackRecipients = numbers;
        if (reply) {
            sendText(address);
        } else {
            composeDraft(address);
        }
    }

    public void setIndex(byte position) {
        if (position >= 0) {
            pendingIndex = position;
        }
    }

    private void sendText(String key) {
        replyAddress = messageStore.getMessageAddress(key);
        startSend(stripSuffix(key), true, false);
    }

    private void exitInbox() {
        Log.info("Inbox Exited");
        Services.getMain().release();
    }

    private void composeDraft(String key) {
        startSend(stripSuffix(key), false, false);
    }

    private void startSend(String key, boolean editable, boolean reply) {
        Services.getMain().showScreen((byte) 2);

        EntrySnapshot snapshot = new EntrySnapshot();
        String title;
        currentBox = key;
        state = 3;

        if (editable) {
            snapshot.setMaxWidth((short) 160);
            snapshot.setMinWidth((short) 0);
            snapshot.setAlignment((byte) 2);

            if (reply) {
                state = 4;
            }

            snapshot.setLength((short) 0);
            title = AppConfig.headerTexts[27];
            currentBox = "Send/" + currentBox;
        } else {
            title = AppConfig.headerTexts[28];
            snapshot.setAlignment((byte) 6);
        }

        snapshot.setEnabled(editable);
        snapshot.setType((byte) 22);
        ScreenAssets.setMode((byte) -1);
        snapshot.setTitle(title);
        Services.getMain().attach(snapshot, true);

        if (reply) {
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
                Services.getMain().updateConnection(numbers[0], true);
            }
            numbers = null;
        }

        snapshot = null;
        title = null;
    }

    private void continueSend(String key) {
        boolean sent = true;
        if (currentBox != null) {
            if (currentBox.indexOf("Send/") >= 0) {
                String address = currentBox.substring(5, currentBox.length());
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
                startSend(currentBox, true, true);
            }
        }

        if (sent) {
            showSendScreen();
        }
    }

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
        send.setTimeout((short) 1);
        send.setCancelable(true);
        Services.getMain().attach(send, true);
        send = null;
    }

    private void pickContact() {
        String resource = Config.getContactListResource();

        if (resource == null) {
            notify(0, AppConfig.popupMessages[49], 0, null);
        } else {
            Services.getMain().addToggle(null, resource, true, false);
        }
    }

    private void openThread(String key) {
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

                Services.getMain().addToggle(name, resource, alternate, false);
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

    public String[] filterAddresses(String[] addresses) {
        return messageStore.appendUnreadCount(addresses);
    }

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

        pendingIndex = -1;
    }

    public String buildQuery(String[] filter) {
        Settings.setSortMode((byte) 0);
        Settings.setReversed(false);

        boolean descending = true;
        if ((pendingIndex < 0) || (state != 2)) {
            descending = true;
        } else {
            descending = false;
        }

        return messageStore.saveMessage(filter, descending);
    }

    public void refresh() {
        if (2 == state) {
            if (selectedId == null) {
                selectedId = messageStore.currentKey();
            }

            openMessage(selectedId);
        } else {
            sendPending();
        }
    }

    private void finishInbox() {
        sending = false;
        byte idx = pendingIndex;
        pendingIndex = (byte) -1;

        if (idx == -1) {
            idx = 0;
        }

        Services.getMain().setDepth(idx);
        Log.info("Inbox Exited");
    }
}
