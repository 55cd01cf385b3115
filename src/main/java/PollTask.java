/*
 * Timer callback that resets the given editor's cycle state to 0 and then re-enables rendering.
 */
import java.util.TimerTask;

class PollTask extends TimerTask
{

    PollTask(MultiTapEditor editor)
    {
        owner = editor;
    }

    public void run()
    {
        MultiTapEditor.setCycleState(owner, (short)0);
        ShorthandCanvas.enableRender();
    }

    final MultiTapEditor owner;
}
