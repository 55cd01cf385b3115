import javax.microedition.lcdui.Graphics;

public abstract interface PageView {
    public abstract void draw(Graphics graphics, byte type);

    public abstract void setSelection(int index);

    public abstract boolean isActive();

    public abstract boolean handleEvent(String text, byte state, byte savedKey, boolean extraKeys);

    public abstract void apply();

    public abstract void reset();

    public abstract void dismiss();

    public abstract String getText();
}
