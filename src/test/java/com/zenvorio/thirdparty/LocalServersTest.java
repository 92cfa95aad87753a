package com.zenvorio.thirdparty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvorio.gamety.BaseGameActivity;
import com.zenvorio.gamety.LRFileDownloader;
import com.zenvorio.gamety.LaunchFlowTest;
import com.zenvorio.thirdparty.localvideoserver.LocalVideoServerControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;

import fi.iki.elonen.NanoHTTPD;

/** LRFileDownloader against a file server on 127.0.0.1, and LocalVideoServerControl on localhost. */
@RunWith(RobolectricTestRunner.class)
public class LocalServersTest {
    static final byte[] LIB = new byte[10000];
    NanoHTTPD server;
    File target;

    static {
        for (int i = 0; i < LIB.length; i++) LIB[i] = (byte) (i * 31);
    }

    @Before
    public void setUp() throws IOException {
        server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                if (session.getUri().equals("/libil2cpp.so")) {
                    return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new ByteArrayInputStream(LIB), LIB.length);
                }
                if (session.getUri().equals("/cdn2/libil2cpp.so")) {
                    Response moved = newFixedLengthResponse(Response.Status.REDIRECT, "text/plain", "");
                    moved.addHeader("Location", url("/libil2cpp.so"));
                    return moved;
                }
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no such file");
            }
        };
        server.start(5000, true);
        target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Bin/jniLibs/libil2cpp.so");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getListeningPort() + path;
    }

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** As the game does: creates the downloader through NativePlatform, starts it and polls it. */
    LRFileDownloader download(String url, int size, boolean checkMD5, String md5) throws Exception {
        LRFileDownloader d = BaseGameActivity.getNativePlatform().createLRFileDownloader(url, target.getPath(), size, checkMD5, md5);
        d.start();
        for (int i = 0; i < 1000 && !d.getIsDone(); i++) Thread.sleep(10);
        assertTrue(d.getIsDone());
        return d;
    }

    @Test
    public void downloaderFetchesAFileThroughARedirectCheckingSizeAndMd5() throws Exception {
        LRFileDownloader d = download(url("/cdn2/libil2cpp.so"), LIB.length, true, md5(LIB));
        assertEquals("", d.getError());
        assertEquals(LIB.length, d.getDownloadedSize());
        assertEquals(LIB.length, d.getTotalBytesToReceive());
        assertFalse(target.exists());
        d.flush();
        assertArrayEquals(LIB, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void downloaderReportsAWrongSizeAWrongMd5AMissingFileAndNoServer() throws Exception {
        assertTrue(download(url("/libil2cpp.so"), LIB.length + 1, false, "").getError().contains("size error"));
        assertTrue(download(url("/libil2cpp.so"), 0, true, "0123").getError().contains("md5 error"));
        assertTrue(download(url("/missing.so"), 0, false, "").getError().contains("responseCode 404"));
        assertTrue(download("http://127.0.0.1:" + freePort() + "/libil2cpp.so", 0, false, "").getError().contains("openConnection error"));
        assertFalse(target.exists());
    }

    static HttpURLConnection get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        return c;
    }

    @Test
    public void videoServerServesLocalFilesOnLocalhostUntilStopped() throws Exception {
        File video = new File(LaunchFlowTest.startGame().get().getExternalCacheDir(), "intro.mp4");
        Files.write(video.toPath(), LIB);
        int port = freePort(), other = freePort();
        LocalVideoServerControl.StartByStrPort(String.valueOf(port));
        try {
            LocalVideoServerControl.Start(other); // one server: a second start is ignored
            HttpURLConnection c = get("http://127.0.0.1:" + port + video.getPath());
            assertEquals(200, c.getResponseCode());
            assertEquals("video/mp4", c.getContentType());
            assertEquals(LIB.length, c.getContentLength());
            assertArrayEquals(LIB, c.getInputStream().readAllBytes());
            assertEquals(404, get("http://127.0.0.1:" + port + video.getPath() + ".missing").getResponseCode());
            assertRefused("http://127.0.0.1:" + other + video.getPath());
        } finally {
            LocalVideoServerControl.Stop();
        }
        assertRefused("http://127.0.0.1:" + port + video.getPath());
    }

    @Test
    public void videoServerServesNoFileOutsideTheGamesDataFolder() throws Exception {
        File save = new File(LaunchFlowTest.startGame().get().getFilesDir(), "save.dat");
        Files.write(save.toPath(), LIB);
        int port = freePort();
        LocalVideoServerControl.Start(port);
        try {
            assertEquals(404, get("http://127.0.0.1:" + port + save.getPath()).getResponseCode());
        } finally {
            LocalVideoServerControl.Stop();
        }
    }

    static void assertRefused(String url) throws IOException {
        try {
            get(url).getResponseCode();
            fail(url);
        } catch (ConnectException expected) {
        }
    }
}
