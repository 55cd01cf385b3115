/**
 * Plain data holder describing one app entry: names, keys, location strings, a pair of level
 * bounds, a version string and three flags. Each value has a getter and setter with no checks or
 * side effects, so every setter stores its argument as given, null included.
 */
public class AppDescriptor
{


    public AppDescriptor()
    {
        usageCount = 0;
        nodeKey = null;
        listKeys = null;
        path = null;
        url = null;
        maxLevel = 0;
        minLevel = 0;
        // The version starts as the string "0" rather than null, so getVersion returns a non-null
        // value until setVersion is given null.
        version = "0";
        visible = false;
        cached = false;
        shared = false;
    }

    public boolean isShared()
    {
        return shared;
    }

    public void setShared(boolean flag)
    {
        shared = flag;
    }

    public boolean isCached()
    {
        return cached;
    }

    public void setCached(boolean flag)
    {
        cached = flag;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean flag)
    {
        visible = flag;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public short getMaxLevel()
    {
        return maxLevel;
    }

    /**
     * Nothing ties the two bounds together, so a maximum below the minimum is stored as given.
     */
    public void setMaxLevel(short maxLevel)
    {
        this.maxLevel = maxLevel;
    }

    public short getMinLevel()
    {
        return minLevel;
    }

    public void setMinLevel(short minLevel)
    {
        this.minLevel = minLevel;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void setListKeys(String listKeys)
    {
        this.listKeys = listKeys;
    }

    public String getListKeys()
    {
        return listKeys;
    }

    public void setNodeKey(String nodeKey)
    {
        this.nodeKey = nodeKey;
    }

    public String getNodeKey()
    {
        return nodeKey;
    }

    public int getUsageCount()
    {
        return usageCount;
    }

    public void setUsageCount(int usageCount)
    {
        this.usageCount = usageCount;
    }

    public String getAppId()
    {
        return appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public String getCopyright()
    {
        return copyright;
    }

    public void setCopyright(String copyright)
    {
        this.copyright = copyright;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getLanguage()
    {
        return language;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    private String name;
    private String key;
    private String copyright;
    private String language;
    private String address;
    private String appId;
    private int usageCount;
    private String nodeKey;
    private String listKeys;
    private String path;
    private String url;
    /**
     * Both levels are shorts, so a caller holding an int must cast it, and values outside -32768
     * to 32767 wrap in that cast.
     */
    private short maxLevel;
    private short minLevel;
    private String version;
    private boolean visible;
    private boolean cached;
    private boolean shared;
}
