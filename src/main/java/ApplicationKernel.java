import java.util.Date;

public class ApplicationKernel implements MenuHandler {

	/* <--- State variable ---> */
	private String currentProfile = null;
	
	private byte bakState = 0;
	
	private byte uiState = -1;
	
	private boolean started = false;
	
	private boolean reloadOnExit;
	
	private String pendingApplication;
	
	private boolean profilesDirty;
		
	private boolean exiting;
	
	private boolean retryPending;
		
	/* <--- Handler Objects ---> */	
	private AppHandler launchPresenter = null;
	
	private SmsController inboxPresenter = null;
	
	private SessionController sessionPresenter = null;
	
	private AdvertisementHandler adPresenter = null;
	
	private ProfileHandler browsePresenter = null;
	
	private ScreenHandler homePresenter = null;
	
	private MenuView entryPresenter = null;
	
	private CanvasScreen inboxListPresenter = null;
	
	private Screen messagePresenter = null;
	
	private DialogPresenter dialogPresenter = null;
	
	private ScreenListener2 menuPresenter = null;
	
	private ScreenListener mainPresenter = null;
	
	private ListView progressPresenter = null;
		
	/* <--- Other Objects ---> */
	private AppDescriptor[] profiles = null;
	
	private EventHub sessionTracker = null;
		
	private BackEndLink backEndLink = null;
	
	private String[] pendingArgs ;
	
	private boolean hintCanOpen;
	
	private String pendingMessage;

	private boolean enabled;
	

	public ApplicationKernel() {
		enabled = true;
		reloadOnExit = false;
		pendingArgs = null;
		hintCanOpen = false;
		pendingApplication = null;
		profilesDirty = false;
		exiting = false;		
	}
	
	
	public void initialize() {
		
		try {
			Settings.initialize();
			inboxPresenter = new SmsController(); 
			backEndLink = new BackEndLink();
			sessionTracker = new EventHub();
			if (Config.checkVersion(toText(true)) == false) {
				return;
			}
			loadProfiles();
			startListening();
           
		} catch (Exception exception) {
			reportError(exception, AppConfig.errorMessages[9]);
		}
		
	}
	
	public void addRecord(int module, String name, String payload, String profile) {		
		byte previousState = (bakState ==  Constants.INSTANCE_BACKEND)	? -1 : bakState; 
		if (module == 1) {			
			backEndLink.init(previousState);
			bakState = Constants.INSTANCE_BACKEND;
		} else if (module == 2) {
			ScreenAssets.loadBackground(Config.getBackground());
			ScreenAssets.loadIcon(Config.getIcon());
			backEndLink.configure(previousState);
			bakState = Constants.INSTANCE_BACKEND;
		} else if (module == 3) {			
			backEndLink.registerProfile(previousState, name, payload, profile);
			bakState = Constants.INSTANCE_BACKEND;
		 } else if (module == 4) {			
			backEndLink.update(previousState);
			bakState = Constants.INSTANCE_BACKEND;
		} else if (module == 5) {			
			backEndLink.checkUpdate(previousState);
			bakState = Constants.INSTANCE_BACKEND;			
		} else if (module == 6) {
			backEndLink.checkBalance(name);
		}		
	}
	
	public void resumeAfterOperation(byte nextState, boolean success) {
		
		if (nextState == Constants.INSTANCE_PROFILE) {
			bakState = nextState;			
			browsePresenter.resume(success);
			
		} else if (nextState == Constants.INSTANCE_INBOX) {			
			bakState = nextState;			
			inboxPresenter.refresh();
			
		} else if (nextState == Constants.INSTANCE_ADVERTISEMENT) {
			
			bakState = nextState;			
			adPresenter.resume();
			
		} else {
		
			if (launchPresenter != null) {
				bakState = nextState;			
				launchPresenter.resume(success);
			} else {			
				prepareState(nextState);
				launchPresenter.run(0, false);
			}
		}
	}

		
	/**
	 * @return true if still active
	 * 
	 */
	public boolean isOpen () {
		return backEndLink.isOpen();
	}
	
	private boolean tryAutoStart() {
		
		if (Settings.isAccepted() == false) {
			prepareState(Constants.INSTANCE_SESSION);
	  		sessionPresenter.showNotice((byte) -2);
	  		return true;
		}
		
		if ((Settings.isPinEnabled() == true)
				&& (Settings.getPin() != null)) {
			bakState = Constants.INSTANCE_SESSION;			
			prepareState(Constants.INSTANCE_SESSION);
	  		sessionPresenter.askPin();
	  		return true;
		}
		
		return false;
	}

	private boolean isAutoStartProfile(String key) {
		
		if ((key == null) || (profiles == null) || (profiles.length <= 0)) {
			return true;
		}
		
		int numberOfProfiles = profiles.length;
		for (int profileIndex = 0; profileIndex < numberOfProfiles; profileIndex++) {
			if (key.compareTo(profiles[profileIndex].getName()) == 0) {
				return profiles[profileIndex].isCached();
			}
		}
		
		return true;		
	}
	
	private boolean isHiddenProfile(String key) {
		
		if ((key == null) || (profiles == null) || (profiles.length <= 0)) {
			return true;
		}
		
		int numberOfProfiles = profiles.length;
		for (int profileIndex = 0; profileIndex < numberOfProfiles; profileIndex++) {
			if (key.compareTo(profiles[profileIndex].getName()) == 0) {
				return profiles[profileIndex].isShared();
			}
		}
		
		return true;		
	}

	private void launchProfiles() {
		
		try {
			prepareState((byte) 0);
			launchPresenter.begin(false);
		} catch (Exception e) {			
			Log.write(new StringBuffer("Launch profiles").append(e.toString())
					.toString());
			release();
		}
	}	

	/**
	 * Switches the back-end state and creates or resets its handler.
	 * Returns false when the profile browser keeps the current target.
	 */
	private boolean prepareState(byte nextState) {
		
		if (0 == nextState) {
			
			bakState = nextState;			
			if (launchPresenter == null) {				
				launchPresenter = new AppHandler();
			} else {
				launchPresenter.reset();
			}
			
		} else if (Constants.INSTANCE_PROFILE == nextState) {
			
			bakState = nextState;			
			if (browsePresenter == null) {				
				browsePresenter = new ProfileHandler();
			} else {				
				if (browsePresenter.handleBackTarget(currentProfile) == true) {
					return false;
				}		
				browsePresenter.reset();
			}
			
		} else if (Constants.INSTANCE_ADVERTISEMENT == nextState) {
			
			bakState = nextState;			
			if (adPresenter == null) {				
				adPresenter = new AdvertisementHandler();
			} else {
				adPresenter.clear();
			}
		} else if (Constants.INSTANCE_SESSION == nextState) {
			bakState = nextState;
			if (sessionPresenter == null) {
				sessionPresenter = new SessionController();
			}
		} 

		return true;

	}

	private void shutdownBackEnd() {
		
		try {						
			Services.getStore().close();
			unloadHandler((byte) 0);
			unloadHandler(Constants.INSTANCE_PROFILE);
			unloadHandler(Constants.INSTANCE_ADVERTISEMENT);			
			unloadHandler(Constants.INSTANCE_BACKEND);
			unloadHandler(Constants.INSTANCE_INBOX);			
			bakState = 10;
		} catch (Exception e) {			
			Log.write(new StringBuffer("BackEnd Unload Error ").append(e.toString()).toString());
			
		}
	}
	
	private void unloadPresenter() {
		
		try {
			if (mainPresenter != null){
				mainPresenter.release();
				mainPresenter = null;
			}else if (homePresenter != null) {
				homePresenter.release();
				homePresenter = null;
			} else if (menuPresenter != null) {
				menuPresenter.release();
				menuPresenter = null;
			} else if (entryPresenter != null) {
				entryPresenter.release();
				entryPresenter = null;
			} else if (dialogPresenter != null) {
				dialogPresenter.release();
				dialogPresenter = null;
			} else if (inboxListPresenter != null) {
				inboxListPresenter.release();
				inboxListPresenter = null;
			} else if (messagePresenter != null) {
				messagePresenter.release();
				messagePresenter = null;
			} else if (progressPresenter != null) {
				progressPresenter.release();
				progressPresenter = null;
			}
		} catch (Exception ex) {
			Log.write(new StringBuffer("UnLoadPresenter error ").append(ex.toString()).toString());
		}
		Runtime.getRuntime().gc();
	}
	
	public String[] getUnreadLabels() {
		return inboxPresenter.appendUnreadCount(null);
	}
	
	public void startListening() {
		if (sessionTracker == null) {
			sessionTracker = new EventHub();
		}
		sessionTracker.start();
		Services.getStore().startListening();
	}
	
	public void back() {
		if (sessionTracker == null) {
			sessionTracker = new EventHub();
		}
		sessionTracker.stop();
	}
	
	
    public String toText(boolean web) {
		if (web) {
			return "3.06.13.01";
		} else {
			return "3.6.13.1";
		}
    }
	
	public void showStartScreen() {

		if (tryAutoStart() == false) {
			showMenu();
		}
	}

	public void hideMenu() {
		exiting = true;
	}

	public void showMenu() {
		
		try {
			sessionPresenter = null;
			this.launchProfiles();
			if (currentProfile != null) {
				retryPending = true;
				showInboxFor(currentProfile);
				currentProfile = null;
			} else if (pendingMessage != null) {
				Services.getListener().setPendingAction(true);
			}
			started = true;			
		} catch (Exception exception) {
			reportError(exception, AppConfig.errorMessages[0]);
		}
	}
	
	public void reportError(Exception exception, String alertString) {		
		Log.write(new StringBuffer("Error->").append(alertString).append(exception.toString()).toString());		
		if (exiting == true) {
			return;
		}
		
		if (bakState == 0) {
			launchPresenter.reportError(exception, alertString);
		} else if (Constants.INSTANCE_PROFILE  == bakState) {
			browsePresenter.reportError(exception, alertString);
		} else if (Constants.INSTANCE_INBOX == bakState) {
			inboxPresenter.logError(exception, alertString);
		} else if (Constants.INSTANCE_SESSION == bakState) {
			sessionPresenter.handleSecurityError(exception, alertString);
		} else if (Constants.INSTANCE_ADVERTISEMENT == bakState) {
			adPresenter.reportError(exception, alertString);
		}
		else {
			release();
		}		
	}

	/**
	 * Merges freshly stored profiles with the loaded ones in the order of the configured profile keys.
	 */
	public void mergeProfiles() {
		
		if (profilesDirty) {
			
			profilesDirty = false;
			
			browsePresenter = new ProfileHandler();
			AppDescriptor[] loadedProfiles = browsePresenter.peekRecords();
			
			if (loadedProfiles != null) {

				if (profiles == null) {
					profiles = loadedProfiles;
					syncProfileHeaders();
					loadedProfiles = null;
				} else {
										
					String[] profileNames = Config.getProfiles();				
					int numberOfProfiles = profileNames.length;						
					int numberOfNewProfiles = loadedProfiles.length;
					int numberOfOldProfiles = profiles.length;
					
					boolean keepOld = true;
					AppDescriptor[] merged = new AppDescriptor[numberOfProfiles];
					int counter = 0;
					int newIndex = 0;
					int oldIndex = 0;
		
					for (int profileIndex = 0; profileIndex < numberOfProfiles; profileIndex++) {
												
						keepOld = true;
						
						if (numberOfNewProfiles > newIndex && profileNames[profileIndex].compareTo(loadedProfiles[newIndex].getKey()) == 0) {
							
							keepOld = false;
							merged[counter] = loadedProfiles[newIndex];
							++counter;
							currentProfile = loadedProfiles[newIndex].getName();							
							registerProfileHeader(loadedProfiles[newIndex].getAddress(), loadedProfiles[newIndex].getName(), loadedProfiles[newIndex].getNodeKey());
							++newIndex;
						}
						
						if (numberOfOldProfiles > oldIndex && profileNames[profileIndex].compareTo(profiles[oldIndex].getKey()) == 0) {
							
							if (keepOld == true) {
								merged[counter] = profiles[oldIndex];
								++counter;
							}
							
							++oldIndex;
						}
					}
					
					if (counter > 0) {
						
						if (numberOfProfiles > counter) {
							profiles = new AppDescriptor[counter];
							System.arraycopy(merged, 0, profiles, 0, counter);
							merged = null;
						} else {
							profiles = merged;
						}
					}
					
					merged = null;
					profileNames = null;
				}
				
				loadedProfiles = null;
			}
			
			browsePresenter = null;			
		}		
	}	
		
	public void loadProfiles() {

		try {
			
			browsePresenter = new ProfileHandler();
			profiles = browsePresenter.flushRecords();
			browsePresenter = null;
						
			profilesDirty = false;
			syncProfileHeaders();
		} catch (Exception ex) {
			Log.write(new StringBuffer("Kernel Set profile Header").append(ex.toString()).toString());
		}
	}	
	
	public void markProfilesDirty() {
		profilesDirty = true;
	}
	
	public AppDescriptor[] getItems() {		
		return profiles;		
	}

	public AppDescriptor findItem(String key) {
		
		if ((key == null) || (profiles == null) || (profiles.length <= 0)) {
			return null;
		}
		
		int numberOfProfiles = profiles.length;		
		for (int profileIndex = 0; profileIndex < numberOfProfiles; profileIndex++) {			
			if (key.compareTo(profiles[profileIndex].getName()) == 0) {				
				currentProfile = key;
				return profiles[profileIndex];
			}		
		}

		return null;
	}
	

	public String getProfileKey(String key) {
		
		if ((key == null) || (profiles == null) || (profiles.length <= 0)) {
			return null;
		}
		
		int numberOfProfiles = profiles.length;		
		for (int profileIndex = 0; profileIndex < numberOfProfiles; profileIndex++) {			
			if (key.compareTo(profiles[profileIndex].getName()) == 0) {					
				return profiles[profileIndex].getKey();
			}		
		}

		return null;
	}

	public String getProfileLanguage(String key) {
		
		if ((key == null) || (profiles == null) || (profiles.length <= 0)) {
			return null;
		}
		
		int numberOfProfiles = profiles.length;		
		for (int profileIndex = 0; profileIndex < numberOfProfiles; profileIndex++) {			
			if (key.compareTo(profiles[profileIndex].getName()) == 0) {					
				return profiles[profileIndex].getLanguage();
			}		
		}

		return null;
	}

	public String getProfileDescription(String key) {
		
		if ((key == null) || (profiles == null) || (profiles.length <= 0)) {
			return "000";
		}
		
		int numberOfProfiles = profiles.length;		
		for (int profileIndex = 0; profileIndex < numberOfProfiles; profileIndex++) {			
			if (key.compareTo(profiles[profileIndex].getName()) == 0) {					
				return profiles[profileIndex].getAppId();
			}		
		}

		return "000";
	}

	public void removeByName(String profileName) {
		
		if ((profileName == null) || (profiles == null)) { 
			return;
		}
		
		int numberOfProfiles = profiles.length;
		if (numberOfProfiles <= 0) {
			return;
		}
		
		for (int profileIndex = 0; profileIndex < numberOfProfiles; profileIndex++) {
			
			if (profiles[profileIndex].getName().compareTo(profileName) == 0) {				
				AppDescriptor remainingProfiles[] = new AppDescriptor[numberOfProfiles-1];
				System.arraycopy(profiles, 0, remainingProfiles, 0, profileIndex);
				System.arraycopy(profiles, profileIndex+1, remainingProfiles, profileIndex, numberOfProfiles-(profileIndex+1));
				profiles = remainingProfiles;
				break;
			} 
		}  		
	}
	
	public void deleteAll() {
					
		AppDescriptor[] oldProfiles = null;
		
		if (profiles != null) {
			oldProfiles = profiles;
			profiles = null;
			Services.getStore().removeMessages("ALL");
			for (AppDescriptor old: oldProfiles) {
				Config.deleteProfile(old.getName());
			}
			
			Config.clearProfiles();
			profiles = null;
		}  		
	}
	
	public void exitBackgroundProfile() {
		try {
			unloadHandler(Constants.INSTANCE_PROFILE);
            unloadHandler(Constants.INSTANCE_ADVERTISEMENT);			
			
			
			prepareState((byte) 0);
			if (reloadOnExit) {
				launchPresenter.begin(true);				
				reloadOnExit = !reloadOnExit;												
			} else {
				launchPresenter.run(0, true);
			}
			
		} catch (Exception exp) {
			Log.write(new StringBuffer("RELaunche sprofiles").append(exp.toString()).toString());
			release();
		}		
	}	
	
	public void exitProfile() {
		
		try {
			
			if (pendingApplication == null) {
			
				boolean preventApp = false;
				if (browsePresenter != null) {
					preventApp = browsePresenter.handleBackTarget(null);
				}
										
				if (preventApp == false) {
					unloadHandler(Constants.INSTANCE_PROFILE);
		            unloadHandler(Constants.INSTANCE_ADVERTISEMENT);		
					prepareState((byte) 0);
					launchPresenter.run(0, true);
				} else {
					browsePresenter.showNext();
				}
			} else {
				
				String key = pendingApplication;
				pendingApplication = null;
				unloadHandler(Constants.INSTANCE_ADVERTISEMENT);
				if (browsePresenter == null) {
					prepareState(Constants.INSTANCE_PROFILE);
				} else {
					browsePresenter.reset();
				}
				
				browsePresenter.openApp(key, false);
			}
			
		} catch (Exception e) {			
			Log.write(new StringBuffer("reLaunche application").append(e.toString()).toString());
			release();
		}
	}	
	

	public void openProfile(String profileName, String key, boolean background, boolean reload) {
		
		try {
			
			if (key != null) {
				
				reloadOnExit = reload;
				
				if (profileName != null) {
					currentProfile = profileName;
				}
				
				unloadHandler(Constants.INSTANCE_ADVERTISEMENT);
				unloadHandler((byte) 0);
				
				if (prepareState(Constants.INSTANCE_PROFILE) == true) {
					
					browsePresenter.openApp(key, background);
				} else {
					pendingApplication = key;
					browsePresenter.showNext();
				}
			} else {
				exitProfile();
			}
			
		} catch (Exception exception) {
			reportError(exception, AppConfig.errorMessages[1]);
		}
	}

	public void addEntry(String source, String id) {
		
		try {
			currentProfile = null;
			unloadHandler(Constants.INSTANCE_ADVERTISEMENT);
            unloadHandler((byte) 0);
			prepareState(Constants.INSTANCE_PROFILE);
			browsePresenter.open(source, id);
		} catch (Exception exception) {
			reportError(exception, AppConfig.errorMessages[2]);
		}
	}

	public void showInbox() {
		
		Log.write("Entering Inbox");
		
		byte previousState = (bakState == Constants.INSTANCE_INBOX) ? -1 : bakState;				
		bakState = Constants.INSTANCE_INBOX;
		inboxPresenter.setReturnState(previousState);
		inboxPresenter.showInbox();
	}
	

	public void openInbox(String profileName, boolean input, String[] oldFilters) {
		
		byte previousState = (bakState == Constants.INSTANCE_INBOX) ? -1 : bakState;
		bakState = Constants.INSTANCE_INBOX;
		inboxPresenter.setReturnState(previousState);
		inboxPresenter.open(profileName, input, oldFilters);
	}
	
	private void showInboxFor(String key) {
		
		byte previousState = (bakState == Constants.INSTANCE_INBOX) ? -1 : bakState;
		bakState = Constants.INSTANCE_INBOX;
		inboxPresenter.setReturnState(previousState);
		inboxPresenter.openByKey(key);
	}


	public String[] getMessageInfo(String key) {
		return inboxPresenter.getMessageInfo(key);
	}

	
	public boolean deleteMessage(String key) {
		return inboxPresenter.deleteMessage(key);
	}
	
	public void returnToState(byte nextState) {

		if (nextState == Constants.INSTANCE_ADVERTISEMENT) {
			
			if (adPresenter != null) {
				adPresenter.resume();
				bakState = nextState;
			} else if (browsePresenter != null) {
				browsePresenter.resumeScreen();
				bakState = Constants.INSTANCE_PROFILE;
			} else {
				currentProfile = null;
				prepareState((byte) 0);
				launchPresenter.run(bakState, true);
			}
		} else if (nextState == Constants.INSTANCE_PROFILE) {
			
			if (browsePresenter != null) {
				browsePresenter.resumeScreen();
				bakState = nextState;
			} else {
				currentProfile = null;
				prepareState((byte) 0);
				launchPresenter.run(bakState, true);
			}
		} else if (nextState == Constants.INSTANCE_INBOX) {
				
			if (inboxPresenter != null) {
				inboxPresenter.refresh();
				bakState = nextState;
			} else if (adPresenter != null) {
				adPresenter.resume();
				bakState = nextState;				
			} else if (browsePresenter != null) {
				browsePresenter.resumeScreen();
				bakState = Constants.INSTANCE_PROFILE;
			} else {
				currentProfile = null;
				prepareState((byte) 0);
				launchPresenter.run(bakState, true);
			}
		} else if (nextState == 0) {
				
			currentProfile = null;
			started = true;
			prepareState(nextState);
			
			if (retryPending) {
				retryPending = false;
				launchPresenter.begin(false);		
			} else {
				launchPresenter.run(nextState, true);
			}
		}
	}
	
	public void unloadHandler(byte instance) {
				
		if (instance == 0) {
			if (launchPresenter != null) {
				launchPresenter.reset();
				launchPresenter = null;
			}	
		} else if (Constants.INSTANCE_PROFILE == instance) {
			if (browsePresenter != null) {
				browsePresenter.reset();
				browsePresenter = null;
			}	
		} else if (Constants.INSTANCE_INBOX == instance) {
			if (inboxPresenter != null) {
				inboxPresenter.close();
				inboxPresenter = null;
			}	
		} else if (Constants.INSTANCE_ADVERTISEMENT == instance) {
			if (adPresenter != null) {
				adPresenter.clear();
				adPresenter = null;
			}	
		} else if (Constants.INSTANCE_BACKEND == instance) {
			if (backEndLink != null) {
				backEndLink.close();
				backEndLink = null;
			}
		}
	}

	public void onItemSelected(int itemId, String itemName) {
		
		try {
			
			Log.write(new StringBuffer("Bakstate=").append(bakState)
			               .append(" UIstate=").append(uiState)
			               .append(" itemid=").append(itemId)
			               .append(" itemname=").append(itemName).toString());
			
			if (exiting) {
				
				Services.getListener().requestExit();
				return;
			}
		
			
			if (bakState == 0) {
				
				launchPresenter.onItemSelected(itemId, itemName);
				
			} else if (Constants.INSTANCE_PROFILE == bakState) {
				
				browsePresenter.onItemSelected(itemId, itemName);
				
			} else if (Constants.INSTANCE_INBOX == bakState) {
				
				inboxPresenter.onSelect(itemName);
				
			} else if (Constants.INSTANCE_SESSION == bakState) {
				
				sessionPresenter.verifyLogin(itemName);
				
			} else if (Constants.INSTANCE_ADVERTISEMENT == bakState) {			
				
				adPresenter.handleAction(itemId);
			}
			
		} catch (Exception e) {			
			reportError(e, AppConfig.errorMessages[3]);
		}
	}

	public void forwardToSender(String profileName, String key) {		
		String senderKey = "000";		
		if (Constants.INSTANCE_PROFILE == bakState) {
			senderKey = browsePresenter.getSenderKey();
		} else {
			senderKey = getProfileDescription(inboxPresenter.getMessageName(profileName));
		}		
		if (isEnabledSender(senderKey) == true) {
			Services.getStore().register(senderKey, key);
		}		
	}
	
	
	private boolean isEnabledSender(String key) {
		
		if ((key == null) || (profiles == null)) {
			return false;
		}
		
		int numberOfProfiles = profiles.length;
		for (int profileIndex = 0; profileIndex < numberOfProfiles; profileIndex++) {
			if (profiles[profileIndex].getAppId().compareTo(key) == 0) {
				return profiles[profileIndex].isVisible();
			}
		}	
		
		return false;
	}

	public void showSession() {
		if (started) {
			byte priorState = (bakState == Constants.INSTANCE_SESSION) ? -1 : bakState;
			prepareState(Constants.INSTANCE_SESSION);
	  		sessionPresenter.showNotice(priorState);
		}
	}

	public void onItemOption(int itemId, String itemName, byte code) {
		
		try {
			
			if (bakState == 0) {
				
				launchPresenter.onItemOption(itemId, itemName, code);
				
			} else if (Constants.INSTANCE_PROFILE == bakState) {
				
				browsePresenter.onItemOption(itemId, itemName, code);
				
			} else if (Constants.INSTANCE_INBOX == bakState) {
				
				inboxPresenter.onCommand(itemName, code);
				
			} else if (Constants.INSTANCE_ADVERTISEMENT == bakState) {	
			
				adPresenter.onEvent(itemId, code);
				
			} else if (Constants.INSTANCE_SESSION == bakState) {
				
				sessionPresenter.handleCode(code);
			}		
			
		} catch (Exception e) {
			Log.write(new StringBuffer("Kernel Option ").append(e.toString()).append("\n").append(e.getMessage()).toString());		
			reportError(e, AppConfig.errorMessages[4]);
		}
	}

	public void clearSoftKeys() {

		if (Constants.UI_DIALOG_SCREEN == uiState) {
			dialogPresenter.clearSoftKeys();
		}
	}

	public void showAdvertisement() {

		if (adPresenter == null) {
		
			AdItem item = null;
			if (bakState == Constants.INSTANCE_INBOX) {
				item = inboxPresenter.processEntry();
			} else {
				item = browsePresenter.getAdItem();
			}
			
			if (item != null) {
				
				byte priorState = (bakState == Constants.INSTANCE_ADVERTISEMENT) ? -1 : bakState;
				prepareState(Constants.INSTANCE_ADVERTISEMENT);			
				adPresenter.show(item, priorState);
			}

			item = null;
		}
	}

	public void openConfiguration() {

		if (Settings.getConfigData() != null) {
			addRecord(2, null, null, null);
		} else {
			Services.getStore().openSettings(true);
		}
	}


	public AdItem loadAdItem(String url) {
		
		AdItem item = null;
		
		if ((url != null) && ("".compareTo(url) != 0)) {
			prepareState(Constants.INSTANCE_ADVERTISEMENT);
			bakState = Constants.INSTANCE_PROFILE;
			item = adPresenter.loadAd(url);
			unloadHandler(Constants.INSTANCE_ADVERTISEMENT);
		}
		
		
		return item;
	}

	public void onCustomCommand(int itemId, String itemName, String newName) {
		
		try {
			browsePresenter.onCustomCommand(itemId, itemName, newName);
				
		} catch (Exception e) {
			reportError(e, AppConfig.errorMessages[5]);
		}
	}

	public void dispatchAction(boolean confirmed, byte sharedActionId) {
		
		try { 
			
			if (exiting) {
				return;
			}
			if (bakState == 0) {				
				launchPresenter.dispatchAction(confirmed);				
			} else if (Constants.INSTANCE_PROFILE == bakState) {				
				browsePresenter.dispatchAction(confirmed);			
			} else if (Constants.INSTANCE_INBOX == bakState) {				
				inboxPresenter.handleAction(confirmed);				
			} else if (Constants.INSTANCE_SESSION == bakState) {				
				sessionPresenter.resumeIfNeeded(confirmed);				
			} else if (Constants.INSTANCE_ADVERTISEMENT == bakState) {				
				adPresenter.onConfirm(confirmed);				
			} else if (Constants.INSTANCE_BACKEND == bakState) {				
				backEndLink.dispatchAction(confirmed);				
			} 
			
		} catch (Exception e) {			
			reportError(e, AppConfig.errorMessages[6]);
		}
	}

	public void onHintBoxClosed(boolean open) {

		String inboxTag = AppConfig.appendedTexts[19];
		
		try {
			
			if (pendingArgs != null && pendingArgs.length > 0) {
				
				if (open == true) {					
					if (inboxTag.compareTo(pendingArgs[0]) == 0) {
						showInboxFor(pendingArgs[1]);
					}
				}
			} else {
				
				if (Constants.INSTANCE_PROFILE == bakState) {
					browsePresenter.handleShortcut();
				}
			}
			
			pendingArgs = null;
							
		} catch (Exception e) { }
	}

	public byte[] getOptionCodes(int itemId, String itemName) {
	
		byte[] codes = new byte[0];
		
		try {
			
			if (exiting) {	
				release();				
			}
			else if (bakState == 0) {				
				codes = launchPresenter.getOptionCodes(itemName);
				
			} else if (Constants.INSTANCE_PROFILE == bakState) {				
				codes = browsePresenter.getOptionCodes(itemId, itemName);			
			} else if (Constants.INSTANCE_INBOX == bakState) {				
				codes = inboxPresenter.getCommands(itemName);				
			} else if (Constants.INSTANCE_SESSION == bakState) {
				codes = sessionPresenter.getOptionCodes();
			}
			
			
		} catch (Exception e) { }
		
		return codes;
	}

	public void showScreen(byte nextState) {

		try { 

			if (nextState == Constants.UI_MAIN_SCREEN && mainPresenter == null) {
				mainPresenter = (ScreenListener)Services.getListener().createScreen(0);				
			}else if (nextState == 0 && homePresenter == null) {
				unloadPresenter();
				homePresenter = (ScreenHandler)Services.getListener().createScreen(1);				
			} else if (nextState == Constants.UI_MENU_SCREEN && menuPresenter == null) {
				unloadPresenter();
				menuPresenter = (ScreenListener2)Services.getListener().createScreen(3);				
			} else if (nextState == Constants.UI_ENTRY_SCREEN && entryPresenter == null) {
				unloadPresenter();
				entryPresenter = (MenuView)Services.getListener().createScreen(4);				
			} else if (nextState == Constants.UI_DIALOG_SCREEN && dialogPresenter == null) {
				unloadPresenter();
				dialogPresenter = (DialogPresenter)Services.getListener().createScreen(5);				
			} else if (nextState == Constants.UI_INBOX_SCREEN && inboxListPresenter == null) {
				unloadPresenter();
				inboxListPresenter = (CanvasScreen)Services.getListener().createScreen(2);				
			} else if (nextState == Constants.UI_MESSAGE_SCREEN && messagePresenter == null) {
				unloadPresenter();
				messagePresenter = (Screen)Services.getListener().createScreen(6);				
			} else if (nextState == Constants.UI_PROGRESS_SCREEN && progressPresenter == null) {
				unloadPresenter();
				progressPresenter = (ListView)Services.getListener().createScreen(7);				
			}
			
			
			
			uiState = nextState;
			
		} catch (Exception e) { }
	}

	public void attach(Object control, boolean loadLast) {
		
		try {

			if (uiState == 0) {
				
				retryPending = false;
				homePresenter.setItem((SelectionState)control);
				homePresenter.select(currentProfile);
			} else if (uiState == Constants.UI_MENU_SCREEN) {
				menuPresenter.onDataReceived((ListEntry2)control);
				if (loadLast == true) {
					menuPresenter.select(null, -3);
				}
			} else if (uiState == Constants.UI_ENTRY_SCREEN) {
				entryPresenter.setModel((EntrySnapshot)control);
				if (loadLast == true) {
					entryPresenter.select(null);
				}
			} else if (uiState == Constants.UI_DIALOG_SCREEN) {
				dialogPresenter.attach((Form2)control);
			} else if (uiState == Constants.UI_INBOX_SCREEN) {
				inboxListPresenter.setScreen((Lesson)control);
				if (loadLast == true) {
					inboxListPresenter.select(null);
				}
			} else if (uiState == Constants.UI_MESSAGE_SCREEN) {
				messagePresenter.setItem((ProfileItem)control);
			} else if (uiState == Constants.UI_PROGRESS_SCREEN) {
				progressPresenter.setItems((String[])control);				
			}
			
		} catch (Exception e) {
				showPrompt(0, new StringBuffer(String.valueOf(e.getMessage())).append(e.toString()).toString(), null);
		}

		Runtime.getRuntime().gc();
	}

	public void flushTracker() {
		
		if (sessionTracker != null) {
			sessionTracker.flush();
		}
	}	

	public void editItem(int index, String value) {

		try {
			
			if (uiState == Constants.UI_MENU_SCREEN) {
				menuPresenter.editItem(index, value);
			} else if (uiState == Constants.UI_ENTRY_SCREEN) {
				entryPresenter.editItem(index, value);
			}
		} catch (Exception e) {
			reportError(e, AppConfig.errorMessages[7]);
		}
	}

	public void reverseOrder(String value) {
		if (Constants.UI_INBOX_SCREEN == uiState) {			
			inboxListPresenter.reverseOrder(value);
		}
	}

	public void showPrompt(int promptId, String title, String primaryMessage) {
		
		try {
						
			if (exiting) {
				return;
			} else if ((promptId > 3) && (promptId != 16)) {
				DialogRenderer.showMessage(title, primaryMessage);
			} 
			
			if (Constants.UI_MAIN_SCREEN == uiState) {
				mainPresenter.showPrompt((byte)promptId, title);
			} else if (uiState == 0) {				
				homePresenter.showPrompt((byte)promptId, title);
			} else if (Constants.UI_MENU_SCREEN == uiState) {
				menuPresenter.showPrompt((byte)promptId, title);
			} else if (Constants.UI_ENTRY_SCREEN == uiState) {
				entryPresenter.showPrompt((byte)promptId, title);
			} else if (Constants.UI_DIALOG_SCREEN == uiState) {
				dialogPresenter.showPrompt((byte)promptId, title);
			} else if (Constants.UI_INBOX_SCREEN == uiState)  {
				inboxListPresenter.showPrompt((byte)promptId, title);
			} else if (Constants.UI_MESSAGE_SCREEN == uiState) {
				messagePresenter.showPrompt((byte)promptId, title);
			} else if (Constants.UI_PROGRESS_SCREEN == uiState) {
				progressPresenter.showPrompt((byte)promptId, title);
			}
		} catch (Exception e) { }
	}	

	public void notifyDialog(String text) {

		if ((bakState == Constants.INSTANCE_PROFILE)
				   && (Constants.UI_DIALOG_SCREEN == uiState)) {
			
			scheduleHint(false, null, text);
		}
	}
	
	private void scheduleHint(boolean canOpen, String[] activationArgs, String text) {
		
		if (exiting) {
			hintCanOpen = false;
		} else {
			hintCanOpen = canOpen;
		}		 
		pendingArgs = activationArgs;
		pendingMessage = text;
		Services.getListener().setPendingAction(true);
	}

	public void showPendingHint() {
		
		try {
			
			DialogRenderer.dialogText = pendingMessage;
			
			if (uiState == 0) {
				homePresenter.showHintBox(hintCanOpen);				
				homePresenter.setOptions(getUnreadLabels());	
			} else if (Constants.UI_MENU_SCREEN == uiState) {
				menuPresenter.showHintBox(hintCanOpen);
			} else if (Constants.UI_ENTRY_SCREEN == uiState) {
				entryPresenter.showHintBox(hintCanOpen);
			} else if (Constants.UI_DIALOG_SCREEN == uiState) {
				dialogPresenter.showHintBox(hintCanOpen);
			} else if (Constants.UI_INBOX_SCREEN == uiState) {
				
				if (hintCanOpen)
					showInbox();
				else
					inboxListPresenter.showHintBox(hintCanOpen);
			} else if (Constants.UI_MESSAGE_SCREEN == uiState) {
				messagePresenter.showHintBox(hintCanOpen);
			} else if (Constants.UI_PROGRESS_SCREEN == uiState) {
				progressPresenter.showHintBox(false);
			}
			
		} catch (Exception e) { }
		
	}

	public void showLoading() {

		if (uiState == 0) {
			homePresenter.showLoading();
		} else if (Constants.UI_MENU_SCREEN == uiState) {
			menuPresenter.showLoading();
		} else if (Constants.UI_ENTRY_SCREEN == uiState) {
			entryPresenter.showLoading();
		} else if (Constants.UI_DIALOG_SCREEN == uiState) {
			dialogPresenter.showLoading();
		} else if (Constants.UI_INBOX_SCREEN == uiState) {
			inboxListPresenter.showLoading();
		} else if (Constants.UI_MESSAGE_SCREEN == uiState) {
			messagePresenter.showLoading();
		} else if (Constants.UI_PROGRESS_SCREEN == uiState) {
			progressPresenter.showLoading();
		} 
	}

	public void select(String value, int index) {

		if (Constants.UI_MENU_SCREEN == uiState) {
			menuPresenter.select(value, index);
		} else if (Constants.UI_ENTRY_SCREEN == uiState) {
			entryPresenter.select(value);
		} else if (Constants.UI_INBOX_SCREEN == uiState) {
			inboxListPresenter.select(value);
		}
	}

	public void setEntryText(String text, boolean valid) {

		if (uiState == Constants.UI_ENTRY_SCREEN) {
			entryPresenter.setOption(text, valid);
		}
	}	

	public void renameSelected(int index, String text) {
		
		try {
			
			if (Constants.UI_MENU_SCREEN != uiState) {
				
			} else {
				menuPresenter.renameSelected(index, text);
			}
			
		} catch (Exception e) { }
	}

	public void updateStatus(String[] args) {

		if (Constants.UI_PROGRESS_SCREEN == uiState) {
			progressPresenter.setOptions(args);
		}
	}

	public void removeItem(int index, String text) {

		try {
			
			if (uiState == 0) {
				homePresenter.removeItem(index, text);
			} else if (Constants.UI_MENU_SCREEN == uiState) {
				menuPresenter.removeItem(index, text);
			} else if (Constants.UI_ENTRY_SCREEN == uiState) {
				entryPresenter.removeItem(index, text);
			} else if (Constants.UI_INBOX_SCREEN == uiState) {
				inboxListPresenter.removeItem(text);
			} 
			
		} catch (Exception e) {	}
	}

	private void unloadScreens() {
		unloadPresenter();			
		uiState = 10;
	}

	private void showDialog(String title, int timeout) {
				
		showScreen(Constants.UI_DIALOG_SCREEN);
		ScreenAssets.setMode((byte) -1);
		
		Form2 dialog = new Form2();
		dialog.setKind((byte)1);
		dialog.setTitle(title);
		dialog.setDisplayTime((short)timeout);
		attach(dialog, true);		
		dialog = null;
	}

	public void release() {
		
		Log.write(new StringBuffer("Kernel->Unload isExitPressed ").append(exiting).toString());		
		
		if (exiting == false) {
			
			Settings.updateUsage();
			
			if (Device.isUsageTracked()) {
			
				String msg = Settings.getMonthUses() +" "+ AppConfig.optionNames[26]+ " "
				     + Settings.getMonthAccesses() +" "+ AppConfig.optionNames[27];

				showDialog(AppConfig.headerTexts[23], 1);
				showPrompt(4, msg, AppConfig.headerTexts[7] + "...");
				
			} else {
				Services.getListener().requestExit();
			}
		} else {
			Services.getListener().requestExit();
		}
			
		
		exiting = true;
	}

	public void exitShorthand() {
		
		try {			
			Log.write("Kernel->exitShorthand()->Called Exit Shorthand");
			
			if (sessionTracker != null) {
				
				synchronized (sessionTracker) {				
					sessionTracker.shutdown();
					sessionTracker = null;
				}
			}
			
			shutdownBackEnd();		
			unloadScreens();
			
			Log.close();
			
		} catch (Exception e) {			
			Log.write(new StringBuffer("ExitShorthand ").append(e.toString()).toString());
		}
	}

	public void checkAccessWarning(boolean warn) {
		
		if (warn) {	
			if ((Device.getWarningInterval() > 0)
					&& ((Settings.getAccessCount() % Device.getWarningInterval()) == 0)) {
			
					showPrompt(4,
							new StringBuffer(String.valueOf(AppConfig.optionNames[50])).append(" ").append(Settings.getAccessCount()).append(
							" ").append(AppConfig.optionNames[51]).toString(),
							AppConfig.headerTexts[8]);
			}
		} else {
			
			Services.getListener().onShow();			
		}		
	}	

	/**
	 * Fills the detail header of the message fields and stores them in the inbox.
	 * Returns the key under which the message was stored.
	 */
	private String buildMessage(String[] attributes, boolean incoming, String adKey, boolean sponsored) {
		
		if (Settings.isDetailEnabled())	 {
			
			StringBuffer metainfo = new StringBuffer();
			
			if (incoming) {
				
				metainfo.append(AppConfig.appendedTexts[16] +":").append(attributes[0]);
				
				if (attributes[4] != null) {
					metainfo.append(",").append(attributes[4]).append("s");
				}
				
				if (adKey != null) {

					attributes[2] =  attributes[2] + " "+ adKey;	
				}
				
			} else {
				
				metainfo.append(AppConfig.appendedTexts[17] +":").append(attributes[1]);
				
				if (attributes[3] != null) {
					metainfo.append(",").append(attributes[3]);
				}
				metainfo.append(",").append(attributes[0]);
			}
						
			metainfo.append(":\n");
			attributes[4] = metainfo.toString();
			metainfo = null;
		} else {
			attributes[4] = null;
		}
		
		if ((isHiddenProfile(attributes[1])) && (AppConfig.appVersion.compareTo(attributes[1]) != 0)) {
			attributes[8] = "";
		}		
		attributes[6] = null;
		
					
		if (sponsored && this.isAutoStartProfile(attributes[1])) {
			attributes[6] = adKey;
		}
		
		if (inboxPresenter == null) {
			inboxPresenter = new SmsController();
		}
		
		String profileName;
		
		synchronized (inboxPresenter) {			
			profileName = inboxPresenter.saveMessage(attributes);
		}
		
		if (started == false && incoming) {
			currentProfile = profileName;
		}
				
		return profileName;
	}
	
	private void syncProfileHeaders() {
		
		if (sessionTracker != null && profiles != null) {
			
			int n = profiles.length;
			if (n > 0) {
				for (int counter = 0; counter < n; counter++) {
					
					if (profiles[counter] != null && profiles[counter].getAddress() != null && profiles[counter].getAddress().length() > 0) {
						sessionTracker.addService(profiles[counter].getAddress(), profiles[counter].getName(), profiles[counter].getNodeKey());
					}
				}							
			}
		}
	}


	public void registerProfileHeader(String address, String name, String key) {
		if (sessionTracker != null) {
			sessionTracker.addService(address, name, key);
	    }    	
	}
	
	public void onMessageReceived(int type, String[] array, boolean preference) {
		
		try { 			
			
			if (type == 0 && array != null) {
				
				String adKey = Services.getStore().findKey(array[2]);
				AdItem adItem = null;				
				
				if (adKey != null) {
					array[2] = StringUtil.stripKey(array[2], adKey);
					adItem = Services.getStore().getAdItem(adKey);
				}
				
				if (array[2].length() > 0) {
					
					if (Settings.isAccepted() == true) {
									
						String messageBody = array[2];
						boolean sponsored = (adItem != null);
						boolean altered = false;
						
						String messageKey;												
						if (array[6] != null) {
							
							array[5] = "";
							altered = true;
							messageKey = new StringBuffer(String.valueOf((new Date()).getTime())).append("|").append(array[3]).toString();
						} else {
												
							messageKey = buildMessage(array, true, adKey, sponsored);
						}				
						
						if (messageKey != null) {
							
							boolean unclaimed = true;
							
							if ((Constants.INSTANCE_PROFILE  == bakState)
									&& (browsePresenter.matchesPending(messageKey) == true)) {
								unclaimed = false;
								browsePresenter.showMessage(messageBody, adItem, array[0], altered, array[7]);
							}
							
							if ((unclaimed)
									&& (started) 
									&& (array[5] == null)) {
								
								String notice = new StringBuffer(String.valueOf(AppConfig.appendedTexts[18])).append(" ").toString();
								String[] params = {
										AppConfig.appendedTexts[19],
										messageKey
								}; 
								
								if (array[3] != null) {
									notice = new StringBuffer(notice).append(array[1]).append(": ").append(array[3]).toString();
								} else if (array[1] != null) {
									notice = new StringBuffer(notice).append(array[1]).toString();
								}
								scheduleHint(true, params, notice);
							}
							
							if (Settings.isSoundEnabled()) {
								if (array[5] == null) {
									SoundPlayer.playSound();
								}
							}
						}
					}
				}				
			} 
			else if ((type == 1 || type == 2) && array != null) {
								
				if (Constants.INSTANCE_PROFILE == bakState && browsePresenter.acceptPush(array, type) != true) {
					return;
				}
					
				
				if (type == 2) {
					showPrompt(4, AppConfig.optionNames[53], null);
				} else {
					showPrompt(16, AppConfig.optionNames[28], null);
				}
			}			
		} catch (Exception ex) {
	         Log.write(new StringBuffer("Message Receive Error-> ").append(ex.toString()).toString());
			reportError(ex, AppConfig.errorMessages[8]);
		}
	}

	public void recordMessage(String profileName, String address, String body, String title,
			String server, String path, String appKey, boolean urgent, boolean encrypted, boolean sent, boolean delivered) {
				
		String key = Services.getStore().composeKey(address, body);			
		if (urgent == false) {
			storeOutgoing(title, profileName, key, address);			
		}
		if (sessionTracker != null) {
			sessionTracker.record(profileName, address, key, title, server, path, appKey, urgent, encrypted, delivered, sent);
		}
	}		
	
	public void storeOutgoing(String title, String profileName, String body, String address) {
		
		if (Settings.isDetailEnabled()) {
			
			String[] messageStack = new String[9];
			messageStack[0] = address;
			messageStack[1] = profileName;
			messageStack[2] = body;
			messageStack[3] = title;
			messageStack[4] = null;
			messageStack[8] = "";
			
			buildMessage(messageStack, false, null, false);
		}
	}
}
