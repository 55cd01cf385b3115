public class AdItem
{
	private String text = null;

	/**
	 * Starts equal to defaultLevel, but setLevel can change it while getDefaultLevel keeps
	 * returning 2.
	 */
	private byte level = 2;

	/**
	 * Final, so getDefaultKind always returns 1.
	 */
	private final byte defaultKind = 1;

	private final byte defaultLevel = 2;

	/**
	 * Null until setSelections is called; AdvertisementHandler builds its menu only when this
	 * array is non-null and non-empty.
	 */
	private boolean[] selections;

	private String number;

	private String message;

	private String url;

	private String imageUrl;

	private String clickUrl;

	private String appId;

	private boolean ready = false;

	private byte unusedByte = 16;

	private boolean unusedFlag = false;

	/**
	 * Returns false whatever state the item is in.
	 */
	public boolean isPending()
	{
		return false;
	}

	public boolean isReady()
	{
		return this.ready;
	}

	public void setReady(boolean value)
	{
		this.ready = value;
	}

	public byte getDefaultLevel()
	{
		return this.defaultLevel;
	}

	public void setImageUrl(String value)
	{
		this.imageUrl = value;
	}

	public String getImageUrl()
	{
		return this.imageUrl;
	}

	public void setClickUrl(String value)
	{
		this.clickUrl = value;
	}

	public String getClickUrl()
	{
		return this.clickUrl;
	}

	public void setUrl(String value)
	{
		this.url = value;
	}

	public String getUrl()
	{
		return this.url;
	}

	public void setAppId(String value)
	{
		this.appId = value;
	}

	public String getAppId()
	{
		return this.appId;
	}

	public void setMessage(String value)
	{
		this.message = value;
	}

	public String getMessage()
	{
		return this.message;
	}

	public void setSelections(boolean[] value)
	{
		this.selections = value;
	}

	public boolean[] getSelections()
	{
		return this.selections;
	}

	public void setNumber(String value)
	{
		this.number = value;
	}

	public String getNumber()
	{
		return this.number;
	}

	public byte getDefaultKind()
	{
		return this.defaultKind;
	}

	public void setText(String value)
	{
		this.text = value;
	}

	public String getText()
	{
		return this.text;
	}

	public void setLevel(byte value)
	{
		this.level = value;
	}

	public byte getLevel()
	{
		return this.level;
	}
}
