/*
 * STAND-IN: the project's map server can't be had here. This small server replaces it for the
 * one request that ProjectContent makes, cmd=select_extension, answered from its own sample
 * table of shapes in an in-memory H2 database, in sitHttpReader's reply format.
 */
package mapserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers http://localhost:PORT/map?cmd=select_extension&amp;table=..&amp;shapefield=..&amp;wherecond=..
 * with "0|minx|miny|maxx|maxy", the bounding box of the shapes that the where condition ("*"
 * for every row) selects, or "code|message": 1 for an unknown command, 2 for an unknown table or
 * a bad condition, 3 when no shape is selected.
 */
public class MapServerStub implements HttpHandler {

    private static final Pattern NUMBER = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");

    private Connection con;

    public MapServerStub(Connection con) {
        this.con = con;
    }

    /**
     * Starts the server on localhost with the sample table "parcels" (id, zone, shape as WKT).
     */
    public static HttpServer start(int port) throws IOException, SQLException {
        Connection con = DriverManager.getConnection("jdbc:h2:mem:");
        Statement st = con.createStatement();
        st.execute("CREATE TABLE parcels (id INT, zone VARCHAR(10), shape VARCHAR(400))");
        st.execute("INSERT INTO parcels VALUES"
                + " (1, 'A', 'POLYGON((10 20, 12 20, 12 23, 10 23, 10 20))'),"
                + " (2, 'A', 'POLYGON((11.5 21, 14 21, 14 25.5, 11.5 21))'),"
                + " (3, 'B', 'POLYGON((-5 -8, 0 -8, 0 2, -5 -8))'),"
                + " (4, 'B', 'POINT(30 40)')");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/map", new MapServerStub(con));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Map server stand-in: http://localhost:" + server.getAddress().getPort() + "/map?cmd=");
    }

    public void handle(HttpExchange exchange) throws IOException {
        Map params = new HashMap();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            String[] pairs = query.split("&");
            for (int i = 0; i < pairs.length; i++) {
                int pos = pairs[i].indexOf('=');
                if (pos != -1) {
                    params.put(pairs[i].substring(0, pos), URLDecoder.decode(pairs[i].substring(pos + 1), "UTF-8"));
                }
            }
        }
        String reply;
        if ("select_extension".equals(params.get("cmd"))) {
            reply = selectExtension((String) params.get("table"), (String) params.get("shapefield"),
                    (String) params.get("wherecond"));
        } else {
            reply = "1|unknown command " + params.get("cmd");
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized String selectExtension(String table, String shapeField, String where) {
        String sql = "SELECT " + shapeField + " FROM " + table;
        if (where != null && !where.equals("*")) {
            sql += " WHERE " + where;
        }
        double[] box = null;
        try {
            Statement st = con.createStatement();
            ResultSet rs = st.executeQuery(sql);
            while (rs.next()) {
                Matcher m = NUMBER.matcher(rs.getString(1));
                while (m.find()) {
                    double x = Double.parseDouble(m.group());
                    m.find();
                    double y = Double.parseDouble(m.group());
                    if (box == null) {
                        box = new double[] {x, y, x, y};
                    }
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                }
            }
            st.close();
        } catch (SQLException ex) {
            return "2|" + ex.getMessage();
        }
        if (box == null) {
            return "3|no shape selected";
        }
        return "0|" + box[0] + "|" + box[1] + "|" + box[2] + "|" + box[3];
    }
}
