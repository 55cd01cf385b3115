/*
 * Timer task whose each run calls the held link's clock method.
 */
import java.util.TimerTask;

class ClockTask extends TimerTask {
	ClockTask(BackEndLink backEndLink) {
		link=backEndLink;
	}
	
	
	
	@Override
	public void run() {
		link.clock();
	}
	
	
	final BackEndLink link;
}
