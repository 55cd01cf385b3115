/**
 * Holder for a named list of options with their labels and values.
 */
public class ListEntry2 {
    /**
     * All string and array fields are null until their setters run.
     */
    private String name;
    private String[] options;
    private String[] labels;
    private int[] indices;
    private int[] counts;
    private String hint;
    /**
     * type starts at -1, while mode gets the byte default of 0 until set.
     */
    private byte type = -1;
    private byte mode;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this entry.
     */
    public String[] getOptions() {
        return options;
    }

    /**
     * Keeps the caller's array reference rather than a copy; the same holds for the other array
     * setters.
     */
    public void setOptions(String[] value) {
        options = value;
    }

    public String[] getLabels() {
        return labels;
    }

    public void setLabels(String[] value) {
        labels = value;
    }

    public int[] getIndices() {
        return indices;
    }

    public void setIndices(int[] value) {
        indices = value;
    }

    public int[] getCounts() {
        return counts;
    }

    public void setCounts(int[] value) {
        counts = value;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String value) {
        hint = value;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte value) {
        type = value;
    }

    public byte getMode() {
        return mode;
    }

    public void setMode(byte value) {
        mode = value;
    }

}
