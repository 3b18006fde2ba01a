/*
 * Drives the real DownloadService under Robolectric against a local content server, reached
 * through the JVM proxy settings, and checks files on disk, binder callbacks, broadcasts and the
 * notification. The work runs on download threads that post to the paused main looper, so
 * awaitMain alternates between running posted main messages and polling a condition. Each test
 * starts from the same intent for purchased user erin's edition ed16. Where requests must sit
 * queued, the shared single-thread download executor is held with a latch, and after every test a
 * fresh service cancels all downloads.
 */
package com.telbeza.testzapp.repository.service;

import static com.telbeza.testzapp.repository.service.TitleFetcherServiceTest.DIR;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.telbeza.testzapp.repository.utils.DownloadUtils;
import com.telbeza.testzapp.repository.utils.TitleSchemaHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedLooper;

/** Edition downloads from the stand-in content server, through the real DownloadService. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * Each test gets its own server root and proxy settings that point at it.
     */
    @Rule public final ContentServerRule server = new ContentServerRule();

    /**
     * 300KB of random bytes seeded with 7, so the content is the same every run and does not
     * compress, which keeps the zip about as large as its content.
     */
    private final byte[] content = new byte[300 * 1024];
    private Application app;
    private String home;
    private Intent intent;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new Random(7).nextBytes(content);
        // Also creates erin's purchased title folder, because getTitleStorePath calls mkdirs.
        home = TitleSchemaHelper.getTitleStorePath(app, "erin", true);
        // The extras TitleFetcherService gives a purchased user of edition ed16.
        intent = new Intent(app, DownloadService.class)
                .putExtra("edition_id", "ed16")
                .putExtra("user_id", "erin")
                .putExtra("is_purchased_user", true)
                .putExtra("product_key", "tz")
                .putExtra("product_uuid", TitleFetcherServiceTest.UUID)
                .putExtra("edition_dwld_url", "https://download.vendor.example/" + DIR + "tz.ed16.zip")
                .putExtra("zip_manifest_file_name", "tz.ed16")
                .putExtra("edition_save_path", home);
    }

    @After
    public void emptyTheSharedQueue() throws Exception {
        // Binds a new service instance and cancels every queued download, so a request a test left
        // behind cannot run into the next test.
        IDownloadService.Stub.asInterface(Robolectric.buildService(DownloadService.class).create().get().onBind(null))
                .cancelAllDownload();
    }

    @Test
    public void downloadsExtractsSavesManifestAndReportsToCallbackAndBroadcasts() throws Exception {
        serveEdition();
        // A receipt and an unrelated file are placed in the edition folder first; after completion
        // the receipt must survive and the stale file must be gone.
        File receipt = ContentServerRule.write(new File(home, "Receipts/r1.json"), new byte[] {'{', '}'});
        File stale = ContentServerRule.write(new File(home, "old/stale.txt"), new byte[] {1});
        Events events = new Events();
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, intent).create();
        IDownloadService remote = IDownloadService.Stub.asInterface(service.get().onBind(intent));
        remote.registerCallback(events);
        // A client whose process has gone: the others still hear every event.
        remote.registerCallback(new Events() {
            @Override public void downStarted(DownloadEntity down) throws RemoteException { throw new RemoteException(); }
        });

        // startId 1; the intent is the one the controller was built with.
        service.startCommand(0, 1);
        // stopSelf comes on the download thread after the completed message is posted.
        awaitMain(() -> broadcast("DOWNLOAD_COMPLETED") != null && shadowOf(service.get()).isStoppedBySelf());
        // Runs six seconds of delayed main messages, so any late notification or callback lands
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // started must be the first event heard.
        assertTrue(events.heard.toString(), events.heard.indexOf("started ed16") == 0);
        // Every reported percentage must lie between 1 and 100.
        assertTrue(events.heard.toString(), events.progress.size() > 0
                && events.progress.stream().allMatch(p -> p > 0 && p <= 100));
        // There must be exactly one completion, not a repeated one.
        assertEquals(events.heard.toString(), 1, Collections.frequency(events.heard, "completed ed16"));
        for (String action : new String[] {"DOWNLOAD_STARTED", "DOWNLOAD_PROGRESS", "EXTRACTION_STARTED",
                "EXTRACTION_WAIT", "DOWNLOAD_COMPLETED"}) {
            assertEquals(action, "ed16", broadcast(action).getStringExtra("edition_id"));
        }
        assertEquals("Download Completed Successfully", shownNotificationTitle());
        // The entry unpacked under the save path must match the served bytes exactly.
        assertArrayEquals(content, Files.readAllBytes(new File(home, "book/ch1/data.bin").toPath()));
        assertTrue(receipt.exists());
        assertFalse(stale.exists());
        // The downloaded zip is removed after extraction, and the manifest saved as
        // zip_manifest_file_name plus .manifest holds the served text.
        assertFalse(new File(home, "tz.ed16.zip").exists());
        assertEquals("1700000900", new String(Files.readAllBytes(new File(home, "tz.ed16.manifest").toPath())));
    }

    @Test
    public void missingZipFailsAndFreesTheQueueForTheNextRequest() throws Exception {
        // Nothing is served yet, so the first request finds no zip.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, intent).create();
        service.startCommand(0, 1);
        awaitMain(() -> broadcast("DOWNLOAD_FAILED") != null);
        assertEquals("Download Failed", shownNotificationTitle());

        // A server that cannot be reached fails it too.
        String port = System.getProperty("https.proxyPort");
        // Opens and closes a socket to get a port where nothing listens, then points the HTTPS
        // proxy at it so the connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // Cleared so the next check sees only this request's broadcasts.
        shadowOf(app).clearBroadcastIntents();
        service.startCommand(0, 2);
        awaitMain(() -> broadcast("DOWNLOAD_FAILED") != null);
        // Restored so later requests reach the server again.
        System.setProperty("https.proxyPort", port);

        // A zip cut short fails to extract: a failure, with no completion and no saved manifest.
        serveEdition();
        byte[] zip = Files.readAllBytes(new File(server.getRoot(), DIR + "tz.ed16.zip").toPath());
        // Serves only the first half of the zip's bytes, so the download ends normally but
        // extraction fails.
        server.put(DIR + "tz.ed16.zip", Arrays.copyOf(zip, zip.length / 2));
        shadowOf(app).clearBroadcastIntents();
        service.startCommand(0, 3);
        awaitMain(() -> broadcast("DOWNLOAD_FAILED") != null);
        assertNull(broadcast("DOWNLOAD_COMPLETED"));
        assertFalse(new File(home, "tz.ed16.manifest").exists());

        // The full zip is served again, and the fourth request on the same service must succeed,
        // showing the failures did not leave the queue blocked.
        serveEdition();
        service.startCommand(0, 4);
        awaitMain(() -> broadcast("DOWNLOAD_COMPLETED") != null);
        assertTrue(new File(home, "book/ch1/data.bin").exists());
    }

    @Test
    public void aSecondTitleQueuedDuringTheFirstIsKeptAndEachIsExtractedWhereItsRequestSays() throws Exception {
        serveEdition();
        // The sample zip has the same bytes as ed16's, served under its own name with its own
        // manifest.
        server.put(DIR + "tz.smp.zip", Files.readAllBytes(new File(server.getRoot(), DIR + "tz.ed16.zip").toPath()));
        server.put(DIR + "tz.smp.manifest", "1700000100");
        String sampleHome = TitleSchemaHelper.getTitleStorePath(app, "frank", false);
        // A copy of the purchased intent, changed to frank's sample edition ed20 with its own URL,
        // manifest name and save path.
        Intent sample = new Intent(intent).putExtra("edition_id", "ed20").putExtra("user_id", "frank")
                .putExtra("is_purchased_user", false).putExtra("zip_manifest_file_name", "tz.smp")
                .putExtra("edition_dwld_url", "https://download.vendor.example/" + DIR + "tz.smp.zip")
                .putExtra("edition_save_path", sampleHome);
        CountDownLatch hold = new CountDownLatch(1);
        // Occupies the single download thread until hold is counted down, so both requests stay
        // queued.
        DownloadUtils.getSingleInstance(app).getExecutor().submit(() -> hold.await(30, TimeUnit.SECONDS));
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, intent).create();
        try {
            service.startCommand(0, 1);
            // Calls onStartCommand directly with startId 2 while the first request is still
            // waiting.
            service.get().onStartCommand(sample, 0, 2);
            // Both requests are listed, so the second did not replace the first.
            assertEquals(2, IDownloadService.Stub.asInterface(service.get().onBind(intent)).getDownloadList().size());
        } finally {
            // Released in finally, so a failed assert does not leave the executor blocked for 30
            // seconds.
            hold.countDown();
        }
        // Waits for the sample's manifest and for the service to stop itself.
        awaitMain(() -> new File(sampleHome, "tz.smp.manifest").exists() && shadowOf(service.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertArrayEquals(content, Files.readAllBytes(new File(home, "book/ch1/data.bin").toPath()));
        assertEquals("1700000900", new String(Files.readAllBytes(new File(home, "tz.ed16.manifest").toPath())));
        assertArrayEquals(content, Files.readAllBytes(new File(sampleHome, "book/ch1/data.bin").toPath()));
        assertEquals("1700000100", new String(Files.readAllBytes(new File(sampleHome, "tz.smp.manifest").toPath())));
        // Every broadcast must carry is_purchased_user matching its edition; the default is the
        // opposite value, so a missing extra fails.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            boolean purchased = sent.getStringExtra("edition_id").equals("ed16");
            assertEquals(sent.getAction(), purchased, sent.getBooleanExtra("is_purchased_user", !purchased));
        }
    }

    @Test
    public void anEditionAndManifestSentWithoutContentLengthAreSavedWhole() throws Exception {
        serveEdition();
        // Both the zip and the manifest are then sent with bodies that end when the connection
        // closes.
        server.sendWithoutLength();
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, intent).create();
        service.startCommand(0, 1);
        // The service stops itself once the request is done, and then both files are checked
        // whole.
        awaitMain(() -> shadowOf(service.get()).isStoppedBySelf());
        assertArrayEquals(content, Files.readAllBytes(new File(home, "book/ch1/data.bin").toPath()));
        assertEquals("1700000900", new String(Files.readAllBytes(new File(home, "tz.ed16.manifest").toPath())));
    }

    @Test
    public void cancelThroughBinderStopsTheDownloadAndDeletesThePartialFile() throws Exception {
        serveEdition();
        CountDownLatch hold = new CountDownLatch(1);
        // Holds the executor so the request is still queued when it is cancelled.
        DownloadUtils.getSingleInstance(app).getExecutor().submit(() -> hold.await(30, TimeUnit.SECONDS));
        IDownloadService remote;
        try {
            ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, intent).create();
            service.startCommand(0, 1);
            // Wrapped so every call goes through Parcels, which checks that DownloadEntity and its
            // fields survive parcelling.
            remote = IDownloadService.Stub.asInterface(parcelOnly(service.get().onBind(intent)));
            List<DownloadEntity> queued = remote.getDownloadList();
            assertEquals(1, queued.size());
            assertEquals("ed16", queued.get(0).editionId);
            // The file name matches the URL's last segment, tz.ed16.zip.
            assertEquals("tz.ed16.zip", queued.get(0).edition_fileName);
            assertEquals(intent.getStringExtra("edition_dwld_url"), queued.get(0).download_url);
            remote.cancelDownload(queued.get(0));
        } finally {
            hold.countDown();
        }
        File zip = new File(home, "tz.ed16.zip");
        // Once released, the cancelled request leaves the list and its partial zip is deleted.
        awaitMain(() -> remote.getDownloadList().isEmpty() && !zip.exists());
        // The download had started, but it never reached extraction.
        assertNotNull(broadcast("DOWNLOAD_STARTED"));
        assertNull(broadcast("EXTRACTION_STARTED"));
        assertFalse(new File(home, "book").exists());
        // Cancelling with nothing queued does nothing.
        remote.cancelDownload(new DownloadEntity());
    }

    @Test
    public void downloadIntentBroadcastStopsTheService() {
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class).create();
        DownloadService service = controller.get();
        assertFalse(shadowOf(service).isStoppedBySelf());
        // A broadcast with the Download Intent action, sent across the app, makes the service stop
        // itself.
        app.sendBroadcast(new Intent("Download Intent"));
        // Broadcasts are delivered on the main looper, so it is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Stopped with nothing downloaded, it claims no success.
        controller.destroy();
        assertNull(shownNotificationTitle());
    }

    /** Serves the edition zip (a nested folder with incompressible content) and its manifest. */
    private void serveEdition() throws Exception {
        // Builds the zip in memory: a directory entry, then a file entry inside a subfolder, ch1,
        // that has no entry of its own.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("book/"));
            out.putNextEntry(new ZipEntry("book/ch1/data.bin"));
            out.write(content);
        }
        // The zip and the manifest are served under DIR, the path that the intent's URL uses.
        server.put(DIR + "tz.ed16.zip", zip.toByteArray());
        server.put(DIR + "tz.ed16.manifest", "1700000900");
    }

    /** The title of the download notification on show, or null when none is. */
    private String shownNotificationTitle() {
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        return shown.isEmpty() ? null : shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private Intent broadcast(String action) {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Actions are the package name with the action name appended directly, with no
            // separator.
            if ((app.getPackageName() + action).equals(sent.getAction())) return sent;
        }
        return null;
    }

    /**
     * Runs main-looper messages as the download threads post them until done holds, then once more
     * for any posted just before.
     */
    private static void awaitMain(Callable<Boolean> done) throws Exception {
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // The 30-second limit covers the whole wait.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (true) {
            // Runs whatever the download threads have posted so far.
            main.idle();
            if (done.call()) {
                main.idle();
                return;
            }
            assertTrue("timed out", System.nanoTime() < deadline);
            // Waits up to 50ms for a new message to be posted before checking again.
            main.poll(50);
        }
    }

    /** Hides the local interface, so Stub.asInterface gives the Proxy and every call is parcelled. */
    private static IBinder parcelOnly(IBinder service) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Every transaction is forwarded unchanged to the real binder.
                return service.transact(code, data, reply, flags);
            }
        };
    }

    /**
     * Records events in arrival order; percentages are kept apart, so heard holds only started,
     * completed and failed events.
     */
    private static class Events extends IDownloadServiceCallback.Stub {
        final List<String> heard = new ArrayList<>();
        final List<Integer> progress = new ArrayList<>();

        @Override public void downStarted(DownloadEntity down) throws RemoteException { heard.add("started " + down.editionId); }
        @Override public void downPercentage(DownloadEntity down, int p) { progress.add(p); }
        @Override public void downCompleted(DownloadEntity down) { heard.add("completed " + down.editionId); }
        @Override public void downFailed(DownloadEntity down) { heard.add("failed " + down.editionId); }
        /**
         * Additions to the queue are not recorded.
         */
        @Override public void downAdded(DownloadEntity down) { }
    }
}
