/**
 * Controls the start screens and reacts to their results.
 */
public class SessionController {

    private byte state;
    private byte pendingCode = -1;

    public void startGame() {
        Services.getMain().setStyle((byte) 2);
        ScreenAssets.setMode((byte) -1);
        ScreenAssets.setTitle(AppConfig.appVersion);
        ScreenAssets.loadIcon(Config.getIconName());
        ScreenAssets.loadBackground(Config.getBackgroundName());

        EntrySnapshot snapshot = new EntrySnapshot();
        snapshot.setLabel(AppConfig.headerTexts[4]);
        snapshot.setText("****");
        snapshot.setMode((byte) 0);
        snapshot.setMinLength((short) 4);
        snapshot.setMaxLength((short) 4);
        snapshot.setMaxValue(9999.0F);

        Services.getMain().attach(snapshot, true);
        snapshot = null;
    }

    public void verifyLogin(String token) {
        if (Settings.getPin().equals(token)) {
            Services.getMain().showMenu();
        } else {
            showMessage(0, AppConfig.popupMessages[12], 0);
        }
    }

    public void handleSecurityError(Exception e, String message) {
        Log.print("Security Error " + e.toString());
        showMessage(4, message, 1);
    }

    private void showMessage(int popupType, String text, int pendingState) {
        state = (byte) pendingState;
        Services.getMain().setPair(popupType, text, null);
    }

    public void requestAction(byte code) {
        if (code >= 0 || code == -2) {
            pendingCode = code;
        }

        Services.getMain().setStyle((byte) 5);
        ProfileItem profileItem = new ProfileItem();
        if (!Settings.isAccepted()) {
            profileItem.setStatus((byte) 5);
        } else {
            profileItem.setStatus((byte) 40);
        }
        profileItem.setMessage(Settings.getNoticeText());
        profileItem.setUrl(AppConfig.appendedTexts[6]);
        profileItem.setName(AppConfig.appVersion);

        ScreenAssets.setMode((byte) -1);
        ScreenAssets.setTitle(AppConfig.appVersion);
        Services.getMain().attach(profileItem, true);
        profileItem = null;
    }

    public void resumeIfNeeded(boolean isServerResponse) {
        if (isServerResponse && 1 == state) {
            Services.getMain().saveSettings();
        }
    }

    public void handleCode(byte code) {
        if (code == 5) {
            Services.getMain().reload();
            Services.getMain().release();
        } else if (code == 40) {
            if (pendingCode == -2) {
                if (Settings.isPinEnabled() && Settings.getPin() != null) {
                    startGame();
                    return;
                }
            }

            byte targetLevel = pendingCode >= 0 ? pendingCode : 0;
            pendingCode = -1;
            Services.getMain().setLevel(targetLevel);
            Services.getMain().setDepth(Codes.defaultDepth);
        }
    }
}
