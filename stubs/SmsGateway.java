import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectorAdapter;

/**
 * Stand-in for the handset's SMS gateway (the WMA "sms://" connection the game pays through).
 * GameLauncher registers it with MicroEmulator for the "sms" scheme. Nothing leaves the machine:
 * every send fails with an IOException (the purchase stays unpaid) unless a test sets deliver, in
 * which case the message is only recorded in sent.
 */
public class SmsGateway extends ConnectorAdapter {
    public boolean deliver;
    /** The delivered messages (TextMessage: address and text), oldest first. */
    public final Vector sent = new Vector();

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        return new SmsConnection();
    }

    private class SmsConnection implements MessageConnection {
        /**
         * The type is ignored and a text message always returned, unlike WMA, where a binary type
         * gives a BinaryMessage.
         */
        public Message newMessage(String type) {
            return new SmsText();
        }

        public void send(Message message) throws IOException {
            if (!deliver) {
                throw new IOException("SMS not sent: no gateway (unpaid)");
            }
            sent.addElement(message);
        }

        public void close() {
        }

        public Message newMessage(String type, String address) {
            throw new UnsupportedOperationException();
        }

        public int numberOfSegments(Message message) {
            throw new UnsupportedOperationException();
        }

        public Message receive() {
            throw new UnsupportedOperationException();
        }

        public void setMessageListener(MessageListener listener) {
            throw new UnsupportedOperationException();
        }
    }

    private static class SmsText implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }

        public Date getTimestamp() {
            return null;
        }
    }
}
