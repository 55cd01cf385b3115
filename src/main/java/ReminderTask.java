/*
 * Timer task that calls cancelTimeout(true) on its ProfileHandler every run.
 */
import java.util.TimerTask;

class ReminderTask extends TimerTask
{
	final ProfileHandler owner;

	ReminderTask(ProfileHandler owner)
	{
		this.owner = owner;
	}

	public void run()
	{
		this.owner.cancelTimeout(true);
	}
}
