import java.util.TimerTask;

/**
 * Timer task that resets the editor's commit state and notifies the canvas.
 */
class ResetTask extends TimerTask {

    final MultiTapEditor owner;

    ResetTask(MultiTapEditor owner) {
        this.owner = owner;
    }

    /**
     * Runs on the Timer's thread; clears commit state before re-enabling rendering.
     */
    public void run() {
        MultiTapEditor.setCommitState(owner, (short) 0);
        ShorthandCanvas.enableRender();
    }
}
