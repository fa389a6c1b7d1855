/*
 * Maps an item count from 1 to 9 to a pair of grid sizes, where the first value is never above the
 * second; for example, 5 maps to (2, 3).
 */
package net.bribenor.app.print.step;

import android.support.v4.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class PositionConfig {

    private static final Map<Integer, Pair<Integer, Integer>> rowsColumns = new HashMap<>();

    static {
        rowsColumns.put(1, new Pair<>(1, 1));
        rowsColumns.put(2, new Pair<>(1, 2));
        rowsColumns.put(3, new Pair<>(2, 2));
        rowsColumns.put(4, new Pair<>(2, 2));
        rowsColumns.put(5, new Pair<>(2, 3));
        rowsColumns.put(6, new Pair<>(2, 3));
        rowsColumns.put(7, new Pair<>(3, 3));
        rowsColumns.put(8, new Pair<>(3, 3));
        rowsColumns.put(9, new Pair<>(3, 3));
    }

    public static Map<Integer, Pair<Integer, Integer>> getRowsAndColumnsMap() {
        // Returns a copy so that callers cannot change the shared table; counts outside 1 to 9 map
        // to null.
        return new HashMap<>(rowsColumns);
    }


}
