package game.lib.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * One record store at a time through static calls. A store holds one record: open reads it,
 * create begins a new one and close writes it (or just ends the reading). Numbers are big-endian
 * (DataOutputStream order). Read errors give 0, so a short or missing record reads as zeros.
 */
public class SaveStore {
    /**
     * Non-null only between create and close: the store close writes to.
     */
    private static String writing;
    private static ByteArrayOutputStream buffer;
    private static DataOutputStream out;
    private static DataInputStream in;

    /** Opens name for reading; true when it holds a record. */
    public static boolean open(String name) {
        in = null;
        // Any failure, a missing store included, leaves in null, so open returns false.
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            try {
                // Only record id 1 is read, the first id a new store hands out.
                if (rs.getNumRecords() > 0) {
                    in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                }
            } finally {
                // The record was copied out by getRecord, so the store can close before any
                // reading.
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            in = null;
        }
        return in != null;
    }

    /** True when a store of that name exists and holds a record. */
    public static boolean exists(String name) {
        // Names the stores of this MIDlet suite, or null when it has none.
        String[] names = RecordStore.listRecordStores();
        if (names == null) {
            return false;
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                try {
                    RecordStore rs = RecordStore.openRecordStore(name, false);
                    int n = rs.getNumRecords();
                    rs.closeRecordStore();
                    // The store is closed before the answer is returned.
                    return n > 0;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    /** Begins a new record for name; close writes it. */
    public static void create(String name, int size) {
        writing = name;
        buffer = new ByteArrayOutputStream(size);
        out = new DataOutputStream(buffer);
    }

    public static byte readByte() {
        try {
            return in.readByte();
        } catch (Exception e) {
            return 0;
        }
    }

    public static int readInt() {
        try {
            return in.readInt();
        } catch (Exception e) {
            return 0;
        }
    }

    public static void writeByte(int b) {
        try {
            out.writeByte(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeInt(int v) {
        try {
            out.writeInt(v);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Writes the record that create began, if any, and ends reading. */
    public static void close() {
        in = null;
        if (writing == null) {
            return;
        }
        try {
            byte[] data = buffer.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(writing, true);
            // Record 1 is overwritten in place, so the store keeps a single record.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when the write failed, so a failed save is dropped, not tried again.
        writing = null;
        buffer = null;
        out = null;
    }
}
