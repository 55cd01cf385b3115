public class SessionState {
    private int selectedIndex;
    private String title;
    private String subtitle;
    private int mode;
    private boolean dirty;
    private int count;
    private String info = null;

    public String getInfo() {
        return this.info;
    }

    public void setInfo(String string) {
        this.info = string;
    }

    public SessionState() {
        this.init();
    }

    public void init() {
        this.dirty = false;
        this.selectedIndex = -1;
        this.mode = 1;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setSelectedIndex(int n) {
        this.selectedIndex = n;
    }

    public void setDirty(boolean value) {
        this.dirty = value;
    }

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

    public void setCount(int n) {
        this.count = n;
    }
}
