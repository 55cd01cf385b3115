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
	
	private SessionController messagePresenter = null;
	
	private AdvertisementHandler optionsPresenter = null;
	
	private ProfileHandler browsePresenter = null;
	
	private ScreenHandler homePresenter = null;
	
	private MenuView settingsPresenter = null;
	
	private CanvasScreen accountPresenter = null;
	
	private Screen helpPresenter = null;
	
	private DialogPresenter dialogPresenter = null;
	
	private ScreenListener2 searchPresenter = null;
	
	private ScreenListener mainPresenter = null;
	
	private ListView statusPresenter = null;
		
	/* <--- Other Objects ---> */
	private AppDescriptor[] profiles = null;
	
	private EventHub sessionTracker = null;
		
	private BackEndLink backEndLink = null;
	
	private String[] pendingArgs ;
	
	private boolean pendingReconnect;
	
	private String pendingMessage;

	private boolean enabled;
	

	public ApplicationKernel() {
		enabled = true;
		reloadOnExit = false;
		pendingArgs = null;
		pendingReconnect = false;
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
			start();
			startListening();
           
		} catch (Exception exception) {
			reportError(exception, AppConfig.errorMessages[9]);
		}
		
	}
	
	public void addRecord(int module, String name, String phoneNumber, String imsi) {		
		byte tmpState = (bakState ==  Constants.INSTANCE_BACKEND)	? -1 : bakState; 
		if (module == 1) {			
			backEndLink.init(tmpState);
			bakState = Constants.INSTANCE_BACKEND;
		} else if (module == 2) {
			ScreenAssets.loadBackground(Config.getBackground());
			ScreenAssets.loadIcon(Config.getIcon());
			backEndLink.configure(tmpState);
			bakState = Constants.INSTANCE_BACKEND;
		} else if (module == 3) {			
			backEndLink.registerProfile(tmpState, name, phoneNumber, imsi);
			bakState = Constants.INSTANCE_BACKEND;
		 } else if (module == 4) {			
			backEndLink.update(tmpState);
			bakState = Constants.INSTANCE_BACKEND;
		} else if (module == 5) {			
			backEndLink.checkUpdate(tmpState);
			bakState = Constants.INSTANCE_BACKEND;			
		} else if (module == 6) {
			backEndLink.checkBalance(name);
		}		
	}
	
	public void setOption(byte nextState, boolean allowHttpsTunnel) {
		
		if (nextState == Constants.INSTANCE_HOME_LIST) {
			bakState = nextState;			
			browsePresenter.resume(allowHttpsTunnel);
			
		} else if (nextState == Constants.INSTANCE_INBOX) {			
			bakState = nextState;			
			inboxPresenter.refresh();
			
		} else if (nextState == Constants.INSTANCE_METRICS) {
			
			bakState = nextState;			
			optionsPresenter.resume();
			
		} else {
		
			if (launchPresenter != null) {
				bakState = nextState;			
				launchPresenter.resume(allowHttpsTunnel);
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
	  		messagePresenter.requestAction((byte) -2);
	  		return true;
		}
		
		if ((Settings.isPinEnabled() == true)
				&& (Settings.getPin() != null)) {
			bakState = Constants.INSTANCE_SESSION;			
			prepareState(Constants.INSTANCE_SESSION);
	  		messagePresenter.startGame();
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
			
		} else if (Constants.INSTANCE_HOME_LIST == nextState) {
			
			bakState = nextState;			
			if (browsePresenter == null) {				
				browsePresenter = new ProfileHandler();
			} else {				
				if (browsePresenter.handleBackTarget(currentProfile) == true) {
					return false;
				}		
				browsePresenter.reset();
			}
			
		} else if (Constants.INSTANCE_METRICS == nextState) {
			
			bakState = nextState;			
			if (optionsPresenter == null) {				
				optionsPresenter = new AdvertisementHandler();
			} else {
				optionsPresenter.clear();
			}
		} else if (Constants.INSTANCE_SESSION == nextState) {
			bakState = nextState;
			if (messagePresenter == null) {
				messagePresenter = new SessionController();
			}
		} 

		return true;

	}

	private void shutdownBackEnd() {
		
		try {						
			Services.getStore().close();
			replaceEntry((byte) 0);
			replaceEntry(Constants.INSTANCE_HOME_LIST);
			replaceEntry(Constants.INSTANCE_METRICS);			
			replaceEntry(Constants.INSTANCE_BACKEND);
			replaceEntry(Constants.INSTANCE_INBOX);			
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
			} else if (searchPresenter != null) {
				searchPresenter.release();
				searchPresenter = null;
			} else if (settingsPresenter != null) {
				settingsPresenter.release();
				settingsPresenter = null;
			} else if (dialogPresenter != null) {
				dialogPresenter.release();
				dialogPresenter = null;
			} else if (accountPresenter != null) {
				accountPresenter.release();
				accountPresenter = null;
			} else if (helpPresenter != null) {
				helpPresenter.release();
				helpPresenter = null;
			} else if (statusPresenter != null) {
				statusPresenter.release();
				statusPresenter = null;
			}
		} catch (Exception ex) {
			Log.write(new StringBuffer("UnLoadPresenter error ").append(ex.toString()).toString());
		}
		Runtime.getRuntime().gc();
	}
	
	public String[] getSelectedNames() {
		return inboxPresenter.filterAddresses(null);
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
			messagePresenter = null;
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
		} else if (Constants.INSTANCE_HOME_LIST  == bakState) {
			browsePresenter.reportError(exception, alertString);
		} else if (Constants.INSTANCE_INBOX == bakState) {
			inboxPresenter.logError(exception, alertString);
		} else if (Constants.INSTANCE_SESSION == bakState) {
			messagePresenter.handleSecurityError(exception, alertString);
		} else if (Constants.INSTANCE_METRICS == bakState) {
			optionsPresenter.reportError(exception, alertString);
		}
		else {
			release();
		}		
	}

	/**
	 * Merges freshly stored profiles with the loaded ones in the order of the configured profile keys.
	 */
	public void stop() {
		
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
					
					boolean allowHttpsTunnel = true;
					AppDescriptor[] finalprofiles = new AppDescriptor[numberOfProfiles];
					int counter = 0;
					int N = 0;
					int O = 0;
		
					for (int profileIndex = 0; profileIndex < numberOfProfiles; profileIndex++) {
												
						allowHttpsTunnel = true;
						
						if (numberOfNewProfiles > N && profileNames[profileIndex].compareTo(loadedProfiles[N].getKey()) == 0) {
							
							allowHttpsTunnel = false;
							finalprofiles[counter] = loadedProfiles[N];
							++counter;
							currentProfile = loadedProfiles[N].getName();							
							registerProfileHeader(loadedProfiles[N].getAccessKey(), loadedProfiles[N].getName(), loadedProfiles[N].getNodeKey());
							++N;
						}
						
						if (numberOfOldProfiles > O && profileNames[profileIndex].compareTo(profiles[O].getKey()) == 0) {
							
							if (allowHttpsTunnel == true) {
								finalprofiles[counter] = profiles[O];
								++counter;
							}
							
							++O;
						}
					}
					
					if (counter > 0) {
						
						if (numberOfProfiles > counter) {
							profiles = new AppDescriptor[counter];
							System.arraycopy(finalprofiles, 0, profiles, 0, counter);
							finalprofiles = null;
						} else {
							profiles = finalprofiles;
						}
					}
					
					finalprofiles = null;
					profileNames = null;
				}
				
				loadedProfiles = null;
			}
			
			browsePresenter = null;			
		}		
	}	
		
	public void start() {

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
				return profiles[profileIndex].getDescription();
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
	
	public void reload() {
					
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
	
	public void loadSettings() {
		try {
			replaceEntry(Constants.INSTANCE_HOME_LIST);
            replaceEntry(Constants.INSTANCE_METRICS);			
			
			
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
	
	public void saveSettings() {
		
		try {
			
			if (pendingApplication == null) {
			
				boolean preventApp = false;
				if (browsePresenter != null) {
					preventApp = browsePresenter.handleBackTarget(null);
				}
										
				if (preventApp == false) {
					replaceEntry(Constants.INSTANCE_HOME_LIST);
		            replaceEntry(Constants.INSTANCE_METRICS);		
					prepareState((byte) 0);
					launchPresenter.run(0, true);
				} else {
					browsePresenter.showNext();
				}
			} else {
				
				String use = pendingApplication;
				pendingApplication = null;
				replaceEntry(Constants.INSTANCE_METRICS);
				if (browsePresenter == null) {
					prepareState(Constants.INSTANCE_HOME_LIST);
				} else {
					browsePresenter.reset();
				}
				
				browsePresenter.openApp(use, false);
			}
			
		} catch (Exception e) {			
			Log.write(new StringBuffer("reLaunche application").append(e.toString()).toString());
			release();
		}
	}	
	

	public void addToggle(String use, String appurl, boolean sendCmd, boolean load) {
		
		try {
			
			if (appurl != null) {
				
				reloadOnExit = load;
				
				if (use != null) {
					currentProfile = use;
				}
				
				replaceEntry(Constants.INSTANCE_METRICS);
				replaceEntry((byte) 0);
				
				if (prepareState(Constants.INSTANCE_HOME_LIST) == true) {
					
					browsePresenter.openApp(appurl, sendCmd);
				} else {
					pendingApplication = appurl;
					browsePresenter.showNext();
				}
			} else {
				saveSettings();
			}
			
		} catch (Exception exception) {
			reportError(exception, AppConfig.errorMessages[1]);
		}
	}

	public void addEntry(String rightValue, String leftValue) {
		
		try {
			currentProfile = null;
			replaceEntry(Constants.INSTANCE_METRICS);
            replaceEntry((byte) 0);
			prepareState(Constants.INSTANCE_HOME_LIST);
			browsePresenter.open(rightValue, leftValue);
		} catch (Exception exception) {
			reportError(exception, AppConfig.errorMessages[2]);
		}
	}

	public void onClose() {
		
		Log.write("Entering Inbox");
		
		byte previousState = (bakState == Constants.INSTANCE_INBOX) ? -1 : bakState;				
		bakState = Constants.INSTANCE_INBOX;
		inboxPresenter.setIndex(previousState);
		inboxPresenter.sendPending();
	}
	

	public void openInbox(String profileName, boolean input, String[] oldFilters) {
		
		byte previousState = (bakState == Constants.INSTANCE_INBOX) ? -1 : bakState;
		bakState = Constants.INSTANCE_INBOX;
		inboxPresenter.setIndex(previousState);
		inboxPresenter.open(profileName, input, oldFilters);
	}
	
	private void showInboxFor(String key) {
		
		byte previousState = (bakState == Constants.INSTANCE_INBOX) ? -1 : bakState;
		bakState = Constants.INSTANCE_INBOX;
		inboxPresenter.setIndex(previousState);
		inboxPresenter.openByKey(key);
	}


	public String[] getNames(String key) {
		return inboxPresenter.getMessageInfo(key);
	}

	
	public boolean isPresent(String key) {
		return inboxPresenter.isFiltered(key);
	}
	
	public void setDepth(byte nextState) {

		if (nextState == Constants.INSTANCE_METRICS) {
			
			if (optionsPresenter != null) {
				optionsPresenter.resume();
				bakState = nextState;
			} else if (browsePresenter != null) {
				browsePresenter.resumeScreen();
				bakState = Constants.INSTANCE_HOME_LIST;
			} else {
				currentProfile = null;
				prepareState((byte) 0);
				launchPresenter.run(bakState, true);
			}
		} else if (nextState == Constants.INSTANCE_HOME_LIST) {
			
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
			} else if (optionsPresenter != null) {
				optionsPresenter.resume();
				bakState = nextState;				
			} else if (browsePresenter != null) {
				browsePresenter.resumeScreen();
				bakState = Constants.INSTANCE_HOME_LIST;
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
	
	public void replaceEntry(byte screenName) {
				
		if (screenName == 0) {
			if (launchPresenter != null) {
				launchPresenter.reset();
				launchPresenter = null;
			}	
		} else if (Constants.INSTANCE_HOME_LIST == screenName) {
			if (browsePresenter != null) {
				browsePresenter.reset();
				browsePresenter = null;
			}	
		} else if (Constants.INSTANCE_INBOX == screenName) {
			if (inboxPresenter != null) {
				inboxPresenter.close();
				inboxPresenter = null;
			}	
		} else if (Constants.INSTANCE_METRICS == screenName) {
			if (optionsPresenter != null) {
				optionsPresenter.clear();
				optionsPresenter = null;
			}	
		} else if (Constants.INSTANCE_BACKEND == screenName) {
			if (backEndLink != null) {
				backEndLink.close();
				backEndLink = null;
			}
		}
	}

	public void onItemSelected(int highEventCode, String lowEventDetails) {
		
		try {
			
			Log.write(new StringBuffer("Bakstate=").append(bakState)
			               .append(" UIstate=").append(uiState)
			               .append(" itemid=").append(highEventCode)
			               .append(" itemname=").append(lowEventDetails).toString());
			
			if (exiting) {
				
				Services.getListener().requestExit();
				return;
			}
		
			
			if (bakState == 0) {
				
				launchPresenter.onItemSelected(highEventCode, lowEventDetails);
				
			} else if (Constants.INSTANCE_HOME_LIST == bakState) {
				
				browsePresenter.onItemSelected(highEventCode, lowEventDetails);
				
			} else if (Constants.INSTANCE_INBOX == bakState) {
				
				inboxPresenter.onSelect(lowEventDetails);
				
			} else if (Constants.INSTANCE_SESSION == bakState) {
				
				messagePresenter.verifyLogin(lowEventDetails);
				
			} else if (Constants.INSTANCE_METRICS == bakState) {			
				
				optionsPresenter.handleAction(highEventCode);
			}
			
		} catch (Exception e) {			
			reportError(e, AppConfig.errorMessages[3]);
		}
	}

	public void forwardToSender(String profileName, String key) {		
		String senderKey = "000";		
		if (Constants.INSTANCE_HOME_LIST == bakState) {
			senderKey = browsePresenter.getSenderKey();
		} else {
			senderKey = getProfileDescription(inboxPresenter.getAddress(profileName));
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
			if (profiles[profileIndex].getDescription().compareTo(key) == 0) {
				return profiles[profileIndex].isVisible();
			}
		}	
		
		return false;
	}

	public void showSession() {
		if (started) {
			byte priorState = (bakState == Constants.INSTANCE_SESSION) ? -1 : bakState;
			prepareState(Constants.INSTANCE_SESSION);
	  		messagePresenter.requestAction(priorState);
		}
	}

	public void onItemOption(int highEventCode, String lowEventDetails, byte nextState) {
		
		try {
			
			if (bakState == 0) {
				
				launchPresenter.onItemOption(highEventCode, lowEventDetails, nextState);
				
			} else if (Constants.INSTANCE_HOME_LIST == bakState) {
				
				browsePresenter.onItemOption(highEventCode, lowEventDetails, nextState);
				
			} else if (Constants.INSTANCE_INBOX == bakState) {
				
				inboxPresenter.onCommand(lowEventDetails, nextState);
				
			} else if (Constants.INSTANCE_METRICS == bakState) {	
			
				optionsPresenter.onEvent(highEventCode, nextState);
				
			} else if (Constants.INSTANCE_SESSION == bakState) {
				
				messagePresenter.handleCode(nextState);
			}		
			
		} catch (Exception e) {
			Log.write(new StringBuffer("Kernel Option ").append(e.toString()).append("\n").append(e.getMessage()).toString());		
			reportError(e, AppConfig.errorMessages[4]);
		}
	}

	public void clearSoftKeys() {

		if (Constants.DIALOG_POST == uiState) {
			dialogPresenter.clearSoftKeys();
		}
	}

	public void showAdvertisement() {

		if (optionsPresenter == null) {
		
			AdItem item = null;
			if (bakState == 2) {
				item = inboxPresenter.processEntry();
			} else {
				item = browsePresenter.getAdItem();
			}
			
			if (item != null) {
				
				byte priorState = (bakState == Constants.INSTANCE_METRICS) ? -1 : bakState;
				prepareState(Constants.INSTANCE_METRICS);			
				optionsPresenter.show(item, priorState);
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
			prepareState(Constants.INSTANCE_METRICS);
			bakState = Constants.INSTANCE_HOME_LIST;
			item = optionsPresenter.loadAd(url);
			replaceEntry(Constants.INSTANCE_METRICS);
		}
		
		
		return item;
	}

	public void onCustomCommand(int highEventCode, String lowEventDetails, String customOptionString) {
		
		try {
			browsePresenter.onCustomCommand(highEventCode, lowEventDetails, customOptionString);
				
		} catch (Exception e) {
			reportError(e, AppConfig.errorMessages[5]);
		}
	}

	public void dispatchAction(boolean remove, byte sharedActionId) {
		
		try { 
			
			if (exiting) {
				return;
			}
			if (bakState == 0) {				
				launchPresenter.dispatchAction(remove);				
			} else if (Constants.INSTANCE_HOME_LIST == bakState) {				
				browsePresenter.dispatchAction(remove);			
			} else if (Constants.INSTANCE_INBOX == bakState) {				
				inboxPresenter.handleAction(remove);				
			} else if (Constants.INSTANCE_SESSION == bakState) {				
				messagePresenter.resumeIfNeeded(remove);				
			} else if (Constants.INSTANCE_METRICS == bakState) {				
				optionsPresenter.onConfirm(remove);				
			} else if (Constants.INSTANCE_BACKEND == bakState) {				
				backEndLink.dispatchAction(remove);				
			} 
			
		} catch (Exception e) {			
			reportError(e, AppConfig.errorMessages[6]);
		}
	}

	public void onHintBoxClosed(boolean isStartUp) {

		String favString = AppConfig.appendedTexts[19];
		
		try {
			
			if (pendingArgs != null && pendingArgs.length > 0) {
				
				if (isStartUp == true) {					
					if (favString.compareTo(pendingArgs[0]) == 0) {
						showInboxFor(pendingArgs[1]);
					}
				}
			} else {
				
				if (Constants.INSTANCE_HOME_LIST == bakState) {
					browsePresenter.handleShortcut();
				}
			}
			
			pendingArgs = null;
							
		} catch (Exception e) { }
	}

	public byte[] getImageData(int majorId, String minorId) {
	
		byte[] image = new byte[0];
		
		try {
			
			if (exiting) {	
				release();				
			}
			else if (bakState == 0) {				
				image = launchPresenter.getImageData(minorId);
				
			} else if (Constants.INSTANCE_HOME_LIST == bakState) {				
				image = browsePresenter.getImageData(majorId, minorId);			
			} else if (Constants.INSTANCE_INBOX == bakState) {				
				image = inboxPresenter.getCommands(minorId);				
			} else if (Constants.INSTANCE_SESSION == bakState) {
				image = messagePresenter.getImageData();
			}
			
			
		} catch (Exception e) { }
		
		return image;
	}

	public void showScreen(byte nextState) {

		try { 

			if (nextState == Constants.UI_MAIN_SCREEN && mainPresenter == null) {
				mainPresenter = (ScreenListener)Services.getListener().createScreen(0);				
			}else if (nextState == 0 && homePresenter == null) {
				unloadPresenter();
				homePresenter = (ScreenHandler)Services.getListener().createScreen(1);				
			} else if (nextState == Constants.UI_SEARCH_SCREEN && searchPresenter == null) {
				unloadPresenter();
				searchPresenter = (ScreenListener2)Services.getListener().createScreen(3);				
			} else if (nextState == Constants.UI_MENU_SCREEN && settingsPresenter == null) {
				unloadPresenter();
				settingsPresenter = (MenuView)Services.getListener().createScreen(4);				
			} else if (nextState == Constants.DIALOG_POST && dialogPresenter == null) {
				unloadPresenter();
				dialogPresenter = (DialogPresenter)Services.getListener().createScreen(5);				
			} else if (nextState == Constants.ACCOUNT_POST && accountPresenter == null) {
				unloadPresenter();
				accountPresenter = (CanvasScreen)Services.getListener().createScreen(2);				
			} else if (nextState == Constants.ACCOUNT_HELP && helpPresenter == null) {
				unloadPresenter();
				helpPresenter = (Screen)Services.getListener().createScreen(6);				
			} else if (nextState == Constants.ACCOUNT_STATUS && statusPresenter == null) {
				unloadPresenter();
				statusPresenter = (ListView)Services.getListener().createScreen(7);				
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
			} else if (uiState == Constants.UI_SEARCH_SCREEN) {
				searchPresenter.onDataReceived((ListEntry2)control);
				if (loadLast == true) {
					searchPresenter.select(null, -3);
				}
			} else if (uiState == Constants.UI_MENU_SCREEN) {
				settingsPresenter.setModel((EntrySnapshot)control);
				if (loadLast == true) {
					settingsPresenter.select(null);
				}
			} else if (uiState == Constants.DIALOG_POST) {
				dialogPresenter.attach((Form2)control);
			} else if (uiState == Constants.ACCOUNT_POST) {
				accountPresenter.setScreen((Lesson)control);
				if (loadLast == true) {
					accountPresenter.select(null);
				}
			} else if (uiState == Constants.ACCOUNT_HELP) {
				helpPresenter.setItem((ProfileItem)control);
			} else if (uiState == Constants.ACCOUNT_STATUS) {
				statusPresenter.setItems((String[])control);				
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

	public void editItem(int command, String value) {

		try {
			
			if (uiState == Constants.UI_SEARCH_SCREEN) {
				searchPresenter.editItem(command, value);
			} else if (uiState == Constants.UI_MENU_SCREEN) {
				settingsPresenter.editItem(command, value);
			}
		} catch (Exception e) {
			reportError(e, AppConfig.errorMessages[7]);
		}
	}

	public void reverseOrder(String value) {
		if (Constants.ACCOUNT_POST == uiState) {			
			accountPresenter.reverseOrder(value);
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
			} else if (Constants.UI_SEARCH_SCREEN == uiState) {
				searchPresenter.showPrompt((byte)promptId, title);
			} else if (Constants.UI_MENU_SCREEN == uiState) {
				settingsPresenter.showPrompt((byte)promptId, title);
			} else if (Constants.DIALOG_POST == uiState) {
				dialogPresenter.showPrompt((byte)promptId, title);
			} else if (Constants.ACCOUNT_POST == uiState)  {
				accountPresenter.showPrompt((byte)promptId, title);
			} else if (Constants.ACCOUNT_HELP == uiState) {
				helpPresenter.showPrompt((byte)promptId, title);
			} else if (Constants.ACCOUNT_STATUS == uiState) {
				statusPresenter.showPrompt((byte)promptId, title);
			}
		} catch (Exception e) { }
	}	

	public void notifyDialog(String profileName) {

		if ((bakState == Constants.INSTANCE_HOME_LIST)
				   && (Constants.DIALOG_POST == uiState)) {
			
			scheduleUpdate(false, null, profileName);
		}
	}
	
	private void scheduleUpdate(boolean isStartOn, String[] activationArgs, String string) {
		
		if (exiting) {
			pendingReconnect = false;
		} else {
			pendingReconnect = isStartOn;
		}		 
		pendingArgs = activationArgs;
		pendingMessage = string;
		Services.getListener().setPendingAction(true);
	}

	public void applyUpdate() {
		
		try {
			
			DialogRenderer.dialogText = pendingMessage;
			
			if (uiState == 0) {
				homePresenter.showHintBox(pendingReconnect);				
				homePresenter.setOptions(getSelectedNames());	
			} else if (Constants.UI_SEARCH_SCREEN == uiState) {
				searchPresenter.showHintBox(pendingReconnect);
			} else if (Constants.UI_MENU_SCREEN == uiState) {
				settingsPresenter.showHintBox(pendingReconnect);
			} else if (Constants.DIALOG_POST == uiState) {
				dialogPresenter.showHintBox(pendingReconnect);
			} else if (Constants.ACCOUNT_POST == uiState) {
				
				if (pendingReconnect)
					onClose();
				else
					accountPresenter.showHintBox(pendingReconnect);
			} else if (Constants.ACCOUNT_HELP == uiState) {
				helpPresenter.showHintBox(pendingReconnect);
			} else if (Constants.ACCOUNT_STATUS == uiState) {
				statusPresenter.showHintBox(false);
			}
			
		} catch (Exception e) { }
		
	}

	public void showLoading() {

		if (uiState == 0) {
			homePresenter.showLoading();
		} else if (Constants.UI_SEARCH_SCREEN == uiState) {
			searchPresenter.showLoading();
		} else if (Constants.UI_MENU_SCREEN == uiState) {
			settingsPresenter.showLoading();
		} else if (Constants.DIALOG_POST == uiState) {
			dialogPresenter.showLoading();
		} else if (Constants.ACCOUNT_POST == uiState) {
			accountPresenter.showLoading();
		} else if (Constants.ACCOUNT_HELP == uiState) {
			helpPresenter.showLoading();
		} else if (Constants.ACCOUNT_STATUS == uiState) {
			statusPresenter.showLoading();
		} 
	}

	public void select(String legalurl, int legalcmd) {

		if (Constants.UI_SEARCH_SCREEN == uiState) {
			searchPresenter.select(legalurl, legalcmd);
		} else if (Constants.UI_MENU_SCREEN == uiState) {
			settingsPresenter.select(legalurl);
		} else if (Constants.ACCOUNT_POST == uiState) {
			accountPresenter.select(legalurl);
		}
	}

	public void updateConnection(String host, boolean tcp) {

		if (uiState == Constants.UI_MENU_SCREEN) {
			settingsPresenter.setOption(host, tcp);
		}
	}	

	public void renameSelected(int cmd, String selStr) {
		
		try {
			
			if (Constants.UI_SEARCH_SCREEN != uiState) {
				
			} else {
				searchPresenter.renameSelected(cmd, selStr);
			}
			
		} catch (Exception e) { }
	}

	public void updateStatus(String[] args) {

		if (Constants.ACCOUNT_STATUS == uiState) {
			statusPresenter.setOptions(args);
		}
	}

	public void removeItem(int command, String string) {

		try {
			
			if (uiState == 0) {
				homePresenter.removeItem(command, string);
			} else if (Constants.UI_SEARCH_SCREEN == uiState) {
				searchPresenter.removeItem(command, string);
			} else if (Constants.UI_MENU_SCREEN == uiState) {
				settingsPresenter.removeItem(command, string);
			} else if (Constants.ACCOUNT_POST == uiState) {
				accountPresenter.removeItem(string);
			} 
			
		} catch (Exception e) {	}
	}

	private void unloadScreens() {
		unloadPresenter();			
		uiState = 10;
	}

	private void showDialog(String problem, int status) {
				
		showScreen(Constants.DIALOG_POST);
		ScreenAssets.setMode((byte) -1);
		
		Form2 dialog = new Form2();
		dialog.setKind((byte)1);
		dialog.setTitle(problem);
		dialog.setTimeout((short)status);
		attach(dialog, true);		
		dialog = null;
	}

	public void release() {
		
		Log.write(new StringBuffer("Kernel->Unload isExitPressed ").append(exiting).toString());		
		
		if (exiting == false) {
			
			Settings.updateUsage();
			
			if (Device.isUsageTracked()) {
			
				String msg = Settings.getUsageTime() +" "+ AppConfig.optionNames[26]+ " "
				     + Settings.getWarningCount() +" "+ AppConfig.optionNames[27];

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

	public void checkAccessWarning(boolean tryHTTPS) {
		
		if (tryHTTPS) {	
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
	private String buildMessage(String[] attributes, boolean collapse, String singleton, boolean preference) {
		
		if (Settings.isDetailEnabled())	 {
			
			StringBuffer metainfo = new StringBuffer();
			
			if (collapse) {
				
				metainfo.append(AppConfig.appendedTexts[16] +":").append(attributes[0]);
				
				if (attributes[4] != null) {
					metainfo.append(",").append(attributes[4]).append("s");
				}
				
				if (singleton != null) {

					String messageBody = attributes[2];
					attributes[2] =  messageBody + " "+ singleton;	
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
		
					
		if (preference && this.isAutoStartProfile(attributes[1])) {
			attributes[6] = singleton;
		}
		
		if (inboxPresenter == null) {
			inboxPresenter = new SmsController();
		}
		
		String profileName;
		
		synchronized (inboxPresenter) {			
			profileName = inboxPresenter.buildQuery(attributes);
		}
		
		if (started == false && collapse) {
			currentProfile = profileName;
		}
				
		return profileName;
	}
	
	private void syncProfileHeaders() {
		
		if (sessionTracker != null && profiles != null) {
			
			int n = profiles.length;
			if (n > 0) {
				for (int counter = 0; counter < n; counter++) {
					
					if (profiles[counter] != null && profiles[counter].getAccessKey() != null && profiles[counter].getAccessKey().length() > 0) {
						sessionTracker.addHeader(profiles[counter].getAccessKey(), profiles[counter].getName(), profiles[counter].getNodeKey());
					}
				}							
			}
		}
	}


	public void registerProfileHeader(String accessKey, String pageName, String nodekey) {
		if (sessionTracker != null) {
			sessionTracker.addHeader(accessKey, pageName, nodekey);
	    }    	
	}
	
	public void onMessageReceived(int type, String[] array, boolean preference) {
		
		try { 			
			
			if (type == 0 && array != null) {
				
				String imsi = Services.getStore().findKey(array[2]);
				AdItem metrics = null;				
				
				if (imsi != null) {
					array[2] = StringUtil.stripKey(array[2], imsi);
					metrics = Services.getStore().getAdItem(imsi);
				}
				
				if (array[2].length() > 0) {
					
					if (Settings.isAccepted() == true) {
									
						String profileName = imsi;
						String messageBody = array[2];
						boolean singleton = (metrics != null);
						boolean altered = false;
						
						String middlePacket;												
						if (array[6] != null) {
							
							array[5] = "";
							altered = true;
							middlePacket = new StringBuffer(String.valueOf((new Date()).getTime())).append("|").append(array[3]).toString();
						} else {
												
							middlePacket = buildMessage(array, true, profileName, singleton);
						}				
						
						if (middlePacket != null) {
							
							boolean exceptionalMessage = true;
							
							if ((Constants.INSTANCE_HOME_LIST  == bakState)
									&& (browsePresenter.matchesPending(middlePacket) == true)) {
								exceptionalMessage = false;
								browsePresenter.showMessage(messageBody, metrics, array[0], altered, array[7]);
							}
							
							if ((exceptionalMessage)
									&& (started) 
									&& (array[5] == null)) {
								
								String artifacts = new StringBuffer(String.valueOf(AppConfig.appendedTexts[18])).append(" ").toString();
								String[] params = {
										AppConfig.appendedTexts[19],
										middlePacket
								}; 
								
								if (array[3] != null) {
									artifacts = new StringBuffer(artifacts).append(array[1]).append(": ").append(array[3]).toString();
								} else if (array[1] != null) {
									artifacts = new StringBuffer(artifacts).append(array[1]).toString();
								}
								scheduleUpdate(true, params, artifacts);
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
								
				if (Constants.INSTANCE_HOME_LIST == bakState && browsePresenter.acceptPush(array, type) != true) {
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

	public void recordMessage(String profileName, String imsi, String dateMillis, String metrics,
			String phoneNumber, String userAction, String msgBody, boolean readFlag, boolean path, boolean score, boolean autoStart) {
				
		String key = Services.getStore().composeKey(imsi, dateMillis);			
		if (readFlag == false) {
			storeOutgoing(metrics, profileName, key, imsi);			
		}
		if (sessionTracker != null) {
			sessionTracker.record(profileName, imsi, key, metrics, phoneNumber, userAction, msgBody, readFlag, path, autoStart, score);
		}
	}		
	
	public void storeOutgoing(String profileName, String imsi, String phoneNumber, String dateMillis) {
		
		if (Settings.isDetailEnabled()) {
			
			String[] messageStack = new String[9];
			messageStack[0] = dateMillis;
			messageStack[1] = imsi;
			messageStack[2] = phoneNumber;
			messageStack[3] = profileName;
			messageStack[4] = null;
			messageStack[8] = "";
			
			buildMessage(messageStack, false, null, false);
		}
	}
}
