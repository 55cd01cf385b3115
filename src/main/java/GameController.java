/*
 * Runs the modal overlays drawn over the EntryCallback screen: a timed hint panel, a two-choice
 * message box, a hint box, an item list and a symbol grid, chosen by the byte field state (92 hint
 * box, 93 list, 98 message, 102 grid). Action codes enter through setState, which cancels any
 * timed hint and then lets applyAction open the matching overlay while updateSoftKeys writes
 * command ids into Config. Keys and pointer taps are routed by state, and closing an overlay falls
 * back to a still-pending message, then to an open grid, before control returns to the
 * EntryCallback. Two Timers run alongside: a one-shot delay for timed hints and a shared 100 ms
 * ticker for the popup label.
 */
import java.util.Timer;

import javax.microedition.lcdui.Graphics;

/**
 * Each instance serves the EntryCallback given to its constructor and reports closed dialogs and
 * typed symbols back to it.
 */
public class GameController implements ScreenHandler2 {

    /**
     * Current overlay: 92 hint box, 93 item list, 98 message box, 102 symbol grid; any other value
     * routes no keys.
     */
    private byte state = -1;
    private boolean leftSelected;
    /**
     * Action code of the message box awaiting an answer; values above 1 keep it painted and let it
     * resume after a hint box closes, and finishAction sets it to -1.
     */
    private byte pendingAction;
    /**
     * Non-negative while a timed hint panel is shown; paint checks it, and cancelDelay sets it
     * back to -1.
     */
    private short delaySeconds = -1;
    private byte actionCode;
    private EntryCallback screen = null;
    /**
     * Above 0 while the symbol grid is open, so closing a dialog stacked over it returns to state
     * 102.
     */
    private byte gridAction;
    private Timer delayTimer = null;
    /**
     * -1 when idle; otherwise counts ticks of the popup label animation.
     */
    private byte tickCount = -1;
    /**
     * Static, so a single ticker is shared by every instance, and stopTicker on any instance
     * cancels it.
     */
    private static Timer tickTimer = null;

    // Ticks every 100 ms while the side icon animates
    private void startTicker() {
        // Runs CheckTask at once and then every 100 ms on the Timer's background thread.
        tickTimer = new Timer();
        tickTimer.schedule(new CheckTask(this), 0L, 100L);
    }

    private void stopTicker() {
        this.tickCount = -1;
        if (tickTimer != null) {
            tickTimer.cancel();
            tickTimer = null;
        }
    }

    // Stops the ticker after three full cycles of 15 ticks
    private boolean advanceTick() {
        if (this.tickCount >= 0) {
            // Counting from 0, the value rises to 45, a multiple of 15 with quotient 3, so the
            // 46th call stops the ticker, about 4.5 s at 100 ms per tick; the call returns false
            // only when idle.
            if (this.tickCount % 15 == 0 && this.tickCount / 15 >= 3) {
                this.tickCount = -1;
                stopTicker();
                return true;
            }
            this.tickCount++;
            return true;
        }
        return false;
    }

    public void showLoading() {
        // Stopping first cancels any earlier Timer before tickTimer is replaced, and the count
        // restarts at 0.
        stopTicker();
        tickCount = 0;
        startTicker();
        ShorthandCanvas.enableRender();
    }

    public GameController(EntryCallback screen) {
        this.screen = screen;
    }

    public void onAction(byte action) {
        // setState(0) dismisses any timed hint and sets actionCode to 0 without opening an
        // overlay; state is then set directly to the given value.
        setState(0);
        this.state = action;
        updateSoftKeys();
    }

    public boolean isBusy() {
        // Only the active message box counts; a message pending under a hint box does not.
        if (state == 98) {
            return true;
        }
        return false;
    }

    public void showHintBox(boolean canOpen) {
        state = 92;
        
        // Action 13 gives both commands 39 and 40, action 12 only the right command 40;
        // applyAction sets state to 92 for both.
        if (canOpen) {
            setState(13);
        } else {
            setState(12);
        }
        
        ShorthandCanvas.enableRender();
    }

    public void paint(Graphics graphics) {
        // Layers are painted bottom to top: timed hint, list, grid, message box, hint box, popup
        // label.
        if (delaySeconds >= 0) {
            DialogRenderer.drawHintPanel(screen.getHintY(actionCode), graphics);
        }
        if (state == 93) {
            DialogRenderer.drawItemList(graphics);
        }
        if (state == 102 || gridAction > 0) {
            DialogRenderer.drawSymbolGrid(graphics);
        }
        // A pending message stays visible under a hint box, but with -1 commands so its soft-key
        // labels are not drawn while the hint box owns the keys.
        if (state == 98 || pendingAction > 1) {
            if (state != 92) {
                DialogRenderer.drawMessageBox(graphics, Config.leftCommand, Config.rightCommand, leftSelected);
            } else {
                DialogRenderer.drawMessageBox(graphics, (byte) -1, (byte) -1, leftSelected);
            }
        }
        if (state == 92) {
            DialogRenderer.drawHintBox(graphics);
        }
        DialogRenderer.drawPopupLabel(graphics, tickCount);
    }

    public boolean showPrompt(byte code, String text) {
        boolean accepted = true;
        byte original = code;
        // Codes 0 and 20 are aliases: 0 becomes the 2 s hint 1 and 20 becomes the 5 s hint 16.
        if (code == 0) {
            code = 1;
        }
        if (code == 20) {
            code = 16;
        }
        // Timed hints take the given text and report false; every other code reports true. For
        // code 2, applyAction then replaces the text with Config.pendingText.
        if (code == 1 || code == 2 || code == 3 || code == 16) {
            DialogRenderer.setHintText(text);
            accepted = false;
        }
        setState(code);
        ShorthandCanvas.enableRender();
        // Code 20 still opens the hint but turns rendering back off afterwards.
        if (original == 20) {
            ShorthandCanvas.disableRender();
        }
        return accepted;
    }

    public void keyPressed(int key) {
        // States other than the four overlays ignore keys.
        if (state == 93) {
            handleListKey(key);
            return;
        }
        if (state == 98) {
            handleMessageKey(key);
            return;
        }
        if (state == 92) {
            handleNoticeKey(key);
            return;
        }
        if (state == 102) {
            handleGridKey(key);
        }
    }

    public boolean onPointerEvent(int x, int y, boolean tap) {
        boolean handled = false;
        if (state == 102) {
            // Soft-key bar: the right half cancels with a space and false, the left half commits
            // the selected symbol; at exactly half the width the right side is tested first.
            if (y > Config.screenHeight - Config.softKeyBarHeight) {
                if (tap) {
                    if (Config.rightCommand >= 0 && x >= Config.screenWidth / 2) {
                        gridAction = 0;
                        state = 0;
                        screen.onCharTyped(' ', true, false);
                    } else if (Config.leftCommand >= 0 && x <= Config.screenWidth / 2) {
                        gridAction = 0;
                        state = 0;
                        screen.onCharTyped(DialogRenderer.getSelectedSymbol(), true, true);
                    }
                }
            } else if (DialogRenderer.handleGridPointer(x, y, tap) && tap) {
                handled = true;
            }
        } else if (state == 98) {
            // Every tap is reported handled; zones 0 and 1 only move the highlight to the left or
            // right button and do not finish the dialog.
            byte zone = DialogRenderer.hitTestMessage(x, y, Config.leftCommand, Config.rightCommand, tap);
            if (tap) {
                handled = true;
            if (zone == 0) {
                leftSelected = true;
                } else if (zone == 1) {
                leftSelected = false;
                }
            }
        } else if (state == 93) {
            if (y >= Config.screenHeight - Config.softKeyBarHeight) {
                if (tap) {
                    if (Config.rightCommand >= 0 && x >= Config.screenWidth / 2) {
                        // Taps on the soft-key bar are replayed as soft-key presses through
                        // keyPressed.
                        keyPressed(Config.keyRightSoft);
                    } else if (Config.leftCommand >= 0 && x <= Config.screenWidth / 2) {
                        keyPressed(Config.keyLeftSoft);
                    }
                }
            } else if (DialogRenderer.handleListPointer(x, y, tap) && tap) {
                handled = true;
            }
        } else if (state == 92 && tap && y >= Config.screenHeight - Config.softKeyBarHeight) {
            if (Config.rightCommand >= 0 && x >= Config.screenWidth / 2) {
                handleNoticeKey(Config.keyRightSoft);
            } else if (Config.leftCommand >= 0 && x <= Config.screenWidth / 2) {
                handleNoticeKey(Config.keyLeftSoft);
            }
        }
        return handled;
    }

    private void handleGridKey(int key) {
        // Key 0 is treated like the right soft key and cancels the grid.
        if (key == 0 || key == Config.keyRightSoft) {
            gridAction = 0;
            state = 0;
            screen.onCharTyped(' ', true, false);
            return;
        }
        if (key == Config.keyRight || key == Config.keyLeft || key == Config.keyUp || key == Config.keyDown) {
            DialogRenderer.moveGridCursor(key);
            return;
        }
        if (key == Config.keyFire || key == Config.keyLeftSoft) {
            gridAction = 0;
            state = 0;
            screen.onCharTyped(DialogRenderer.getSelectedSymbol(), true, true);
        }
    }

    private void handleListKey(int key) {
        // Either soft key closes the list and lets the screen restore its mode.
        if (key == Config.keyRightSoft || key == Config.keyLeftSoft) {
            state = 0;
            screen.restoreMode();
            return;
        }
        if (key == Config.keyDown) {
            DialogRenderer.moveListCursor(key);
            return;
        }
        if (key == Config.keyUp) {
            DialogRenderer.moveListCursor(key);
            return;
        }
        if (key == Config.keyFire) {
            // Item 47 swaps the list for the symbol grid via action 15 instead of reporting a
            // selection.
            if (47 == DialogRenderer.getSelectedItem()) {
                state = 102;
                setState(15);
                return;
            }
            state = 0;
            screen.onSoftKey(DialogRenderer.getSelectedItem());
            return;
        }
        // Clear acts as the left command only when that command is 22.
        if (key == Config.keyClear && Config.leftCommand == 22) {
            state = 0;
            screen.onSoftKey(Config.leftCommand);
        }
    }

    private void applyAction(int action) {
        // Stored before the range check, so 0 and negative codes still overwrite actionCode.
        actionCode = (byte) action;
        if (action > 0) {
            // Timed hints: 3 and 16 last 5 s, 1 and 2 last 2 s; e.g. action 3 schedules the flush
            // after 5000 ms.
            if (action == 1 || action == 2 || action == 3 || action == 16) {
                if (action == 2) {
                    DialogRenderer.setHintText(Config.pendingText);
                }
                if (action == 3) {
                    delaySeconds = 5;
                } else if (action == 16) {
                    delaySeconds = 5;
                } else {
                    delaySeconds = 2;
                }
                startDelay(delaySeconds);
                return;
            }
            if (action == 4 || action == 5 || action == 6 || action == 7 || action == 8 || action == 9 || action == 10 || action == 14 || action == 19 || action == 18) {
                pendingAction = actionCode;
                leftSelected = true;
                // If a hint box is up, state stays 92 so it keeps the keys; the message waits in
                // pendingAction until endAction returns to it.
                if (state != 92) {
                    state = 98;
                }
                updateSoftKeys();
                return;
            }
            if (action == 11 || action == 12 || action == 13) {
                state = 92;
                updateSoftKeys();
                return;
            }
            if (action == 15) {
                state = 102;
                gridAction = 15;
                DialogRenderer.initGrid();
                updateSoftKeys();
            }
        }
    }

    private void clearAction(int action) {
        // Ignores its argument and looks only at the current actionCode, so any new action first
        // dismisses a timed hint still on screen.
        if (actionCode > 0 && (actionCode == 1 || actionCode == 2 || actionCode == 3 || actionCode == 16)) {
            delaySeconds = -1;
            cancelDelay();
            actionCode = 0;
        }
    }

    private void handleMessageKey(int key) {
        // Left and right only move the highlight toward a side that has a command; fire finishes
        // with whichever side is highlighted.
        if (Config.keyDown == key) {
            DialogRenderer.scrollMessage(key);
            return;
        }
        if (Config.keyUp == key) {
            DialogRenderer.scrollMessage(key);
            return;
        }
        if (Config.keyRightSoft == key) {
            if (Config.rightCommand >= 0) {
                finishAction(false);
            }
        } else if (Config.keyLeftSoft == key) {
            if (Config.leftCommand >= 0) {
                finishAction(true);
            }
        } else if (Config.keyLeft == key) {
            if (Config.leftCommand >= 0) {
                leftSelected = true;
            }
        } else if (Config.keyRight == key) {
            if (Config.rightCommand >= 0) {
                leftSelected = false;
            }
        } else if (Config.keyFire == key) {
            finishAction(leftSelected);
        }
    }

    private void handleNoticeKey(int key) {
        // Command 40 declines and 39 accepts on either soft key; any other right command accepts
        // and any other left command declines.
        if (key == Config.keyRightSoft) {
            if (Config.rightCommand >= 0) {
                if (Config.rightCommand == 40) {
                    endAction(false);
                    return;
                }
                endAction(true);
                return;
            }
        } else if (key == Config.keyLeftSoft) {
            if (Config.leftCommand >= 0) {
                if (Config.leftCommand == 39) {
                    endAction(true);
                } else {
                    endAction(false);
                }
            }
        }
    }

    public void setState(int action) {
        // Order matters: clearAction resets actionCode and cancels the old hint timer before
        // applyAction records the new code and may start a new one.
        clearAction(action);
        applyAction(action);
        ShorthandCanvas.enableRender();
    }

    public void onKeyRelease(int action) {
        // Treats the value as an action code, exactly as setState does.
        setState(action);
    }

    private void endAction(boolean open) {
        DialogRenderer.dialogText = null;
        // actionCode 1 is a timed-hint code, so the next setState runs the cancel path of
        // clearAction.
        actionCode = 1;
        boolean restore = false;
        state = 0;
        // Falls back to the pending message first, then to the open grid; only when neither exists
        // is the screen told to restore its own mode.
        if (pendingAction > 1) {
            state = 98;
            updateSoftKeys();
        } else if (gridAction > 0) {
            state = 102;
            updateSoftKeys();
        } else {
            restore = true;
        }
        screen.onHintBoxClosed(restore, open);
    }

    private void finishAction(boolean confirmed) {
        // Captured before clearing so the callback still gets the answered code; -1 fails the
        // above-1 test used by paint and endAction.
        byte pending = pendingAction;
        pendingAction = -1;
        actionCode = 1;
        state = 0;
        boolean restore = false;
        if (gridAction > 0) {
            state = 102;
            updateSoftKeys();
        } else {
            restore = true;
        }
        DialogRenderer.resetMessageState();
        screen.onDialogDone(confirmed, pending, restore);
    }

    private void startDelay(short seconds) {
        // cancelDelay nulls delayTimer, so the null check below always passes and a fresh one-shot
        // Timer is made.
        cancelDelay();
        this.delaySeconds = seconds;
        if (delayTimer == null) {
            delayTimer = new Timer();
            // delaySeconds is a short promoted to int, so e.g. 5 * 1000 gives a 5000 ms delay.
            delayTimer.schedule(new FlushTask(this), delaySeconds * 1000);
        }
    }

    public void updateSoftKeys() {
        // -1 leaves that soft key without a command; the key and tap handlers check for >= 0
        // before acting on it.
        if (state == 98) {
            if (pendingAction == 4) {
                Config.leftCommand = 7;
                Config.rightCommand = -1;
                return;
            }
            if (pendingAction == 5) {
                Config.leftCommand = 7;
                Config.rightCommand = 8;
                return;
            }
            if (pendingAction == 6) {
                Config.leftCommand = 43;
                Config.rightCommand = -1;
                return;
            }
            if (pendingAction == 7) {
                Config.leftCommand = 43;
                Config.rightCommand = 44;
                return;
            }
            if (pendingAction == 8) {
                Config.leftCommand = 15;
                Config.rightCommand = 8;
                return;
            }
            if (pendingAction == 9) {
                Config.leftCommand = 11;
                Config.rightCommand = 12;
                return;
            }
            if (pendingAction == 10) {
                Config.leftCommand = 45;
                Config.rightCommand = 46;
                return;
            }
            if (pendingAction == 14) {
                Config.leftCommand = 40;
                Config.rightCommand = -1;
                return;
            }
            if (pendingAction == 19) {
                Config.leftCommand = 49;
                Config.rightCommand = 8;
                return;
            }
            if (pendingAction == 18) {
                Config.leftCommand = 7;
                Config.rightCommand = 40;
                return;
            }
        } else if (state == 92) {
            // Codes 11, 12 and 13 give left 39 only, right 40 only, or both.
            if (actionCode == 11) {
                Config.leftCommand = 39;
                Config.rightCommand = -1;
                return;
            }
            if (actionCode == 12) {
                Config.leftCommand = -1;
                Config.rightCommand = 40;
                return;
            }
            if (actionCode == 13) {
                Config.leftCommand = 39;
                Config.rightCommand = 40;
                return;
            }
        } else if (state == 102 && actionCode == 15) {
            Config.leftCommand = 7;
            Config.rightCommand = 8;
        }
    }

    public void onHide() {
        updateSoftKeys();
    }

    public void reset() {
        // Returns every field to idle and stops both timers; pendingAction 0 and gridAction 0 mean
        // nothing is stacked underneath.
        delaySeconds = -1;
        cancelDelay();
        stopTicker();
        tickCount = -1;
        state = 0;
        leftSelected = false;
        pendingAction = 0;
        actionCode = 0;
        gridAction = 0;
    }

    public void sizeChanged() {
        // Message text is reshown before the shared layout sizes are recomputed, and the list is
        // reloaded only if it is open.
        if (state == 98 || pendingAction > 1) {
            DialogRenderer.reshowMessage();
        }
        DialogRenderer.computeLayoutSizes();
        DialogRenderer.resetGrid();
        if (state == 93) {
            DialogRenderer.reloadItemList();
        }
    }

    private void cancelDelay() {
        delaySeconds = -1;
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }
    }

    /**
     * Static package-level entry points to the private cancelDelay and advanceTick for code
     * outside this class.
     */
    static void cancelDelayFor(GameController other) {
        other.cancelDelay();
    }

    static boolean advanceTickFor(GameController other) {
        return other.advanceTick();
    }
}
