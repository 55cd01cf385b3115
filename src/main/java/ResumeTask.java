/*
 * Timer callback that advances the given screen by one tick and then re-enables rendering.
 */
import java.util.TimerTask;

class ResumeTask extends TimerTask
{

    ResumeTask(AnimatedScreen screen)
    {
        owner = screen;
    }

    public void run()
    {
        AnimatedScreen.tick(owner);
        ShorthandCanvas.enableRender();
    }

    final AnimatedScreen owner;
}
