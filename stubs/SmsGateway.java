import java.io.IOException;

import javax.microedition.io.Connection;

import org.microemu.microedition.io.ConnectorAdapter;

/** SKELETON stand-in for the SMS gateway; filled in by issue #7. Sends nothing. */
public class SmsGateway extends ConnectorAdapter {
    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        throw new IOException("no SMS gateway");
    }
}
