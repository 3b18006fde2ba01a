package com.telbeza.testzapp.repository.service;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.rules.TemporaryFolder;

import stubs.ContentServer;

/**
 * Runs the stand-in content server on a free loopback port over a temp root, and points the JVM's
 * HTTP and HTTPS proxy settings at it for the length of one test.
 */
public class ContentServerRule extends TemporaryFolder {

    private static final String[] PROXY_KEYS =
            {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};

    private ContentServer server;

    @Override
    protected void before() throws Throwable {
        // super.before makes the temp root before the server serves from it.
        super.before();
        // Port 0 lets the system pick a free port; port() returns the one picked.
        server = new ContentServer(getRoot().toPath(), 0);
        // Keys come in host/port pairs, so i steps by 2 and both the HTTP and the HTTPS proxy
        // point at the server.
        for (int i = 0; i < PROXY_KEYS.length; i += 2) {
            System.setProperty(PROXY_KEYS[i], "127.0.0.1");
            System.setProperty(PROXY_KEYS[i + 1], String.valueOf(server.port()));
        }
    }

    @Override
    protected void after() {
        // Clearing the keys after every test keeps later tests from trying to reach a closed
        // server.
        for (String key : PROXY_KEYS) System.clearProperty(key);
        try {
            // A close failure is ignored so the temp folder is still deleted by super.after.
            server.close();
        } catch (IOException ignored) {
        }
        super.after();
    }

    /** The URLs the server was asked for. */
    public List<String> requests() {
        return server.requests;
    }

    /** From now on the server answers without Content-Length, the body ending where the connection closes. */
    public void sendWithoutLength() {
        server.withoutLength = true;
    }

    /** Puts a file the server answers for the URL path, e.g. "download/ota/testzapp/u/k.manifest". */
    public void put(String path, byte[] content) throws IOException {
        write(new File(getRoot(), path), content);
    }

    public void put(String path, String content) throws IOException {
        put(path, content.getBytes(StandardCharsets.UTF_8));
    }

    static File write(File file, byte[] content) throws IOException {
        // Parent folders are made first; an existing file is overwritten.
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), content).toFile();
    }
}
