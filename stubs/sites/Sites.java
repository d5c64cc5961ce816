// Stand-in for the six torrent-index sites that SearchActivity asks, which can't be reached here.
// It serves all six on this machine, https on 127.0.0.1:443 and http on 127.0.0.1:80, the site
// chosen by the Host header: it searches the catalogue for names that contain the keyword,
// ignoring case, and renders the asked page of matches in the markup that this site's pattern in
// SearchActivity reads. The key store for https is made with keytool when missing.
//
//     java stubs/sites/Sites.java stubs/sites/catalogue.tsv target/sites.p12
//
// The app reaches it through stubs/hosts (-Djdk.net.hosts.file) and the key store as its trust
// store (password changeit); the pom starts it before the tests.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves all six sites' searches from one local process. Each result is only the bare markup that
 * SearchActivity's pattern for that site reads, never a full page as a real site returns. A
 * torrent is listed on a site only when the host appears in its fifth catalogue column. It is
 * listed only when its name contains the trimmed keyword, ignoring case, so the results come from
 * the small catalogue rather than a real index.
 */
public class Sites {

    /**
     * Two results per page, far fewer than a real site shows, so a small catalogue still spans
     * several pages.
     */
    static final int PER_PAGE = 2;
    static final char[] PASSWORD = "changeit".toCharArray();
    static final List<String[]> catalogue = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            if (!line.startsWith("#")) catalogue.add(line.split("\t"));
        }
        if (!Files.exists(Paths.get(args[1]))) {
            Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "sites",
                    "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=sites", "-ext",
                    "SAN=dns:zhima998.com,dns:www.eclzz.com,dns:monova.org,dns:btmayi.xyz,"
                            + "dns:zooqle.com,dns:www.skytorrents.lol",
                    "-storetype", "PKCS12", "-keystore", args[1], "-storepass", "changeit")
                    .inheritIO().start();
            if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 100);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 100);
        for (HttpServer server : new HttpServer[] {https, http}) {
            server.createContext("/", Sites::reply);
            server.setExecutor(Executors.newFixedThreadPool(8));
            server.start();
        }
        System.out.println("sites stand-in up on 127.0.0.1:443 and :80");
    }

    static void reply(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String keyword = null;
        String page = null;
        Matcher inPath = Pattern.compile("/s/(.*)_hits_(\\d+)\\.html|/sousuo/(.*)-hot-desc-(\\d+)").matcher(path);
        switch (host) {
            case "zhima998.com": keyword = query.get("q"); page = query.get("p"); break;
            case "monova.org": keyword = query.get("term"); page = query.get("page"); break;
            case "zooqle.com": keyword = query.get("q"); page = query.get("pg"); break;
            case "www.skytorrents.lol": keyword = query.get("query"); page = query.get("page"); break;
            case "www.eclzz.com":
            case "btmayi.xyz":
                if (inPath.matches()) {
                    keyword = inPath.group(1) != null ? inPath.group(1) : inPath.group(3);
                    page = inPath.group(2) != null ? inPath.group(2) : inPath.group(4);
                }
                break;
        }
        StringBuilder html = new StringBuilder("<html><body>\n");
        int status = 404;
        if (keyword != null && page != null && page.matches("\\d+")) {
            status = 200;
            int skip = (Integer.parseInt(page) - 1) * PER_PAGE;
            int shown = 0;
            for (String[] torrent : catalogue) {
                if (torrent[4].contains(host)
                        && torrent[1].toLowerCase().contains(keyword.trim().toLowerCase())
                        && skip-- <= 0 && shown++ < PER_PAGE) {
                    html.append(render(host, torrent[0], torrent[1], torrent[2], torrent[3]));
                }
            }
        }
        byte[] body = html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** One result in the markup of the site whose pattern SearchActivity applies to it. */
    static String render(String host, String hash, String name, String size, String heat) {
        String magnet = "magnet:?xt=urn:btih:" + hash;
        String dn;
        try {
            dn = URLEncoder.encode(name, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        switch (host) {
            case "zhima998.com":
                return "<div class=\"list-group-item\">" + name + "\n<br>" + size
                        + " <a href=\"" + magnet + "\">magnet</a></div>\n";
            case "www.eclzz.com":
                return "<a href=\"/detail/" + hash + ".html\" target=\"_blank\">" + name
                        + "</a>\n<span>文件大小：" + size + "</span>\n";
            case "monova.org":
                return "<tr><td><a href=\"//monova.org/" + hash + "\">\n" + name
                        + " </a></td><td class=\"center-align\">" + size + "</td></tr>\n";
            case "btmayi.xyz":
                return "<a href=\"/detail/" + hash + "\" target=\"_blank\">" + name
                        + "</a>\n<b>活跃热度：" + heat + "</b> <b>文件大小：" + size + "</b>\n"
                        + "<a href=\"" + magnet + "\"\n>magnet</a>\n";
            case "zooqle.com":
                return "<a href=\"" + magnet + "&dn=%5Bzooqle.com%5D%20" + dn
                        + "&tr=udp\">magnet</a> " + size + "\n";
            default:
                return "<tr><td><a href=\"" + magnet + "&dn=" + dn + "&tr=udp\">magnet</a></td>"
                        + "<td class=\"is-hidden-touch\">" + size + "</td></tr>\n";
        }
    }
}
