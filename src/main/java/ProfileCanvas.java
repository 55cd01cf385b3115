/*
 * Shows a scrollable list of named entries with optional icons and hands key and touch input
 * either to the list or to a popup controller. The integer state picks the mode: 95 routes input
 * to list navigation and type-ahead search, 101 routes it to the popup, and reset() sets it to 0.
 * setItem loads entries from a SelectionState, and paint then draws background, list, option bar
 * and popup in that order. Selection is kept as a window into the items (firstIndex to endIndex)
 * plus a row offset (selection). Certain key, tap and text sequences toggle DebugMode.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Registered as the editor's model and as the callback target of its GameController popup, so both
 * call back into the methods below.
 */
public class ProfileCanvas implements EntryCallback, ScreenHandler, StateListener {
    /**
     * Entry labels; icons is kept parallel to it, index for index.
     */
    private String[] items = null;
    private Image[] icons = null;
    /**
     * Option values from the SelectionState; element 0 is appended to the first entry's label.
     */
    private String[] details = null;

    // Navigation state and layout metrics.
    private byte state = 0;
    private byte option;
    /**
     * Counts right-key presses (1 to 3) for the right/left key sequence in handleKey.
     */
    private byte pressCount = 0;
    /**
     * Counts left-key presses made after three right presses.
     */
    private byte holdCount = 0;
    /**
     * First item index in the window; endIndex is exclusive, and selection is the row within the
     * window, so the selected item is items[firstIndex + selection].
     */
    short firstIndex;
    short endIndex;
    short selection;
    short visibleCount = 0;

    private boolean active = false;
    private ScreenController editor = null;
    private ScreenHandler2 popup = null;
    /**
     * Any value above -1 means a scroll thumb is drawn and the scroll track accepts touch input.
     */
    private float scrollStep = -1.0f;

    private boolean loaded = false;
    /**
     * Holds the first entry's label when setOptions runs before items exist; setItem applies it
     * and clears it.
     */
    private String pendingName = null;

    // Key codes fed to the search field by taps on the title area.
    private int[] digitKeys = new int[] {
        51, 50, 56, 52, 51, 54
    };

    /**
     * The editor holds the search prefixes and takes key input; the popup handles prompts, hint
     * boxes and option menus.
     */
    public ProfileCanvas() {
        editor = Services.getManager();
        editor.setModel(this);
        popup = new GameController(this);
    }

    /**
     * The popup is painted last so it overlays the list; the option bar text is blank while the
     * popup is busy or owns input.
     */
    public void paint(Graphics g) {
        if (active) {
            editor.updateCursor();
            editor.updateSearchPrefix();

            fillBackground(g);
            DialogRenderer.drawBackdrop(g);
            DialogRenderer.drawTitleBar(g);
            drawList(g);

            if (popup.isBusy()) {
                DialogRenderer.drawOptionBar("", (byte) -1, (byte) -1, g);
            } else if (state == 101) {
                DialogRenderer.drawOptionBar("", Config.leftCommand, Config.rightCommand, g);
            } else {
                DialogRenderer.drawOptionBar(AppConfig.appendedTexts[25], Config.leftCommand, Config.rightCommand, g);
            }

            popup.paint(g);
        }
    }

    private void fillBackground(Graphics g) {
        // Anchor value 20 in these draw calls is Graphics.TOP | Graphics.LEFT.
        g.setColor(2183580);
        g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
    }

    public void onInput(int maxChars, byte inputType, boolean password) {}

    public void setState(int action) {
        popup.onKeyRelease(action);
    }

    // Pixels of scroll track per scroll position; -1 when the list fits on screen.
    private void updateScrollStep() {
        // Example: 10 items, 6 visible rows, screen height 320 and row height 20 give 5 scroll
        // positions, so (320 - 40) / 5.0 = 56 pixels each.
        scrollStep = -1.0f;
        if (items != null && items.length > visibleCount) {
            scrollStep = items.length - visibleCount + 1;
            scrollStep = (Config.screenHeight - 2 * Config.rowHeight) / scrollStep;
        }
    }

    private void drawList(Graphics g) {
        if (items != null) {
            int overflow = 0;
            // When items remain past endIndex, one extra row is drawn below the window so the next
            // entry shows. Example: 10 items and endIndex 6 draw indices firstIndex through 6.
            if (items.length > endIndex) {
                overflow = 1;
            }

            // Offset that centres the text vertically in a row.
            int textY = (Config.rowHeight - g.getFont().getHeight()) / 2;
            DialogRenderer.drawRowBackground(Config.titleHeight, selection, g);

            int row = 0;
            int num = firstIndex;
            while (num < endIndex + overflow) {
                int textX = 3;
                int y = Config.titleHeight + row * Config.rowHeight;

                // An icon moves the text to the right of its width. An icon taller than a row is
                // clipped to the row height with drawRegion instead of being scaled.
                if (icons[num] != null) {
                    textX = icons[num].getWidth();
                    if (Config.rowHeight >= icons[num].getHeight()) {
                        g.drawImage(icons[num], 0, y + (Config.rowHeight - icons[num].getHeight()) / 2, 20);
                    } else {
                        g.drawRegion(icons[num], 0, 0, textX, Config.rowHeight, 0, 0, y, 20);
                    }
                    textX += 2;
                } else if (num != 0) {
                    textX = DialogRenderer.drawSideIcon(g, y) + 2;
                }

                g.setColor(16777215);
                g.drawString(items[num], textX, y + textY, 20);

                // On the selected row, the part that matches the search prefix is drawn a second
                // time in colour 0 over the label to mark the match.
                if (num == firstIndex + selection &&
                    items[num].toLowerCase().startsWith(editor.getSearchPrefix())) {
                    g.setColor(0);
                    g.drawString(items[num].substring(0, editor.getSearchPrefix().length()), textX, y + textY, 20);
                }

                num++;
                row++;
            }

            // The thumb is hidden while the popup is busy.
            if (scrollStep > -1.0f && !popup.isBusy()) {
                int barHeight = Config.screenHeight - 2 * Config.rowHeight - 2;
                int top = Config.titleHeight + 1;
                DialogRenderer.drawScrollThumb(g, scrollStep, top, firstIndex, barHeight);
            }
        }
    }

    public void keyPressed(int keyCode) {
        if (active) {
            if (state == 95) {
                handleKey(keyCode);
            } else if (state == 101) {
                popup.keyPressed(keyCode);
            }
        }
    }

    // Map touch position to a list row or soft-key action.
    public boolean handlePointer(int x, int y, boolean tap) {
        boolean tapHandled = false;

        if (state == 95) {
            if (items != null) {
                if (y <= Config.titleHeight) {
                    // Each tap on the title feeds the next code from digitKeys to the editor,
                    // indexed by the current prefix length. Once the prefix reaches six
                    // characters, DebugMode is flipped and editor.onFocus() is called.
                    if (editor.getAltSearchPrefix().length() < 6) {
                        int digit = digitKeys[editor.getSearchPrefix().length()];
                        editor.isKeyEnabled(digit);
                        if (editor.getSearchPrefix().length() >= 6) {
                            SoundPlayer.playSound();
                            editor.onFocus();
                            if (DebugMode.isEnabled()) {
                                DebugMode.setEnabled(false);
                            } else {
                                DebugMode.setEnabled(true);
                            }
                        }
                    }
                } else if (y > Config.titleHeight) {
                    if (y >= Config.screenHeight - Config.softKeyBarHeight) {
                        if (tap) {
                            // A tap exactly at mid-width goes to the right soft key when both
                            // commands are set.
                            if (Config.rightCommand >= 0 && x >= Config.screenWidth / 2) {
                                keyPressed(Config.keyRightSoft);
                            } else if (Config.leftCommand >= 0 && x <= Config.screenWidth / 2) {
                                keyPressed(Config.keyLeftSoft);
                            }
                        }
                    } else if (scrollStep > -1.0f &&
                               ((x >= Config.screenWidth - Config.scrollBarWidth && y <= Config.screenHeight - Config.softKeyBarHeight) || !tap)) {
                        // The thumb spans from top - scrollStep to top. Example: scrollStep 56,
                        // firstIndex 0 and title height 20 give a thumb at 20 to 76. A touch at y
                        // 150 gives delta 74 and frac 1.32, so both indices move by 1, and the
                        // remainder 18 adds 1 more, for a total of 2.
                        float top = scrollStep * (firstIndex + 1) + Config.titleHeight;
                        if (y <= top && y >= top - scrollStep) {
                            // Tap landed on scroll thumb — do nothing.
                        } else {
                            int delta = (int)(y - top);
                            float frac = delta / scrollStep;
                            firstIndex = (short)(firstIndex + (int)frac);
                            endIndex = (short)(endIndex + (int)frac);
                            if (delta % scrollStep > 0.0f) {
                                firstIndex++;
                                endIndex++;
                            }
                        }
                    } else {
                        // Rows below the last visible one are ignored.
                        int row = (y - Config.titleHeight) / Config.rowHeight;
                        if (row < visibleCount) {
                            selection = (short)row;
                            if (tap) {
                                tapHandled = true;
                            }
                        }
                    }
                }
            }
        } else if (state == 101) {
            tapHandled = popup.onPointerEvent(x, y, tap);
        }

        return tapHandled;
    }

    // Cycle items whose name starts with the current search prefix.
    private void processInput() {
        int endBound = items.length;
        boolean noMatch = true;
        short found = -1;

        for (int i = firstIndex + selection + 1; i < endBound; i++) {
            if (items[i].toLowerCase().startsWith(editor.getSearchPrefix())) {
                found = (short) i;
                noMatch = false;
                break;
            }
            if (items[i].toLowerCase().startsWith(editor.getAltSearchPrefix())) {
                noMatch = false;
            }
        }

        if (found == -1) {
            int stopAt = firstIndex + selection + 1;
            for (int i = 0; i < stopAt; i++) {
                if (items[i].toLowerCase().startsWith(editor.getSearchPrefix())) {
                    found = (short) i;
                    noMatch = false;
                    break;
                }
                if (items[i].toLowerCase().startsWith(editor.getAltSearchPrefix())) {
                    noMatch = false;
                }
            }
        }

        if (found >= 0) {
            boolean moved = false;
            short end = endIndex;

            // Match below the window: keep the window width and make the match the bottom row.
            // Example: first 2 and end 8 (width 6) with match 11 give end 12, first 6, selection
            // 5.
            if (endIndex <= found) {
                firstIndex = (short)(endIndex - firstIndex);
                endIndex = (short)(found + 1);
                firstIndex = (short)(endIndex - firstIndex);
                moved = true;
            } else if (found < firstIndex) {
                endIndex = (short)(endIndex + found - firstIndex);
                firstIndex = found;
                moved = true;
            }

            if (moved) {
                selection = (short)(found - firstIndex);
            } else {
                selection = (short)(found - firstIndex);
            }
        } else if ("debugon".compareTo(editor.getSearchPrefix()) == 0) {
            DebugMode.setEnabled(true);
            SoundPlayer.playSound();
            editor.onFocus();
        } else if ("debugoff".compareTo(editor.getSearchPrefix()) == 0) {
            DebugMode.setEnabled(false);
            SoundPlayer.playSound();
            editor.onFocus();
        } else if ("dbugen".compareTo(editor.getSearchPrefix()) == 0) {
            DebugMode.setEnabled(true);
            SoundPlayer.playSound();
            editor.onFocus();
        } else if ("dbugof".compareTo(editor.getSearchPrefix()) == 0) {
            DebugMode.setEnabled(false);
            SoundPlayer.playSound();
            editor.onFocus();
        } else if ("debugon".startsWith(editor.getAltSearchPrefix()) ||
                   "debugoff".startsWith(editor.getAltSearchPrefix()) ||
                   "dbugen".startsWith(editor.getAltSearchPrefix()) ||
                   "dbugof".startsWith(editor.getAltSearchPrefix())) {
            noMatch = false;
        }

        if (noMatch) {
            editor.onFocus();
        }
    }

    private void handleKey(int keyCode) {
        // Moving past the bottom row scrolls the window down by one unless endIndex is already at
        // the last item; moving above row 0 scrolls up while firstIndex > 0.
        if (Config.keyDown == keyCode) {
            selection++;
            if (selection == visibleCount) {
                selection--;
                if (items != null && endIndex != items.length) {
                    endIndex++;
                    firstIndex++;
                }
            }
        } else if (Config.keyUp == keyCode) {
            selection--;
            if (selection < 0) {
                selection = 0;
                if (firstIndex != 0) {
                    firstIndex--;
                    endIndex--;
                }
            }
        } else if (Config.keyLeftSoft == keyCode) {
            if (Config.leftCommand >= 0) {
                openItem();
            }
        } else if (Config.keyFire == keyCode) {
            if (items != null) {
                Services.getMain().onItemSelected(firstIndex + selection, items[firstIndex + selection]);
            } else {
                Services.getMain().onItemSelected(firstIndex + selection, null);
            }
        } else if (Config.keyRightSoft == keyCode) {
            if (Config.rightCommand >= 0) {
                if (items != null) {
                    Services.getMain().onItemOption(0, items[firstIndex + selection], Config.rightCommand);
                } else {
                    Services.getMain().onItemOption(0, null, Config.rightCommand);
                }
            }
        } else if (keyCode == Config.keyClear) {
            if (Config.rightCommand == 22) {
                if (items != null) {
                    Services.getMain().onItemOption(0, items[firstIndex + selection], Config.rightCommand);
                } else {
                    Services.getMain().onItemOption(0, null, Config.rightCommand);
                }
            }
        } else if (keyCode == Config.keyRight) {
            holdCount = 0;
            if (pressCount == 3) {
                pressCount = 0;
            }
            pressCount++;
        } else if (keyCode == Config.keyLeft) {
            // After three right presses, the fourth consecutive left press toggles DebugMode and
            // clears pressCount. Any left press when pressCount is not 3 restarts the sequence.
            if (pressCount == 3) {
                if (holdCount == 3) {
                    holdCount = 0;
                    if (DebugMode.isEnabled()) {
                        DebugMode.setEnabled(false);
                    } else {
                        DebugMode.setEnabled(true);
                    }
                    SoundPlayer.playSound();
                    pressCount = 0;
                }
                holdCount++;
            } else {
                pressCount = 0;
            }
        } else if (editor.isKeyEnabled(keyCode)) {
            processInput();
        }
    }

    /**
     * Asks the main service for the selected entry's option codes. A null result keeps list mode;
     * otherwise the popup opens with action 93 and takes input.
     */
    private void openItem() {
        byte[] data = Services.getMain().getOptionCodes(0, items[firstIndex + selection]);

        if (data != null) {
            DialogRenderer.setItemIndices(data);
            state = 101;
            popup.onAction((byte) 93);
        }
    }

    /**
     * List mode is restored before the option is forwarded for the selected entry.
     */
    public void onSoftKey(byte option) {
        restoreMode();
        if (items != null) {
            Services.getMain().onItemOption(0, items[selection + firstIndex], option);
        } else {
            Services.getMain().onItemOption(0, null, option);
        }
    }

    public void onHintBoxClosed(boolean restore, boolean open) {
        if (restore) {
            restoreMode();
        }
        Services.getMain().onHintBoxClosed(open);
    }

    public void restoreMode() {
        state = 95;
        updateSoftKeys();
    }

    public void onDialogDone(boolean confirmed, byte action, boolean restore) {
        if (restore) {
            restoreMode();
        }
        Services.getMain().dispatchAction(confirmed, action);
    }

    /**
     * In list mode, the left command comes from ScreenAssets and the right command from the option
     * saved in setItem.
     */
    public void updateSoftKeys() {
        if (state == 95) {
            Config.leftCommand = ScreenAssets.getMode();
            Config.rightCommand = option;
        } else if (state == 101) {
            popup.onHide();
        }
    }

    public void showDatePicker() { }

    /**
     * iconNames must be at least as long as names. With null names, the earlier icons array stays
     * in place.
     */
    public void setItems(String[] iconNames, String[] names) {
        items = names;

        if (items != null) {
            int sz = items.length;
            icons = new Image[sz];
            for (int i = 0; i < sz; i++) {
                if (iconNames[i] != null) {
                    icons[i] = DialogRenderer.loadImage(iconNames[i]);
                }
            }
        }
    }

    /**
     * opts needs at least one element. Its first value is appended to a label from AppConfig and
     * shown as item 0, either now or later through pendingName.
     */
    public void setOptions(String[] opts) {
        details = opts;
        if (items != null) {
            items[0] = new StringBuffer(String.valueOf(String.valueOf(AppConfig.optionNames[38]))).append(opts[0]).toString();
        } else {
            pendingName = new StringBuffer(String.valueOf(String.valueOf(AppConfig.optionNames[38]))).append(opts[0]).toString();
        }
    }

    /**
     * Removes the first entry whose label equals name; index is not read. A scrolled window shifts
     * up by one. Otherwise, with 5 items, end 5 and selection 4, removal gives size 4, end 4,
     * visibleCount 4 and selection 3.
     */
    public void removeItem(int index, String name) {
        int sz = items.length;
        int k = 0;

        while (k < sz) {
            if (items[k].compareTo(name) == 0) {
                sz--;
                String[] oldItems = items;
                items = new String[sz];

                System.arraycopy(oldItems, 0, items, 0, k);
                System.arraycopy(oldItems, k + 1, items, k, sz - k);

                if (icons != null) {
                    Image[] newIcons = new Image[sz];
                    System.arraycopy(icons, 0, newIcons, 0, k);
                    System.arraycopy(icons, k + 1, newIcons, k, sz - k);
                    icons = newIcons;
                }

                if (firstIndex > 0) {
                    endIndex--;
                    firstIndex--;
                } else {
                    if (endIndex > sz) {
                        endIndex--;
                        visibleCount--;
                    }
                    if (selection == endIndex) {
                        selection--;
                    }
                }
                break;
            }
            k++;
        }
    }

    /**
     * List mode becomes popup mode only when the popup accepts the prompt.
     */
    public void showPrompt(byte command, String text) {
        active = true;
        if (popup.showPrompt(command, text)) {
            state = 101;
        }
    }

    public void showLoading() {
        popup.showLoading();
    }

    /**
     * Resets to the top with visibleCount = min(visibleRows, size). A matching entry beyond the
     * window becomes the bottom row. Example: 6 rows and match 9 give first 4, end 10, selection
     * 5.
     */
    public void select(String selectedItem) {
        state = 95;
        if (items != null) {
            int sz = items.length;
            firstIndex = 0;
            selection = 0;
            visibleCount = Config.visibleRows;

            if (sz < visibleCount) {
                visibleCount = (short) sz;
            }

            endIndex = visibleCount;
            if (selectedItem != null) {
                for (int k = 0; k < sz; k++) {
                    if (items[k].compareTo(selectedItem) == 0) {
                        if (k >= endIndex) {
                            firstIndex = (short)(k + 1 - endIndex);
                            endIndex = (short)(k + 1);
                        }
                        selection = (short)(k - firstIndex);
                        break;
                    }
                }
            }
        }
    }

    public void showHintBox(boolean canOpen) {
        active = true;
        state = 101;
        popup.showHintBox(canOpen);
    }

    /**
     * Clears every piece of navigation and content state; setItem calls it before loading again.
     */
    private void reset() {
        scrollStep = -1.0f;
        active = false;

        editor.update();
        popup.reset();

        state = 0;
        holdCount = 0;
        pressCount = 0;
        visibleCount = 0;
        selection = 0;
        endIndex = 0;
        firstIndex = 0;

        items = null;
        details = null;
        icons = null;

        Services.getListener().setPendingAction(false);
        DialogRenderer.footerText = null;
    }

    /**
     * Order matters: earlier content is reset, soft keys are set, entries are loaded, item 0 is
     * labelled, the editor is configured and the scroll step is computed. Any exception is logged,
     * and rendering is still enabled.
     */
    public void setItem(SelectionState selectionState) {
        if (loaded) {
            reset();
        }

        loaded = true;
        state = 95;

        Config.rightCommand = selectionState.getSelectedIndex();
        option = Config.rightCommand;
        Config.leftCommand = ScreenAssets.getMode();
        updateSoftKeys();

        try {
            visibleCount = Config.visibleRows;

            setItems(selectionState.getFallbackOptions(), selectionState.getDefaultOptions());
            details = selectionState.getActiveOptions();

            // Needs items and details to be non-null and non-empty; otherwise the exception lands
            // in the catch below.
            items[0] = new StringBuffer(String.valueOf(items[0])).append(details[0]).toString();

            // A label stored earlier by setOptions replaces the one just built.
            if (pendingName != null) {
                items[0] = pendingName;
            }
            pendingName = null;

            editor.setMode((byte) 100);
            editor.setLayout((short) 0, (short) 32767, 0.0f, Float.MAX_VALUE, null, -1, 2, false, true);

            updateScrollStep();
        } catch (Exception e) {
            Log.write(new StringBuffer("ProfileCanvas -> ").append(e.toString()).append(e.getMessage()).toString());
        }

        ShorthandCanvas.enableRender();
        active = true;
    }

    public void release() {
        reset();
    }

    public int getHintY(int hintType) {
        // Centres the hint panel vertically for every hintType.
        return Config.screenHeight / 2 - Config.hintPanelHeight / 2;
    }

    public void sizeChanged(boolean toggled) {
        recalcWindow();
        popup.sizeChanged();
    }

    // Maintain a contiguous rolling window of visible list rows.
    private void recalcWindow() {
        visibleCount = Config.visibleRows;

        if (items != null) {
            if (items.length < visibleCount) {
                visibleCount = (short) items.length;
            }

            if (selection == 0) {
                endIndex = (short)(firstIndex + visibleCount);

            } else if (endIndex - firstIndex == 1 + selection) {
                if (selection >= visibleCount) {
                    if (endIndex - firstIndex >= visibleCount) {
                        firstIndex = (short)(endIndex - visibleCount);
                        if (firstIndex < 0) {
                            firstIndex = 0;
                            endIndex = visibleCount;
                        }
                    } else {
                        endIndex = (short)(firstIndex + visibleCount);
                        if (endIndex > items.length) {
                            endIndex = (short) items.length;
                            firstIndex = (short)(endIndex - visibleCount);
                        }
                    }
                    selection = (byte)(visibleCount - 1);

                } else if (firstIndex + selection + 1 > visibleCount) {
                    firstIndex -= visibleCount - (selection + 1);
                    selection = (byte)(visibleCount - 1);

                } else {
                    // Everything up to the selected item fits from index 0, so selection becomes
                    // the absolute index and the window restarts at 0.
                    if (firstIndex != 0) {
                        selection += firstIndex;
                    }
                    firstIndex = 0;
                    endIndex = visibleCount;
                }

            } else {
                // Otherwise the window keeps firstIndex and is resized to visibleCount, then moved
                // back if it runs past the last item.
                if (selection + 1 == endIndex - firstIndex && endIndex - firstIndex > visibleCount) {
                    selection = (byte)(visibleCount - 1);

                } else if (endIndex == items.length && endIndex - firstIndex < visibleCount) {
                    selection += visibleCount - (endIndex - firstIndex);
                }

                endIndex = (short)(firstIndex + visibleCount);
                if (endIndex > items.length) {
                    endIndex = (short) items.length;
                    firstIndex = (short)(endIndex - visibleCount);
                }
            }

            updateScrollStep();
        }
    }

    /**
     * Returns to list mode first if asked, then gives the character to the editor along with the
     * current state.
     */
    public void onCharTyped(char c, boolean restore, boolean insert) {
        if (restore) {
            restoreMode();
        }
        if (insert) {
            editor.setChar(state, c);
        }
    }
}
