/**
 * The launcher: the home list of the Inbox line and the installed services
 * (ProfileCanvas), with Options and Exit.
 */
public class AppHandler {

	private boolean failed = false;

	public void reset() {
		failed = false;
	}

	public void begin(boolean reload) {
		showHome();
	}

	public void run(int prevState, boolean reload) {
		showHome();
	}

	public void resume(boolean reload) {
		showHome();
	}

	private void showHome() {
		AppDescriptor[] profiles = Services.getMain().getItems();
		int count = (profiles == null) ? 1 : profiles.length + 1;
		String[] names = new String[count];
		String[] icons = new String[count];
		names[0] = AppConfig.optionNames[38];
		for (int i = 1; i < count; i++) {
			names[i] = profiles[i - 1].getName();
			icons[i] = Config.getBackgroundPath(Config.getProfileKey(profiles[i - 1].getKey()));
		}

		Services.getMain().showScreen((byte) 0);
		ScreenAssets.loadIcon(Config.getIcon());
		ScreenAssets.loadBackground(Config.getBackground());
		ScreenAssets.setTitle(AppConfig.appVersion);
		ScreenAssets.setMode((byte) 41);

		SelectionState home = new SelectionState();
		home.setDefaultOptions(names);
		home.setFallbackOptions(icons);
		home.setActiveOptions(Services.getMain().getUnreadLabels());
		home.setSelectedIndex((byte) 36);
		Services.getMain().attach(home, true);
	}

	public void reportError(Exception e, String message) {
		Log.error("AppHandler-> " + message + e.toString());
		failed = true;
		Services.getMain().showPrompt(4, message, null);
	}

	public void onItemSelected(int index, String name) {
		if (index == 0) {
			Services.getMain().showInbox();
		} else {
			Services.getMain().openProfile(name, Services.getMain().getProfileKey(name), false, false);
		}
	}

	public void onItemOption(int index, String name, byte code) {
		if (38 == code) {
			Services.getMain().showInbox();
		} else if (36 == code) {
			Services.getMain().release();
		} else if (33 == code) {
			Services.getMain().addRecord(4, null, null, null);
		} else if (35 == code) {
			Services.getMain().addRecord(5, null, null, null);
		} else if (48 == code) {
			Services.getMain().addRecord(6, name, null, null);
		} else if (32 == code) {
			Services.getMain().addRecord(1, null, null, null);
		} else if (9 == code) {
			Services.getMain().openConfiguration();
		}
	}

	public void dispatchAction(boolean confirmed) {
		if (confirmed && failed) {
			Services.getMain().release();
		}
	}

	public byte[] getOptionCodes(String name) {
		return new byte[] {38, 33, 35, 48, 32, 9, 36};
	}
}
