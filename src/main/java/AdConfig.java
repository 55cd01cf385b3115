public class AdConfig
{
	private String label = "";

	private String altText = null;

	private String iconUrl = null;

	private String altTextUnused = null;

	private String name = null;

	private byte mode = 0;

	private String extra = null;

	private String[] items = null;

	private byte priority = 0;

	private String description = "";

	private String target = null;

	private String title = null;

	private String subtitle = null;

	private String footer = null;

	private byte kind;

	private byte flags;

	private int count;

	private boolean selected = false;

	private boolean focused = false;

	private boolean enabled = false;

	private boolean visible = false;

	public AdConfig()
	{
	}

	public String getLabel()
	{
		return this.label;
	}

	public void setLabel(String value)
	{
		this.label = value;
	}

	public String getAltText()
	{
		return this.altText;
	}

	public void setAltText(String value)
	{
		this.altText = value;
	}

	public boolean isVisible()
	{
		return this.visible;
	}

	public void setVisible(boolean value)
	{
		this.visible = value;
	}

	public boolean isEnabled()
	{
		return this.enabled;
	}

	public void setEnabled(boolean value)
	{
		this.enabled = value;
	}

	public boolean isSelected()
	{
		return this.selected;
	}

	public void setSelected(boolean value)
	{
		this.selected = value;
	}

	public boolean isFocused()
	{
		return this.focused;
	}

	public void setFocused(boolean value)
	{
		this.focused = value;
	}

	public int getCount()
	{
		return this.count;
	}

	public void setCount(int value)
	{
		this.count = value;
	}

	public byte getKind()
	{
		return this.kind;
	}

	public String getTarget()
	{
		return this.target;
	}

	public void setTarget(String value)
	{
		this.target = value;
	}

	public String[] getItems()
	{
		return this.items;
	}

	public byte getPriority()
	{
		return this.priority;
	}

	public void setItems(String[] value)
	{
		this.items = value;
	}

	public void setPriority(byte value)
	{
		this.priority = value;
	}

	public String getIconUrl()
	{
		return this.iconUrl;
	}

	public void setIconUrl(String value)
	{
		this.iconUrl = value;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String value)
	{
		this.description = value;
	}

	public String getTitle()
	{
		return this.title;
	}

	public void setTitle(String value)
	{
		this.title = value;
	}

	public String getSubtitle()
	{
		return this.subtitle;
	}

	public void setSubtitle(String value)
	{
		this.subtitle = value;
	}

	public String getFooter()
	{
		return this.footer;
	}

	public void setFooter(String value)
	{
		this.footer = value;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public byte getFlags()
	{
		return this.flags;
	}

	public void setFlags(byte value)
	{
		this.flags = value;
	}

	public byte getMode()
	{
		return this.mode;
	}

	public void setMode(byte value)
	{
		this.mode = value;
	}

	public String getExtra()
	{
		return this.extra;
	}

	public void setExtra(String value)
	{
		this.extra = value;
	}

	public void setKind(byte value)
	{
		this.kind = value;
	}
}
