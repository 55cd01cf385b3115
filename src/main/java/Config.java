/**
 * Store names, profile keys, image names and key settings; the layout and key
 * fields are GameConstants'.
 */
public class Config extends GameConstants {
}
