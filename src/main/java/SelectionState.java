/**
 * Stores three option lists (default, fallback and active) and a selected index, with plain
 * getters and setters and no logic linking them. Each list starts null, and selectedIndex starts
 * at -1, which no array index can equal. Arrays are kept as given, with no copying.
 */
public class SelectionState {
   private String[] defaultOptions=null;
   private String[] fallbackOptions   =   null;
   private String[] activeOptions    =    null;
   private  byte selectedIndex=-1;



    public String[] getActiveOptions() {
        return activeOptions;
    }

    public void setActiveOptions(String[] activeOptions) {

        this.activeOptions = activeOptions;
    }

    public byte getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(byte selectedIndex) {
        this.selectedIndex = selectedIndex;
    }


    public String[] getFallbackOptions() {
        return fallbackOptions;
    }

    public void setFallbackOptions(String[] fallbackOptions) {
        this.fallbackOptions = fallbackOptions;
    }

    public String[] getDefaultOptions() {
        return defaultOptions;
    }

    public void setDefaultOptions(String[] defaultOptions) {
        this.defaultOptions = defaultOptions;
    }
}
