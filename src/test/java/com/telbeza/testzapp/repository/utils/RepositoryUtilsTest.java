/*
 * Checks under Robolectric how title folders are laid out and that an edition zip unpacks fully.
 * The first test expects the manifest store to be files/titles, a purchased store to be named by
 * the user id, and a separate non-purchased store beside it. The second test builds a zip with
 * directory entries, a nested file and an empty folder, unzips it, and reads the files back.
 */
package com.telbeza.testzapp.repository.utils;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RepositoryUtilsTest {

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    @Test
    public void titleFoldersAreCreatedUnderTheTitlesFolder() {
        Context context = RuntimeEnvironment.getApplication();
        File titles = new File(TitleSchemaHelper.getTitleManifestStorePath(context));
        File purchased = new File(TitleSchemaHelper.getTitleStorePath(context, "42", true));
        File sample = new File(TitleSchemaHelper.getTitleStorePath(context, "42", false));

        assertEquals(new File(context.getFilesDir(), "titles"), titles);
        assertEquals(new File(titles, "42"), purchased);
        assertNotEquals(purchased, sample);
        assertEquals(titles, sample.getParentFile());
        // Nothing here calls mkdirs, so the path getters must create the folders as well as name
        // them.
        assertTrue(titles.isDirectory() && purchased.isDirectory() && sample.isDirectory());
    }

    @Test
    public void unzipExtractsNestedEntries() throws Exception {
        File zip = temporaryFolder.newFile("edition.zip");
        // try-with-resources closes the stream, so the zip's central directory is written before
        // unzip reads the file.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("chapters/"));
            out.putNextEntry(new ZipEntry("chapters/one/page.txt"));
            out.write("page one".getBytes(StandardCharsets.UTF_8));
            // A directory entry with no files under it must still come out as an empty folder.
            out.putNextEntry(new ZipEntry("empty/"));
            out.putNextEntry(new ZipEntry("cover.txt"));
            out.write("cover".getBytes(StandardCharsets.UTF_8));
        }
        File dest = temporaryFolder.newFolder("edition");

        ZipUtils.unzip(RuntimeEnvironment.getApplication(), zip.getPath(), dest.getPath());

        assertEquals("page one", FileUtils.readFile(null, new File(dest, "chapters/one/page.txt").getPath()));
        assertEquals("cover", FileUtils.readFile(null, new File(dest, "cover.txt").getPath()));
        assertTrue(new File(dest, "empty").isDirectory());
    }
}
