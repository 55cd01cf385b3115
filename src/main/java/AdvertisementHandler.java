/**
 * Shows an advertisement item as a menu and acts on the user's reply. show saves the state to
 * return to, applies the screen assets and builds menu labels from the item's selections plus its
 * image and click URLs; with no labels it closes at once through finish. handleAction records an
 * accept or a decline through the store and then either launches a request built from the item's
 * number or opens a prompt. The prompt's pendingAction is read later by onConfirm to decide
 * whether to close, open the item's URL or launch. finish returns to the saved state, or to
 * Codes.defaultScreen, and unloads the handler.
 */
public class AdvertisementHandler
{
	/**
	 * -1 means no state saved; finish then uses Codes.defaultScreen and resets this to -1 after
	 * each use.
	 */
	private byte returnState = -1;

	/**
	 * Written by showPrompt and read by onConfirm: 1 closes, 2 opens the item's URL, 3 launches;
	 * any other value does nothing there.
	 */
	private byte pendingAction;

	private byte stage;

	private AdItem adItem = null;

	/**
	 * Size of the label buffer in buildLabels, which trims the result to the number of labels
	 * actually filled.
	 */
	private int maxItems = 12;

	public AdItem loadAd(String name)
	{
		this.adItem = new SettingsLoader().loadSettings(name);
		return this.adItem;
	}

	public void show(AdItem item, byte priorState)
	{
		// A negative priorState keeps whatever return state was saved earlier.
		if (priorState >= 0)
		{
			this.returnState = priorState;
		}
		this.adItem = item;
		if (this.adItem != null)
		{
			this.applyTexts();
			this.advanceStage(0);
		}
		else
		{
			this.finish();
		}
	}

	private void applyTexts()
	{
		ScreenAssets.loadBackground(Config.getBackground());
		ScreenAssets.loadIcon(Config.getIcon());
		ScreenAssets.setTitle(AppConfig.appVersion);
	}

	/**
	 * If adItem is null, buildLabels returns null and the handler simply finishes.
	 */
	public void resume()
	{
		this.applyTexts();
		this.advanceStage(0);
	}

	private void showItems(String[] labels)
	{
		Services.getMain().showScreen(Constants.UI_MENU_SCREEN);
		ScreenAssets.setMode((byte) -1);
		ListEntry2 entry = new ListEntry2();
		ScreenAssets.setTitle(AppConfig.appVersion);
		entry.setName(AppConfig.headerTexts[2]);
		entry.setType((byte) 40);
		entry.setLabels(labels);
		entry.setHint(this.adItem.getText());
		entry.setMode((byte) 0);
		// Each index lines up with the label at the same position, so the entry can report which
		// item was picked.
		entry.setIndices(this.buildSelectionIndices(labels.length));
		Services.getMain().attach(entry, true);
	}

	/**
	 * Follows buildLabels' order: selected landing-menu positions, then 10 for the image URL and
	 * 11 for the click URL. Example: selections {true,false,true}, an image URL and no click URL
	 * give labels [menu0, menu2, image] and indices [0, 2, 10]; size equals the label count, so
	 * the array is filled exactly.
	 */
	private int[] buildSelectionIndices(int size)
	{
		int next = 0;
		boolean[] selections = this.adItem.getSelections();
		int length = selections.length;
		int[] indices = new int[size];
		for (int i = 0; i < length; ++i)
		{
			if (selections[i]
					&& AppConfig.landingMenu.length > i)
			{
				indices[next++] = i;
			}
		}
		// fixed indices for the image and click entries
		if (this.adItem.getImageUrl() != null)
		{
			indices[next++] = 10;
		}
		if (this.adItem.getClickUrl() != null)
		{
			indices[next++] = 11;
		}
		return indices;
	}

	private void finish()
	{
		// Reading and clearing before switching means a later finish without a new show falls back
		// to the default screen.
		byte state = this.returnState;
		this.returnState = -1;
		if (state < 0)
		{
			state = Codes.defaultScreen;
		}
		Services.getMain().returnToState(state);
		Services.getMain().unloadHandler(Codes.defaultSubScreen);
	}

	public void onEvent(int value, byte type)
	{
		// Type 40 is the entry type set in showItems.
		if (40 == type)
		{
			this.finish();
		}
	}

	public void handleAction(int action)
	{
		try
		{
			// Action 1 records an accept and launches; action 3 asks for confirmation with
			// pendingAction 2, which opens the URL; every other action records a decline.
			if (action == 1)
			{
				Services.getStore().recordAccept(
					this.adItem.getAppId(),
					this.adItem.getMessage(),
					action);
				this.launch(true);
				return;
			}
			if (action == 3)
			{
				this.showPrompt(
					5,
					AppConfig.popupMessages[1],
					2,
					AppConfig.headerTexts[9]);
				return;
			}
			Services.getStore().recordDecline(
				this.adItem.getAppId(),
				this.adItem.getMessage(),
				action);
			this.finish();
			// pendingAction 0 matches no branch in onConfirm, so confirming this popup does
			// nothing more.
			this.showPrompt(0, AppConfig.popupMessages[2], 0, null);
		}
		catch (Exception e)
		{
			this.reportError(e, AppConfig.errorMessages[6]);
		}
	}

	private void launch(boolean request)
	{
		try
		{
			// The target is appendedTexts[12] followed by the item's number; finish runs first,
			// and when request is false the handler only closes.
			String target = new StringBuffer()
					.append(AppConfig.appendedTexts[12]).append(
						this.adItem.getNumber())
					.toString();
			this.finish();
			if (request)
			{
				Services.getShorthand().platformRequest(target);
			}
		}
		catch (Exception e)
		{
			this.reportError(e, AppConfig.errorMessages[6]);
		}
	}

	private void showPrompt(int type, String message, int action, String title)
	{
		this.pendingAction = (byte) action;
		Services.getMain().showPrompt(type, message, title);
	}

	public void onConfirm(boolean confirmed)
	{
		if (confirmed)
		{
			if (1 == this.pendingAction)
			{
				this.finish();
			}
			else if (2 == this.pendingAction)
			{
				try
				{
					// The URL is resolved before finish, and a link lacking the appendedTexts[13]
					// prefix gets it added in front before the platform request.
					String link = Device.resolveUrl(this.adItem.getUrl());
					this.finish();
					if (link != null)
					{
						if (!link.startsWith(AppConfig.appendedTexts[13]))
						{
							Log.debug(
								new StringBuffer()
										.append("Invoke URL: http://").append(
											link).toString());
							Services.getListener()
									.platformRequest(new StringBuffer()
											.append(AppConfig.appendedTexts[13])
											.append(link).toString());
						}
						else
						{
							Log.debug(
								new StringBuffer()
										.append("Invoke URL:").append(link)
										.toString());
							Services.getListener()
									.platformRequest(link);
						}
					}
					else
					{
						// pendingAction 0 here, so confirming this prompt leaves the handler as it
						// is.
						this.showPrompt(0, "Url Missing", 0, null);
					}
				}
				catch (Exception e)
				{
					this.reportError(e, AppConfig.errorMessages[16]);
				}
			}
			else if (3 == this.pendingAction)
			{
				this.launch(true);
			}
		}
		else if (3 == this.pendingAction)
		{
			this.launch(false);
		}
	}

	public void reportError(Exception error, String message)
	{
		Log.error(
			new StringBuffer().append("SMSAdvertisement-> ").append(
				error.toString()).toString());
		// pendingAction 1 makes confirming the error prompt close the handler.
		this.showPrompt(4, message, 1, null);
	}

	private void advanceStage(int newStage)
	{
		// Only stage 0 has any behavior; it rebuilds the menu or finishes when there is nothing to
		// show.
		this.stage = (byte) newStage;
		if (newStage == 0)
		{
			String[] labels = this.buildLabels();
			if (labels != null && labels.length > 0)
			{
				this.showItems(labels);
			}
			else
			{
				this.finish();
			}
		}
	}

	private String[] buildLabels()
	{
		String[] result = null;
		if (this.adItem != null)
		{
			boolean[] selections = this.adItem.getSelections();
			if (selections != null)
			{
				int length = selections.length;
				if (length > 0)
				{
					int next = 0;
					// Example: three filled labels give a new three-element array; exactly
					// maxItems filled returns this buffer itself.
					String[] labels = new String[this.maxItems];
					for (int i = 0; i < length; ++i)
					{
						if (selections[i]
								&& i < AppConfig.landingMenu.length)
						{
							labels[next++] = AppConfig.landingMenu[i];
						}
					}
					if (this.adItem.getImageUrl() != null)
					{
						labels[next++] = this.adItem.getImageUrl();
					}
					if (this.adItem.getClickUrl() != null)
					{
						labels[next++] = this.adItem.getClickUrl();
					}
					// With nothing collected the result stays null, and advanceStage then
					// finishes.
					if (next > 0)
					{
						if (next < this.maxItems)
						{
							result = new String[next];
							System.arraycopy(labels, 0, result, 0, next);
						}
						else
						{
							result = labels;
						}
					}
				}
			}
		}
		return result;
	}

	public void clear()
	{
		this.adItem = null;
		// Drops the item and asks the runtime to collect garbage.
		Runtime.getRuntime().gc();
	}
}
