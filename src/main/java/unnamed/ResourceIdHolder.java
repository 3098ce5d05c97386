/*
 * Holds the R.id value of clouds_screenshot_view in a single static field.
 */
package unnamed;

import tj.takom.salom.R;

public final class ResourceIdHolder {
    public static final int resourceId = R.id.clouds_screenshot_view;
}
