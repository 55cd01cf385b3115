/**
 * Callbacks for applying an action code, refreshing soft keys, and requesting date or text input.
 */
public interface StateListener {

    void setState(int state);

    void updateSoftKeys();

    void showDatePicker();

    void onInput(int maxChars, byte inputType, boolean password);
}
