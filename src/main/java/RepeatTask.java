/*
 * Timer task that resets the owning editor's commit state to 0 and then enables rendering.
 */
import java.util.TimerTask;

class RepeatTask extends TimerTask {
    final TextEditor owner;

    RepeatTask(TextEditor textEditor) {
        this.owner = textEditor;
    }

    public void run() {
        TextEditor.setCommitState(this.owner, (short) 0);
        ShorthandCanvas.enableRender();
    }
}
