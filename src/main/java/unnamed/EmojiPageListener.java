package unnamed;

/**
 * Handed to each emoji grid page by the pager adapter.
 */
public interface EmojiPageListener {
}
