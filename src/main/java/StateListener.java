public interface StateListener {

    void setState(int state);

    void refresh2();

    void dismiss();

    void onInput(int maxChars, byte inputType, boolean password);
}
