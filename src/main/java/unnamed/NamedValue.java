/*
 * Declares one accessor for an optional name that may be null.
 */
package unnamed;

import androidx.annotation.Nullable;

public interface NamedValue {
    @Nullable
    String getName();
}
