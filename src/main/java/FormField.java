/**
 * Holds one form field's state. Position and index start at -1, text, items and options at null,
 * and visible and enabled at false. Setters store arrays as given, without checks or copies, so
 * later changes by the caller show through.
 */
public class FormField {
    private boolean visible = false;
    private int position = -1;
    private String text = null;
    private FieldOption[] items = null;
    private boolean enabled = false;
    private Option[] options = null;
    private int index = -1;

    /**
     * @return the options
     */
    public Option[] getOptions() {
        return options;
    }

    /**
     * @param options
     *            the options to set
     */
    public void setOptions(Option[] options) {
        this.options = options;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param enabled
     *            the enabled to set
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return the items
     */
    public FieldOption[] getItems() {
        return items;
    }

    /**
     * @param items
     *            the items to set
     */
    public void setItems(FieldOption[] items) {
        this.items = items;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @param text
     *            the text to set
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * @return the position
     */
    public int getPosition() {
        return position;
    }

    /**
     * @param position
     *            the position to set
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * @return the visible
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * @param visible
     *            the visible to set
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
