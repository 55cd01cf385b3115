import java.util.TimerTask;

/**
 * Ticks a page every 100 ms: its animation and its auto-continue delay.
 */
class PageTickTask extends TimerTask {
	final PageCanvas canvas;

	PageTickTask(PageCanvas pageCanvas) {
		this.canvas = pageCanvas;
	}

	public void run() {
		boolean changed = false;
		if (PageCanvas.getTransitionMode(this.canvas) == 1) {
			PageCanvas.stepAnimation(this.canvas);
			changed = true;
		}
		if (PageCanvas.stepDelay(this.canvas)) {
			changed = true;
		}
		if (changed) {
			ShorthandCanvas.enableRender();
		}
	}
}
