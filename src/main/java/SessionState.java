/**
 * Tracks a session's target number, title, subtitle, mode, dirty flag, index and info text. The
 * constructor runs init, which can be called again later to restore the starting values.
 */
public class SessionState {
    private int target;
    private String title;
    private String subtitle;
    private int mode;
    private boolean dirty;
    private int index;
    private String info = null;

    public String getInfo() {
        return this.info;
    }

    public void setInfo(String string) {
        this.info = string;
    }

    /**
     * Delegates to init so a new instance and a reset one share the same starting values.
     */
    public SessionState() {
        this.init();
    }

    /**
     * Resets dirty to false, target to -1 and mode to 1, but leaves title, subtitle, index and
     * info unchanged, so a reused instance keeps them.
     */
    public void init() {
        this.dirty = false;
        this.target = -1;
        this.mode = 1;
    }

    public int getTarget() {
        return this.target;
    }

    public void setTarget(int n) {
        this.target = n;
    }

    public void setDirty(boolean value) {
        this.dirty = value;
    }

    /**
     * Returns null when title is null and the title otherwise, the same result as returning the
     * field directly.
     */
    public String getTitle() {
        if (this.title != null) {
            return this.title;
        }
        return null;
    }

    public void setTitle(String string) {
        this.title = string;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String string) {
        this.subtitle = string;
    }

    public void setMode(int n) {
        this.mode = n;
    }

    public void setIndex(int n) {
        this.index = n;
    }
}
