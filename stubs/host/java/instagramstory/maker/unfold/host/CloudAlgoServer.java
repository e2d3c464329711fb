package instagramstory.maker.unfold.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okio.Okio;

/**
 * Stand-in for the cloud art-filter server, run on this machine (127.0.0.1) at the address the
 * manifest's "cloud_algo_host" setting names. Every request must carry sign = MD5("lanrovo" +
 * timeStamp + cp) (403 otherwise).
 * <ul>
 *   <li>POST algo/v1/upload (multipart: file, md5Code, ifHttps): stores the file when md5Code is its
 *   MD5 and answers {"c":200,"d":"&lt;its url&gt;"}; else {"c":400}.</li>
 *   <li>POST algo/v1/pic/style ({"styleParams":{"style","requestUrls":[{"index","imgUrl"}]}}): applies
 *   the style to each stored upload (mono: grey, negative: inverted colours, poster: four levels a
 *   channel) and answers {"c":200,"d":{"styleResultUrls":[{"responseUrls":{"styleUrl"}}]}} in index
 *   order; an unknown style or image gives {"c":404}.</li>
 *   <li>GET files/...: the stored images, over TLS on a port of its own (the app asks for https),
 *   with a certificate made at start that this JVM is set to trust, as a device would be.</li>
 * </ul>
 */
public class CloudAlgoServer {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private final File root;
    private final HttpServer api;
    private final HttpsServer files;
    private final String filesBase;

    private CloudAlgoServer(File root, int port) throws Exception {
        this.root = root;
        new File(root, "files").mkdirs();
        SSLContext tls = selfSignedTls(new File(root, "server.p12"));
        files = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.setHttpsConfigurator(new HttpsConfigurator(tls));
        files.createContext("/files/", this::file);
        files.start();
        // The app turns "http://" result urls into https ones.
        filesBase = "http://127.0.0.1:" + files.getAddress().getPort() + "/files/";
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        api = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        api.createContext("/algo/v1/upload", this::upload);
        api.createContext("/algo/v1/pic/style", this::style);
        api.start();
    }

    /** Starts the server for the host setting (e.g. "http://127.0.0.1:18767/"), keeping its files in root. */
    public static CloudAlgoServer start(File root, String host) throws Exception {
        return new CloudAlgoServer(root, URI.create(host).getPort());
    }

    public void stop() {
        api.stop(0);
        files.stop(0);
    }

    private static SSLContext selfSignedTls(File store) throws Exception {
        char[] pass = "changeit".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "cloud",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, pass);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    private static String md5(byte[] bytes) throws IOException {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static boolean signed(HttpExchange exchange) throws IOException {
        String time = exchange.getRequestHeaders().getFirst("timeStamp");
        String cp = exchange.getRequestHeaders().getFirst("cp");
        String sign = exchange.getRequestHeaders().getFirst("sign");
        return sign != null && sign.equalsIgnoreCase(md5(("lanrovo" + time + cp).getBytes(StandardCharsets.UTF_8)));
    }

    private void upload(HttpExchange exchange) throws IOException {
        if (!signed(exchange)) {
            reply(exchange, 403, new byte[0]);
            return;
        }
        MediaType type = MediaType.parse(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        String boundary = type == null ? null : type.parameter("boundary");
        Map<String, byte[]> parts = new HashMap<>();
        if (boundary != null) {
            try (MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(exchange.getRequestBody())), boundary)) {
                MultipartReader.Part part;
                while ((part = reader.nextPart()) != null) {
                    Matcher name = NAME.matcher(String.valueOf(part.headers().get("Content-Disposition")));
                    if (name.find()) {
                        parts.put(name.group(1), part.body().readByteArray());
                    }
                }
            }
        }
        byte[] file = parts.get("file");
        byte[] md5Code = parts.get("md5Code");
        JsonObject answer = new JsonObject();
        if (file == null || md5Code == null || !md5(file).equalsIgnoreCase(new String(md5Code, StandardCharsets.UTF_8))) {
            answer.addProperty("c", 400);
        } else {
            String name = md5(file) + ".jpg";
            Files.write(new File(root, "files/" + name).toPath(), file);
            answer.addProperty("c", 200);
            answer.addProperty("d", filesBase + name);
        }
        reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void style(HttpExchange exchange) throws IOException {
        if (!signed(exchange)) {
            reply(exchange, 403, new byte[0]);
            return;
        }
        JsonObject params = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("styleParams");
        String style = params.get("style").getAsString();
        JsonArray requests = params.getAsJsonArray("requestUrls");
        JsonArray results = new JsonArray();
        JsonObject answer = new JsonObject();
        for (int i = 0; i < requests.size(); i++) {
            for (JsonElement element : requests) {
                JsonObject request = element.getAsJsonObject();
                if (request.get("index").getAsInt() != i) {
                    continue;
                }
                String url = request.get("imgUrl").getAsString();
                File source = new File(root, "files/" + url.substring(url.lastIndexOf('/') + 1));
                BufferedImage image = url.startsWith(filesBase) && source.isFile() ? ImageIO.read(source) : null;
                if (image == null || !apply(style, image)) {
                    answer.addProperty("c", 404);
                    reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "jpg", out);
                String name = md5(out.toByteArray()) + "_" + style + ".jpg";
                Files.write(new File(root, "files/" + name).toPath(), out.toByteArray());
                JsonObject urls = new JsonObject();
                urls.addProperty("styleUrl", filesBase + name);
                JsonObject result = new JsonObject();
                result.add("responseUrls", urls);
                results.add(result);
            }
        }
        JsonObject data = new JsonObject();
        data.add("styleResultUrls", results);
        answer.addProperty("c", 200);
        answer.add("d", data);
        reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Applies the style to every pixel; false for a style this server does not know. */
    private static boolean apply(String style, BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
                switch (style) {
                    case "mono":
                        r = g = b = (r * 299 + g * 587 + b * 114) / 1000;
                        break;
                    case "negative":
                        r = 255 - r;
                        g = 255 - g;
                        b = 255 - b;
                        break;
                    case "poster":
                        r = r / 64 * 85;
                        g = g / 64 * 85;
                        b = b / 64 * 85;
                        break;
                    default:
                        return false;
                }
                image.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        return true;
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(root, "files/" + new File(exchange.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            reply(exchange, 404, new byte[0]);
            return;
        }
        reply(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
