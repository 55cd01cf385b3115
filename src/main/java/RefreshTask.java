import java.util.TimerTask;

class RefreshTask extends TimerTask {

	final ScreenUpdater updater;

	RefreshTask(ScreenUpdater updater) {
		this.updater = updater;
	}

	public void run() {
		ScreenUpdater.update(updater);
	}

}
