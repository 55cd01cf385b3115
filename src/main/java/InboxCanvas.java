/*
 * Shows a scrollable list of mail messages with read-state images, soft-key commands and a popup
 * for prompts, loading and item details. setScreen resets everything, builds four parallel arrays
 * from the screen's items through setItems, and sets the soft keys. select then places the window
 * of visible rows, described by topIndex, an exclusive bottomIndex and a cursorIndex relative to
 * topIndex. Keys and pointer events either move that window or pass the selected item id to the
 * main controller from Services. In STATE_DETAIL, input goes to the popup, and the EntryCallback
 * methods return the canvas to list or ready mode.
 */
import javax.microedition.lcdui.Graphics;

public class InboxCanvas implements CanvasScreen, EntryCallback {
    /**
     * STATE_LIST handles list keys, STATE_DETAIL routes input to the popup, and STATE_READY
     * ignores keys.
     */
    private static final byte STATE_READY = 0;
    private static final byte STATE_LIST = 95;
    private static final byte STATE_DETAIL = 101;

    /**
     * Selected row relative to topIndex, so the selected item is itemIds[topIndex + cursorIndex].
     */
    short cursorIndex;
    /**
     * Rows in the window; one fewer when a footer title is shown, and capped at the item count by
     * select.
     */
    short visibleCount;
    short topIndex;
    /**
     * Exclusive end of the window; it is -1 after resetState until select or recomputeWindow sets
     * it.
     */
    short bottomIndex = -1;
    /**
     * Parallel arrays indexed by item position: truncated row text, the key passed to the main
     * controller, the untruncated service name used to rebuild texts, and the flag copied from
     * isRead().
     */
    private String[] displayTexts = null;
    private String[] itemIds = null;
    private String[] extraItems = null;
    private String[] titles = null;
    private boolean[] unreadFlags = null;
    /**
     * Right command taken from the screen data, restored by updateSoftKeys when returning to the
     * list.
     */
    private byte savedCommand;
    private byte state = STATE_READY;
    /**
     * Y where the first row starts: the title height, plus the footer height when a footer title
     * is set.
     */
    private short listTop = 0;
    private ScreenHandler2 popup = null;
    /**
     * Pixels per scroll position; -1 when all items fit, which hides the thumb and disables
     * scrollbar dragging.
     */
    private float scrollStep = -1;

    public InboxCanvas() {
        cursorIndex = 0;
        visibleCount = GameConstants.visibleRows;
        this.popup = new GameController(this);
    }

    /**
     * Draws back to front: background, title, footer, rows, option bar, and finally the popup on
     * top. While the popup is busy the option bar shows no commands (-1, -1). With items it uses
     * appendedTexts[25] as its label.
     */
    public void paint(Graphics g) {
        fillBackground(g);
        DialogRenderer.drawTitleBar(g);
        DialogRenderer.drawFooter(null, g);
        drawList(g);
        if (this.popup.isBusy()) {
            DialogRenderer.drawOptionBar("", (byte) -1, (byte) -1, g);
        } else {
            if (itemIds != null) {
                DialogRenderer.drawOptionBar(AppConfig.appendedTexts[25], GameConstants.leftCommand, GameConstants.rightCommand, g);
            } else if (state == STATE_DETAIL) {
                DialogRenderer.drawOptionBar("", GameConstants.leftCommand, GameConstants.rightCommand,
                        g);
            } else {
                DialogRenderer.drawOptionBar("", GameConstants.leftCommand, GameConstants.rightCommand,
                        g);
            }
        }
        this.popup.paint(g);
    }

    private void fillBackground(Graphics graphics) {
        // 16777215 is 0xFFFFFF, white.
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
    }

    /**
     * Divides the usable list height by the number of window positions. Example: 10 items,
     * visibleCount 6, screenHeight 320 and rowHeight 40 give 5 positions, so (320 - 120) / 5 = 40
     * pixels each. Because scrollStep is a float, the division is not truncated.
     */
    private void updateScrollStep() {
        this.scrollStep = -1;
        if (itemIds != null && itemIds.length > visibleCount) {
            this.scrollStep = itemIds.length - visibleCount + 1;
            this.scrollStep = (GameConstants.screenHeight - (3 * GameConstants.rowHeight))
                    / this.scrollStep;
        }
    }

    /**
     * Draws rows from topIndex up to bottomIndex, or a centered empty-list text when there are no
     * items. Any exception is logged instead of breaking the paint.
     */
    private void drawList(Graphics g) {
        try {
            if (itemIds != null) {
                short leftPad = 0;
                short frameH = 0;
                if (DialogRenderer.skinFrames != null) {
                    leftPad = DialogRenderer.skinFrames[GameConstants.unreadFrame].width;
                    frameH = DialogRenderer.skinFrames[GameConstants.unreadFrame].height;
                }
                // Centers the frame image vertically in a row; for example, rowHeight 30 and frame
                // height 16 give an offset of 7. Without skin frames, leftPad stays 0 and text
                // starts at x = 4.
                int frameOffsetY = (GameConstants.rowHeight - frameH) / 2;
                int extra = 0;
                // one more row is drawn when further items follow the visible window
                if (itemIds.length > bottomIndex) {
                    extra = 1;
                }
                int textY = (GameConstants.rowHeight - g.getFont().getHeight()) / 2;
                // The row background is drawn before the loop so the rows and their text paint
                // over it.
                DialogRenderer.drawRowBackground(listTop, cursorIndex, g);
                int top = topIndex;
                int row = 0;
                while (top < (bottomIndex + extra)) {
                    g.setColor(16777215);
                    int rowY = listTop + GameConstants.rowHeight * row;
                    if (DialogRenderer.skinFrames != null) {
                        // A true flag draws the unreadFrame image, a false one draws readFrame.
                        if (unreadFlags[top]) {
                            DialogRenderer.skinFrames[GameConstants.unreadFrame].draw(g, 2,
                                    rowY + frameOffsetY, 0);
                        } else {
                            DialogRenderer.skinFrames[GameConstants.readFrame].draw(g, 2,
                                    rowY + frameOffsetY, 0);
                        }
                    }
                    g.setColor(6760338);
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT, and the text starts 4 pixels past
                    // the frame width.
                    g.drawString(displayTexts[top], leftPad + 4,
                            rowY + textY, 20);
                    // Separator line along the bottom edge of each row.
                    g.drawLine(0, rowY + GameConstants.rowHeight,
                            GameConstants.screenWidth, rowY + GameConstants.rowHeight);
                    ++top;
                    ++row;
                }
                // The thumb is hidden while the popup is busy or when everything fits.
                if ((scrollStep > -1) && !(popup.isBusy())) {
                    DialogRenderer.drawScrollThumb(g, scrollStep,
                            listTop + 1, topIndex,
                            GameConstants.screenHeight - 3
                                    * GameConstants.rowHeight
                                    - 2);
                }
            } else {
                g.setColor(0);
                g.drawString(AppConfig.headerTexts[22],
                        GameConstants.screenWidth / 2
                                - g.getFont().stringWidth(
                                AppConfig.headerTexts[22]) / 2,
                        GameConstants.screenHeight / 2, 20);
            }
        } catch (Exception error) {
            Log.write(new StringBuffer("InboxCanvas->DrawMenu ")
                    .append(error.toString()).toString());
        }
    }

    /**
     * Only the list and detail states react to keys; in STATE_READY keys are dropped.
     */
    public void keyPressed(int keyCode) {
        if (state == STATE_LIST) {
            handleKeyAction(keyCode);
        } else if (state == STATE_DETAIL) {
            popup.keyPressed(keyCode);
        }
    }

    /**
     * Returns true only for a tap on a list row, or when the popup reports handling in detail
     * state. Touches at or above listTop are ignored. Touches in the soft-key bar become soft-key
     * presses, and the right half wins at exactly half the width.
     */
    public boolean pointerEvent(int x, int y, boolean tap) {
        boolean handled = false;
        if (STATE_DETAIL == state) {
            handled = popup.onPointerEvent(x, y, tap);
        } else if (y > listTop) {
            if (y >= GameConstants.screenHeight
                    - GameConstants.softKeyBarHeight) {
                if (tap) {
                    if ((GameConstants.rightCommand >= 0)
                            && (x >= GameConstants.screenWidth / 2)) {
                        keyPressed(GameConstants.keyRightSoft);
                    } else if ((GameConstants.leftCommand >= 0)
                            && ((x >= GameConstants.softKeyInset))
                            && (x <= GameConstants.screenWidth / 2)) {
                        keyPressed(GameConstants.keyLeftSoft);
                    }
                }
            } else if (scrollStep > -1
                    && (x >= GameConstants.screenWidth
                    - GameConstants.scrollBarWidth
                    && y <= GameConstants.screenHeight
                    - GameConstants.softKeyBarHeight || !tap)) {
                // scrollbar area: move the window towards the touched position
                float thumbEnd = scrollStep * (topIndex + 1) + listTop;
                // By operator precedence this branch is taken for a touch in the scrollbar column
                // above the soft-key bar, or for any non-tap drag while the list can scroll.
                // Nothing moves while y lies inside the current thumb, which spans the scrollStep
                // pixels ending at thumbEnd.
                if (y > thumbEnd || y < (thumbEnd - scrollStep)) {
                    // The window moves by the truncated number of thumb lengths, plus one when a
                    // positive remainder is left. Example: scrollStep 40, listTop 30 and topIndex
                    // 0 give thumbEnd 70; y = 160 gives delta 90 and steps 2.25, so topIndex
                    // becomes 2 + 1 = 3. A delta of -90 moves only 2, since its remainder is
                    // negative.
                    int delta = (int) (y - thumbEnd);
                    float steps = delta / scrollStep;
                    topIndex += (int) steps;
                    bottomIndex += (int) steps;
                    if ((delta % scrollStep) > 0) {
                        topIndex++;
                        bottomIndex++;
                    }
                }
            } else if (itemIds != null) {
                // Finds the row under the touch. The cursor moves only within the visible rows,
                // and only a tap reports the event as handled.
                int index = (y - listTop) / GameConstants.rowHeight;
                if (index < visibleCount) {
                    cursorIndex = (byte) index;
                    if (tap) {
                        handled = true;
                    }
                }
            }
        }
        return handled;
    }

    /**
     * Dispatches list keys on the absolute item cursorIndex + topIndex. Without items, the
     * right-soft and clear actions pass a null id.
     */
    private void handleKeyAction(int keyCode) {
        if (keyCode == GameConstants.keyLeftSoft) {
            if (GameConstants.leftCommand >= 0) {
                openSelectedItem();
            }
        } else if (keyCode == GameConstants.keyRightSoft) {
            if (GameConstants.rightCommand >= 0) {
                if (itemIds != null) {
                    Services.getMain().onItemOption(0,
                            itemIds[cursorIndex + topIndex],
                            GameConstants.rightCommand);
                } else {
                    Services.getMain().onItemOption(0, null,
                            GameConstants.rightCommand);
                }
            }
        } else if (keyCode == GameConstants.keyClear) {
            // Clear repeats the right-soft action only when the right command is 22.
            if (GameConstants.rightCommand == 22) {
                if (itemIds != null) {
                    Services.getMain().onItemOption(0,
                            itemIds[cursorIndex + topIndex],
                            GameConstants.rightCommand);
                } else {
                    Services.getMain().onItemOption(0, null,
                            GameConstants.rightCommand);
                }
            }
        } else if (keyCode == GameConstants.keyFire) {
            if (itemIds != null) {
                Services.getMain().onItemSelected(0,
                        itemIds[cursorIndex + topIndex]);
            }
        } else if (keyCode == GameConstants.keyUp) {
            // At the first visible row, moving up scrolls the window by one item instead, until
            // topIndex reaches 0.
            cursorIndex--;
            if (cursorIndex < 0) {
                cursorIndex = 0;
                if (topIndex != 0) {
                    topIndex--;
                    bottomIndex--;
                }
            }
        } else if (keyCode == GameConstants.keyDown) {
            if (itemIds != null) {
                cursorIndex++;
                // Past the last visible row, the cursor steps back and the window scrolls, until
                // bottomIndex equals the item count. Example: with 10 items and a window of 6,
                // scrolling stops at topIndex 4 and bottomIndex 10.
                if (cursorIndex == visibleCount) {
                    cursorIndex--;
                    if (bottomIndex != itemIds.length) {
                        bottomIndex++;
                        topIndex++;
                    }
                }
            }
        }
    }

    /**
     * Asks the main controller for the selected item's option codes and hands them to
     * DialogRenderer. Only non-null codes open the popup with action 93 and switch to
     * STATE_DETAIL.
     */
    private void openSelectedItem() {
        byte[] data = Services.getMain().getOptionCodes(0, itemIds[cursorIndex
                + topIndex]);
        DialogRenderer.setItemIndices(data);
        if (data != null) {
            this.popup.onAction((byte) 93);
            this.state = STATE_DETAIL;
        }
    }

    /**
     * In list state, restores the saved right command and sets the left command from ScreenAssets'
     * mode, or -1 when there are no items. In detail state it calls the popup's onHide.
     * STATE_READY changes nothing.
     */
    private void updateSoftKeys() {
        if (state == STATE_LIST) {
            GameConstants.rightCommand = savedCommand;
            if (itemIds != null) {
                GameConstants.leftCommand = ScreenAssets.getMode();
            } else {
                GameConstants.leftCommand = -1;
            }
        } else {
            if (state == STATE_DETAIL) {
                this.popup.onHide();
            }
        }
    }

    /**
     * Fills the parallel arrays at matching indices and enters STATE_LIST; the window itself is
     * set later by select. Null or empty input clears the arrays and zeroes the indices without
     * changing state.
     */
    public void setItems(MailMessage[] messages) {
        int count = 0;
        if (messages != null && (count = messages.length) > 0) {
            this.state = STATE_LIST;
            this.displayTexts = new String[count];
            this.titles = new String[count];
            this.itemIds = new String[count];
            this.unreadFlags = new boolean[count];
            short width = 0;
            if (DialogRenderer.skinFrames != null) {
                width = DialogRenderer.skinFrames[GameConstants.unreadFrame].width;
            }
            for (int index = 0; index < count; index++) {
                // Row text is the service name truncated by DialogRenderer.truncateLabel with the
                // unread frame width, or 0 without a skin. titles keeps the full name for
                // rebuildDisplayTexts.
                this.displayTexts[index] = DialogRenderer
                        .truncateLabel(
                                messages[index]
                                        .getServiceName(), "", width);
                this.itemIds[index] = messages[index]
                        .getKey();
                this.titles[index] = messages[index]
                        .getServiceName();
                this.unreadFlags[index] = messages[index]
                        .isRead();
            }
        } else {
            this.displayTexts = null;
            this.titles = null;
            this.itemIds = null;
            this.unreadFlags = null;
            this.topIndex = this.bottomIndex = this.visibleCount = this.cursorIndex = 0;
        }
    }

    /**
     * Removes the first item whose id equals the argument from all four parallel arrays by copying
     * around it. An unknown id leaves them unchanged. When only one item remains, the list is
     * cleared entirely instead.
     */
    public void removeItem(String id) {
        if ((this.itemIds != null) && (id != null)) {
            int length = this.itemIds.length;
            if (length > 1) {
                for (int i = 0; i < length; ++i) {
                    if (this.itemIds[i].compareTo(id) == 0) {
                        length--;
                        String[] oldArray = this.itemIds;
                        this.itemIds = new String[length];
                        System.arraycopy(oldArray, 0, this.itemIds, 0, i);
                        // Copies the length - i elements after index i, now that length holds the
                        // new size.
                        System.arraycopy(oldArray, i + 1, this.itemIds, i,
                                (length - i));
                        oldArray = this.displayTexts;
                        this.displayTexts = new String[length];
                        System.arraycopy(oldArray, 0, this.displayTexts, 0, i);
                        System.arraycopy(oldArray, i + 1, this.displayTexts, i,
                                (length - i));
                        oldArray = null;
                        oldArray = this.titles;
                        this.titles = new String[length];
                        System.arraycopy(oldArray, 0, this.titles, 0, i);
                        System.arraycopy(oldArray, i + 1, this.titles, i,
                                (length - i));
                        oldArray = null;
                        boolean[] newFlags = new boolean[length];
                        System.arraycopy(this.unreadFlags, 0, newFlags, 0, i);
                        System.arraycopy(this.unreadFlags, i + 1, newFlags, i,
                                (length - i));
                        this.unreadFlags = newFlags;
                        newFlags = null;
                        // When scrolled, the window shifts up by one so it still ends at the list
                        // end. At the top, a window whose bottomIndex passes the new length
                        // shrinks by one, and a cursor on the removed bottom row moves up.
                        // Example: 3 items, window 0..3, cursor 2; after removal visibleCount and
                        // bottomIndex are 2 and the cursor is 1.
                        if (this.topIndex > 0) {
                            this.topIndex--;
                            this.bottomIndex--;
                        } else {
                            if (this.bottomIndex > length) {
                                this.visibleCount -= 1;
                                this.bottomIndex -= 1;
                            }
                            if (this.cursorIndex == this.bottomIndex) {
                                this.cursorIndex--;
                            }
                        }
                        break;
                    }
                }
            } else {
                // With no items left everything is reset, and updateSoftKeys then drops the left
                // command when the state is STATE_LIST.
                this.topIndex = this.bottomIndex = this.cursorIndex = this.visibleCount = 0;
                this.itemIds = null;
                this.displayTexts = null;
                this.titles = null;
                this.extraItems = null;
                this.unreadFlags = null;
                updateSoftKeys();
            }
            // Runs after every non-null call, including one with an unknown id.
            updateScrollStep();
        }
    }

    /**
     * Enters STATE_DETAIL only if the popup accepts the prompt.
     */
    public void showPrompt(byte command, String text) {
        if (this.popup.showPrompt(command, text)) {
            this.state = STATE_DETAIL;
        }
    }

    public void showLoading() {
        this.popup.showLoading();
    }

    /**
     * Unlike showPrompt, this always enters STATE_DETAIL.
     */
    public void showHintBox(boolean canOpen) {
        this.state = STATE_DETAIL;
        this.popup.showHintBox(canOpen);
    }

    /**
     * Returns to the empty STATE_READY layout with bottomIndex -1. It also clears the listener's
     * pending-action flag and DialogRenderer's footer text.
     */
    private void resetState() {
        this.popup.reset();
        this.displayTexts = this.itemIds = this.titles = null;
        this.unreadFlags = null;
        this.topIndex = this.cursorIndex = this.visibleCount = 0;
        this.bottomIndex = -1;
        this.state = STATE_READY;
        savedCommand = -1;
        this.listTop = 0;
        this.scrollStep = -1;
        Services.getListener().setPendingAction(false);
        DialogRenderer.footerText = null;
    }

    /**
     * Resets, reserves a footer row when the screen has a title, builds the items, and sets soft
     * keys from the screen's status and ScreenAssets' mode. Example: visibleRows 7 with a title
     * gives visibleCount 6 and listTop = titleHeight + footerHeight. Errors are logged, and
     * rendering is enabled either way.
     */
    public void setScreen(Lesson screenData) {
        resetState();
        try {
            this.listTop = GameConstants.titleHeight;
            this.visibleCount = GameConstants.visibleRows;
            if ((DialogRenderer.footerText = screenData.getTitle()) != null) {
                this.listTop += GameConstants.footerHeight;
                this.visibleCount--;
            }
            setItems(screenData.getItems());
            // The status is kept in savedCommand so updateSoftKeys can restore it after the popup.
            savedCommand = GameConstants.rightCommand = screenData.getStatus();
            GameConstants.leftCommand = ScreenAssets.getMode();
            updateSoftKeys();
            updateScrollStep();
        } catch (Exception error) {
            Log.write(new StringBuffer("InboxCanvas -> Load")
                    .append(error.toString()).append(error.getMessage()).toString());
        }
        ShorthandCanvas.enableRender();
    }

    /**
     * Reverses all four arrays in place by swapping mirrored pairs, then reselects through select,
     * which matches the argument against item ids. Example: 5 items swap 0 with 4 and 1 with 3,
     * leaving 2 in place.
     */
    public void reverseOrder(String title) {
        String swapId;
        if (displayTexts != null) {
            String swapText;
            int length = displayTexts.length;
            int halfValue = length / 2;
            int index = 0;
            length--;
            while (index < halfValue) {
                swapId = itemIds[index];
                itemIds[index] = itemIds[length];
                itemIds[length] = swapId;
                swapText = displayTexts[index];
                displayTexts[index] = displayTexts[length];
                displayTexts[length] = swapText;
                swapText = titles[index];
                titles[index] = titles[length];
                titles[length] = swapText;
                boolean swap = unreadFlags[index];
                unreadFlags[index] = unreadFlags[length];
                unreadFlags[length] = swap;
                index++;
                length--;
            }
            select(title);
        }
    }

    /**
     * Enters STATE_LIST and rebuilds the window from the top, capped at the item count. If
     * firstItem matches an id past the first page, the window scrolls so that item is the last
     * visible row. Example: visibleCount 6 and a match at index 9 give topIndex 4, bottomIndex 10
     * and cursorIndex 5. With no match, the cursor stays on the first row.
     */
    public void select(String firstItem) {
        state = STATE_LIST;
        if (itemIds != null) {
            int length = itemIds.length;
            topIndex = cursorIndex = 0;
            if (length < visibleCount) {
                visibleCount = (byte) length;
            }
            bottomIndex = visibleCount;
            if (firstItem != null) {
                for (int index = 0; index < length; index++) {
                    if (itemIds[index].compareTo(firstItem) == 0) {
                        if (index >= bottomIndex) {
                            topIndex = (short) (index + 1 - bottomIndex);
                            this.bottomIndex = (short) (index + 1);
                        }
                        cursorIndex = (byte) (index - topIndex);
                        break;
                    }
                }
            }
        } else {
            topIndex = cursorIndex = visibleCount = bottomIndex = 0;
        }
        updateSoftKeys();
    }

    public void release() {
        resetState();
    }

    /**
     * Popup callbacks return to list or ready mode when asked, then forward the result to the main
     * controller.
     */
    public void onHintBoxClosed(boolean restore, boolean open) {
        if (restore) {
            restoreMode();
        }
        Services.getMain().onHintBoxClosed(open);
    }

    /**
     * Always restores the mode before forwarding the chosen option with the selected id, or with
     * null when there are no items.
     */
    public void onSoftKey(byte option) {
        restoreMode();
        if (itemIds != null) {
            Services.getMain().onItemOption(0,
                    itemIds[cursorIndex + topIndex], option);
        } else {
            Services.getMain().onItemOption(
                    0, null, option);
        }
    }

    /**
     * Typed characters are ignored on this screen.
     */
    public void onCharTyped(char c, boolean restore, boolean insert) {
    }

    public void onDialogDone(boolean confirmed, byte action, boolean restore) {
        if (restore) {
            restoreMode();
        }
        Services.getMain().dispatchAction(confirmed, action);
    }

    /**
     * Leaves the popup's state, going to STATE_LIST with items or STATE_READY without, then
     * reapplies the soft keys.
     */
    public void restoreMode() {
        if (itemIds != null) {
            this.state = STATE_LIST;
        } else {
            this.state = STATE_READY;
        }
        updateSoftKeys();
    }

    /**
     * Hint types 1 and 3 are centered vertically, while others sit at 0. Example: screenHeight 320
     * and hintPanelHeight 100 give 110.
     */
    public int getHintY(int hintType) {
        int midOffset = 0;
        if (hintType == 1 || hintType == 3) {
            midOffset = GameConstants.screenHeight / 2
                    - GameConstants.hintPanelHeight / 2;
        }
        return midOffset;
    }

    /**
     * The order matters: the window is refitted to the new row count first, then row texts are
     * truncated again, and then the popup adapts.
     */
    public void sizeChanged(boolean toggled) {
        recomputeWindow();
        rebuildDisplayTexts();
        this.popup.sizeChanged();
    }

    /**
     * Rebuilds row texts from the untruncated titles, so truncation follows the current frame
     * width.
     */
    private void rebuildDisplayTexts() {
        if (titles != null) {
            short width = 0;
            if (DialogRenderer.skinFrames != null) {
                width = DialogRenderer.skinFrames[GameConstants.unreadFrame].width;
            }
            int length = titles.length;
            displayTexts = new String[length];
            for (int index = 0; index < length; index++) {
                displayTexts[index] = DialogRenderer
                        .truncateLabel(titles[index], "", width);
            }
        }
    }

    /**
     * Refits the window to the current visibleRows, keeping the same item selected where it can.
     */
    private void recomputeWindow() {
        visibleCount = GameConstants.visibleRows;
        if (itemIds != null) {
            if (itemIds.length < visibleCount) {
                visibleCount = (short) titles.length;
            }
            // With the cursor on the first row, topIndex is kept and the window extends from it.
            if (cursorIndex == 0) {
                bottomIndex = (short) (topIndex + visibleCount);
            } else if ((bottomIndex - topIndex) == (1 + cursorIndex)) {
                // When there are fewer rows than the cursor position, the window's end is aligned
                // or extended within the list, and the cursor goes to the last row.
                if (cursorIndex >= visibleCount) {
                    if ((bottomIndex - topIndex) >= visibleCount) {
                        topIndex = (short) (bottomIndex - visibleCount);
                        if (topIndex < 0) {
                            topIndex = 0;
                            bottomIndex = visibleCount;
                        }
                    } else {
                        bottomIndex = (short) (topIndex + visibleCount);
                        if (bottomIndex > titles.length) {
                            bottomIndex = (short) titles.length;
                            topIndex = (short) (bottomIndex - visibleCount);
                        }
                    }
                    cursorIndex = (byte) (visibleCount - 1);
                } else if ((topIndex + cursorIndex + 1) > visibleCount) {
                    topIndex -= (visibleCount - (cursorIndex + 1));
                    cursorIndex = (byte) (visibleCount - 1);
                } else {
                    // The item fits on the first page, so the window restarts at 0 and the cursor
                    // becomes its absolute index.
                    if (topIndex != 0) {
                        cursorIndex += topIndex;
                    }
                    topIndex = 0;
                    bottomIndex = visibleCount;
                }
            } else {
                if (((cursorIndex + 1) == (bottomIndex - topIndex))
                        && ((bottomIndex - topIndex) > visibleCount)) {
                    cursorIndex = (byte) (visibleCount - 1);
                } else if ((bottomIndex == titles.length)
                        && ((bottomIndex - topIndex) < visibleCount)) {
                    // A window that ended at the list end and is shorter than visibleCount grows
                    // upward, so the cursor moves down by the difference. Example: 10 items,
                    // window 7..10, cursor 1 and visibleCount 5 give cursor 3 and window 5..10,
                    // still item 8.
                    cursorIndex += (visibleCount - (bottomIndex - topIndex));
                }
                // The window length becomes visibleCount, pulled back when it would run past the
                // list end.
                bottomIndex = (short) (topIndex + visibleCount);
                if (bottomIndex > titles.length) {
                    bottomIndex = (short) titles.length;
                    topIndex = (short) (bottomIndex - visibleCount);
                }
            }
            updateScrollStep();
        }
    }
}
