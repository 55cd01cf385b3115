/*
 * Starts sound playback through the static SoundController field, which must be assigned first;
 * any exception, including one from a null playback, is caught and dropped.
 */
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {
    public static SoundController playback;
    private static Player player = null;
    private static boolean enabled = true;
    private static VolumeControl volumeControl = null;

    public static void playSound() {
        try {
            Log.info("Before Playing");
            playback.setActive(true);
            playback.requestPlay(0, 3);
            Log.info("After Playing");
        } catch (Exception ex) {
        }
    }
}
