/*
 * Timer task that resets the owning editor's blink state to 0 and enables rendering only when the
 * editor's target is 97 or 96.
 */
import java.util.TimerTask;

class TimeoutTask extends TimerTask {
    final TextEditor owner;

    TimeoutTask(TextEditor textEditor) {
        this.owner = textEditor;
    }

    public void run() {
        TextEditor.setBlinkState(this.owner, (short) 0);
        if (TextEditor.getTarget(this.owner) == 97 || TextEditor.getTarget(this.owner) == 96) {
            ShorthandCanvas.enableRender();
        }
    }
}
