import java.util.TimerTask;

class RefreshTask extends TimerTask {

	final ScreenUpdater S;

	RefreshTask(ScreenUpdater t) {
		S = t;
	}

	public void run() {
		ScreenUpdater.update(S);
	}

}
