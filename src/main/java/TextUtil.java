/**
 * Text layout helpers.
 */
public class TextUtil {
}
