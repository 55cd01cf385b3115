import javax.microedition.lcdui.Image;

/**
 * Loads a downloaded image (PNG bytes in the record store of its name).
 */
public class ImageLoader {

	/** The image stored under name, or null when there is none or it is no image. */
	public static Image load(String name) {
		try {
			byte[] data = RecordStorage.read(name);
			return data == null ? null : Image.createImage(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}
}
