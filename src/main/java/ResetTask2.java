/*
 * Timer task that clears the editor's repeat state, then re-enables rendering only when the
 * editor's active field is 96 or 97.
 */
import java.util.TimerTask;

class ResetTask2 extends TimerTask {

    final MultiTapEditor host;

    ResetTask2(MultiTapEditor editor) {
        host = editor;
    }

    public void run() {
        MultiTapEditor.setRepeatState(host, (short) 0);
        if (MultiTapEditor.getActiveField(host) == 97 || MultiTapEditor.getActiveField(host) == 96) {
            ShorthandCanvas.enableRender();
        }
    }
}
