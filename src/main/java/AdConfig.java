/**
 * Holds a set of string, byte, int and boolean settings behind plain getters and setters, with no
 * logic or checks between them. Every setter stores its argument as given, so whatever one caller
 * sets is exactly what any other caller reads back, including null. No method here reads one field
 * to compute another, so keeping related values consistent is up to the callers.
 */
public class AdConfig
{
	/**
	 * Starts as an empty string rather than null, so getLabel returns a non-null value until
	 * setLabel is handed null.
	 */
	private String label = "";

	private String service = null;

	private String key = null;

	private String altTextUnused = null;

	private String name = null;

	/**
	 * Stored as a byte, so any value set here lies between -128 and 127; callers passing an int
	 * must cast it.
	 */
	private byte expectedParts = 0;

	private String address = null;

	/**
	 * setParts keeps the array reference itself and getParts hands the same array back, so element
	 * changes made through either reference are seen by both.
	 */
	private String[] parts = null;

	private byte receivedParts = 0;

	/**
	 * Like label, this starts empty rather than null.
	 */
	private String description = "";

	private String text = null;

	private String title = null;

	private String keywords = null;

	private String exclusions = null;

	/**
	 * With no initializer, this and partNumber start at 0 by Java default, as age does.
	 */
	private byte partCount;

	private byte partNumber;

	private int age;

	/**
	 * All four flags start false until their setters are called.
	 */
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

	public String getService()
	{
		return this.service;
	}

	public void setService(String value)
	{
		this.service = value;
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

	public int getAge()
	{
		return this.age;
	}

	public void setAge(int value)
	{
		this.age = value;
	}

	public byte getPartCount()
	{
		return this.partCount;
	}

	public String getText()
	{
		return this.text;
	}

	public void setText(String value)
	{
		this.text = value;
	}

	public String[] getParts()
	{
		return this.parts;
	}

	public byte getReceivedParts()
	{
		return this.receivedParts;
	}

	public void setParts(String[] value)
	{
		this.parts = value;
	}

	public void setReceivedParts(byte value)
	{
		this.receivedParts = value;
	}

	public String getKey()
	{
		return this.key;
	}

	public void setKey(String value)
	{
		this.key = value;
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

	public String getKeywords()
	{
		return this.keywords;
	}

	public void setKeywords(String value)
	{
		this.keywords = value;
	}

	public String getExclusions()
	{
		return this.exclusions;
	}

	public void setExclusions(String value)
	{
		this.exclusions = value;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public byte getPartNumber()
	{
		return this.partNumber;
	}

	public void setPartNumber(byte value)
	{
		this.partNumber = value;
	}

	public byte getExpectedParts()
	{
		return this.expectedParts;
	}

	public void setExpectedParts(byte value)
	{
		this.expectedParts = value;
	}

	public String getAddress()
	{
		return this.address;
	}

	public void setAddress(String value)
	{
		this.address = value;
	}

	public void setPartCount(byte value)
	{
		this.partCount = value;
	}
}
