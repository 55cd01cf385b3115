/*
 * Timer task that ends the controller's pending delay and then re-enables canvas rendering.
 */
import java.util.TimerTask;

class FlushTask extends TimerTask {
    final GameController host;

    FlushTask(GameController ctrl) {
        host = ctrl;
    }

    public void run() {
        GameController.cancelDelayFor(host);
        ShorthandCanvas.enableRender();
    }
}
