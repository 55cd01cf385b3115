import java.util.TimerTask;

/**
 * Repaints while a list label scrolls as a marquee.
 */
class ScrollTask extends TimerTask {

	ScrollTask(ListMenu listMenu) {
	}

	public void run() {
		ShorthandCanvas.enableRender();
	}
}
