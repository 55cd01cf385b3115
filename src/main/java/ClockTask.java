import java.util.TimerTask;

class ClockTask extends TimerTask {
	ClockTask(BackEndLink bl) {
		link=bl;
	}
	
	
	
	@Override
	public void run() {
		link.clock();
	}
	
	
	final BackEndLink link;
}
