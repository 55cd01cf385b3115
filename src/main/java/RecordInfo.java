/**
 * Mutable record holding descriptive text (name, category, title, publisher, intro text, notes,
 * comment and more), numeric settings and boolean flags. Every setter assigns its argument
 * directly with no validation, and every getter returns the stored field, so the addresses array
 * is shared by reference with callers. Several fields start at declared values rather than Java
 * defaults: timestamp, sequence, position and exitIndex at -1, and version at the string "0".
 */
public class RecordInfo {
    private String name;
    private String category;
    /**
     * Null until setAddresses runs, which stores the caller's array reference without copying.
     */
    private String[] addresses = null;
    private String title;
    private String publisher;
    private String rootHint;
    private String source;
    private String introText;
    /**
     * rootIndex and priority start at 0, unlike sequence, position and exitIndex, which start at
     * -1.
     */
    private int rootIndex;
    private boolean featured;
    private int priority;
    private String key;
    private String path;
    private byte type;
    /**
     * Starts at -1 and is stored as a long with no check or conversion.
     */
    private long timestamp = -1;
    /**
     * sendDelay and type are bytes, so their setters accept any value from -128 to 127 unchecked;
     * no unit is applied here.
     */
    private byte sendDelay;
    /**
     * Held as one String; nothing here splits it into parts.
     */
    private String displayNames = null;
    private String alias = null;
    private int sequence = -1;
    private String listKeys = null;
    private int position = -1;
    private String label = null;
    /**
     * minLevel and maxLevel both start at 0 and are set independently; nothing keeps minLevel at
     * or below maxLevel, so setting min 5 then max 2 stores both unchanged.
     */
    private short minLevel = 0;
    private short maxLevel = 0;
    /**
     * A String, not a number: getVersion returns "0" before any setVersion call and returns null
     * only if null is set.
     */
    private String version = "0";
    private String nickname = null;
    private int exitIndex = -1;
    private String notes = null;
    private String comment = null;
    /**
     * All four flags start false and change only through their own setters.
     */
    private boolean enabled = false;
    private boolean readOnly = false;
    private boolean locked = false;
    private boolean hidden = false;

    public boolean isHidden() {
        return this.hidden;
    }

    public void setHidden(boolean value) {
        this.hidden = value;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setLocked(boolean value) {
        this.locked = value;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    public void setReadOnly(boolean value) {
        this.readOnly = value;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String string) {
        this.comment = string;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setNotes(String string) {
        this.notes = string;
    }

    public int getExitIndex() {
        return this.exitIndex;
    }

    public void setExitIndex(int n) {
        this.exitIndex = n;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String string) {
        this.nickname = string;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String string) {
        this.version = string;
    }

    public short getMinLevel() {
        return this.minLevel;
    }

    public void setMinLevel(short s) {
        this.minLevel = s;
    }

    public short getMaxLevel() {
        return this.maxLevel;
    }

    public void setMaxLevel(short s) {
        this.maxLevel = s;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String string) {
        this.label = string;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int n) {
        this.position = n;
    }

    public String getListKeys() {
        return this.listKeys;
    }

    public void setListKeys(String string) {
        this.listKeys = string;
    }

    public int getSequence() {
        return this.sequence;
    }

    public void setSequence(int n) {
        this.sequence = n;
    }

    public String getAlias() {
        return this.alias;
    }

    public void setAlias(String string) {
        this.alias = string;
    }

    public String getDisplayNames() {
        return this.displayNames;
    }

    public void setDisplayNames(String string) {
        this.displayNames = string;
    }

    public byte getSendDelay() {
        return this.sendDelay;
    }

    public void setSendDelay(byte value) {
        this.sendDelay = value;
    }

    public byte getType() {
        return this.type;
    }

    public void setType(byte value) {
        this.type = value;
    }

    public void setTimestamp(long l) {
        this.timestamp = l;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String string) {
        this.path = string;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String string) {
        this.key = string;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int n) {
        this.priority = n;
    }

    public boolean isFeatured() {
        return this.featured;
    }

    public void setFeatured(boolean value) {
        this.featured = value;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String string) {
        this.category = string;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String string) {
        this.name = string;
    }

    public String[] getAddresses() {
        return this.addresses;
    }

    public void setAddresses(String[] strings) {
        this.addresses = strings;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String string) {
        this.title = string;
    }

    public String getPublisher() {
        return this.publisher;
    }

    public void setPublisher(String string) {
        this.publisher = string;
    }

    public String getRootHint() {
        return this.rootHint;
    }

    public void setRootHint(String string) {
        this.rootHint = string;
    }

    public void setSource(String string) {
        this.source = string;
    }

    public String getIntroText() {
        return this.introText;
    }

    public void setIntroText(String string) {
        this.introText = string;
    }

    public int getRootIndex() {
        return this.rootIndex;
    }

    public void setRootIndex(int n) {
        this.rootIndex = n;
    }
}
