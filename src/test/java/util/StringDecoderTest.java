/*
 * Checks that StringDecoder.readSpeeds returns the transmit and receive bytes added since its
 * previous call, as [tx, rx]. After the totals rise from 1000/5000 to 1300/9000 it gives 300 and
 * 4000, and a further call with no change gives zeros.
 */
package util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class StringDecoderTest {
    @Test
    public void readSpeedsGivesTheBytesSinceThePreviousCall() {
        ShadowTrafficStats.setTotalTxBytes(1000);
        ShadowTrafficStats.setTotalRxBytes(5000);
        // This first call only sets the baseline, and its result is ignored.
        StringDecoder.readSpeeds();
        ShadowTrafficStats.setTotalTxBytes(1300);
        ShadowTrafficStats.setTotalRxBytes(9000);
        assertEquals(Arrays.asList(300L, 4000L), StringDecoder.readSpeeds());
        assertEquals(Arrays.asList(0L, 0L), StringDecoder.readSpeeds());
    }
}
