/*
 * Drives TitleFetcherService's title check under Robolectric against a content server rule that
 * serves files by URL path. setUp puts the product manifest on the server. fetch hands the service
 * one work intent and returns the next service the application started. assertDownloadStarted
 * checks that intent's extras and that nothing else was started. The tests cover how the edition
 * is chosen, a manifest sent with no Content-Length, and the timestamp check that decides whether
 * a download starts.
 */
package com.telbeza.testzapp.repository.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.telbeza.testzapp.repository.utils.TitleSchemaHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The title check against the stand-in content server, through the real TitleFetcherService. */
@RunWith(RobolectricTestRunner.class)
public class TitleFetcherServiceTest {

    static final String UUID = "0f3c-uuid", KEY = "tz", DIR = "download/ota/testzapp/" + UUID + "/";

    @Rule public final ContentServerRule server = new ContentServerRule();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The product manifest at DIR/tz.manifest names ed20 as the current edition and smp as the
        // sample, and these two fields decide the case with no receipt and no voucher.
        server.put(DIR + KEY + ".manifest", "{\"current\":\"ed20\",\"sample\":\"smp\",\"editions\":{\"ed20\":"
                + "{\"title\":\"Edition 20\",\"InApp\":[{\"ProductID\":\"com.x.ed20\",\"Price_Android\":\"1.99\"}]}}}");
    }

    @Test
    public void receiptVoucherOrNeitherPicksTheEditionToDownload() throws Exception {
        ContentServerRule.write(new File(app.getFilesDir(), "titles/alice/Receipts/r1.json"),
                "{\"productId\":\"com.x.ed16a\"}".getBytes(StandardCharsets.UTF_8));

        // A saved receipt with product id com.x.ed16a leads to ed16 being downloaded as purchased
        // under zip name tz.ed16; bob has no receipt but has a voucher for ed18, which is taken as
        // it is.
        assertDownloadStarted(fetch("alice", false, null), "alice", "ed16", true, "tz.ed16");
        assertDownloadStarted(fetch("bob", true, "ed18"), "bob", "ed18", true, "tz.ed18");
        // carol has neither a receipt nor a voucher, so the manifest's current edition ed20 is
        // fetched as not purchased, under the zip name tz.smp built from KEY and the sample field.
        assertDownloadStarted(fetch("carol", false, null), "carol", "ed20", false, "tz.smp");
        // Every URL the server was asked for, manifests included, must lie under DIR on the app's
        // host.
        for (String asked : server.requests()) {
            assertTrue(asked, asked.startsWith("https://download.vendor.example/" + DIR));
        }
    }

    @Test
    public void aTitleManifestSentWithoutContentLengthIsReadWhole() throws Exception {
        server.sendWithoutLength();
        assertDownloadStarted(fetch("carol", false, null), "carol", "ed20", false, "tz.smp");
    }

    @Test
    public void downloadsOnlyWhenTheServersManifestIsNewer() throws Exception {
        // The server's timestamp for tz.smp equals the copy saved in dave's non-purchased store,
        // so this check starts nothing.
        server.put(DIR + "tz.smp.manifest", "1700000000");
        File saved = new File(TitleSchemaHelper.getTitleStorePath(app, "dave", false), "tz.smp.manifest");
        ContentServerRule.write(saved, "1700000000\n".getBytes(StandardCharsets.UTF_8));
        assertNull(fetch("dave", false, null));

        server.put(DIR + "tz.smp.manifest", "1700000500");
        assertDownloadStarted(fetch("dave", false, null), "dave", "ed20", false, "tz.smp");

        // White space around a timestamp, on the server or in the saved copy, is not part of it.
        ContentServerRule.write(saved, "1700000500 \r\n".getBytes(StandardCharsets.UTF_8));
        server.put(DIR + "tz.smp.manifest", "1700000500 \r\n");
        assertNull(fetch("dave", false, null));
        server.put(DIR + "tz.smp.manifest", "1700000900 \r\n");
        assertDownloadStarted(fetch("dave", false, null), "dave", "ed20", false, "tz.smp");
        // A timestamp that is no number is no newer than the saved one.
        server.put(DIR + "tz.smp.manifest", "soon");
        assertNull(fetch("dave", false, null));
    }

    /** Runs one title check and returns the service it started, or null. */
    private Intent fetch(String user, boolean voucher, String purchasedEdition) {
        Intent work = new Intent()
                .putExtra("user_id", user)
                .putExtra("product_key", KEY)
                .putExtra("product_uuid", UUID)
                .putExtra("is_sn_voucher_available", voucher)
                .putExtra("purchased_edition", purchasedEdition);
        // onHandleWork runs synchronously on the test thread, so any service start is recorded
        // before the next line reads it.
        Robolectric.buildService(TitleFetcherService.class).create().get().onHandleWork(work);
        return shadowOf(app).getNextStartedService();
    }

    private void assertDownloadStarted(Intent started, String user, String edition, boolean purchased, String zipName) {
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        assertEquals(edition, started.getStringExtra("edition_id"));
        // The default is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(purchased, started.getBooleanExtra("is_purchased_user", !purchased));
        assertEquals(zipName, started.getStringExtra("zip_manifest_file_name"));
        assertEquals("https://download.vendor.example/" + DIR + zipName + ".zip", started.getStringExtra("edition_dwld_url"));
        assertEquals(TitleSchemaHelper.getTitleStorePath(app, user, purchased), started.getStringExtra("edition_save_path"));
        // getNextStartedService removes what it returns, so this proves one check started exactly
        // one service and leaves nothing queued for the next fetch.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
