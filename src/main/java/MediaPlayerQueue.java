/*
 * Plays short sounds through the MIDP media API from a fixed set of numbered slots, each holding
 * raw bytes with a type code or a locator string, plus a loop count, a priority and a cached
 * Player. loadSound fills a slot and prepares its player, and requestPlay only records which slot
 * should play next. run, invoked separately, turns that pending slot into the playing one.
 * Slot-changing methods are synchronized on the instance, and playback depends on sound flags read
 * from the shared BaseCanvas.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MediaPlayerQueue implements SoundController, Runnable {

    private BaseCanvas screen;

    /**
     * Stops the current player if it is running and drops the reference without closing it, so the
     * cached player in its slot can be reused. The mode argument is not used, and clearing both
     * indices also discards any request that run has not yet served.
     */
    public synchronized void doStopPlayback(int mode)
    {
        if (currentPlayer != null)
        {
            try {
                if (currentPlayer.getState() == Player.STARTED) {
                    currentPlayer.stop();
                }
            } catch (Throwable ex) {
            }

            currentPlayer = null;
        }

        pendingIndex = -1;
        playingIndex = -1;
    }

    /**
     * The closed flag turns later calls into no-ops and makes loadSound and isActive refuse from
     * then on.
     */
    public synchronized void shutdown() {
        if (!closed) {
            closed = true;
            doRelease(-1);
        }
    }

    /**
     * Asks the screen to refresh its settings first, then reads the session flag or the persistent
     * flag, depending on useSessionSound.
     */
    public boolean isActive() {
        screen.syncSettings(false);
        return !closed && ((screen.useSessionSound ? screen.sessionSoundEnabled : screen.soundEnabled));
    }

    /**
     * Acts only on a real change, and both branches stop playback first. Only the persistent-flag
     * path calls syncSettings(true) afterwards; the session flag is just assigned.
     */
    public void setActive(boolean active) {
        if (isActive() != active) {
            if (screen.useSessionSound) {
                doStopPlayback(-1);
                screen.sessionSoundEnabled = active;
            } else {
                doStopPlayback(-1);
                if (screen.useSessionSound) {
                    screen.sessionSoundEnabled = active;
                } else {
                    screen.soundEnabled = active;
                }

                screen.syncSettings(true);
            }
        }
    }

    /**
     * Maps the stored type code to a MIME string for Manager.createPlayer; any code not listed
     * falls back to audio/midi.
     */
    String mimeTypeFor(byte audioType) {

        if (audioType == 14)
            return "video/3gp";
        if (audioType == 15)
            return "video/3gpp";
        if (audioType == 16)
            return "video/h263-2000";
        if (audioType == 19)
            return "video/mpeg4";
        if (audioType == 20)
            return "video/x-pn-realvideo";
        if (audioType == 1)
            return "audio/x-wav";
        if (audioType == 2)
            return "audio/mpeg";
        if (audioType == 3)
            return "audio/amr";
        else
            return "audio/midi";

    }

    private static Player createPlayer(byte[] data, int offset, int length, String mime) throws IOException, MediaException
    {
        return Manager.createPlayer(new ByteArrayInputStream(data), mime);
    }

    /**
     * Stops any playing slot, then builds a player if the slot has none or its cached one is
     * closed. Without stored bytes the player comes from the locator. It then prefetches, rewinds
     * to 0, applies the loop count and volume, and starts. A failed prefetch or start returns with
     * the request already consumed and nothing recorded as playing.
     */
    public synchronized void run()
    {
        if (isActive() && screen.soundEnabled)
        {
            int slot = pendingIndex;
            if (slot >= 0)
            {
                if (playingIndex >= 0)
                    doStopPlayback(0);
                pendingIndex = -1;
                Player player = players[slot];
                if (player == null || player.getState() == Player.CLOSED)
                    try {
                        if (sounds[slot] == null)
                        {
                            player = Manager.createPlayer(uris[slot]);
                        } else
                        {
                            byte data[] = sounds[slot];
                            player = createPlayer(data, 0, data.length, mimeTypeFor(types[slot]));
                        }
                        players[slot] = player;
                    } catch (Throwable throwable) { }
                try {
                    player.prefetch();
                } catch (Throwable throwable) { return; }
                try {
                    player.setMediaTime(0L);
                } catch (Throwable throwable) { }
                try {
                    player.setLoopCount(loops[slot]);
                } catch (Throwable throwable) { }
                VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
                if (volumeControl != null)
                    volumeControl.setLevel(volume);
                try {
                    player.start();
                } catch (Throwable throwable) { return; }
                playingIndex = slot;
                currentPlayer = player;
            }
        }
    }

    /**
     * Releases whatever the slot held first. Loop count and priority are stored before the media
     * calls, so they stay set even if reading the resource or preparing the player throws.
     */
    public synchronized void loadSound(int slot, int resourceId, int loopCount, int priority) {
        if (!closed) {
            if (players[slot] != null || sounds[slot] != null || uris[slot] != null)
                doRelease(slot);
            loops[slot] = loopCount;
            priorities[slot] = priority;
            try {
                byte data[] = SpriteLoader.getBytes(resourceId);
                types[slot] = SpriteLoader.getByteValue(resourceId);
                sounds[slot] = data;
                players[slot] = createPlayer(data, 0, data.length, mimeTypeFor(types[slot]));
                players[slot].realize();
                players[slot].prefetch();
            } catch (Throwable throwable) {
            }
        }
    }

    /**
     * A slot of -1 means every slot from 0 to slotCount-1. Bytes and locator survive when the
     * screen's keepSoundData is set, which lets run rebuild a closed player later.
     */
    public synchronized void doRelease(int slot) {
        if (slot == -1)
        {
            for (int index = 0; index < slotCount; index++)
                doRelease(index);

        } else {
            if (playingIndex == slot || pendingIndex == slot)
                doStopPlayback(0);
            if (players[slot] != null) {
                players[slot].close();
                players[slot] = null;
            }
            if (!screen.keepSoundData) {
                sounds[slot] = null;
                uris[slot] = null;
            }
        }
    }

    /**
     * The priority argument is ignored; the slot's stored priority decides. A request replaces a
     * pending one of equal or lower priority. For example, with priority 2 pending, a new 2
     * replaces it and a 1 is dropped.
     */
    public synchronized void requestPlay(int priority, int slot) {
        if (isActive() && screen.soundEnabled && (sounds[slot] != null || uris[slot] != null) && (pendingIndex < 0 || priorities[pendingIndex] <= priorities[slot])) {
            int playing = playingIndex;
            Player player = currentPlayer;
            // a running sound of higher priority is not interrupted
            if (player != null && player.getState() == Player.STARTED && priorities[playing] > priorities[slot])
                return;
            pendingIndex = slot;
        }
    }

    /**
     * Sizes every per-slot array to slotCount and registers this object as the screen's sound
     * player. Volume starts at 100.
     */
    public MediaPlayerQueue(BaseCanvas screen, int slotCount) {
        volume = 100;
        lastLoaded = -1;
        lastStarted = -1;
        this.screen = screen;
        pendingIndex = -1;
        playingIndex = -1;
        this.slotCount = slotCount;
        loops = new int[slotCount];
        priorities = new int[slotCount];
        types = new byte[slotCount];
        sounds = new byte[slotCount][];
        uris = new String[slotCount];
        players = new Player[slotCount];
        screen.soundPlayer = this;
    }

    private int slotCount;
    private volatile boolean closed;
    private int pendingIndex;
    private int playingIndex;
    private byte sounds[][];
    private int loops[];
    private int priorities[];
    private byte types[];
    private String uris[];
    private int volume;
    private int lastLoaded;
    private int lastStarted;
    private Player players[];
    private Player currentPlayer;
}
