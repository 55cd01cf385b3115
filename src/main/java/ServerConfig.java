public class ServerConfig {
    private String url;
    private int retries;
    private int port;

    public int getPort() {
        return this.port;
    }

    public String getUrl() {
        return this.url;
    }

    public void setPort(int n) {
        this.port = n;
    }

    public void setRetries(int n) {
        this.retries = n;
    }

    public void setUrl(String string) {
        this.url = string;
    }
}
