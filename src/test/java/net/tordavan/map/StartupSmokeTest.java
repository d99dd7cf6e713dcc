package net.tordavan.map;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupSmokeTest {
    @Test
    public void startsToMap() throws Exception {
        MainActivity main = AppHarness.startMap();
        assertNotNull(main.mapView);
        assertFalse(main.isFinishing());
    }
}
