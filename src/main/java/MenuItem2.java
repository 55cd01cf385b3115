/**
 * Mutable description of one menu entry: display text, tag, count, visibility and lock flags, a
 * selection index and an optional array of child MenuItem objects. All of these are reached
 * through accessors with no validation.
 */
public class MenuItem2
{
  private int index;
  private String name ;
  private String description ;
  private boolean enabled;
  private boolean hidden;
  private String tag ;
  private int count;
  private boolean locked;
  /**
   * setChildren keeps the caller's array itself, so later changes to that array show through
   * getChildren.
   */
  private MenuItem[] children;
  private String title = null ;
  /**
   * Starts at -1, so a fresh item reports no selected child until setSelection is called.
   */
  private int selection = -1;
  private boolean active = false;

public boolean isActive()
{
    return active;
}

public void setActive(boolean active)
{
    this.active = active;
}

public int getSelection()
{
    return selection;
}

public void setSelection(int selection)
{
    this.selection = selection;
}

public String getTitle()
{
    return title;
}

public void setTitle(String title)
{
    this.title = title;
}
  public int getIndex(){
    return index;
  }

  public void setIndex(int index){
    this.index = index;
  }



  public MenuItem[] getChildren(){
    return children;
  }

  public void setChildren(MenuItem[] children){
    this.children = children;
  }

  public boolean isLocked(){
    return locked;
  }

  public void setLocked(boolean locked){
    this.locked = locked;
  }


  /**
   * Only count is set here, to the value it would have anyway; enabled, hidden and locked start
   * false and the strings start null.
   */
  public MenuItem2()
  {
    count = 0;

  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isHidden() {
    return hidden;
  }

  public void setHidden(boolean hidden) {
    this.hidden = hidden;
  }

  public String getTag() {
    return tag;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

}
