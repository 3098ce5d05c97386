/*
 * Declares five text getters for a title, subtitle, icon label, notice and fallback.
 */
package unnamed;

public interface ConfigStrings {
    String getDisplayTitle();

    String getSubtitleText();

    String getIconLabel();

    String getNoticeText();

    String getFallbackText();
}
