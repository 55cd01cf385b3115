/**
 * Holds one option's primary and secondary text, both null until set, and an enabled flag that
 * starts false; each accessor reads or writes one field directly.
 */
public class Option
{
	private String primaryText = null;
	private String secondaryText = null;
	private boolean enabled = false;

	public void setEnabled(boolean isEnabled)
	{
		enabled = isEnabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public String getPrimaryText()
	{
		return primaryText;
	}

	public void setPrimaryText(String primaryText)
	{
		this.primaryText = primaryText;
	}

	public String getSecondaryText()
	{
		return secondaryText;
	}

	public void setSecondaryText(String secondaryText)
	{
		this.secondaryText = secondaryText;
	}
}
