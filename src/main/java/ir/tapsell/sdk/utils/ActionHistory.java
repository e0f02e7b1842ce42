/*
 * Keeps a timestamped log of type-2 and type-3 events in the state records stored through
 * DeviceIdProvider, and counts how many of each are still recent. Each write reads the whole
 * stored array, appends one record and saves a new array back. countByType goes through
 * pruneExpired, so counting also rewrites storage with expired and null entries removed.
 */
package ir.tapsell.sdk.utils;

import android.content.Context;
import android.util.Pair;

import ir.tapsell.sdk.DeviceIdProvider;
import ir.tapsell.sdk.model2.StateRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ActionHistory {
    public static void addTypeThreeEntry(Context context) {
        addEntry(context, 3);
    }

    public static void addTypeTwoEntry(Context context) {
        addEntry(context, 2);
    }

    private static void addEntry(Context context, int value) {
        StateRecord[] stateRecords = DeviceIdProvider.getInstance().getStateRecords(context);

        // Nothing stored yet, so the log starts as a one-element array.
        if (stateRecords == null) {
            StateRecord stateRecord = new StateRecord();
            stateRecord.setState(value);
            stateRecord.setTimeInMillis(System.currentTimeMillis());
            stateRecords = new StateRecord[]{stateRecord};
            DeviceIdProvider.getInstance().saveStateRecords(context, stateRecords);
        } else {
            // Arrays.asList gives a fixed-size view whose add would throw, so it is copied into an
            // ArrayList before appending.
            List<StateRecord> stateRecordList = new ArrayList<>(Arrays.asList(stateRecords));
            StateRecord stateRecord = new StateRecord();
            stateRecord.setState(value);
            stateRecord.setTimeInMillis(System.currentTimeMillis());
            stateRecordList.add(stateRecord);
            stateRecords = stateRecordList.toArray(new StateRecord[stateRecordList.size()]);
            DeviceIdProvider.getInstance().saveStateRecords(context, stateRecords);
        }
    }

    /**
     * Returns null only when nothing is stored; otherwise it saves and returns the filtered array,
     * which may be empty.
     */
    public static StateRecord[] pruneExpired(Context context) {
        StateRecord[] stateRecords = DeviceIdProvider.getInstance().getStateRecords(context);
        if (stateRecords == null) {
            return null;
        }
        long currentTimeMillis = System.currentTimeMillis();
        List<StateRecord> stateRecordList = new ArrayList<>(Arrays.asList(stateRecords));
        // Removing through the iterator avoids the ConcurrentModificationException that removing
        // from the list inside a for-each loop would cause.
        for (Iterator it = stateRecordList.iterator(); it.hasNext(); ) {
            StateRecord stateRecord = (StateRecord) it.next();
            // records older than two weeks are dropped
            if (stateRecord == null || stateRecord.getTimeInMillis() + 1209600000L < currentTimeMillis) {
                it.remove();
            }
        }
        stateRecords = stateRecordList.toArray(new StateRecord[stateRecordList.size()]);
        DeviceIdProvider.getInstance().saveStateRecords(context, stateRecords);
        return stateRecords;
    }

    /**
     * Returns (type-2 count, type-3 count) over unexpired records; other states are skipped.
     * Example: recent states [2, 3, 2, 5] give (2, 1).
     */
    public static Pair<Integer, Integer> countByType(Context context) {
        int countTypeTwo = 0;
        int countTypeThree = 0;
        StateRecord[] stateRecords = pruneExpired(context);
        // A null result means no log exists, which counts as zero of each.
        if (stateRecords == null) {
            return new Pair<Integer, Integer>(0, 0);
        }
        for (int i = 0; i < stateRecords.length; i++) {
            if (stateRecords[i] == null) {
                continue;
            }
            if (stateRecords[i].getState() == 2) {
                countTypeTwo++;
            } else if (stateRecords[i].getState() == 3) {
                countTypeThree++;
            }
        }
        return new Pair<Integer, Integer>(countTypeTwo, countTypeThree);
    }

}
