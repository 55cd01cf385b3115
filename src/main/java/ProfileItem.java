/**
 * Plain holder for one profile entry: its name, description, message, url, label, text, image
 * names, type and status, each with a getter and setter that store or return the reference as
 * given, without checks. Fields start null, type starts at 0 and status at -1. The pinned and
 * cached flags have no accessors in this class.
 */
public class ProfileItem {
  private String name = null;
  private String description = null;
  private String message = null;
  private String url = null;
  private String label = null;
  private byte type = 0;
  private byte status = -1;
  private boolean pinned = false;
  private boolean cached = false;
  private String[] images = null;
  private String text = null;

  public void setText(String data) {
    this.text = data;
  }

  public String getText() {
    return this.text;
  }

  public String[] getImages() {
    return this.images;
  }

  public void setImages(String[] images) {
    this.images = images;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String str) {
    this.name = str;
  }

  public String getDescription() {
    return this.description;
  }

  public void setDescription(String str) {
    this.description = str;
  }

  public String getMessage() {
    return this.message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getUrl() {
    return this.url;
  }

  public void setUrl(String str) {
    this.url = str;
  }

  public String getLabel() {
    return this.label;
  }

  public void setLabel(String str) {
    this.label = str;
  }

  public byte getType() {
    return this.type;
  }

  public void setType(byte type) {
    this.type = type;
  }

  public byte getStatus() {
    return this.status;
  }

  public void setStatus(byte status) {
    this.status = status;
  }
}
