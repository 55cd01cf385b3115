/**
 * Mutable holder of one item's display text (header, footer, hint, caption, label, tooltip,
 * subtitle, description, prefix, suffix), its width limits and scale, its state flags and a
 * MenuItem array. Every setter except setMaxWidth assigns its argument directly with no checks,
 * and every getter returns the stored field, so callers decide what is valid and in what order
 * values are set. Fields without an initializer keep Java defaults; the rest start at the values
 * declared below.
 */
public class ItemSettings {
    /**
     * nodeIndex and target start at 0, unlike index, which starts at -1.
     */
    private int nodeIndex;
    private int target;
    private String header;
    private String footer;
    private String hint;
    private String caption;
    /**
     * setInputType accepts any byte from -128 to 127; no set of allowed codes is checked here.
     */
    private byte inputType;
    /**
     * Starts at 160 and changes only for a positive argument: setMaxWidth((short)0) keeps 160,
     * while setMaxWidth((short)120) stores 120. A caller casting an int above 32767 to short gets
     * a negative value, which is then ignored.
     */
    private short maxWidth = (short)160;
    /**
     * Starts at 0 and is set without checks; nothing here compares it with maxWidth, so a minimum
     * above the maximum is stored as given.
     */
    private short minWidth;
    /**
     * Stays 0.0f until setScale is called; no range is enforced.
     */
    private float scale;
    /**
     * Flags without initializers start false, the same as the explicitly initialized flags further
     * down.
     */
    private boolean visible;
    private boolean enabled;
    private boolean focused;
    private boolean selected;
    private boolean expanded;
    private boolean checked;
    private boolean active;
    /**
     * setItems keeps the caller's array reference and getItems returns that same reference, so
     * element changes made on either side show through both; null until set.
     */
    private MenuItem[] items;
    private String label;
    /**
     * These text fields start null, so a read before the matching setter runs returns null.
     */
    private String tooltip = null;
    private String subtitle = null;
    private String description = null;
    private boolean editable = false;
    private String prefix = null;
    private String suffix = null;
    /**
     * Starts at -1 until setIndex is called.
     */
    private int index = -1;
    private boolean highlighted = false;
    private boolean pressed = false;
    private boolean hovered = false;

    public boolean isHovered() {
        return this.hovered;
    }

    public void setHovered(boolean value) {
        this.hovered = value;
    }

    public boolean isPressed() {
        return this.pressed;
    }

    public void setPressed(boolean value) {
        this.pressed = value;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    public void setHighlighted(boolean value) {
        this.highlighted = value;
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

    public String getPrefix() {
        return this.prefix;
    }

    public void setPrefix(String string) {
        this.prefix = string;
    }

    public void setEditable(boolean value) {
        this.editable = value;
    }

    public boolean isEditable() {
        return this.editable;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String string) {
        this.subtitle = string;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String string) {
        this.description = string;
    }

    public void setTooltip(String string) {
        this.tooltip = string;
    }

    public String getTooltip() {
        return this.tooltip;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String string) {
        this.label = string;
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

    public boolean isSelected() {
        return this.selected;
    }

    public void setActive(boolean value) {
        this.active = value;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean value) {
        this.checked = value;
    }

    public String getHeader() {
        return this.header;
    }

    public void setHeader(String string) {
        this.header = string;
    }

    public String getFooter() {
        return this.footer;
    }

    public void setFooter(String string) {
        this.footer = string;
    }

    public byte getInputType() {
        return this.inputType;
    }

    public void setInputType(byte value) {
        this.inputType = value;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public String getHint() {
        return this.hint;
    }

    public void setHint(String string) {
        this.hint = string;
    }

    public void setFocused(boolean value) {
        this.focused = value;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setSelected(boolean value) {
        this.selected = value;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setExpanded(boolean value) {
        this.expanded = value;
    }

    public String getCaption() {
        return this.caption;
    }

    public void setCaption(String string) {
        this.caption = string;
    }

    public int getTarget() {
        return this.target;
    }

    public void setTarget(int n) {
        this.target = n;
    }

    public short getMaxWidth() {
        return this.maxWidth;
    }

    public void setMaxWidth(short s) {
        // non-positive widths are ignored
        if (s > 0) {
            this.maxWidth = s;
        }
    }

    public short getMinWidth() {
        return this.minWidth;
    }

    public void setMinWidth(short s) {
        this.minWidth = s;
    }

    public float getScale() {
        return this.scale;
    }

    public void setScale(float f) {
        this.scale = f;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean value) {
        this.visible = value;
    }
}
