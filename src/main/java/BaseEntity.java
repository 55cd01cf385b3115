/**
 * Abstract base with a protected no-argument constructor, extended by SpriteFrame.
 */
public abstract class BaseEntity {
    protected BaseEntity() {
    }
}
