/*
 * Runs two network paths against local servers. The first test submits FileDownloadTask jobs to a
 * ThreadPool against a KankoServer stub and collects each listener callback in a blocking queue,
 * so the test thread can wait for results that arrive on worker threads. The second test starts a
 * JDK HttpServer that records the request's Content-Type header and raw body. It then runs an
 * anonymous ServerRequest twice, once form-encoded and once multipart, and compares the captured
 * text with the exact expected encoding.
 */
package app.content;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.thumbs.ThreadPool;
import kanko.KankoServer;

/** FileDownloadTask and the POST / multipart bodies of ServerRequest. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {

    /**
     * Gives each test a fresh folder for downloads and the upload file, removed when the test
     * ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void downloadSavesTheBodyInTheFolderAndReportsErrorCodes() throws Exception {
        // Port 0 lets the stub take any free port, and server.url() supplies the base for the
        // request URLs.
        KankoServer server = new KankoServer(new File("stubs/kanko/spots.tsv")).start(0);
        // onComplete puts a "tag:path" String and onError puts an Integer code on the same queue,
        // so the two kinds of report are told apart by type.
        final BlockingQueue<Object> reports = new LinkedBlockingQueue<>();
        FileDownloadTask.DownloadListener listener = new FileDownloadTask.DownloadListener() {
            public void onComplete(ThreadPool pool, String path, Object tag) {
                reports.add(tag + ":" + path);
            }

            public void onError(ThreadPool pool, int errorCode) {
                reports.add(errorCode);
            }
        };
        String dir = tmp.getRoot().getPath();
        ThreadPool pool = new ThreadPool(app);
        try {
            for (String name : new String[]{"photo.png", "none.png"}) {
                FileDownloadTask task = new FileDownloadTask(app, server.url() + "kanko/view/stub/" + name, dir, "t");
                task.setListener(listener);
                pool.submit(task);
            }
            // Each poll waits up to ten seconds for the next report; the first is expected to be
            // the saved photo, with a path inside dir and a .png suffix.
            String saved = (String) reports.poll(10, SECONDS);
            assertTrue(saved, saved.startsWith("t:" + dir + "/") && saved.endsWith(".png"));
            // The tag "t" plus the colon is two characters, so substring(2) turns "t:/tmp/x/a.png"
            // into "/tmp/x/a.png"; the saved bytes must match the stub file exactly.
            assertArrayEquals(Files.readAllBytes(new File("stubs/kanko/photo.png").toPath()),
                    Files.readAllBytes(new File(saved.substring(2)).toPath()));
            // The missing file reports its HTTP status through onError, so the boxed 404 is
            // compared.
            assertEquals(404, reports.poll(10, SECONDS));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void postAndMultipartBodiesReachTheServerAsWritten() throws Exception {
        // Slot 0 holds the Content-Type header and slot 1 the body decoded as UTF-8; the handler
        // fills them on the server thread, and they are read only after process() has returned.
        final String[] received = new String[2];
        // Bound to loopback with port 0, so the system picks a free port that is read back through
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            received[0] = ex.getRequestHeaders().getFirst("Content-Type");
            received[1] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Every request gets a 200 reply with {"ok":1}, which reaches onSuccess as a
            // JSONObject.
            byte[] reply = "{\"ok\":1}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/up";
        final File file = tmp.newFile("f.txt");
        Files.write(file.toPath(), "DATA".getBytes(StandardCharsets.UTF_8));
        try {
            // The same anonymous subclass runs twice, and shouldUseMultipart returns the loop
            // value.
            for (final boolean multipart : new boolean[]{false, true}) {
                final JSONObject[] result = new JSONObject[1];
                new ServerRequest(app) {
                    protected String getServerUrl() {
                        return url;
                    }

                    protected void addParams(List<Pair<String, String>> params) {
                        params.add(new Pair<>("a", "1"));
                        // The memo mixes a space, an ampersand and non-ASCII text, so each
                        // encoding is tested. Form encoding gives x+y%26%E3%81%82, while multipart
                        // sends the text raw as UTF-8.
                        params.add(new Pair<>("memo", "x y&あ"));
                    }

                    protected void addFiles(List<Pair<String, String>> files) {
                        files.add(new Pair<>("file", file.getPath()));
                    }

                    public boolean shouldUseMultipart() {
                        return multipart;
                    }

                    // Returning false keeps the parameters in a request body instead of the URL.
                    public boolean shouldUseGet() {
                        return false;
                    }

                    public void onSuccess(JSONObject data) {
                        result[0] = data;
                    }
                }.process();
                assertEquals(1, result[0].getInt("ok"));
                if (!multipart) {
                    // The form body holds only the two parameters, in the order they were added;
                    // the file pair does not appear in it.
                    assertEquals("a=1&memo=x+y%26%E3%81%82", received[1]);
                    continue;
                }
                // The boundary is the text after "boundary=" in the header. Each delimiter line in
                // the body is that boundary with two leading dashes.
                String b = "--" + received[0].split("boundary=")[1];
                // Fields come first in insertion order, then the file part. Its filename is the
                // last path segment and its type is octet-stream. Each part ends in CRLF, and the
                // closing delimiter adds a trailing "--".
                assertEquals(b + "\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n"
                        + b + "\r\nContent-Disposition: form-data; name=\"memo\"\r\n\r\nx y&あ\r\n"
                        + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f.txt\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\nDATA\r\n" + b + "--\r\n", received[1]);
            }
        } finally {
            server.stop(0);
        }
    }
}
