// Stand-in for io.realm.OrderedCollectionChangeSet (Realm Java): what a commit did to a live result,
// as index ranges of the old list (deletions) and of the new list (insertions, changes).
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class OrderedCollectionChangeSet {
    public enum State {
        INITIAL, UPDATE
    }

    /** A run of length indexes from startIndex. */
    public static class Range {
        public final int startIndex;
        public final int length;

        Range(int startIndex, int length) {
            this.startIndex = startIndex;
            this.length = length;
        }
    }

    private final State state;
    private final Range[] deletions;
    private final Range[] insertions;
    private final Range[] changes;

    OrderedCollectionChangeSet(State state, List<Integer> deleted, List<Integer> inserted, List<Integer> changed) {
        this.state = state;
        deletions = ranges(deleted);
        insertions = ranges(inserted);
        changes = ranges(changed);
    }

    private static Range[] ranges(List<Integer> idx) {
        List<Range> out = new ArrayList<>();
        for (int i = 0; i < idx.size(); ) {
            int j = i;
            while (j + 1 < idx.size() && idx.get(j + 1) == idx.get(j) + 1) {
                j++;
            }
            out.add(new Range(idx.get(i), j - i + 1));
            i = j + 1;
        }
        return out.toArray(new Range[0]);
    }

    boolean isEmpty() {
        return deletions.length + insertions.length + changes.length == 0;
    }

    public State getState() {
        return state;
    }

    public Range[] getDeletionRanges() {
        return deletions;
    }

    public Range[] getInsertionRanges() {
        return insertions;
    }

    public Range[] getChangeRanges() {
        return changes;
    }
}
