/*
 * Each run calls ShorthandCanvas.enableRender, then marks the owning BannerController as needing a
 * repaint.
 */
import java.util.TimerTask;

class HeartbeatTask extends TimerTask {
    final BannerController owner;

    HeartbeatTask(BannerController bannerController) {
        this.owner = bannerController;
    }

    public void run() {
        ShorthandCanvas.enableRender();
        BannerController.setRepaintNeeded(this.owner, true);
    }
}
