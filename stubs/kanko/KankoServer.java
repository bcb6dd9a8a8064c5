// Stand-in for the public-cloud tourism API (kanko) server; see the class comment.
package kanko;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the public-cloud tourism API (kanko) that ApiSearchTask and MapFragment's photo URL
 * call; the real one can't be reached here. A JDK HttpServer on 127.0.0.1 answers below url():
 * <pre>
 * kanko/&lt;cat;cat&gt;/json?coordinates=lat,lng&amp;count=true      {"count":n}
 * kanko/&lt;cat;cat&gt;/json?coordinates=lat,lng&amp;skip=k&amp;limit=m  {"tourspots":[...]}, nearest first
 * kanko/view/&lt;refbase&gt;/&lt;fid&gt;                            the file fid beside the data file
 * </pre>
 * A spot matches when one of its genre names is a requested category. The spots come from
 * spots.tsv (see its header). Start by hand from the project folder, after mvn compile:
 * {@code java -cp target/classes kanko.KankoServer [port] [data file]}
 */
public class KankoServer {

    private final File data;
    private final List<String[]> spots = new ArrayList<>();
    private HttpServer server;

    public KankoServer(File data) throws IOException {
        this.data = data;
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            int copies = Integer.parseInt(f[0]);
            for (int i = 0; i < copies; i++) {
                String[] spot = Arrays.copyOfRange(f, 2, f.length);
                spot[0] = String.valueOf(Double.parseDouble(f[2]) + i * Double.parseDouble(f[1]));
                if (copies > 1) {
                    spot[5] = f[7] + " " + (i + 1);
                }
                spots.add(spot);   // lat lng L M S name pref city street phone url desc photo
            }
        }
    }

    /** Starts on a free port of 127.0.0.1 (or the given one). */
    public KankoServer start(int port) throws IOException {
        // Binds only the loopback address, so unlike the public service it can be reached from
        // this machine alone.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/kanko/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base address, for AppSettings' public-cloud server URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getRawPath().substring("/kanko/".length()).split("/");
        if (path[0].equals("view")) {
            String fid = URLDecoder.decode(path[path.length - 1], "UTF-8");
            File file = new File(data.getAbsoluteFile().getParentFile(), fid);
            if (path.length != 3 || spots.stream().noneMatch(s -> s[12].equals(fid)) || !file.isFile()) {
                reply(ex, 404, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
            reply(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
            return;
        }
        List<String> categories = new ArrayList<>();
        for (String c : path[0].split(";")) {
            categories.add(URLDecoder.decode(c, "UTF-8"));
        }
        double lat = 0, lng = 0;
        int skip = 0, limit = Integer.MAX_VALUE;
        boolean count = false;
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals("coordinates")) {
                String[] ll = kv[1].split(",");
                lat = Double.parseDouble(ll[0]);
                lng = Double.parseDouble(ll[1]);
            } else if (kv[0].equals("count")) {
                count = true;
            } else if (kv[0].equals("skip")) {
                skip = Integer.parseInt(kv[1]);
            } else if (kv[0].equals("limit")) {
                limit = Integer.parseInt(kv[1]);
            }
        }
        List<String[]> found = new ArrayList<>();
        for (String[] s : spots) {
            if (categories.contains(s[2]) || categories.contains(s[3]) || categories.contains(s[4])) {
                found.add(s);
            }
        }
        final double la = lat, lo = lng;
        found.sort(Comparator.comparingDouble(s -> Math.pow(Double.parseDouble(s[0]) - la, 2)
                + Math.pow(Double.parseDouble(s[1]) - lo, 2)));
        String body;
        if (count) {
            body = "{\"count\":" + found.size() + "}";
        } else {
            StringBuilder list = new StringBuilder();
            for (int i = skip; i < found.size() && i < skip + limit; i++) {
                list.append(list.length() > 0 ? "," : "").append(json(found.get(i)));
            }
            body = "{\"tourspots\":[" + list + "]}";
        }
        reply(ex, 200, "application/json", body.getBytes(StandardCharsets.US_ASCII));
    }

    // the fields PlaceDetails reads
    private static String json(String[] s) {
        return obj("name", obj("name1", obj("written", str(s[5]))),
                "genres", "[" + obj("L", str(s[2]), "M", str(s[3]), "S", str(s[4])) + "]",
                "place", obj("coordinates", obj("latitude", str(s[0]), "longitude", str(s[1])),
                        "pref", obj("written", str(s[6])), "city", obj("written", str(s[7])),
                        "street", obj("written", str(s[8])), "phone", str(s[9]), "url", str(s[10])),
                "descs", s[11].equals("-") ? null : "[" + obj("body", str(s[11])) + "]",
                "mng", obj("data_source", str("kanko stand-in"), "refbase", str("stub")),
                "views", s[12].equals("-") ? null : "[" + obj("fid", str(s[12])) + "]");
    }

    // key/value pairs; a null value leaves its key out
    private static String obj(String... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                sb.append(sb.length() > 0 ? "," : "").append(str(kv[i])).append(':').append(kv[i + 1]);
            }
        }
        return "{" + sb + "}";
    }

    // a JSON string in ASCII ("-" = null), so the reply reads the same in any default charset
    private static String str(String s) {
        if (s.equals("-")) {
            return null;
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = new File(args.length > 1 ? args[1] : "stubs/kanko/spots.tsv");
        KankoServer server = new KankoServer(data).start(port);
        System.out.println("kanko stand-in at " + server.url() + " (set it as setting_info_public_cloud_server_url_key)");
    }
}
