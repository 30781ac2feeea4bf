/*
 * A plain stand-in for the game's score server, which can't be had here. It is not the real
 * server: it keeps what the game sends in memory, for as long as it runs, and lists it back.
 *
 * Run it as its own program: java stubs/ScoreServer.java PORT
 * It listens on 127.0.0.1:PORT. The MIDlet reaches it through the JVM's HTTP proxy settings
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT); the requests keep the URLs the game names,
 * and are matched here by path.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer
{
    /** Sent scores by "game series": each entry is { name, score }. The server's one thread handles every request. */
    static final Map<String, List<String[]>> scores = new HashMap<String, List<String[]>>();

    public static void main(String[] args) throws IOException
    {
        HttpServer server = HttpServer.create(
                new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);

        // scoresubmission.asp?game=..&name=..&score=..&series=..&email=..&country=..
        server.createContext("/backend/scoresubmission.asp", exchange -> {
            Map<String, String> query = parseQuery(exchange);
            scores.computeIfAbsent(query.get("game") + " " + query.get("series"),
                    key -> new ArrayList<String[]>())
                    .add(new String[] { query.get("name"), query.get("score") });
            respond(exchange, "");
        });

        // globalhighscore.asp?game=..&series=..&top=N answers name~~score~~name~~score...
        server.createContext("/backend/globalhighscore.asp", exchange -> {
            Map<String, String> query = parseQuery(exchange);
            List<String[]> list = new ArrayList<String[]>(scores.getOrDefault(
                    query.get("game") + " " + query.get("series"), new ArrayList<String[]>()));
            list.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < list.size() && i < Integer.parseInt(query.get("top")); i++)
            {
                if (i > 0)
                    body.append("~~");
                body.append(list.get(i)[0]).append("~~").append(list.get(i)[1]);
            }
            respond(exchange, body.toString());
        });

        server.start();
        System.out.println("Score server stand-in on 127.0.0.1:" + args[0]);
    }

    static Map<String, String> parseQuery(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return query;
    }

    static void respond(HttpExchange exchange, String body) throws IOException
    {
        byte[] bytes = body.getBytes("UTF-8");
        // -1: no body at all; 0 would mean a chunked one
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
