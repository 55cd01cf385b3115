/*
 * Timer task that calls its ProfileHandler's sendStoredMessage on every run.
 */
import java.util.TimerTask;

class RefreshTask2 extends TimerTask
{
	final ProfileHandler owner;

	RefreshTask2(ProfileHandler owner)
	{
		this.owner = owner;
	}

	public void run()
	{
		this.owner.sendStoredMessage();
	}
}
