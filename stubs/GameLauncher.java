import org.microemu.app.Headless;
import org.microemu.app.Main;
import org.microemu.microedition.ImplFactory;

/**
 * Stand-in start for the phone: registers the SMS gateway stand-in (SmsGateway) for the "sms"
 * scheme with MicroEmulator, then starts MicroEmulator with the given arguments, in a window, or
 * headless when the first argument is --headless.
 */
public class GameLauncher {
    public static final SmsGateway gateway = new SmsGateway();

    public static void main(String[] args) throws Exception {
        ImplFactory.registerGCF("sms", gateway);
        if (args.length > 0 && args[0].equals("--headless")) {
            String[] rest = new String[args.length - 1];
            System.arraycopy(args, 1, rest, 0, rest.length);
            Headless.main(rest);
        } else {
            Main.main(args);
        }
    }
}
