/**
 * Value object holding a simple key/value pair.
 */
public class StringPair {
    /**
     * Never reassigned after construction; null parts are kept as given.
     */
    private String key;
    private String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
