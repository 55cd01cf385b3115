public class SelectionState {
   private String[] defaultOptions=null;
   private String[] fallbackOptions   =   null;
   private String[] activeOptions    =    null;
   private  byte selectedIndex=-1;



    public String[] getActiveOptions() {
        return activeOptions;
    }

    public void setActiveOptions(String[] selectionItems) {

        this.activeOptions = selectionItems;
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

    public void setFallbackOptions(String[] bakItems) {
        this.fallbackOptions = bakItems;
    }

    public String[] getDefaultOptions() {
        return defaultOptions;
    }

    public void setDefaultOptions(String[] defaultItems) {
        this.defaultOptions = defaultItems;
    }
}
