/*
 * Runs a menu screen made of a list, a banner row, an inline text field and a popup, and sends
 * painting, keys and touches to whichever of them has focus. The byte screenState picks the
 * focused part (95 list, 91 banner, 96 inline edit, 101 popup). nextState keeps the state to
 * return to when the popup ends, and restoreMode puts it back. onDataReceived loads a page: it
 * resets every part, sizes the list around an optional footer and banner, and writes the soft-key
 * commands into shared GameConstants fields that updateSoftKeys and handleKey later read. Text can
 * also be typed in a native TextBox opened by onInput, and convertCode handles the result of its
 * commands.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Implements four listener interfaces so that the model, list, banner and popup it creates can
 * call back into it.
 */
public class MenuCanvas implements NavigationListener, EntryCallback, StateListener, ScreenListener2 {

	private ScreenController menuModel;
	private PageView banner;
	private GameController popup;
	private GameView listView;

	/**
	 * Focused part: 95 list, 91 banner, 96 inline edit, 101 popup; it is 0 right after reset until
	 * a page is loaded.
	 */
	private byte screenState;
	/**
	 * State to return to after the popup; while it is 96, paintItems also draws the edit row over
	 * the list.
	 */
	private byte nextState;
	/**
	 * Right command of the last loaded page, put back as the right soft key when the edit draft is
	 * empty; reset sets it to -1.
	 */
	private byte savedCommand;
	private TextBox textBox;
	private Display display;
	private String inputText;
	private String title;

	public MenuCanvas() {
		this.title = null;
		this.nextState = 95;
		this.screenState = 95;
		this.menuModel = null;
		this.popup = null;
		this.listView = null;
		this.banner = null;
		this.textBox = null;
		this.display = null;
		this.inputText = "";
		
		// The shared model is told this canvas is its model before the child views are built with
		// this canvas as their callback.
		this.menuModel = Services.getManager();
		this.menuModel.setModel(this);
		this.popup = new GameController(this);
		this.listView = new ListMenu(this);
		this.banner = new BannerController(this);
	}
	

	public void paint(Graphics g) {
		
		// Cursor and search prefix are updated before drawing so this frame shows their current
		// values.
		menuModel.updateCursor();
		menuModel.updateSearchPrefix();
		paintBackground(g);  // draw rectangle

		DialogRenderer.drawBackdrop(g);
		DialogRenderer.drawTitleBar(g);
		DialogRenderer.drawFooter(null, g);

		paintItems(g);
		
		// While the popup is busy, the bar gets no label and -1 for both commands; otherwise
		// editing shows the model's mode label, the popup state shows no label, and the other
		// states show a fixed text.
		if (this.popup.isBusy()) {
			DialogRenderer.drawOptionBar("", (byte) -1, (byte) -1, g);
		} else if (this.screenState == 96) {
			DialogRenderer.drawOptionBar(this.menuModel.getModeLabel(), GameConstants.leftCommand, GameConstants.rightCommand, g);
		} else if (this.screenState == 101) {
			DialogRenderer.drawOptionBar("", GameConstants.leftCommand, GameConstants.rightCommand, g);
		} else {
			DialogRenderer.drawOptionBar(AppConfig.appendedTexts[25], GameConstants.leftCommand, GameConstants.rightCommand, g);
		}
		// Drawn last so the popup lies over everything else.
		popup.paint(g);
	}

	private void paintBackground(Graphics g) {
		g.setColor(2183580);
		g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
	}

	private void paintItems(Graphics g) {

		this.listView.paint(g, this.screenState, this.nextState,
				this.popup.isBusy());
		// The edit row goes over the list's cursor row at top + cursor * rowHeight; for example,
		// top 40, cursor 2 and rowHeight 20 give y = 80.
		if (96 == this.nextState) {
			try {
				DialogRenderer.drawItemRow(16725491, this.menuModel.getLabel(),
						this.menuModel.getChar(), null, (this.listView.getTop() + (this.listView.getCursor() * GameConstants.rowHeight)),
						this.menuModel.getDraftCursor(), 1, g);
			} catch (Exception e) {
				// If drawing the row throws, the model's label is set as its caption instead.
				this.menuModel.setCaption(this.menuModel.getLabel());
			}
		}
		this.banner.draw(g, this.screenState);
	}

	/**
	 * Keys are dropped in any other state, including 0 right after reset.
	 */
	public void keyPressed(int keyCode) {
		if (this.screenState == 95) {
			this.listView.keyPressed(keyCode);
		} else if (this.screenState == 91) {
			this.banner.keyPressed(keyCode);
		} else if (this.screenState == 96) {
			handleKey(keyCode);
		} else if (this.screenState == 101) {
			this.popup.keyPressed(keyCode);
		}
	}

	/**
	 * Returns true only when the popup or the list reports that it handled the touch; soft-key and
	 * banner hits return false.
	 */
	public boolean onTouch(int x, int y, boolean tap) {
		boolean hit = false;
		if (101 == this.screenState) {
			hit = this.popup.onPointerEvent(x, y, tap);
		} else {
			// Touches at or above the list top are ignored.
			int total = this.listView.getTop();
			if (y > total) {
				// cy is the lowest y that still counts as the list, one row higher when a banner
				// text is present.
				int cy = total + (GameConstants.screenHeight - GameConstants.softKeyBarHeight);
				if (this.banner.getText() != null) {
					cy -= GameConstants.rowHeight;
				}
				// In the soft-key bar, a tap on the right half fires the right soft key if a right
				// command exists; otherwise the left half fires the left one. x exactly at half
				// width can match either.
				if (y >= GameConstants.screenHeight - GameConstants.softKeyBarHeight) {
					if (tap) {
						if (GameConstants.rightCommand >= 0 && x >= GameConstants.screenWidth / 2) {
							keyPressed(GameConstants.keyRightSoft);
						} else if (GameConstants.leftCommand >= 0 && x <= GameConstants.screenWidth / 2) {
							keyPressed(GameConstants.keyLeftSoft);
						}
					}
				} else if (this.banner.getText() != null && y >= GameConstants.screenHeight - (GameConstants.softKeyBarHeight + GameConstants.rowHeight) && y <= GameConstants.screenHeight - GameConstants.softKeyBarHeight) {
					// The banner row takes focus only on a tap, only when the banner is active and
					// only if it does not already have focus.
					if (this.banner.isActive() && tap && this.screenState != 91) {
						this.nextState = this.screenState = 91;
						updateSoftKeys();
					}
				} else if (y <= cy) {
					// A touch in the list area always moves focus back to the list, even from the
					// edit state.
					this.nextState = this.screenState = 95;
					hit = this.listView.pointerEvent(x, y, tap);
				}
			}
		}
		return hit;
	}

	public void updateSoftKeys() {
		if (95 == this.screenState) {
			this.listView.updateSoftKeys();
		} else if (91 == this.screenState) {
			this.banner.updateSoftKeys();
		} else if (96 == this.screenState) {
			// While editing with a non-empty label the keys are 41 on the left and 42 on the
			// right; with an empty label the left key is hidden (-1) and the page's own right
			// command returns.
			if (this.menuModel.getLabel().length() > 0) {
				GameConstants.rightCommand = 42;
				GameConstants.leftCommand = 41;
			} else {
				GameConstants.rightCommand = this.savedCommand;
				GameConstants.leftCommand = -1;
			}
		} else if (this.screenState == 101) {
			this.popup.updateSoftKeys();
		}
	}

	public void showDatePicker() {
	}

	/**
	 * State 2 reaches the popup only while editing; every other state is always passed on.
	 */
	public void setState(int state) {
		if (state != 2 || this.screenState == 96) {
			this.popup.setState(state);
		}
	}

	/**
	 * Gives the two item codes 18 and 47 for the popup menu in the edit state, and null in every
	 * other state.
	 */
	private byte[] getCommandCodes() {
		byte[] codes = null;
		if (this.screenState == 96) {
			codes = new byte[]{18, 47};
		}
		return codes;
	}

	/**
	 * Handles keys in the edit state only; commands are read from the shared GameConstants fields
	 * set by updateSoftKeys.
	 */
	private void handleKey(int keyCode) {
		if (GameConstants.keyLeftSoft == keyCode) {
			if (GameConstants.leftCommand >= 0) {
				// 41 opens the popup but leaves nextState at 96, so restoreMode later brings
				// editing back.
				if (41 == GameConstants.leftCommand) {
					DialogRenderer.setItemIndices(getCommandCodes());
					this.screenState = 101;
					this.popup.onAction((byte) 93);
					return;
				} else if (18 == GameConstants.leftCommand) {
					setState(0);
					menuModel.backspace((byte) 96);
					return;
				} else if (GameConstants.leftCommand == 42) {
					setState(0);
					menuModel.clearField((byte) 96);
					return;
				} else {
					Services.getMain().onItemOption(this.listView.getSelectedId(), this.listView.getText(), GameConstants.rightCommand);
					return;
				}
			}
		} else if (GameConstants.indexA == keyCode) {
			// This key deletes one character whenever a delete (18) or menu (41) command is shown.
			if (GameConstants.rightCommand == 18 || GameConstants.leftCommand == 18 || GameConstants.leftCommand == 41) {
				setState(0);
				menuModel.backspace((byte) 96);
				return;
			}
		} else if (keyCode == GameConstants.keyClear) {
			if (GameConstants.leftCommand == 41 || 18 == GameConstants.rightCommand || 18 == GameConstants.leftCommand) {
				setState(0);
				menuModel.backspace((byte) 96);
				return;
			} else if (GameConstants.rightCommand == 22) {
				Services.getMain().onItemOption(this.listView.getSelectedId(), this.listView.getText(), GameConstants.rightCommand);
				return;
			}
		} else if (GameConstants.keyRightSoft == keyCode) {
			if (GameConstants.rightCommand == 42) {
				setState(0);
				menuModel.clearField((byte) 96);
				return;
			} else if (GameConstants.rightCommand == 18) {
				setState(0);
				menuModel.backspace((byte) 96);
				return;
			} else if (GameConstants.rightCommand >= 0) {
				Services.getMain().onItemOption(this.listView.getSelectedId(), this.listView.getText(), GameConstants.rightCommand);
				return;
			}
		} else {
			if (GameConstants.keyRight == keyCode) {
				this.menuModel.cursorRight();
				return;
			} else if (GameConstants.keyLeft == keyCode) {
				this.menuModel.cursorLeft();
				return;
			} else if (GameConstants.keyFire == keyCode) {
				// Fire commits the draft: the screen goes back to the list layout and soft keys
				// before main receives the draft, then the model gets focus.
				setState(0);
				this.menuModel.clearSelection();
				this.screenState = 95;
				this.nextState = 95;
				configureLayout();
				updateSoftKeys();
				Services.getMain().onCustomCommand(this.listView.getSelectedId(), this.listView.getText(), this.menuModel.getDraft());
				menuModel.onFocus();
				return;
			} else if (GameConstants.keyUp != keyCode && GameConstants.keyDown != keyCode) {
				// any other key is typed into the text field
				this.menuModel.setMode((byte) 96);
				this.menuModel.typeDraftKey(keyCode);
			}
		}
	}

	public void forwardKey(int keyCode) {
	}

	/**
	 * Moves focus from the list to the banner only when the banner is active; returns true only
	 * when focus moved.
	 */
	public boolean focusNext() {
		boolean hit = false;
		if (this.screenState == 95 && this.banner.isActive()) {
			hit = true;
			this.nextState = this.screenState = 91;
			updateSoftKeys();
		}
		return hit;
	}

	/**
	 * Returns false even when focus moves back to the list.
	 */
	public boolean focusPrevious() {
		if (this.screenState == 91 && this.listView.hasItems()) {
			this.nextState = this.screenState = 95;
			updateSoftKeys();
		}
		return false;
	}

	public void renameSelected(int itemIndex, String text) {
		this.listView.renameSelected(itemIndex, text);
	}

	public void removeItem(int itemIndex, String text) {
		this.listView.removeItem(itemIndex, text);
	}

	public void showPrompt(byte command, String text) {
		// The state switches to the popup only if the popup accepts the prompt; nextState stays as
		// it was.
		if (this.popup.showPrompt(command, text)) {
			this.screenState = 101;
		}
	}

	public void showLoading() {
		this.popup.showLoading();
	}

	/**
	 * Enters inline editing with the trimmed item text as status and a limit of 30, against 32767
	 * in configureLayout.
	 */
	public void editItem(int index, String text) {
		this.nextState = 96;
		this.screenState = 96;
		this.menuModel.setMode((byte) 96);
		this.menuModel.setLayout((short) 0, (short) 30, 0.0f, Float.MAX_VALUE, null, -1, 2, false, false);
		this.menuModel.setStatus(text.trim());
		updateSoftKeys();
	}

	public void select(String item, int id) {
		this.listView.select(item, id);
	}

	public void showHintBox(boolean canOpen) {
		this.screenState = 101;
		this.popup.showHintBox(canOpen);
	}

	/**
	 * Clears every part and sets both states to 0; the caller must set the next state itself.
	 */
	private void reset() {
		this.menuModel.update();
		this.popup.reset();
		this.listView.clear();
		this.banner.reset();
		
		this.savedCommand = -1;
		this.nextState = 0;
		this.screenState = 0;
		this.textBox = null;
		this.display = null;
		this.inputText = "";
		Services.getListener().setPendingAction(false);
	}

	public void onDataReceived(ListEntry2 data) {
		reset();
		this.screenState = 95;
		this.nextState = 95;
		// Each footer or banner takes one row; for example, 8 visible rows with a name and an
		// active banner leave 6, and the list starts one footerHeight lower.
		short top = GameConstants.titleHeight;
		byte pageSize = GameConstants.visibleRows;
		
		try {
			if (data.getName() != null) {
				DialogRenderer.footerText = DialogRenderer.truncateLabel(data.getName(), "", 0);
				top += GameConstants.footerHeight;
				pageSize = (byte) (pageSize - 1);
			} else {
				// Name is null here, so the footer text is cleared.
				DialogRenderer.footerText = data.getName();
			}
		} catch (Exception e) {
			// A failure is logged and loading goes on with the top and page size reached so far.
			Log.write(new StringBuffer("MenuCanvas load ").append(e.toString()).append(e.getMessage()).toString());
		}
		this.listView.setItems(data.getOptions(), data.getLabels(),
				null, data.getIndices(), data.getCounts(), true);
		if (this.banner.show(data.getHint(), data.getMode(), data.getType(), false)) {
			pageSize = (byte) (pageSize - 1);
		}
		this.listView.setLayout(top, pageSize, data.getType());
		// The page type becomes the right command and is kept in savedCommand for updateSoftKeys.
		GameConstants.rightCommand = data.getType();
		this.savedCommand = GameConstants.rightCommand;
		GameConstants.leftCommand = ScreenAssets.getMode();
		configureLayout();
		updateSoftKeys();
		// Rendering is switched on only after layout and soft keys are ready.
		ShorthandCanvas.enableRender();
	}

	/**
	 * Puts the model in mode 100 with a limit of 32767, the largest short value.
	 */
	private void configureLayout() {
		this.menuModel.setMode((byte) 100);
		this.menuModel.setLayout((short) 0, (short) 32767, 0.0f, Float.MAX_VALUE, null, -1, 2, false, true);
	}

	public void onInput(int maxChars, byte inputType, boolean password) {
		
		display = null;
		textBox = new TextBox(DialogRenderer.footerText, this.menuModel.getDraft(), maxChars, TextField.ANY);
		textBox.setConstraints(TextField.ANY);
		// When musicEnabled is set, the priorities of the two commands are swapped; convertCode
		// swaps codes 0 and 1 back under the same flag.
		if (GameConstants.musicEnabled) {
			textBox.addCommand(new Command(AppConfig.optionNames[42],
					Command.ITEM, 0));
			textBox.addCommand(new Command(AppConfig.optionNames[7], Command.OK, 1));
		} else {
			textBox.addCommand(new Command(AppConfig.optionNames[7], Command.OK, 0));
			textBox.addCommand(new Command(AppConfig.optionNames[42],
					Command.ITEM, 1));
		}
		textBox.setCommandListener(Services.getListener());
		this.display = Display.getDisplay(Services.getShorthand());
		this.display.setCurrent(this.textBox);
		updateSoftKeys();
	}
	/**
	 * Code 0 stores the trimmed text and returns 1. Code 1 empties the TextBox, keeps it on screen
	 * and returns 0 without leaving it. Any other code returns 0. If an exception is thrown the
	 * result stays 3. For example, with musicEnabled set, code 1 is swapped to 0 and accepts the
	 * text.
	 */
	public byte convertCode(byte code) {
		byte result = 3;
		try {
			byte swapped;

			if (GameConstants.musicEnabled) {
				if (code == 0) {
					swapped = 1;
				} else if (code == 1) {
					swapped = 0;
				} else {
					swapped = code;
				}
				code = swapped;
			}
			if (code == 0) {
				this.menuModel.setStatus(this.textBox.getString().trim());
				this.textBox = null;
				result = 1;
			} else if (code == 1) {
				this.textBox.setString("");
				this.display.setCurrent(this.textBox);
				return 0;
			} else {
				result = 0;
			}
		} catch (Exception e) {
			Log.write(new StringBuffer("Command Action Exception ").append(e.toString()).toString());
		}
		// Every path except the clear path returns to the edit state.
		this.display = null;
		this.nextState = 96;
		this.screenState = 96;
		updateSoftKeys();
		return result;
	}

	public void release() {
		try {
			reset();
			this.listView.release();
		} catch (Exception e) {
			Log.write(new StringBuffer("Menu canvas unload Error").append(e.toString()).toString());
		}
	}

	public void onHintBoxClosed(boolean restore, boolean open) {
		if (restore) {
			restoreMode();
		}
		Services.getMain().onHintBoxClosed(open);
	}
	
	public void onSoftKey(byte option) {		
		// Focus is restored first, so the checks below see the state from before the popup.
		restoreMode();
		if (this.nextState == 95 && this.listView.hasItems()) {
			Services.getMain().onItemOption(this.listView.getSelectedId(), this.listView.getText(), option);
		} else if (this.screenState == 96) {
			if (option == 42) {
				setState(0);
				this.menuModel.clearField((byte) 96);
				return;
			} else if (option == 18) {
				setState(0);
				this.menuModel.backspace((byte) 96);
				return;
			} else {
				return;
			}
		} else {
			// Without a selected list item, main gets id -2 and null text.
			Services.getMain().onItemOption(-2, null, option);
		}
	}

	public void selectItem(int value, String name) {
		// Acts only in the list state; an empty list reports id -2 and null text.
		if (this.screenState == 95) {
			if (this.listView.hasItems()) {
				Services.getMain().onItemSelected(this.listView.getSelectedId(), this.listView.getText());
			} else {
				Services.getMain().onItemSelected(-2, null);
			}
			
		}
	}

	public void onDialogDone(boolean confirmed, byte action, boolean restore) {
		if (restore) {
			restoreMode();
		}
		Services.getMain().dispatchAction(confirmed, action);
	}
	
	public void restoreMode() {
		this.screenState = this.nextState;
		// Going back into editing calls editItem again, which resets the status to the selected
		// item's text.
		if (this.nextState == 96 && this.listView.hasItems()) {
			editItem(this.listView.getSelectedId(), this.listView.getText());
		}
		updateSoftKeys();
	}
	
	public int getHintY(int hintType) {
		return this.listView.getHintY(hintType);
	}

	public boolean appendSearchKey(int key) {
		return this.menuModel.isKeyEnabled(key);
	}

	public String getSearchPrefix() {
		return this.menuModel.getSearchPrefix();
	}

	public void showScreen(byte mode) {
		if (mode == 93) {
			this.popup.onAction((byte) 93);
			this.screenState = 101;
		}
	}

	public String getAltSearchPrefix() {
		return this.menuModel.getAltSearchPrefix();
	}

	public void onNoMatch() {
		menuModel.onFocus();
	}

	public void sizeChanged(boolean toggled) {
		// Uses the same row count as onDataReceived, but from the current footer text and banner
		// state; the footer text is truncated again.
		byte pageSize = GameConstants.visibleRows;
		short top = GameConstants.titleHeight;
		if (DialogRenderer.footerText != null) {
			top += GameConstants.footerHeight;
			pageSize = (byte) (pageSize - 1);
			DialogRenderer.footerText = DialogRenderer.truncateLabel(DialogRenderer.footerText, "", 0);
		}
		
		if (this.banner.isActive()) {
			pageSize = (byte) (pageSize - 1);
		}
		this.listView.resize(top, pageSize);
		this.popup.sizeChanged();
	}

	public void onCharTyped(char c, boolean restore, boolean insert) {
		// Focus is restored before the character is added, so setChar gets the restored state.
		if (restore) {
			this.screenState = this.nextState;
			updateSoftKeys();
		}
		if (insert) {
			this.menuModel.setChar(this.screenState, c);
		}
	}
}
