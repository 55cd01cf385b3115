/**
 * String helpers.
 */
public class StringUtil {
}
