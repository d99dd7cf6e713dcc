/*
 * Tests MapUtils: distance on E6 coordinates, distance and size formatting, and how unzip handles
 * unsafe and broken archives.
 */
package net.tordavan.map.api;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {
    @Test
    public void distanceTakesLatitudeThenLongitudeInE6() {
        // The result is in metres and must be within 1 m.
        assertEquals(1890686, MapUtils.distance(39904030, 116407526, 23129112, 113264385), 1);
        // A step of 0.001° in latitude is about 111 m. The same step in longitude at 39.9° shrinks
        // by cos 39.9° ≈ 0.767 to about 85 m, which shows that latitude comes first.
        assertEquals(111, MapUtils.distance(39900000, 116400000, 39901000, 116400000));
        assertEquals(85, MapUtils.distance(39900000, 116400000, 39900000, 116401000));
    }

    @Test
    public void formatsSwitchUnitAtTheirLimits() {
        assertEquals("999m", MapUtils.formatDistance(999));
        assertEquals("1.0Km", MapUtils.formatDistance(1000));
        // One decimal, with 1.25 rounding up to 1.3.
        assertEquals("1.3Km", MapUtils.formatDistance(1250));
        assertEquals("0.5K", MapUtils.formatSize(512));
        // Sizes are in bytes; 1048576 still reads as 1024.0K, so the switch to M comes above it.
        assertEquals("1024.0K", MapUtils.formatSize(1048576));
        assertEquals("3.0M", MapUtils.formatSize(3 * 1048576));
    }

    @Test
    public void unzipWritesNothingOutsideItsFolder() throws Exception {
        File root = RuntimeEnvironment.getApplication().getCacheDir();
        File zip = new File(root, "city.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Three entries try to leave the folder: a parent reference, an absolute path, and a
            // path that climbs out past a subfolder. Alongside them are one folder entry and two
            // normal files.
            for (String name : new String[] {"../evil.dat", "/abs.dat", "a/../../up.dat", "ok/", "ok/x.inx", "x.dat"}) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    out.write(name.getBytes());
                }
            }
        }
        File dest = new File(root, "out/deep");
        dest.mkdirs();
        // unzip takes the destination with a trailing slash and still returns true when the unsafe
        // entries are skipped.
        assertTrue(MapUtils.unzip(zip.getPath(), dest.getPath() + "/"));
        assertEquals("ok/x.inx", new String(Files.readAllBytes(new File(dest, "ok/x.inx").toPath())));
        assertEquals("x.dat", new String(Files.readAllBytes(new File(dest, "x.dat").toPath())));
        // Only ok and x.dat land in dest, and the parent holds only deep, so nothing was written
        // beside it.
        assertEquals(2, dest.list().length);
        assertEquals(1, dest.getParentFile().list().length);
        assertFalse(new File(root, "up.dat").exists());
    }

    @Test
    public void unzipReportsAFailedExtraction() throws Exception {
        File root = RuntimeEnvironment.getApplication().getCacheDir();
        File zip = new File(root, "nodir.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The zip has no entry for the folder nodir, so writing x.dat fails and unzip returns
            // false.
            out.putNextEntry(new ZipEntry("nodir/x.dat"));
        }
        assertFalse(MapUtils.unzip(zip.getPath(), root.getPath() + "/"));
        // Bytes that are not a zip also give false instead of an exception.
        Files.write(zip.toPath(), "not a zip".getBytes());
        assertFalse(MapUtils.unzip(zip.getPath(), root.getPath() + "/"));
    }
}
