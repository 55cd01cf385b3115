/**
 * Minimal sound interface: switch sound on or off, load a resource into a numbered slot, and
 * request that a slot play.
 */
public interface SoundController {

    public abstract void setActive(boolean active);

    public abstract void loadSound(int slot, int resourceId, int loopCount, int priority);

    public abstract void requestPlay(int priority, int slot);
}
