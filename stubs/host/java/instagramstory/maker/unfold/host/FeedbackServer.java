package instagramstory.maker.unfold.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okio.Okio;

/**
 * Stand-in for the app's feedback server, run on this machine (127.0.0.1) at the address the
 * manifest's "feedback_host" setting names. POST /api/feedback takes the multipart form that
 * FeedbackHandler sends and stores each request as a folder root/&lt;n&gt;/ (n counts from 1):
 * fields.properties holds every plain field, and each uploaded file is kept under its own name.
 * It answers 200 once the request is stored, 400 when the body is no multipart form.
 */
public class FeedbackServer {
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    private final File root;
    private final HttpServer server;
    private final BlockingQueue<File> received = new LinkedBlockingQueue<>();
    private int count;

    private FeedbackServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/feedback", this::feedback);
        server.start();
    }

    /** Starts storing into root on the port of host (e.g. "http://127.0.0.1:18766/"). */
    public static FeedbackServer start(File root, String host) throws IOException {
        return new FeedbackServer(root, URI.create(host).getPort());
    }

    public void stop() {
        server.stop(0);
    }

    /** The folder of the next stored request, or null when none arrives within the time given. */
    public File nextRequest(long timeoutMillis) throws InterruptedException {
        return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    private void feedback(HttpExchange exchange) throws IOException {
        MediaType type = MediaType.parse(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        String boundary = type == null ? null : type.parameter("boundary");
        if (!"POST".equals(exchange.getRequestMethod()) || boundary == null) {
            reply(exchange, 400);
            return;
        }
        File dir = new File(root, String.valueOf(++count));
        dir.mkdirs();
        Properties fields = new Properties();
        try (MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(exchange.getRequestBody())), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = String.valueOf(part.headers().get("Content-Disposition"));
                Matcher name = NAME.matcher(disposition);
                Matcher fileName = FILE_NAME.matcher(disposition);
                if (fileName.find()) {
                    try (OutputStream out = new FileOutputStream(new File(dir, new File(fileName.group(1)).getName()))) {
                        part.body().readAll(Okio.sink(out));
                    }
                } else if (name.find()) {
                    fields.setProperty(name.group(1), part.body().readUtf8());
                }
            }
        }
        try (Writer writer = Files.newBufferedWriter(new File(dir, "fields.properties").toPath(), StandardCharsets.UTF_8)) {
            fields.store(writer, null);
        }
        received.add(dir);
        reply(exchange, 200);
    }

    private static void reply(HttpExchange exchange, int code) throws IOException {
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }
}
