package instagramstory.maker.unfold.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Stand-in for the app's resource server, run on this machine (127.0.0.1) at the address the
 * manifest's "resource_host" setting names. It serves a folder of templates:
 * <pre>
 *   root/&lt;resourceType&gt;/&lt;id&gt;/package.7z       the template package (optional)
 *   root/&lt;resourceType&gt;/&lt;id&gt;/thumb.png|.jpg    the list thumbnail (optional)
 *   root/&lt;resourceType&gt;/&lt;id&gt;/info.properties   name, tipType, subscriptType, videoRatio,
 *                                          bgColor, price, productId, priority (all optional)
 *   root/&lt;resourceType&gt;/&lt;id&gt;/&lt;n&gt;/           the category's templates, each with package.7z,
 *                                          thumb.png|.jpg and thumb_1_1.png|.jpg (all optional)
 * </pre>
 * GET /api/resource/home answers the catalogue JSON computed from that folder, GET
 * /api/resource/detail?id=&lt;id&gt; the category's templates (a category without template folders is
 * its own only template, named by its id), GET /files/... the files themselves (with
 * Content-Length), and GET /api/country the region of the request's Accept-Language header.
 */
public class ResourceServer {
    private final File root;
    private final HttpServer server;

    private ResourceServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/resource/home", exchange -> reply(exchange, 200, catalogue().getBytes(StandardCharsets.UTF_8)));
        server.createContext("/api/resource/detail", this::detail);
        server.createContext("/api/country", this::country);
        server.createContext("/files/", this::file);
        server.start();
    }

    /** Starts serving root on the port of host (e.g. "http://127.0.0.1:18765/"). */
    public static ResourceServer start(File root, String host) throws IOException {
        return new ResourceServer(root, URI.create(host).getPort());
    }

    public void stop() {
        server.stop(0);
    }

    private String catalogue() throws IOException {
        JsonArray list = new JsonArray();
        for (File typeDir : sorted(root)) {
            if (!typeDir.isDirectory() || !typeDir.getName().matches("\\d+")) {
                continue;
            }
            for (File dir : sorted(typeDir)) {
                if (dir.isDirectory() && dir.getName().matches("\\d+")) {
                    list.add(entry(Integer.parseInt(typeDir.getName()), dir));
                }
            }
        }
        JsonObject page = new JsonObject();
        page.addProperty("currPage", 1);
        page.addProperty("pageSize", list.size());
        page.addProperty("totalCount", list.size());
        page.addProperty("totalPage", 1);
        page.add("list", list);
        JsonObject body = new JsonObject();
        body.addProperty("c", 200);
        body.addProperty("m", "ok");
        body.addProperty("t", System.currentTimeMillis() / 1000);
        body.add("d", page);
        return new Gson().toJson(body);
    }

    private void detail(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getQuery().replace("id=", "");
        for (File typeDir : sorted(root)) {
            File dir = new File(typeDir, id);
            if (!id.matches("\\d+") || !dir.isDirectory()) {
                continue;
            }
            JsonArray list = new JsonArray();
            for (File sub : sorted(dir)) {
                if (sub.isDirectory() && sub.getName().matches("\\d+")) {
                    list.add(template(typeDir.getName() + "/" + id + "/" + sub.getName() + "/", id, sub));
                }
            }
            if (list.isEmpty()) {
                list.add(template(typeDir.getName() + "/" + id + "/", id, dir));
            }
            JsonObject page = new JsonObject();
            page.add("list", list);
            JsonObject body = new JsonObject();
            body.addProperty("c", 200);
            body.add("d", page);
            reply(exchange, 200, new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
            return;
        }
        reply(exchange, 404, new byte[0]);
    }

    private static JsonObject template(String path, String categoryId, File dir) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", Integer.parseInt(dir.getName()));
        bean.addProperty("resourceId", Integer.parseInt(categoryId));
        bean.addProperty("fileName", dir.getName());
        bean.addProperty("title", dir.getName());
        for (String[] icon : new String[][]{{"iconUrl", "thumb"}, {"iconUrlV2", "thumb_1_1"}}) {
            for (String ext : new String[]{".png", ".jpg"}) {
                if (new File(dir, icon[1] + ext).exists()) {
                    bean.addProperty(icon[0], "files/" + path + icon[1] + ext);
                }
            }
        }
        if (new File(dir, "package.7z").exists()) {
            bean.addProperty("packageUrl", "files/" + path + "package.7z");
        }
        return bean;
    }

    private JsonObject entry(int type, File dir) throws IOException {
        Properties info = new Properties();
        File infoFile = new File(dir, "info.properties");
        if (infoFile.exists()) {
            try (Reader reader = Files.newBufferedReader(infoFile.toPath(), StandardCharsets.UTF_8)) {
                info.load(reader);
            }
        }
        String base = "files/" + type + "/" + dir.getName() + "/";
        JsonObject bean = new JsonObject();
        bean.addProperty("id", Integer.parseInt(dir.getName()));
        bean.addProperty("resourceType", type);
        bean.addProperty("description", "{\"en\":\"" + info.getProperty("name", dir.getName()) + "\"}");
        for (String thumb : new String[]{"thumb.png", "thumb.jpg"}) {
            if (new File(dir, thumb).exists()) {
                bean.addProperty("iconUrl", base + thumb);
            }
        }
        File pack = new File(dir, "package.7z");
        if (pack.exists()) {
            bean.addProperty("packageUrl", base + pack.getName());
            bean.addProperty("packageSize", pack.length());
        }
        for (String key : new String[]{"tipType", "subscriptType", "priority", "lockType"}) {
            bean.addProperty(key, Integer.parseInt(info.getProperty(key, "0")));
        }
        bean.addProperty("bgColor", info.getProperty("bgColor", "#FFFFFF"));
        bean.addProperty("videoRatio", info.getProperty("videoRatio", "9:16"));
        for (String key : new String[]{"price", "productId"}) {
            if (info.getProperty(key) != null) {
                bean.addProperty(key, info.getProperty(key));
            }
        }
        return bean;
    }

    private void country(HttpExchange exchange) throws IOException {
        String language = exchange.getRequestHeaders().getFirst("Accept-Language");
        String region = language == null ? "" : Locale.forLanguageTag(language.split(",")[0].trim()).getCountry();
        if (region.isEmpty()) {
            reply(exchange, 404, new byte[0]);
        } else {
            reply(exchange, 200, region.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(root, path);
        if (path.contains("..") || !file.isFile()) {
            reply(exchange, 404, new byte[0]);
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
            in.transferTo(out);
        }
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static List<File> sorted(File dir) {
        File[] files = dir.listFiles();
        List<File> list = new ArrayList<>(files == null ? List.of() : Arrays.asList(files));
        list.sort((a, b) -> a.getName().matches("\\d+") && b.getName().matches("\\d+")
                ? Integer.compare(Integer.parseInt(a.getName()), Integer.parseInt(b.getName()))
                : a.getName().compareTo(b.getName()));
        return list;
    }
}
