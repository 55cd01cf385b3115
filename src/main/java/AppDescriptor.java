public class AppDescriptor
{


    public AppDescriptor()
    {
        size = 0;
        author = null;
        vendor = null;
        path = null;
        url = null;
        priority = 0;
        weight = 0;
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

    public short getPriority()
    {
        return priority;
    }

    public void setPriority(short priority)
    {
        this.priority = priority;
    }

    public short getWeight()
    {
        return weight;
    }

    public void setWeight(short weight)
    {
        this.weight = weight;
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

    public void setVendor(String vendorName)
    {
        vendor = vendorName;
    }

    public String getVendor()
    {
        return vendor;
    }

    public void setAuthor(String authorName)
    {
        author = authorName;
    }

    public String getNodeKey()
    {
        return author;
    }

    public int getSize()
    {
        return size;
    }

    public void setSize(int size)
    {
        this.size = size;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String desc)
    {
        description = desc;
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
        return genre;
    }

    public void setGenre(String genre)
    {
        this.genre = genre;
    }

    public String getAccessKey()
    {
        return encoding;
    }

    public void setEncoding(String encoding)
    {
        this.encoding = encoding;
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
    private String genre;
    private String copyright;
    private String language;
    private String encoding;
    private String description;
    private int size;
    private String author;
    private String vendor;
    private String path;
    private String url;
    private short priority;
    private short weight;
    private String version;
    private boolean visible;
    private boolean cached;
    private boolean shared;
}
