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
        Services.getMain().showDialog(mode, message, extra);
    }

    public void handleAction(boolean execute) {
        if (execute) {
            if (1 == pendingAction) {
                finishInbox();
            } else if (2 == pendingAction) {
                if (messageStore.clearFolder()) {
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
        ScreenAssets.setTitle(AppConfig.defaultName);
        ScreenAssets.setMode((byte) 41);
        if (icon) {
            ScreenAssets.loadIcon(Config.getIcon());
        }
    }

    public void sendPending() {
        try {
            sending = true;
            Services.getMain().setScreen((byte) 4);
            prepareScreen(false);
            state = 1;

            Lesson list = new Lesson();
            list.setTitle(String.valueOf(AppConfig.titles[38]));
            list.setBackCommand((byte) 22);
            list.setItems(messageStore.listMessages(Settings.getSortMode(), Settings.isReversed()));

            if (list.getItems() == null) {
                ScreenAssets.setMode((byte) -1);
            } else {
                ScreenAssets.setMode((byte) 41);
            }

            Services.getMain().showScreen(list, false);
            Services.getMain().selectItem(messageStore.getCurrentKey(), 0);

            if (list.getItems() != null && list.getItems().length > 50) {
                notify(3, AppConfig.messages[44], 0, null);
            }

            list = null;
        } catch (Exception ex) {
            logError(ex, AppConfig.errors[17]);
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
                Services.getStore().markRead(currentEntry.getFallbackUrl(), currentEntry.getMessage());
                Services.getStore().recordAction(currentEntry.getFallbackUrl(),
                        currentEntry.getMessage(),
                        1);
                dialNumber(currentEntry.getNumber());
            } else if (currentEntry.getUrl() == null) {
                Services.getStore().markRead(currentEntry.getFallbackUrl(), currentEntry.getMessage());
                boolean none = true;
                byte limit = (byte) (currentEntry.getDefaultLevel() * 8);

                for (int i = 0; i < limit; i = (byte) (i + 1)) {
                    if (currentEntry.getSelections()[i]) {
                        none = false;
                        Services.getStore().recordSelection(currentEntry.getFallbackUrl(),
                                currentEntry.getMessage(),
                                i);
                        notify(0, AppConfig.messages[2], 0, null);
                        break;
                    }
                }

                if (none) {
                    notify(0, AppConfig.messages[42], 0, null);
                }
            } else {
                url = currentEntry.getUrl();
                notify(5, AppConfig.messages[1], 3, AppConfig.labels[9]);
            }
        } else {
            Services.getStore().markRead(currentEntry.getFallbackUrl(), currentEntry.getMessage());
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
            notify(0, AppConfig.messages[45], 0, null);
        }
    }

    private void openUrl(String url) {
        if (url != null) {
            try {
                if (!url.startsWith(AppConfig.texts[13])) {
                    Log.info("Invoke URL: http://" + url);
                    ((BaseScreen) Services.getListener()).platformRequest(AppConfig.texts[13] + url);
                } else {
                    Log.info("Invoke URL:" + url);
                    ((BaseScreen) Services.getListener()).platformRequest(url);
                }
            } catch (Exception e) {
            }
        } else {
            notify(0, AppConfig.messages[34], 0, null);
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
                    Services.getMain().setScreen((byte) 5);
                    ScreenAssets.setMode((byte) 41);
                    state = 2;
                    String date = message.getDate();
                    String number = Services.getMain().getSenderImage(message.getSender());

                    if (number != null) {
                        ScreenAssets.loadBackground(Config.getContactBackground(number));
                    } else {
                        ScreenAssets.loadBackground(Config.getBackground());
                    }

                    ProfileItem screen = new ProfileItem();
                    ScreenAssets.setTitle(String.valueOf(AppConfig.titles[38]));
                    screen.setBackCommand((byte) 22);

                    if (message.getEntryId() != null) {
                        currentEntry = Services.getStore().getEntry(message.getEntryId());
                        currentEntry.setSender(Services.getMain().getSenderName(message.getSender()));

                        if (currentEntry.getUrl() != null) {
                            currentEntry.setResolvedUrl(Device.resolveUrl(currentEntry.getUrl()));
                        }

                        if (message.isUnread() && currentEntry.getSelections() != null && currentEntry.isNew()) {
                            Services.getStore().markShown(currentEntry.getFallbackUrl(),
                                    currentEntry.getMessage());
                        }

                        screen.setLevel(currentEntry.getLevel());
                        screen.setText(currentEntry.getText());
                    }

                    screen.setId(message.getId());
                    screen.setSender(message.getSender());
                    screen.setSubject(message.getSubject());
                    screen.setDate(date);
                    screen.setBody(StringUtil.formatText(StringUtil.unescape(message.getMessage())));
                    Services.getMain().showScreen(screen, false);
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
            logError(ex, AppConfig.errors[14]);
        }
    }

    public byte[] getCommands(String key) {
        byte[] result = new byte[0];
        int length = 0;
        byte[] src = new byte[9];
        if (1 == state) {
            messageStore.select(key);
            String name = null;
            String[] tokens = new String[2];

            if (key != null) {
                tokens = messageStore.getNumbers(key);
                if (tokens[0] == null) {
                    name = messageStore.getName(key);

                    if ((name != null)
                            && (name.compareTo(messageStore.getAddress(key)) != 0)
                            && (name.compareTo(AppConfig.texts[2]) != 0)
                            && (name.compareTo(AppConfig.defaultName) != 0)) {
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
                name = messageStore.getName(key);
                if ((name != null)
                        && (name.compareTo(messageStore.getAddress(key)) != 0)
                        && (name.compareTo(AppConfig.texts[2]) != 0)
                        && (name.compareTo(AppConfig.defaultName) != 0)) {
                    AppConfig.titles[14] = AppConfig.titles[39] + " " + name + " " + AppConfig.texts[1];
                    length++;
                    src[0] = 14;
                    tokens = messageStore.getNumbers(key);
                    if (tokens[0] == null) {
                        src[1] = 16;
                        length++;
                    }
                }
            }

            name = null;

            if (!messageStore.isLast()) {
                src[length++] = 27;
            }

            if (!messageStore.isFirst()) {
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
            String[] info = messageStore.getDetails(stripSuffix(key), true);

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
        return messageStore.getName(key);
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
            String address = messageStore.getName(key);
            Services.getStore().addContact(address);
            address = null;
            Services.getMain().refreshList();
        } else if (19 == code) {
            showAlert();
        } else if (1 == state) { // from folder screen
            if (23 == code) {
                Settings.setReversed(!Settings.isReversed());
                if (Settings.getSortMode() != 0) {
                    Settings.setSortMode((byte) 0);
                    sendPending();
                } else {
                    messageStore.resort();
                    Services.getMain().reloadList(messageStore.getCurrentKey());
                }
            } else if (17 == code) {
                Settings.setReversed(!Settings.isReversed());
                if (1 != Settings.getSortMode()) {
                    Settings.setSortMode((byte) 1);
                    sendPending();
                } else {
                    messageStore.resort();
                    Services.getMain().reloadList(messageStore.getCurrentKey());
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
        notify(7, AppConfig.messages[37], 4, AppConfig.labels[8]);
    }

    private void openDraft() {
        String key = messageStore.getNextKey();
        if (key != null) {
            openMessage(key);
        }
    }

    private void openPrevious() {
        String key = messageStore.getPreviousKey();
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
        } else if ((1 == state) || (pendingIndex > 0)) {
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
                openMessage(messageStore.getCurrentKey());
            } else if (filtered) {
                Services.getMain().removeItem(0, selectedId);
            }
        }

        selectedId = null;
    }

    private void showAlert() {
        notify(7, AppConfig.messages[46], 2, null);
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
        replyAddress = messageStore.getAddress(key);
        startSend(stripSuffix(key), true, false);
    }

    private void exitInbox() {
        Log.info("Inbox Exited");
        Services.getMain().closeInbox();
    }

    private void composeDraft(String key) {
        startSend(stripSuffix(key), false, false);
    }

    private void startSend(String key, boolean editable, boolean reply) {
        Services.getMain().setScreen((byte) 2);

        EntrySnapshot snapshot = new EntrySnapshot();
        String title;
        currentBox = key;
        state = 3;

        if (editable) {
            snapshot.setMaxLength((short) 160);
            snapshot.setOffset((short) 0);
            snapshot.setInputMode((byte) 2);

            if (reply) {
                state = 4;
            }

            snapshot.setCursor((short) 0);
            title = AppConfig.labels[27];
            currentBox = "Send/" + currentBox;
        } else {
            title = AppConfig.labels[28];
            snapshot.setInputMode((byte) 6);
        }

        snapshot.setEditable(editable);
        snapshot.setBackCommand((byte) 22);
        ScreenAssets.setMode((byte) -1);
        snapshot.setTitle(title);
        Services.getMain().showScreen(snapshot, true);

        if (reply) {
            String[] numbers = messageStore.getDetails(key, true);
            if (numbers != null) {
                String name = Services.getStore().findName(numbers[0]);
                if (name != null) {
                    numbers[0] = StringUtil.withName(numbers[0], name);
                    name = null;
                }
            } else {
                numbers = fallbackRecipients;
            }

            Services.getMain().setRecipient(numbers[0], true);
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
                String name = messageStore.getName(address);

                if (name == null) {
                    name = AppConfig.defaultName;
                }

                Services.getMain().saveMessage(name, replyAddress, key, null, null, null, null,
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
        String title = AppConfig.messages[47];

        if (4 == state) {
            title = AppConfig.messages[48];
        }

        state = 5;
        Services.getMain().setScreen(Codes.sentScreen);
        ScreenAssets.setMode((byte) -1);
        Form2 send = new Form2();
        send.setType((byte) 1);
        send.setTitle(title);
        send.setLines((short) 1);
        send.setCentered(true);
        Services.getMain().showScreen(send, true);
        send = null;
    }

    private void pickContact() {
        String resource = Config.getContactListResource();

        if (resource == null) {
            notify(0, AppConfig.messages[49], 0, null);
        } else {
            Services.getMain().openContact(null, resource, true, false);
        }
    }

    private void openThread(String key) {
        boolean alternate = false;
        String name = messageStore.getName(key);
        String address = messageStore.getAddress(key);

        if ((name != null) && (name.compareTo(address) != 0)) {
            if ((name.compareTo(AppConfig.defaultName) == 0)
                    && (Settings.getUserName() != null)) {
                name = Settings.getUserName();
            }

            String resource = Services.getMain().findContactResource(name);
            if (resource == null) {
                resource = Config.getContactResource(name);
                alternate = true;
            }

            if (resource != null) {
                if (alternate) {
                    name = null;
                }

                Services.getMain().openContact(name, resource, alternate, false);
                Log.info("Inbox Exited");
            } else {
                notify(4, AppConfig.texts[14] + " " + name + " "
                        + AppConfig.messages[16] + " "
                        + name + " " + AppConfig.messages[17], 0, null);
            }

            resource = null;
        }
    }

    public void openByKey(String key) {
        key = stripSuffix(key);
        openMessage(key);
    }

    public String[] filterAddresses(String[] addresses) {
        return messageStore.filter(addresses);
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
            messageStore.close();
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

        return messageStore.buildQuery(filter, descending);
    }

    public void refresh() {
        if (2 == state) {
            if (selectedId == null) {
                selectedId = messageStore.getCurrentKey();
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

        Services.getMain().openFolder(idx);
        Log.info("Inbox Exited");
    }
}
