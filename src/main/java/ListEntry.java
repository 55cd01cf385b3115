/**
 * Mutable state of one list row: its text, hint, position index and selected and enabled flags,
 * each read and written through plain accessors.
 */
public class ListEntry
{

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean flag)
    {
        enabled = flag;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean flag)
    {
        selected = flag;
    }

    public String getHint()
    {
        return hint;
    }

    public void setHint(String hint)
    {
        this.hint = hint;
    }

    private String text;
    private int index;
    private boolean selected;
    private String hint;
    private boolean enabled;

    /**
     * Rows start enabled, while selection is off, the index is 0 and text and hint are null by
     * field default.
     */
    public ListEntry()
    {
        enabled = true;
    }
}
