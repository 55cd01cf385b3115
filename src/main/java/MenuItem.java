/**
 * Unchangeable holder for a menu entry's name, index and active flag, all set by the constructor.
 */
public class MenuItem
{
	private String name;

	private int index;

	private boolean active;

	public String getName()
	{
		return this.name;
	}

	public int getIndex()
	{
		return this.index;
	}

	public boolean isActive()
	{
		return this.active;
	}

	public MenuItem(String name, boolean active, int index)
	{
		this.name = name;
		this.index = index;
		this.active = active;
	}
}
