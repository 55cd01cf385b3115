/**
 * Mutable holder for one profile: a name, sort key and URL, enabled, visible, loaded and pressed
 * flags, several String and int arrays, a MenuItem array and a list of profile names. Every setter
 * assigns its argument directly and every getter returns the stored field, so arrays are shared by
 * reference with callers rather than copied. Fields without an initializer keep Java defaults.
 */
public class ProfileData {
    private int nodeIndex;
    private String name;
    private String sortKey;
    private boolean enabled;
    private boolean visible;
    private String url;
    /**
     * No length relation among labels, ids, offsets, values and targets is checked here; each
     * array is stored exactly as passed and returned by reference.
     */
    private String[] labels;
    private int[] ids;
    private int[] offsets;
    private String[] values;
    private int[] targets;
    /**
     * Starts false, like enabled, visible and pressed.
     */
    private boolean loaded;
    /**
     * Stored and returned by reference; null until setItems runs.
     */
    private MenuItem[] items;
    /**
     * profileNames and suffix start null and stay null until their setters run.
     */
    private String[] profileNames = null;
    private String suffix = null;
    /**
     * Starts at -1, while nodeIndex starts at 0.
     */
    private int index = -1;
    private boolean pressed = false;

    public boolean isPressed() {
        return this.pressed;
    }

    public void setPressed(boolean value) {
        this.pressed = value;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int n) {
        this.index = n;
    }

    public String getSuffix() {
        return this.suffix;
    }

    public void setSuffix(String string) {
        this.suffix = string;
    }

    public String[] getProfileNames() {
        return this.profileNames;
    }

    public void setProfileNames(String[] strings) {
        this.profileNames = strings;
    }

    public int getNodeIndex() {
        return this.nodeIndex;
    }

    public void setNodeIndex(int n) {
        this.nodeIndex = n;
    }

    public MenuItem[] getItems() {
        return this.items;
    }

    public void setItems(MenuItem[] menuItems) {
        this.items = menuItems;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void setLoaded(boolean value) {
        this.loaded = value;
    }

    public int[] getTargets() {
        return this.targets;
    }

    public void setTargets(int[] numbers) {
        this.targets = numbers;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String string) {
        this.name = string;
    }

    public String getSortKey() {
        return this.sortKey;
    }

    public void setSortKey(String string) {
        this.sortKey = string;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean value) {
        this.visible = value;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String string) {
        this.url = string;
    }

    public String[] getLabels() {
        return this.labels;
    }

    public void setLabels(String[] strings) {
        this.labels = strings;
    }

    public int[] getIds() {
        return this.ids;
    }

    public void setIds(int[] numbers) {
        this.ids = numbers;
    }

    public int[] getOffsets() {
        return this.offsets;
    }

    public void setOffsets(int[] numbers) {
        this.offsets = numbers;
    }

    public String[] getValues() {
        return this.values;
    }

    public void setValues(String[] strings) {
        this.values = strings;
    }
}
