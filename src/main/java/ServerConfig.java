/**
 * Holds a server URL, an index and a target number, each set by plain assignment; only url and
 * target have getters.
 */
public class ServerConfig {
    private String url;
    private int index;
    private int target;

    public int getTarget() {
        return this.target;
    }

    public String getUrl() {
        return this.url;
    }

    public void setTarget(int n) {
        this.target = n;
    }

    public void setIndex(int n) {
        this.index = n;
    }

    public void setUrl(String string) {
        this.url = string;
    }
}
