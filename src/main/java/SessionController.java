/**
 * Controls the start screens and reacts to their results.
 */
public class SessionController {

    /**
     * Set by showMessage; resumeIfNeeded exits the profile only when it is 1, as set by
     * handleSecurityError.
     */
    private byte state;
    /**
     * -1 means no code is pending; showNotice stores only codes that are zero or more, or -2.
     */
    private byte pendingCode = -1;

    public void askPin() {
        Services.getMain().showScreen(Constants.UI_ENTRY_SCREEN);
        ScreenAssets.setMode((byte) -1);
        ScreenAssets.setTitle(AppConfig.appVersion);
        ScreenAssets.loadIcon(Config.getIcon());
        ScreenAssets.loadBackground(Config.getBackground());

        EntrySnapshot snapshot = new EntrySnapshot();
        snapshot.setTitle(AppConfig.headerTexts[4]);
        snapshot.setHint("****");
        snapshot.setBannerLevel((byte) 0);
        // Minimum and maximum width are both 4 and the maximum value is 9999, matching the
        // four-character masked hint.
        snapshot.setMinWidth((short) 4);
        snapshot.setMaxWidth((short) 4);
        snapshot.setMaxValue(9999.0F);

        Services.getMain().attach(snapshot, true);
        snapshot = null;
    }

    public void verifyLogin(String token) {
        if (Settings.getPin().equals(token)) {
            Services.getMain().showMenu();
        } else {
            // A wrong PIN shows a type-0 prompt and resets state to 0, so a later confirmation
            // does not exit the profile.
            showMessage(0, AppConfig.popupMessages[12], 0);
        }
    }

    public void handleSecurityError(Exception e, String message) {
        Log.write("Security Error " + e.toString());
        showMessage(4, message, 1);
    }

    private void showMessage(int popupType, String text, int pendingState) {
        state = (byte) pendingState;
        Services.getMain().showPrompt(popupType, text, null);
    }

    public void showNotice(byte code) {
        if (code >= 0 || code == -2) {
            pendingCode = code;
        }

        Services.getMain().showScreen(Constants.UI_MESSAGE_SCREEN);
        ProfileItem profileItem = new ProfileItem();
        // Status 5 is the code handleCode treats as decline (delete all, then release); 40 is one
        // of its accept codes.
        if (!Settings.isAccepted()) {
            profileItem.setStatus((byte) 5);
        } else {
            profileItem.setStatus((byte) 40);
        }
        profileItem.setMessage(Settings.getNoticeText());
        profileItem.setUrl(AppConfig.appendedTexts[6]);
        profileItem.setName(AppConfig.appVersion);

        ScreenAssets.setMode(Settings.isAccepted() ? (byte) -1 : (byte) 41);
        ScreenAssets.setTitle(AppConfig.appVersion);
        Services.getMain().attach(profileItem, true);
        profileItem = null;
    }

    public byte[] getOptionCodes() {
        return new byte[] {6};
    }

    public void resumeIfNeeded(boolean confirmed) {
        if (confirmed && 1 == state) {
            Services.getMain().exitProfile();
        }
    }

    public void handleCode(byte code) {
        if (code == 5) {
            Services.getMain().deleteAll();
            Services.getMain().release();
        } else if (code == 40 || code == 6) {
            Settings.setAccepted(true);
            // With -2 pending and an enabled stored PIN, acceptance goes to the PIN screen and
            // returns early, so pendingCode stays -2.
            if (pendingCode == -2) {
                if (Settings.isPinEnabled() && Settings.getPin() != null) {
                    askPin();
                    return;
                }
            }

            // Any negative pending code falls back to level 0. For example, pendingCode 3 returns
            // to state 3, and then pendingCode is cleared to -1.
            byte targetLevel = pendingCode >= 0 ? pendingCode : 0;
            pendingCode = -1;
            Services.getMain().returnToState(targetLevel);
            Services.getMain().unloadHandler(Codes.defaultDepth);
        }
    }
}
