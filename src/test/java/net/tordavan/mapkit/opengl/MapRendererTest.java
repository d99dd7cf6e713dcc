/*
 * Runs MapRenderer under Robolectric against a GL10 proxy that records texture uploads, deletions
 * and quad positions, and a Surface that notes annotation tiles each time a render is requested.
 * Tests size the surface with open and move the view with updateView. They then poll with await
 * until one frame draws exactly a base tile and an annotation at every tile position the view
 * covers. Other cases read private renderer fields by reflection to check locking and thread
 * shutdown, and drive the app's own MapView with touch events.
 */
package net.tordavan.mapkit.opengl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import net.tordavan.map.AppHarness;
import net.tordavan.map.R;
import net.tordavan.mapengine.MapEngine;
import net.tordavan.mapkit.util.MercatorProjection;
import net.tordavan.mapkit.views.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MapRendererTest {
    /** Guangzhou, in projected units. */
    private static final double X = MercatorProjection.longitudeToX(113.264385);
    private static final double Y = MercatorProjection.latitudeToY(23.129112);

    /**
     * A stand-in GL10: names textures, notes what each upload holds (the engine's base tiles are
     * opaque from their first pixel, its annotation tiles clear) and in which phase, which are
     * deleted, and where each quad is drawn.
     */
    static final class Gl implements InvocationHandler {
        /**
         * Every GL10 call made through gl lands in invoke below, which returns null.
         */
        final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[] {GL10.class}, this);
        /**
         * Maps a texture name to "tile" or "note" followed by the phase current at upload. Names
         * are handed out as the number of uploads so far plus one.
         */
        final Map<Integer, String> textures = new HashMap<>();
        final List<String> deleted = new ArrayList<>();
        /**
         * Rounded translation of each quad drawn, as "x,y". Because it is a set, two quads at one
         * spot count once here but twice in draws.
         */
        final Set<String> places = new HashSet<>();
        int draws;
        String phase = "";
        private int bound;
        private float x;
        private float y;

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) {
            switch (m.getName()) {
            // Only the first slot of the IntBuffer is filled, so one name is given per call.
            case "glGenTextures": ((IntBuffer) a[1]).put(0, textures.size() + 1); break;
            case "glBindTexture": bound = (Integer) a[1]; break;
            case "glTexImage2D":
                // Argument 8 is the pixel buffer, and its byte 3 decides the kind recorded for the
                // texture bound at that moment.
                textures.put(bound, (((ByteBuffer) a[8]).get(3) == 0 ? "note" : "tile") + phase);
                break;
            // The deleted name is looked up in textures, whose entries stay, so each deletion
            // records the kind and phase of its upload.
            case "glDeleteTextures": deleted.add(textures.get(((int[]) a[1])[0])); break;
            // Only the last translation before a draw is kept, and it becomes that quad's place.
            case "glTranslatef": x = (Float) a[0]; y = (Float) a[1]; break;
            case "glDrawArrays": draws++; places.add(Math.round(x) + "," + Math.round(y)); break;
            default:
            }
            return null;
        }

        /**
         * Draws a frame; true when it draws a base tile and an annotation just where each of the
         * view's tiles belongs.
         */
        boolean shows(MapRenderer r, int w, int h) {
            draws = 0;
            places.clear();
            r.onDrawFrame(gl);
            // left and bottom are the view's lower-left corner in pixels at this zoom: the centre
            // in projected units divided by the resolution, less half the view's size.
            float res = MapEngine.getResolutions()[r.zoom];
            double left = r.centerX / res - w / 2.0;
            double bottom = r.centerY / res - h / 2.0;
            Set<String> want = new HashSet<>();
            // Wants every 256 px column and row that overlaps the view, partial ones included.
            // Worked case: left 100.5 and w 256 give columns 0 and 1, placed at round(-100.5) =
            // -100 and round(155.5) = 156.
            for (long c = (long) Math.floor(left / 256); c * 256 < left + w; c++) {
                for (long row = (long) Math.floor(bottom / 256); row * 256 < bottom + h; row++) {
                    want.add(Math.round(c * 256 - left) + "," + Math.round(row * 256 - bottom));
                }
            }
            // Both kinds are drawn at each place, hence twice as many draws as positions. Any
            // extra or missing quad fails the check.
            return places.equals(want) && draws == 2 * want.size();
        }
    }

    /** A surface that records, at each render request, the annotation tiles added since. */
    static final class Surface extends GLSurfaceView {
        /**
         * Set in setUp, because the renderer has to be built with the surface first.
         */
        MapRenderer renderer;
        final List<TileIndex> notes = new ArrayList<>();

        Surface() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void requestRender() {
            // Iterates under the map's own monitor. notes keeps the order in which tiles were
            // first seen at a render request, which the spiral test relies on.
            synchronized (renderer.overlays) {
                for (Object index : renderer.overlays.keySet()) {
                    if (!notes.contains(index)) {
                        notes.add((TileIndex) index);
                    }
                }
            }
        }
    }

    private final Gl gl = new Gl();
    private final Surface surface = new Surface();
    private final MapRenderer renderer = new MapRenderer(surface);

    @Before
    public void setUp() {
        // Every test reads resolutions from MapEngine, so it is initialised before each one.
        MapEngine.init("/sdcard", "/sdcard/TordavanMap/", "map.cfg");
        surface.renderer = renderer;
    }

    private void open(int w, int h) {
        // Creation comes before sizing, and idling then runs the tasks these calls left on the
        // main looper.
        renderer.onSurfaceCreated(gl.gl, null);
        renderer.onSurfaceChanged(gl.gl, w, h);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void await(MapRenderer r, int w, int h) throws Exception {
        // Tiles load asynchronously, so frames are drawn repeatedly, for up to 5000 ms, until one
        // shows them all.
        assertTrue(AppHarness.idleUntil(() -> gl.shows(r, w, h), 5000));
    }

    @Test
    public void aSizedSurfaceShowsTheDefaultCentreThenEachMovesTilesOfTheEnginesGrid()
            throws Exception {
        open(500, 300);
        // With no updateView call, the renderer starts at zoom 11 over the default centre.
        assertEquals(11, renderer.zoom);
        assertEquals(116.396283, MercatorProjection.xToLongitude(renderer.centerX), 1e-9);
        assertEquals(39.908858, MercatorProjection.yToLatitude(renderer.centerY), 1e-9);
        await(renderer, 500, 300);
        // The engine's grid is the web map grid with rows counted from the south.
        renderer.updateView(X, Y, 16);
        float res = MapEngine.getResolutions()[16];
        // Dividing by one tile's size in projected units (256 pixels times the resolution) gives
        // the column and row.
        assertEquals(53387, (int) (X / (256 * res)));
        assertEquals(37097, (int) (Y / (256 * res)));
        await(renderer, 500, 300);
    }

    @Test
    public void drawTrimsOtherZoomsFirstAndPauseReleasesTilesButNotVisibleAnnotations()
            throws Exception {
        // 256 px square: four tiles in view and eight kept.
        gl.phase = "A";
        // Each phase tags the textures uploaded while it is current, so deletions can be traced to
        // the view that loaded them.
        renderer.updateView(X, Y, 12);
        open(256, 256);
        await(renderer, 256, 256);
        gl.phase = "B";
        // Zoom 13 over the same point loads four new tiles and annotations, tagged B.
        renderer.updateView(X, Y, 13);
        await(renderer, 256, 256);
        gl.phase = "C";
        // Moving 1e5 projected units east loads another four, tagged C.
        renderer.updateView(X + 1e5, Y, 13);
        await(renderer, 256, 256);
        // Twelve tiles: the four of zoom 12 go, not the invisible ones of zoom 13; annotations
        // go once they have left the view.
        assertEquals("AAAA", only(gl.deleted, "tile"));
        // Annotations leave on a later frame once they are out of view, so this polls rather than
        // checking once.
        assertTrue(AppHarness.idleUntil(() -> gl.shows(renderer, 256, 256)
                && only(gl.deleted, "note").equals("AAAABBBB"), 5000));
        gl.deleted.clear();
        // releaseTiles(false) deletes the remaining base tiles of both zoom-13 views but no
        // annotation.
        renderer.releaseTiles(false);
        assertEquals("BBBBCCCC", only(gl.deleted, "tile"));
        assertEquals("", only(gl.deleted, "note"));
        // With true, the visible annotations go as well, and the checks below show that both
        // loader threads stop.
        renderer.releaseTiles(true);
        assertEquals("CCCC", only(gl.deleted, "note"));
        // Shut down, the tile and annotation threads end.
        Thread notes = (Thread) field("annoThread");
        assertTrue(((ExecutorService) field("executor")).awaitTermination(2, TimeUnit.SECONDS));
        // join returns after 2 s even if the thread still runs, so isAlive decides.
        notes.join(2000);
        assertFalse(notes.isAlive());
        // Released tiles are asked for again.
        renderer.updateView(renderer.centerX, renderer.centerY, 13);
        await(renderer, 256, 256);
    }

    private Object field(String name) throws Exception {
        Field field = MapRenderer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(renderer);
    }

    @Test
    public void updatesAndLoadedTilesWaitWhileTheDrawThreadHoldsTheTiles() throws Exception {
        renderer.updateView(X, Y, 12);
        open(256, 256);
        await(renderer, 256, 256);
        float res = MapEngine.getResolutions()[12];
        // Requests a tile in view, using the same column and row arithmetic as the first test.
        TileRequest shown = new TileRequest(
                TileIndex.of((int) (X / (256 * res)), (int) (Y / (256 * res)), 12), renderer);
        Thread update = new Thread(() -> renderer.updateView(X, Y, 12));
        Thread load = new Thread(() -> renderer.onTileLoaded(shown, ByteBuffer.allocateDirect(4)));
        // The test holds the renderer's tiles monitor the way a drawing thread would, so both
        // threads must block on it. The 300 ms gives them time to reach it. Leaving the block
        // frees them, and the joins show that both finish.
        synchronized (field("tiles")) {
            update.start();
            load.start();
            Thread.sleep(300);
            assertEquals(Thread.State.BLOCKED, update.getState());
            assertEquals(Thread.State.BLOCKED, load.getState());
        }
        update.join();
        load.join();
    }

    /** The phases of the deleted textures of one kind, sorted. */
    private static String only(List<String> deleted, String kind) {
        // Sorting makes the order of deletion irrelevant. For example, tile A, note B, tile A
        // gives "AA" for "tile".
        List<String> phases = new ArrayList<>();
        for (String texture : deleted) {
            if (texture.startsWith(kind)) {
                phases.add(texture.substring(kind.length()));
            }
        }
        Collections.sort(phases);
        return String.join("", phases);
    }

    @Test
    public void tilesBeyondTheWorldAreRetriedThreeTimesWhileInView() throws Exception {
        // Zoom 0 is one tile; the view around its middle reaches three beyond it.
        renderer.updateView(MercatorProjection.longitudeToX(0), MercatorProjection.latitudeToY(0), 0);
        open(300, 300);
        // Each failure is logged under the tag MapRenderer. Three tiles failing four times each, a
        // first try and three retries, make 12.
        assertTrue(AppHarness.idleUntil(() -> failures("") == 12, 5000));
        // No more failures arrive in the next 300 ms, so retries stop after the third.
        assertFalse(AppHarness.idleUntil(() -> failures("") > 12, 300));
        // Log messages carry the index as [x,y,zoom].
        assertEquals(4, failures("[1,1,0]"));
        // A failure reported for a zoom-1 tile, while the view is at zoom 0, is not retried.
        renderer.onTileFailed(new TileRequest(TileIndex.of(2, 0, 1), renderer));
        assertFalse(AppHarness.idleUntil(() -> failures("[2,0,1]") > 1, 300));
    }

    private static int failures(String tile) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MapRenderer")) {
            // Counts substring matches, so "" counts every message under the tag.
            n += item.msg.contains(tile) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void requestsAreCappedAtTwentyFiveAndTheNewestLoadsFirst() {
        // Puts 26 requests, x from 0 to 25, into a cache that holds 25, so the oldest, x 0, is
        // evicted.
        for (int x = 0; x <= 25; x++) {
            renderer.cache.put(TileIndex.of(x, 0, 5), new TileRequest(TileIndex.of(x, 0, 5), renderer));
        }
        assertEquals(25, renderer.cache.size());
        assertFalse(renderer.cache.containsKey(TileIndex.of(0, 0, 5)));
        // Asked for again, a request becomes the newest.
        renderer.cache.put(TileIndex.of(1, 0, 5), new TileRequest(TileIndex.of(1, 0, 5), renderer));
        // One run of the task takes one request off the cache.
        new TileLoadTask(renderer).run();
        assertEquals(24, renderer.cache.size());
        assertFalse(renderer.cache.containsKey(TileIndex.of(1, 0, 5)));
    }

    @Test
    public void annotationsLoadInASpiralFromTheMiddleOfTheView() throws Exception {
        renderer.updateView(X, Y, 14);
        open(900, 600);
        float res = MapEngine.getResolutions()[14];
        // The view's tile range: columns from the edges 450 px either side of the centre, rows
        // from 300 px below and above it.
        int minX = (int) ((X - 450 * res) / (256 * res));
        int maxX = (int) ((X + 450 * res) / (256 * res));
        int minY = (int) ((Y - 300 * res) / (256 * res));
        int maxY = (int) ((Y + 300 * res) / (256 * res));
        // Counts every tile in view, corners included.
        int count = (maxX - minX + 1) * (maxY - minY + 1);
        assertTrue(AppHarness.idleUntil(() -> surface.notes.size() >= count, 5000));
        // No tile is reported twice.
        assertEquals(count, new HashSet<>(surface.notes).size());
        int ring = 0;
        for (TileIndex index : surface.notes) {
            assertTrue(index.zoom == 14 && index.x >= minX && index.x <= maxX && index.y >= minY
                    && index.y <= maxY);
            // r is the Chebyshev distance from the middle tile, so ring r is the square border r
            // tiles out. Rings never shrink along the recorded order.
            int r = Math.max(Math.abs(index.x - (minX + maxX) / 2),
                    Math.abs(index.y - (minY + maxY) / 2));
            assertTrue(r >= ring);
            ring = r;
        }
        // The spiral went past the middle three-by-three block.
        assertTrue(ring > 1);
        // A view ten tiles wide, past the spiral's reach, gets them at both edges too.
        renderer.onSurfaceChanged(gl.gl, 2400, 300);
        shadowOf(Looper.getMainLooper()).idle();
        await(renderer, 2400, 300);
    }

    @Test
    public void dragAndPinchOnTheAppsMapMoveItsRendererToTheTilesOfTheNewView() throws Exception {
        // The app's map view is the first child of its container, and the view's own first child
        // is the MapSurfaceView that holds the renderer.
        MapView map = (MapView) ((ViewGroup) AppHarness.startMap().findViewById(R.id.map_container))
                .getChildAt(0);
        Field field = MapSurfaceView.class.getDeclaredField("renderer");
        field.setAccessible(true);
        MapRenderer r = (MapRenderer) field.get(map.getChildAt(0));
        int w = map.getWidth();
        int h = map.getHeight();
        // The renderer is sized by hand with the GL proxy so the test can draw frames.
        r.onSurfaceCreated(gl.gl, null);
        r.onSurfaceChanged(gl.gl, w, h);
        await(r, w, h);
        double x = r.centerX;
        double y = r.centerY;
        int zoom = r.zoom;
        float res = MapEngine.getResolutions()[zoom];

        touch(map, MotionEvent.ACTION_DOWN, 100, 100);
        touch(map, MotionEvent.ACTION_MOVE, 160, 130);
        touch(map, MotionEvent.ACTION_UP, 160, 130);
        // A drag 60 px right and 30 px down moves the centre 60 px west and 30 px north in
        // projected units, since screen y runs down and projected y runs up.
        assertEquals(x - 60 * res, r.centerX, res / 100);
        assertEquals(y + 30 * res, r.centerY, res / 100);
        await(r, w, h);

        touch(map, MotionEvent.ACTION_DOWN, 100, 200);
        // A second pointer goes down at index 1, 50 px from the first.
        touch(map, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                100, 200, 150, 200);
        // Spreading the pointers to 100 px doubles the span, so the scale nears 2.
        touch(map, MotionEvent.ACTION_MOVE, 100, 200, 200, 200);
        assertEquals(2f, r.scale, 0.1f);
        touch(map, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                100, 200, 200, 200);
        touch(map, MotionEvent.ACTION_UP, 100, 200);
        // Lifting ends the pinch: the scale returns to 1 and the doubling becomes one zoom step,
        // in both the renderer and the view.
        assertEquals(1f, r.scale, 0f);
        assertEquals(zoom + 1, r.zoom);
        assertEquals(zoom + 1, map.getZoomLevel());
        // The pinch about a fixed first pointer left the x centre where the drag had put it.
        assertEquals(x - 60 * res, r.centerX, res / 100);
        await(r, w, h);
    }

    /**
     * Pointers come as x,y pairs with ids 0, 1 and so on. The remaining arguments to obtain are
     * all zero, except both precisions, which are 1.
     */
    private static void touch(MapView map, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1,
                0, 0, 0, 0));
    }
}
