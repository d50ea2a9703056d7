// Stand-in for the five job sites' RSS feeds, which can't be reached here. It is an HTTP proxy on
// localhost: the JVM's http(s).proxyHost/proxyPort point at it, and it answers each feed URL that
// DataActivity builds with an RSS feed computed from vacancies.tsv (site, city code, title, description):
// the rows of that site and city whose title holds the query's vacancy text. For https it answers
// CONNECT and speaks TLS with feeds.p12, a self-signed certificate for samara.hh.ru and moikrug.ru.
// Start: java stubs/feeds/FeedServer.java PORT (from the project's folder); it prints one line when ready.
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class FeedServer {

    // each site's query parameters: the vacancy text, then the city code
    static final Map<String, String[]> SITES = Map.of(
            "samara.hh.ru", new String[]{"text", "area"},
            "rss.superjob.ru", new String[]{"keywords[0][keys]", "t[0]"},
            "www.rabota.ru", new String[]{"w", "c"},
            "moskow.job.ru", new String[]{"q", "rgnc"},
            "moikrug.ru", new String[]{"q", "city_id"});

    static List<String> vacancies;
    static SSLContext tls;

    public static void main(String[] args) throws Exception {
        Path here = Path.of("stubs", "feeds");
        vacancies = Files.readAllLines(here.resolve("vacancies.tsv"));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(Files.newInputStream(here.resolve("feeds.p12")), "whitejob".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "whitejob".toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("feeds on " + server.getLocalSocketAddress());
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    static void serve(Socket socket) {
        try (Socket s = socket) {
            String[] request = readHead(s).split(" ");
            if (request[0].equals("CONNECT")) {
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                String host = request[1].substring(0, request[1].indexOf(':'));
                try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(s, host, 443, true)) {
                    secure.setUseClientMode(false);
                    answer(secure, "https://" + host + readHead(secure).split(" ")[1]);
                }
            } else {
                answer(s, request[1]);
            }
        } catch (Exception e) {
            System.out.println("feeds: " + e);
        }
    }

    // the request line; the headers after it are read and left
    static String readHead(Socket s) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        String first = in.readLine();
        for (String line = first; line != null && !line.isEmpty(); line = in.readLine()) {
        }
        return first;
    }

    static void answer(Socket s, String url) throws Exception {
        URI uri = URI.create(url.replace("[", "%5B").replace("]", "%5D"));
        String[] params = SITES.get(uri.getHost());
        String status = params == null ? "502 Bad Gateway" : "200 OK";
        byte[] body = params == null ? new byte[0] : feed(uri, params).getBytes(StandardCharsets.UTF_8);
        OutputStream out = s.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/rss+xml; charset=UTF-8\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    static String feed(URI uri, String[] params) throws Exception {
        Map<String, String> query = new HashMap<>();
        for (String pair : uri.getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String text = query.getOrDefault(params[0], "").toLowerCase(Locale.ROOT);
        String city = query.getOrDefault(params[1], "");
        String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now());
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n");
        for (int i = 0; i < vacancies.size(); i++) {
            String[] row = vacancies.get(i).split("\t");
            if (row[0].equals(uri.getHost()) && row[1].equals(city) && !text.isEmpty()
                    && row[2].toLowerCase(Locale.ROOT).contains(text)) {
                rss.append("<item><title>").append(row[2].replace("&", "&amp;").replace("<", "&lt;"))
                        .append("</title><link>").append(uri.getScheme()).append("://").append(row[0]).append("/vacancy/").append(i + 1)
                        .append("</link><pubDate>").append(date)
                        .append("</pubDate><description><![CDATA[").append(row[3]).append("]]></description></item>\n");
            }
        }
        return rss.append("</channel></rss>\n").toString();
    }
}
