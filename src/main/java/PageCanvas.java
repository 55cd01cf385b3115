/*
 * Shows one page as a list of options, a banner row and a popup controller, and routes key and
 * pointer input by a screen state code: 99 for soft keys only, 95 for the list, 91 for the banner
 * and 101 for the popup. attach resets everything, lays the list and banner out above the soft-key
 * bar and sets the soft-key commands. It also starts a repeating 100 ms timer whose task reaches
 * advanceAnimation and tickDelay through the static accessors. nextState keeps the focus that
 * restoreMode returns to after the popup closes.
 */
import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public class PageCanvas implements NavigationListener, EntryCallback, DialogPresenter, StateListener {
    private GameView menuPanel = null;
    private PageView banner = null;
    private ScreenController editor = null;
    /**
     * Current input target; 0 after resetState, which makes keyPressed ignore every key until
     * attach sets a real state.
     */
    private byte screenState = 0;
    private byte savedCommand = -1;
    private byte transitionMode = 0;
    private int animFrame = 0;
    /**
     * Focus to come back to once the popup (state 101) is done; restoreMode copies it into
     * screenState.
     */
    private byte nextState = 99;
    private byte frameTick = 0;
    private short displayTime = 0;
    private boolean loading = false;
    private ScreenHandler2 popup = null;
    private String pageTitle = null;
    private byte frameLimit = 5;
    /**
     * Remaining countdown ticks; startPageTimer sets it to duration times delayUnit.
     */
    private int delayTicks = 0;
    private short delayUnit = 100;
    /**
     * Visible list rows, capped at 4 by attach and reused by sizeChanged to recompute the layout.
     */
    byte itemCount = 0;
    private Timer timer = null;

    public PageCanvas() {
        this.editor = Services.getManager();
        this.editor.setModel(this);
        this.popup = new GameController(this);
        this.menuPanel = new ListMenu(this);
        this.banner = new BannerController(this);
    }

    public void clearSoftKeys() {
        this.savedCommand = -1;
        ScreenAssets.setMode((byte) -1);
        this.menuPanel.clearAction();
        this.banner.clearAction();
        updateSoftKeys();
    }

    /**
     * Cursor and search prefix are refreshed before drawing. The option bar shows an empty label
     * and no commands while the popup is busy, and the text label only while the list has focus.
     */
    public void paint(Graphics graphics) {
        this.editor.updateCursor();
        this.editor.updateSearchPrefix();
        clearBackground(graphics);
        DialogRenderer.drawBackdrop(graphics);
        DialogRenderer.drawTitleBar(graphics);
        DialogRenderer.drawFooter(null, graphics);
        drawPanels(graphics);
        if (this.popup.isBusy()) {
            DialogRenderer.drawOptionBar("", (byte) -1, (byte) -1, graphics);
        } else if (this.screenState == 95) {
            DialogRenderer.drawOptionBar(AppConfig.appendedTexts[25], GameConstants.leftCommand, GameConstants.rightCommand, graphics);
        } else if (this.screenState == 101) {
            DialogRenderer.drawOptionBar("", GameConstants.leftCommand, GameConstants.rightCommand, graphics);
        } else {
            DialogRenderer.drawOptionBar("", GameConstants.leftCommand, GameConstants.rightCommand, graphics);
        }
    }

    /**
     * Returns true on every call made while a delay is pending, including the call on which the
     * count reaches zero and onDelayExpired runs.
     */
    private boolean tickDelay() {
        if (this.delayTicks > 0) {
            this.delayTicks--;
            if (this.delayTicks <= 0) {
                onDelayExpired();
            }
            return true;
        }
        return false;
    }

    private void clearBackground(Graphics graphics) {
        graphics.setColor(2183580);
        graphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
    }

    private void drawPanels(Graphics graphics) {
        if (this.transitionMode == 1) {
            drawTransition(graphics);
        }
        this.menuPanel.paint(graphics, this.screenState, this.nextState, this.popup.isBusy());
        this.banner.draw(graphics, this.screenState);
        this.popup.paint(graphics);
    }

    /**
     * Every frameLimit calls (5) the frame moves on, cycling 0 to 3. When it wraps after frame 3
     * during loading, loading ends, the footer switches to the page title and the timer restarts
     * with the page's own display time.
     */
    private void advanceAnimation() {
        this.frameTick = (byte) (this.frameTick + 1);
        if (this.frameTick >= this.frameLimit) {
            this.animFrame++;
            if (this.animFrame > 3) {
                this.animFrame = 0;
                if (this.loading) {
                    this.frameLimit = 5;
                    this.loading = false;
                    DialogRenderer.footerText = DialogRenderer.truncateLabel(this.pageTitle, "", 0);
                    startPageTimer(this.displayTime, true);
                }
            }
            this.frameTick = 0;
        }
    }

    private void drawTransition(Graphics graphics) {
        if (this.loading) {
            DialogRenderer.drawCenteredFrameAlt(graphics, this.animFrame);
        } else {
            DialogRenderer.drawCenteredFrame(graphics, this.animFrame);
        }
    }

    public void keyPressed(int keyCode) {
        if (this.screenState == 99) {
            handleSoftKey(keyCode);
        } else if (this.screenState == 91) {
            this.banner.keyPressed(keyCode);
        } else if (this.screenState == 95) {
            this.menuPanel.keyPressed(keyCode);
        } else if (this.screenState == 101) {
            this.popup.keyPressed(keyCode);
        }
    }

    /**
     * The popup takes every pointer event while it is open. Otherwise the pointer is matched
     * against, in order, the banner row just above the soft-key bar, the soft-key bar itself and
     * the list area. Only the popup and list branches can return true.
     */
    public boolean handlePointer(int x, int y, boolean tap) {
        boolean handled = false;

        if (101 == screenState) {
            handled = popup.onPointerEvent(x, y, tap);
        } else if ((banner.getText() != null) && (y >= GameConstants.screenHeight - (GameConstants.softKeyBarHeight + GameConstants.rowHeight)) && (y <= GameConstants.screenHeight - GameConstants.softKeyBarHeight)) {
            if (banner.isActive() && tap && (screenState != 91)) {
                screenState = 91;
                nextState = 91;
                updateSoftKeys();
            }
        } else if (y >= GameConstants.screenHeight - GameConstants.softKeyBarHeight) {
            if (tap) {
                // A tap exactly at half width goes to the right command when it exists, because
                // that test comes first.
                if ((GameConstants.rightCommand >= 0) && (x >= (GameConstants.screenWidth / 2))) {
                    keyPressed(GameConstants.keyRightSoft);
                } else if ((GameConstants.leftCommand >= 0) && (x <= (GameConstants.screenWidth / 2))) {
                    keyPressed(GameConstants.keyLeftSoft);
                }
            }
        } else if (menuPanel.hasItems() && (y >= menuPanel.getTop())) {
            // Bottom limit of the list hit area; it shrinks by one row when a banner is shown.
            int listBottom = menuPanel.getTop() + (GameConstants.screenHeight - GameConstants.softKeyBarHeight);

            if (banner.getText() != null) {
                listBottom -= GameConstants.rowHeight;
            }

            if (y <= listBottom) {
                screenState = 95;
                nextState = 95;

                handled = menuPanel.pointerEvent(x, y, tap);
            }
        }
        return handled;
    }

    private void handleSoftKey(int keyCode) {
        if (keyCode == GameConstants.keyLeftSoft) {
            if (GameConstants.leftCommand >= 0) {
                loadSavedPage();
            }
        } else if (keyCode == GameConstants.keyRightSoft) {
            if (GameConstants.rightCommand >= 0) {
                Services.getMain().onItemOption(0, null, GameConstants.rightCommand);
            }
        } else if (keyCode == GameConstants.keyClear && GameConstants.rightCommand == 22) {
            Services.getMain().onItemOption(0, null, GameConstants.rightCommand);
        }
    }

    /**
     * Switches to the popup only when the main service returns option codes. A null result leaves
     * the screen unchanged.
     */
    private void loadSavedPage() {
        byte[] data = Services.getMain().getOptionCodes(0, null);
        if (data != null) {
            DialogRenderer.setItemIndices(data);
            this.popup.onAction((byte) 93);
            this.screenState = 101;
        }
    }

    /**
     * Always returns false, even when focus moves from the banner up to the list.
     */
    public boolean focusPrevious() {
        if (this.screenState == 91 && this.menuPanel.hasItems()) {
            this.screenState = 95;
            this.nextState = 95;
        }
        return false;
    }

    /**
     * Moves focus down from the list to the banner, returning true only when the list had focus
     * and the banner is active.
     */
    public boolean focusNext() {
        boolean ready = false;
        if (this.screenState != 95 || !this.banner.isActive()) {
            return ready;
        }
        ready = true;
        this.screenState = 91;
        this.nextState = 91;
        return ready;
    }

    /**
     * If the page is still loading, it rearms a 2-unit delay. If the popup is not open, it reports
     * the page as finished. While the popup is open, it polls again after a short delay:
     * startPageTimer(1, false) yields 10 ticks.
     */
    public void onDelayExpired() {
        Log.write("DisplayCanvas->HandleDisplayTimer");
        this.delayTicks = 0;
        if (this.loading) {
            startPageTimer((short) 2, false);
        } else if (this.screenState != 101) {
            Services.getMain().onItemSelected(0, null);
        } else {
            this.displayTime = 1;
            this.delayUnit = 10;
            startPageTimer(this.displayTime, false);
        }
    }

    /**
     * Starts in state 99, then moves to 95 if the form has options, or to 91 if only a banner is
     * active. Example: height 320, soft-key bar 40, row 20, 6 options: itemCount is 4, so top is
     * 280 - 80 = 200, and 180 with a banner. Any exception is only logged, and soft keys and
     * rendering are still enabled afterwards.
     */
    public void attach(Form2 form) {
        resetState();
        short top = (short) (GameConstants.screenHeight - GameConstants.softKeyBarHeight);
        this.itemCount = 0;
        try {
            this.screenState = 99;
            this.nextState = 99;
            this.menuPanel.setItems(null, form.getOptions(), null, null, null, true);

            if (this.menuPanel.hasItems()) {
                this.screenState = 95;
                this.nextState = 95;
                if (form.getOptions().length < 4) {
                    this.itemCount = (byte) form.getOptions().length;
                } else {
                    this.itemCount = 4;
                }
                top -= this.itemCount * GameConstants.rowHeight;
                this.editor.setMode((byte) 100);
                // Editor setup is done only when the page has a list.
                this.editor.setLayout((short) 0, (short) 32767, 0.0f, Float.MAX_VALUE, null, -1, 2, false, true);
            }
            this.pageTitle = DialogRenderer.truncateLabel(form.getTitle(), "", 0);
            GameConstants.leftCommand = ScreenAssets.getMode();
            // The form index becomes the right command and is also saved, so updateSoftKeys can
            // restore it in state 99.
            this.savedCommand = GameConstants.rightCommand = form.getIndex();
            this.banner.show(form.getBannerText(), form.getBannerLevel(), form.getIndex(), false);

            if (this.banner.isActive()) {
                top -= GameConstants.rowHeight;

                if (!this.menuPanel.hasItems()) {
                    this.screenState = 91;
                    this.nextState = 91;
                }
            }

            this.menuPanel.setLayout(top, this.itemCount, this.savedCommand);
            this.displayTime = form.getDisplayTime();
            if (form.isWaiting()) {
                this.loading = true;
                DialogRenderer.footerText = DialogRenderer.truncateLabel(new StringBuffer(String.valueOf(AppConfig.headerTexts[15])).append("....").toString(), "", 0);
            } else {
                DialogRenderer.footerText = DialogRenderer.truncateLabel(form.getTitle(), "", 0);
                this.loading = false;
            }
            // alwaysStart is true, so the timer runs even with a zero display time, which keeps
            // the animation ticking.
            startPageTimer(this.displayTime, true);
            this.transitionMode = form.getKind();
        } catch (Exception e) {
            Log.write(new StringBuffer("DisplayCanvas Load ").append(e.toString()).append(e.getMessage()).toString());
        }
        updateSoftKeys();
        ShorthandCanvas.enableRender();
    }

    /**
     * The timer is cancelled first, so no tick runs against counters that are being reset.
     */
    private void resetState() {
        cancelTimer();
        this.popup.reset();
        this.editor.update();
        this.banner.reset();
        this.screenState = 0;
        this.nextState = 0;
        this.delayUnit = 100;
        this.savedCommand = -1;
        this.frameLimit = 5;
        this.frameTick = 0;
        this.delayTicks = 0;
        this.loading = false;
        this.delayTicks = 0;
        this.displayTime = 0;
        this.animFrame = 0;
        Services.getListener().setPendingAction(false);
    }

    /**
     * While loading, the duration is forced to 2 and delayUnit keeps its value, which is 100 after
     * resetState, giving 200 ticks. Otherwise delayUnit becomes 10, so a duration of 3 gives 30
     * ticks. A zero duration with alwaysStart false leaves any running timer alone and sets no
     * countdown.
     */
    public void startPageTimer(short duration, boolean alwaysStart) {
        this.delayTicks = 0;
        if (this.loading) {
            duration = 2;
            this.frameLimit = 5;
        } else {
            this.frameLimit = 5;
            this.delayUnit = 10;
        }
        this.frameTick = 0;
        if (duration > 0) {
            this.delayTicks = duration * this.delayUnit;
            cancelTimer();
            startTimer();
        } else if (alwaysStart) {
            cancelTimer();
            startTimer();
        }
    }

    private void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Each call creates a new Timer running from now with a 100 ms period, so cancelTimer must run
     * first or two timers would tick at once.
     */
    private void startTimer() {
        this.timer = new Timer();
        this.timer.schedule(new PageTickTask(this), 0, 100);
    }

    /**
     * Switches to the popup only if the popup accepts the prompt.
     */
    public void showPrompt(byte command, String param) {
        if (this.popup.showPrompt(command, param)) {
            this.screenState = 101;
        }
    }

    public void showLoading() {
        this.popup.showLoading();
    }

    public void showHintBox(boolean canOpen) {
        this.popup.showHintBox(canOpen);
        this.screenState = 101;
    }

    public void release() {
        try {
            resetState();
        } catch (Exception e) {
            Log.write(new StringBuffer("Display Unload Erro ").append(e.toString()).toString());
        }
    }

    public void onHintBoxClosed(boolean restore, boolean open) {
        if (restore) {
            restoreMode();
        }
        Services.getMain().onHintBoxClosed(open);
    }

    /**
     * Focus is restored first. The item id passed on is -2 for list focus, with the list text when
     * there are items, and 0 for banner or soft-key focus. Any other state sends nothing.
     */
    public void onSoftKey(byte option) {
        restoreMode();
        if (this.nextState == 95) {
            if (this.menuPanel.hasItems()) {
                Services.getMain().onItemOption(-2, this.menuPanel.getText(), option);
            } else {
                Services.getMain().onItemOption(-2, null, option);
            }
        } else if (this.nextState == 91 || this.nextState == 99) {
            Services.getMain().onItemOption(0, null, option);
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
        updateSoftKeys();
    }

    /**
     * Ignores hintType and centres the hint panel vertically.
     */
    public int getHintY(int hintType) {
        return GameConstants.screenHeight / 2 - GameConstants.hintPanelHeight / 2;
    }

    public boolean appendSearchKey(int key) {
        return this.editor.isKeyEnabled(key);
    }

    public String getSearchPrefix() {
        return this.editor.getSearchPrefix();
    }

    public void showScreen(byte command) {
        if (command == 93) {
            this.screenState = 101;
            this.popup.onAction((byte) 93);
        }
    }

    public String getAltSearchPrefix() {
        return this.editor.getAltSearchPrefix();
    }

    public void onNoMatch() {
        this.editor.onFocus();
    }

    /**
     * Only state 99 sets the commands here. The other states let the focused component set them.
     */
    public void updateSoftKeys() {
        if (this.screenState == 99) {
            GameConstants.leftCommand = ScreenAssets.getMode();
            GameConstants.rightCommand = this.savedCommand;
        } else if (this.screenState == 101) {
            this.popup.onHide();
        } else if (this.screenState == 91) {
            this.banner.updateSoftKeys();
        } else if (this.screenState == 95) {
            this.menuPanel.updateSoftKeys();
        }
    }

    /**
     * Acts only while the list has focus; the id and text arguments are ignored in favour of the
     * list's own selection.
     */
    public void selectItem(int id, String text) {
        if (this.screenState == 95) {
            if (this.menuPanel.hasItems()) {
                Services.getMain().onItemSelected(this.menuPanel.getSelectedId(), this.menuPanel.getText());
            } else {
                Services.getMain().onItemSelected(-2, null);
            }
        }
    }

    public void setState(int state) {
    }

    public void forwardKey(int keyCode) {
    }

    public void showDatePicker() {
    }

    public void onInput(int maxChars, byte inputType, boolean password) {
    }

    /**
     * Recomputes the same top offset as attach, using the stored itemCount and banner state.
     */
    public void sizeChanged(boolean toggled) {
        DialogRenderer.footerText = DialogRenderer.truncateLabel(DialogRenderer.footerText, "", 0);
        short top = (short) ((GameConstants.screenHeight - GameConstants.softKeyBarHeight) - (this.itemCount * GameConstants.rowHeight));
        if (this.banner.isActive()) {
            top -= GameConstants.rowHeight;
        }
        this.menuPanel.resize(top, this.itemCount);
        this.popup.sizeChanged();
    }

    /**
     * Restoring first means the editor receives the state the popup returned to.
     */
    public void onCharTyped(char c, boolean restore, boolean insert) {
        if (restore) {
            restoreMode();
        }
        if (insert) {
            this.editor.setChar(this.screenState, c);
        }
    }

    // Accessors for the page tick task.
    static byte getTransitionMode(PageCanvas canvas) {
        return canvas.transitionMode;
    }

    static void stepAnimation(PageCanvas canvas) {
        canvas.advanceAnimation();
    }

    static boolean stepDelay(PageCanvas canvas) {
        return canvas.tickDelay();
    }
}
