/*
 * Stores the level and score in a record store named "Record", as a single comma-separated text
 * record. saveValues joins the numbers, so {4, 1200} becomes "4,1200", and writes or overwrites
 * record 1. loadValues reads that record and splits it back into valueCount ints. hasSave only
 * checks that the store exists.
 */
import javax.microedition.rms.RecordStore;

public final class SaveData {
    /**
     * Sets the length of the array loadValues returns, so it must match the number of values
     * saveValues was given.
     */
    public static int valueCount = 2;

    public static void saveValues(int[] input) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < input.length; i++) {
            buffer.append(input[i]);
            if (i != input.length - 1) {
                buffer.append(',');
            }
        }
        String data = buffer.toString();
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("Record", true);
            byte[] bytes = data.getBytes();
            // The first save adds the record, which gets id 1. Later saves overwrite record 1 in
            // place.
            if (store.getNumRecords() == 0) {
                store.addRecord(bytes, 0, bytes.length);
            } else {
                store.setRecord(1, bytes, 0, bytes.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	public static boolean hasSave() {
        try {
            String[] names;
            // The result depends only on the store's name, not on whether it holds a record.
            if ((names = RecordStore.listRecordStores()) != null && names.length != 0) {
                for (int i = 0; i < names.length; i++) {
                    if (names[i].equals("Record")) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static int[] loadValues() {
        String data = "";
        try {
            RecordStore store;
            // If the store does not hold exactly one record, data stays empty. parseInt then
            // throws NumberFormatException, which is not caught here.
            if ((store = RecordStore.openRecordStore("Record", false)).getNumRecords() == 1) {
                data = new String(store.getRecord(1));
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int commaIndex = 0;
        int startPos = 0;
        int[] result = new int[valueCount];
        // Trace for "4,1200": for i=0, the comma is found at 1, so the slice is "4" and the next
        // start is 2. For i=1, the last value takes the rest, "1200".
        for (int i = 0; i < result.length; i++) {
            commaIndex = data.indexOf(",", commaIndex);
            String slice;
            if (i == result.length - 1) {
                slice = data.substring(startPos, data.length());
            } else {
                slice = data.substring(startPos, commaIndex);
            }
            result[i] = Integer.parseInt(slice);
            commaIndex++;
            startPos = commaIndex;
        }
        return result;
    }
}
