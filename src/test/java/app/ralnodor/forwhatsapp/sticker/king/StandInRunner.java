/*
 * Runs tests under Robolectric, but only after this class's loading has started the server and
 * copied its data.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/** Robolectric, with the stand-in server up before the first app starts. */
public class StandInRunner extends RobolectricTestRunner {

    static {
        // Reading the field forces StandIn's static initializer to run; getClass only makes the
        // read a statement.
        StandIn.DATA.getClass();
    }

    public StandInRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }
}
