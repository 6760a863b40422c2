/*
 * Exercises ImageCacheMgr end to end: each manager is bound to the service on the main looper, the
 * service fetches over HTTP, and a fetched image is stored as a file under ReceivedFiles with a
 * row in the received-image table. Tests read that table through the content resolver and the
 * per-path request counts to tell a memory, file or network answer apart. The await helper drives
 * the main looper so bindings and answers can arrive while the HTTP threads run, and the After
 * step frees blocked slow requests before stopping the server.
 */
package com.caltevan.global.floatingmsgproxy.net.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The image cache as a screen uses it: ImageCacheMgr bound to the real ImageCacheService, images
 * fetched from a local HTTP server that counts the requests it gets. Paths starting with
 * "missing" answer 404 with a page; paths starting with "slow" wait until the test lets them go.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheMgrTest {
    private static final Uri TABLE = Uri.parse(ImageCacheDB.ReceivedPhoto.CONTENT_URI + "/");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Concurrent because the server threads count while the test thread reads; a path is counted
     * before any slow wait, so a blocked request is already visible.
     */
    private final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();
    /**
     * One latch frees every slow path at once; it opens only once, so later slow requests in the
     * same test pass straight through.
     */
    private final CountDownLatch releaseSlow = new CountDownLatch(1);
    /**
     * A thread per exchange, so one slow request held at the latch does not stall the others.
     */
    private final ExecutorService serverThreads = Executors.newCachedThreadPool();
    private HttpServer server;
    private byte[] png;

    @Before
    public void serveImages() throws Exception {
        Bitmap red = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The PNG bytes every found path serves; stored files are compared with them.
        png = out.toByteArray();

        // Port 0 takes any free loopback port; url reads it back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(serverThreads);
        server.createContext("/", exchange -> {
            // Drops the leading slash, so /a.png counts as a.png.
            String name = exchange.getRequestURI().getPath().substring(1);
            requests.computeIfAbsent(name, n -> new AtomicInteger()).incrementAndGet();
            if (name.startsWith("slow")) {
                try {
                    releaseSlow.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            boolean found = !name.startsWith("missing");
            byte[] body = found ? png : "<html>Not Found</html>".getBytes();
            exchange.getResponseHeaders().set("Content-Type", found ? "image/png" : "text/html");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Opens the latch first, or handler threads still waiting on it would keep running after
        // stop.
        releaseSlow.countDown();
        server.stop(0);
        serverThreads.shutdown();
    }

    @Test
    public void fetchStoresImageAndAnswersFromCacheThenBroadcastClearsIt() throws Exception {
        ImageCacheMgr mgr = boundMgr();
        ImageView view = new ImageView(app);
        List<Bitmap> forView = new ArrayList<>();
        List<Bitmap> forImage = new ArrayList<>();

        // Nothing is cached yet, so both calls return null and answer their listeners later.
        assertNull(mgr.getImageViewBitmap(ImageCacheMgr.REQ_ACTIVITY_ID_COMMON, url("a.png"), view, (b, u, fromDb) -> forView.add(b), -1));
        assertNull(mgr.getImage(ImageCacheMgr.REQ_ACTIVITY_ID_DETAIL_VIEW, url("a.png"), (b, u, fromDb) -> forImage.add(b)));
        await(() -> forView.size() == 1 && forImage.size() == 1);

        Bitmap bitmap = forView.get(0);
        assertRed(bitmap);
        assertSame(bitmap, forImage.get(0));
        assertSame(bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
        // Two askers for one URL cost the server a single request.
        assertEquals(1, requests.get("a.png").get());
        // The stored file is named by the row's file_name, not by the URL.
        File stored = new File(app.getFilesDir(), "ReceivedFiles/" + storedFileName(url("a.png")));
        assertArrayEquals(png, Files.readAllBytes(stored.toPath()));

        List<Bitmap> again = new ArrayList<>();
        // Now a memory hit: the bitmap is returned directly and also passed to the listener, with
        // no new request.
        assertSame(bitmap, mgr.getImage(ImageCacheMgr.REQ_ACTIVITY_ID_COMMON, url("a.png"), (b, u, fromDb) -> again.add(b)));
        assertEquals(Arrays.asList(bitmap), again);
        assertEquals(1, requests.get("a.png").get());

        app.sendBroadcast(new Intent("com.sec.android.app.xg.action.REMOVE_ALL_ACCOUNT"));
        // Done when neither ReceivedFiles nor any To_Be_Deleted_ entry is left in the files
        // folder.
        await(() -> Arrays.stream(app.getFilesDir().list()).noneMatch(n -> n.equals("ReceivedFiles") || n.startsWith("To_Be_Deleted_")));
        try (Cursor rows = app.getContentResolver().query(TABLE, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void storedImageIsAnsweredToAnotherManagerWithoutRequest() throws Exception {
        List<Bitmap> first = new ArrayList<>();
        boundMgr().getImage(ImageCacheMgr.REQ_ACTIVITY_ID_COMMON, url("b.png"), (b, u, fromDb) -> first.add(b));
        await(() -> first.size() == 1);

        List<Bitmap> second = new ArrayList<>();
        // A second manager returns null and answers later, yet the count stays 1, so the answer
        // came from the stored file rather than the server.
        assertNull(boundMgr().getImage(ImageCacheMgr.REQ_ACTIVITY_ID_COMMON, url("b.png"), (b, u, fromDb) -> second.add(b)));
        await(() -> second.size() == 1);
        assertRed(second.get(0));
        assertEquals(1, requests.get("b.png").get());
    }

    @Test
    public void twoManagersAskingForOneUrlAtOnceShareOneFetchAndAreBothAnswered() throws Exception {
        List<Bitmap> first = new ArrayList<>();
        List<Bitmap> second = new ArrayList<>();
        boundMgr().getImage(ImageCacheMgr.REQ_ACTIVITY_ID_COMMON, url("slow3.png"), (b, u, fromDb) -> first.add(b));
        // Asked while the first fetch is still held at the latch.
        assertNull(boundMgr().getImage(ImageCacheMgr.REQ_ACTIVITY_ID_COMMON, url("slow3.png"), (b, u, fromDb) -> second.add(b)));
        await(() -> requests.containsKey("slow3.png"));
        // Lets the main looper handle both requests before the server answers.
        shadowOf(Looper.getMainLooper()).idle();

        releaseSlow.countDown();
        await(() -> first.size() == 1 && second.size() == 1);
        assertRed(first.get(0));
        assertRed(second.get(0));
        assertEquals(1, requests.get("slow3.png").get());
    }

    @Test
    public void failedFetchAnswersNullAndStoresNothing() throws Exception {
        ImageCacheMgr mgr = boundMgr();
        ImageView view = new ImageView(app);
        List<Bitmap> got = new ArrayList<>();
        // The server answers 404 with an HTML page for this path.
        mgr.getImageViewBitmap(ImageCacheMgr.REQ_ACTIVITY_ID_COMMON, url("missing.png"), view, (b, u, fromDb) -> got.add(b), -1);
        await(() -> got.size() == 1);

        assertNull(got.get(0));
        assertNull(view.getDrawable());
        // No row is written for a failed fetch.
        assertNull(storedFileName(url("missing.png")));

        for (int i = 0; i < 30; i++) { // with the first, more than the 30 connections the pool holds
            List<Bitmap> none = new ArrayList<>();
            mgr.getImage(ImageCacheMgr.REQ_ACTIVITY_ID_COMMON, url("missing" + i + ".png"), (b, u, fromDb) -> none.add(b));
            // Each failure must be answered before the next starts, so a fetch that never answers
            // shows up as a timeout.
            await(() -> none.size() == 1);
        }
    }

    @Test
    public void imageAskedForBeforeTheServiceIsConnectedIsFetchedOnceItIs() throws Exception {
        // a screen thread of its own, so the request is handled before the main thread connects the service
        HandlerThread screen = new HandlerThread("screen");
        screen.start();
        List<Bitmap> got = new ArrayList<>();
        // The manager is made and asked on the screen thread while its service binding is still
        // pending on the main looper.
        new Handler(screen.getLooper()).post(() -> new ImageCacheMgr(app).getImage(ImageCacheMgr.REQ_ACTIVITY_ID_COMMON, url("e.png"), (b, u, fromDb) -> got.add(b)));
        // await runs the main looper, which connects the service and lets the queued request go
        // out.
        await(() -> got.size() == 1);
        screen.quit();
        assertRed(got.get(0));
    }

    @Test
    public void bitmapShownFromTheSoftCacheIsNotRecycledWhenTheSoftCacheMovesOn() {
        // the hard cache holds four of these bitmaps and the soft cache one
        ImageCacheMgr mgr = boundMgr();
        // Each bitmap is 800 x 800 x 4 = 2,560,000 bytes. After shown and four fillers, five in
        // all, shown is the oldest and moves to the soft cache.
        Bitmap shown = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        mgr.addBitmapToMemoryCache("shown", shown);
        for (int i = 0; i < 4; i++) {
            mgr.addBitmapToMemoryCache("filler" + i, Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888));
        }
        // Served from the soft cache and placed on a view.
        assertSame(shown, mgr.getImageViewBitmap(ImageCacheMgr.REQ_ACTIVITY_ID_COMMON, "shown", new ImageView(app), (b, u, fromDb) -> { }, -1));
        // A fifth filler pushes another bitmap into the soft cache, displacing shown, which must
        // stay usable because a view shows it.
        mgr.addBitmapToMemoryCache("filler4", Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888));
        assertFalse(shown.isRecycled());
    }

    @Test
    public void cancelsAnswerWaitingListenersWithNull() throws Exception {
        ImageCacheMgr mgr = boundMgr();
        List<Bitmap> detail = new ArrayList<>();
        List<Bitmap> cover = new ArrayList<>();
        mgr.getImage(ImageCacheMgr.REQ_ACTIVITY_ID_DETAIL_VIEW, url("slow1.png"), (b, u, fromDb) -> detail.add(b));
        mgr.getImage(ImageCacheMgr.REQ_ACTIVITY_ID_COVER_PAGE, url("slow2.png"), (b, u, fromDb) -> cover.add(b));
        await(() -> requests.containsKey("slow1.png") && requests.containsKey("slow2.png"));

        // Cancelling one screen id answers only that screen's listener, with null, right away.
        mgr.cancelReq(ImageCacheMgr.REQ_ACTIVITY_ID_DETAIL_VIEW);
        assertEquals(Arrays.asList((Bitmap) null), detail);
        assertTrue(cover.isEmpty());

        mgr.cancelAllImages();
        // Idling runs anything cancelAllImages queued on the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The detail listener still has one entry: it is not answered twice.
        assertEquals(Arrays.asList((Bitmap) null), detail);
        assertEquals(Arrays.asList((Bitmap) null), cover);
    }

    @Test
    public void thousandthRowEvictsLeastRecentlyAccessedRowAndItsFile() throws Exception {
        File dir = new File(app.getFilesDir(), "ReceivedFiles");
        File oldest = new File(dir, "old999.png");
        dir.mkdirs();
        // Only the file of the oldest row exists on disk, so its deletion can be seen.
        Files.write(oldest.toPath(), png);
        app.getContentResolver().delete(TABLE, null, null); // the helper, and so the table, outlives each test
        SQLiteDatabase db = ImageCacheDBHelper.getInstance(app).getWritableDatabase();
        db.beginTransaction();
        for (int i = 0; i < 1000; i++) {
            // last_access_time runs from 1000 for old0 down to 1 for old999, so old999 is the
            // least recently accessed of the 1000 rows.
            db.execSQL("INSERT INTO _received_image (url, file_name, last_access_time) VALUES (?, ?, ?)", new Object[] {"old" + i, "old" + i + ".png", 1000 - i});
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        List<Bitmap> got = new ArrayList<>();
        boundMgr().getImage(ImageCacheMgr.REQ_ACTIVITY_ID_COMMON, url("c.png"), (b, u, fromDb) -> got.add(b));
        await(() -> got.size() == 1);

        assertRed(got.get(0));
        assertNull(storedFileName("old999"));
        assertEquals("old0.png", storedFileName("old0"));
        // Evicting the row also deleted its file.
        assertFalse(oldest.exists());
    }

    private ImageCacheMgr boundMgr() {
        ImageCacheMgr mgr = new ImageCacheMgr(app);
        // The binding is delivered on the main looper; the non-null service shows it arrived.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(mgr.getImageService());
        return mgr;
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private String storedFileName(String url) {
        try (Cursor row = app.getContentResolver().query(TABLE, new String[] {"file_name"}, "url=?", new String[] {url}, null)) {
            // null when no row exists for the URL.
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    /**
     * Size 4 x 3 and a red top-left pixel identify the served PNG.
     */
    private static void assertRed(Bitmap bitmap) {
        assertEquals(4, bitmap.getWidth());
        assertEquals(3, bitmap.getHeight());
        assertEquals(Color.RED, bitmap.getPixel(0, 0));
    }

    /**
     * Runs the main looper a task at a time until the condition holds (so a task that posts itself
     * again times out instead of hanging); the HTTP side runs on its own threads.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // When the looper has nothing to run, sleep briefly so the HTTP threads can progress.
            if (main.isIdle()) {
                Thread.sleep(10);
            } else {
                main.runOneTask();
            }
        }
    }
}
