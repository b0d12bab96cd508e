import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet, so it runs in a JVM of its own (surefire's reuseForks is false). */
public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        // There is no @BeforeClass here, so the test starts its own server and MIDlet.
        Main midlet = MidletTest.start();
        midlet.commandAction(midlet.exit, midlet.main);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
