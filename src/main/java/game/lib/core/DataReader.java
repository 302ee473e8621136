package game.lib.core;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a resource as big-endian numbers (DataInputStream order). */
public class DataReader {
    private DataInputStream in;

    public void open(String name) throws IOException {
        // A name without a leading '/' is looked up in this class's package.
        InputStream is = getClass().getResourceAsStream(name);
        if (is == null) {
            throw new IOException("missing resource " + name);
        }
        in = new DataInputStream(is);
    }

    /** A count is an unsigned-looking short, as in the frame table of /xxg.dat. */
    public short readCount() throws IOException {
        // Read as a signed short, so a stored count above 32767 comes back negative.
        return in.readShort();
    }

    public byte readByte() throws IOException {
        return in.readByte();
    }

    public short readShort() throws IOException {
        return in.readShort();
    }

    public void close() throws IOException {
        if (in != null) {
            // in is cleared, so a second close does nothing.
            in.close();
            in = null;
        }
    }
}
