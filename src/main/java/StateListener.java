public interface StateListener {

    void setState(int state);

    void refresh2();

    void dismiss();

    void onInput(int keyCode, byte repeat, boolean isDown);
}
