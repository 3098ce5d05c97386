package unnamed;

/**
 * Told which way the emoji grids scroll, so the tab bar can hide while scrolling down.
 */
public interface EmojiSource {
    void setScrollDown(boolean down);
}
