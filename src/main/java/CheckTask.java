/*
 * Timer task that, on each run, enables ShorthandCanvas rendering when
 * GameController.advanceTickFor returns true.
 */
import java.util.TimerTask;

class CheckTask extends TimerTask
{
	final GameController controller;

	CheckTask(GameController controller)
	{
		this.controller = controller;
	}

	public void run()
	{
		if (GameController.advanceTickFor(this.controller))
		{
			ShorthandCanvas.enableRender();
		}
	}
}
