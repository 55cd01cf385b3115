import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public class GameController implements ScreenHandler2 {

    private byte state = -1;
    private boolean toggled;
    private byte pendingAction;
    private short delaySeconds = -1;
    private byte actionCode;
    private EntryCallback screen = null;
    private byte charge;
    private Timer delayTimer = null;
    private byte tickCount = -1;
    private static Timer tickTimer = null;

    // Ticks every 100 ms while the side icon animates
    private void startTicker() {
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

    public void onShow() {
        stopTicker();
        tickCount = 0;
        startTicker();
        ShorthandCanvas.enableRender();
    }

    public GameController(EntryCallback screen) {
        this.screen = screen;
    }

    public void onAction(byte action) {
        setState(0);
        this.state = action;
        refresh2();
    }

    public boolean isBusy() {
        if (state == 98) {
            return true;
        }
        return false;
    }

    public void setActive(boolean active) {
        state = 92;
        
        if (active) {
            setState(13);
        } else {
            setState(12);
        }
        
        ShorthandCanvas.enableRender();
    }

    public void paint(Graphics graphics) {
        if (delaySeconds >= 0) {
            DialogRenderer.drawHintPanel(screen.getCursorOffset(actionCode), graphics);
        }
        if (state == 93) {
            DialogRenderer.drawItemList(graphics);
        }
        if (state == 102 || charge > 0) {
            DialogRenderer.drawSymbolGrid(graphics);
        }
        if (state == 98 || pendingAction > 1) {
            if (state != 92) {
                DialogRenderer.drawMessageBox(graphics, Config.leftCommand, Config.rightCommand, toggled);
            } else {
                DialogRenderer.drawMessageBox(graphics, (byte) -1, (byte) -1, toggled);
            }
        }
        if (state == 92) {
            DialogRenderer.drawHintBox(graphics);
        }
        DialogRenderer.drawPopupLabel(graphics, tickCount);
    }

    public boolean onCommand(byte code, String text) {
        boolean accepted = true;
        byte original = code;
        if (code == 0) {
            code = 1;
        }
        if (code == 20) {
            code = 16;
        }
        if (code == 1 || code == 2 || code == 3 || code == 16) {
            DialogRenderer.setHintText(text);
            accepted = false;
        }
        setState(code);
        ShorthandCanvas.enableRender();
        if (original == 20) {
            ShorthandCanvas.disableRender();
        }
        return accepted;
    }

    public void keyPressed(int key) {
        if (state == 93) {
            handleSelectKey(key);
            return;
        }
        if (state == 98) {
            handleMenuKey(key);
            return;
        }
        if (state == 92) {
            handleFireKey(key);
            return;
        }
        if (state == 102) {
            handleKeyAction(key);
        }
    }

    public boolean onPointerEvent(int x, int y, boolean pressed) {
        boolean handled = false;
        if (state == 102) {
            if (y > Config.screenHeight - Config.softKeyBarHeight) {
                if (pressed) {
                    if (Config.rightCommand >= 0 && x >= Config.screenWidth / 2) {
                        charge = 0;
                        state = 0;
                        screen.onCharTyped(' ', true, false);
                    } else if (Config.leftCommand >= 0 && x <= Config.screenWidth / 2) {
                        charge = 0;
                        state = 0;
                        screen.onCharTyped(DialogRenderer.getSelectedSymbol(), true, true);
                    }
                }
            } else if (DialogRenderer.handleGridPointer(x, y, pressed) && pressed) {
                handled = true;
            }
        } else if (state == 98) {
            byte zone = DialogRenderer.hitTestMessage(x, y, Config.leftCommand, Config.rightCommand, pressed);
            if (pressed) {
                handled = true;
            if (zone == 0) {
                toggled = true;
                } else if (zone == 1) {
                toggled = false;
                }
            }
        } else if (state == 93) {
            if (y >= Config.screenHeight - Config.softKeyBarHeight) {
                if (pressed) {
                    if (Config.rightCommand >= 0 && x >= Config.screenWidth / 2) {
                        keyPressed(Config.keyRightSoft);
                    } else if (Config.leftCommand >= 0 && x <= Config.screenWidth / 2) {
                        keyPressed(Config.keyLeftSoft);
                    }
                }
            } else if (DialogRenderer.handleListPointer(x, y, pressed) && pressed) {
                handled = true;
            }
        } else if (state == 92 && pressed && y >= Config.screenHeight - Config.softKeyBarHeight) {
            if (Config.rightCommand >= 0 && x >= Config.screenWidth / 2) {
                handleFireKey(Config.keyRightSoft);
            } else if (Config.leftCommand >= 0 && x <= Config.screenWidth / 2) {
                handleFireKey(Config.keyLeftSoft);
            }
        }
        return handled;
    }

    private void handleKeyAction(int key) {
        if (key == 0 || key == Config.keyRightSoft) {
            charge = 0;
            state = 0;
            screen.onCharTyped(' ', true, false);
            return;
        }
        if (key == Config.keyRight || key == Config.keyLeft || key == Config.keyUp || key == Config.keyDown) {
            DialogRenderer.moveGridCursor(key);
            return;
        }
        if (key == Config.keyFire || key == Config.keyLeftSoft) {
            charge = 0;
            state = 0;
            screen.onCharTyped(DialogRenderer.getSelectedSymbol(), true, true);
        }
    }

    private void handleSelectKey(int key) {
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
            if (47 == DialogRenderer.getSelectedItem()) {
                state = 102;
                setState(15);
                return;
            }
            state = 0;
            screen.onSoftKey(DialogRenderer.getSelectedItem());
            return;
        }
        if (key == Config.keyClear && Config.leftCommand == 22) {
            state = 0;
            screen.onSoftKey(Config.leftCommand);
        }
    }

    private void applyAction(int key) {
        actionCode = (byte) key;
        if (key > 0) {
            if (key == 1 || key == 2 || key == 3 || key == 16) {
                if (key == 2) {
                    DialogRenderer.setHintText(Config.pendingText);
                }
                if (key == 3) {
                    delaySeconds = 5;
                } else if (key == 16) {
                    delaySeconds = 5;
                } else {
                    delaySeconds = 2;
                }
                startDelay(delaySeconds);
                return;
            }
            if (key == 4 || key == 5 || key == 6 || key == 7 || key == 8 || key == 9 || key == 10 || key == 14 || key == 19 || key == 18) {
                pendingAction = actionCode;
                toggled = true;
                if (state != 92) {
                    state = 98;
                }
                refresh2();
                return;
            }
            if (key == 11 || key == 12 || key == 13) {
                state = 92;
                refresh2();
                return;
            }
            if (key == 15) {
                state = 102;
                charge = 15;
                DialogRenderer.initGrid();
                refresh2();
            }
        }
    }

    private void clearAction(int key) {
        if (actionCode > 0 && (actionCode == 1 || actionCode == 2 || actionCode == 3 || actionCode == 16)) {
            delaySeconds = -1;
            cancelDelay();
            actionCode = 0;
        }
    }

    private void handleMenuKey(int key) {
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
                toggled = true;
            }
        } else if (Config.keyRight == key) {
            if (Config.rightCommand >= 0) {
                toggled = false;
            }
        } else if (Config.keyFire == key) {
            finishAction(toggled);
        }
    }

    private void handleFireKey(int key) {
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

    public void setState(int key) {
        clearAction(key);
        applyAction(key);
        ShorthandCanvas.enableRender();
    }

    public void onKeyRelease(int key) {
        setState(key);
    }

    private void endAction(boolean forward) {
        DialogRenderer.dialogText = null;
        actionCode = 1;
        boolean handled = false;
        state = 0;
        if (pendingAction > 1) {
            state = 98;
            refresh2();
        } else if (charge > 0) {
            state = 102;
            refresh2();
        } else {
            handled = true;
        }
        screen.onFocusChanged(handled, forward);
    }

    private void finishAction(boolean confirmed) {
        byte pending = pendingAction;
        pendingAction = -1;
        actionCode = 1;
        state = 0;
        boolean handled = false;
        if (charge > 0) {
            state = 102;
            refresh2();
        } else {
            handled = true;
        }
        DialogRenderer.resetMessageState();
        screen.onDialogDone(confirmed, pending, handled);
    }

    private void startDelay(short seconds) {
        cancelDelay();
        this.delaySeconds = seconds;
        if (delayTimer == null) {
            delayTimer = new Timer();
            delayTimer.schedule(new FlushTask(this), (long) (delaySeconds * 1000));
        }
    }

    public void refresh2() {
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
        refresh2();
    }

    public void onPause() {
        delaySeconds = -1;
        cancelDelay();
        stopTicker();
        tickCount = -1;
        state = 0;
        toggled = false;
        pendingAction = 0;
        actionCode = 0;
        charge = 0;
    }

    public void onResume() {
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

    static void cancelDelayFor(GameController other) {
        other.cancelDelay();
    }

    static boolean advanceTickFor(GameController other) {
        return other.advanceTick();
    }
}
