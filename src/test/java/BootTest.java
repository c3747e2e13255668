import static org.junit.Assert.*;
import org.junit.Test;

public class BootTest {
    /** The emulator starts the MIDlet, whose canvas opens on the first screen (state 51). */
    @Test
    public void midletStartsOnTheFirstScreen() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "iApp"});
        assertNotNull(iApp.game);
        assertEquals(51, Assets.state);
    }
}
