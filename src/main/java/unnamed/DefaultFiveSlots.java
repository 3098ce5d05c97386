/*
 * Supplies a SlotArray of 32 slots, each holding 5. One shared instance is created when the class
 * loads and is returned by getInstance.
 */
package unnamed;

import java.util.Arrays;

public class DefaultFiveSlots extends SlotArray {

    public DefaultFiveSlots() {
        super(createDefaultSlots());
    }

    public static int[] createDefaultSlots() {
        int[] defaultSlots = new int[32];
        Arrays.fill(defaultSlots, 5);
        return defaultSlots;
    }

    //Singleton instance
    public static final DefaultFiveSlots INSTANCE = new DefaultFiveSlots();

    public static DefaultFiveSlots getInstance() {
        return INSTANCE;
    }
}
