package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the cloud server, listening on loopback only. It keeps each computer's files in
 * folder/a/b/pin/ (a and b: the pin's first two characters) and answers what the app asks:
 * GET /cloud_tb/data/a/b/pin/file serves a stored file (404 when there is none);
 * POST /cloud_tb/code/tb_u.php?D1=pin&D2=code&D3=n&... stores the multipart file under the pin;
 * POST /cloud_tb/code/tb_c.php?D1=pin&D2=code&D3=17&... answers the connection test.
 * A request whose D2 code does not fit its pin and the day's GMT date is refused with 403.
 * Usage: CloudServer PORT FOLDER
 */
public class CloudServer implements HttpHandler {
    private final File folder;

    CloudServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Cloud stand-in on 127.0.0.1:" + server.getAddress().getPort() + ", files in " + args[1]);
    }

    /**
     * Port 0 takes a free port; getAddress().getPort() tells which.
     */
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cloud_tb/", new CloudServer(folder));
        server.start();
        return server;
    }

    public static File pinFolder(File folder, String pin) {
        String p = pin.toLowerCase();
        return new File(folder, p.charAt(0) + "/" + p.charAt(1) + "/" + p);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/cloud_tb/data/") && exchange.getRequestMethod().equals("GET")) {
                File file = new File(folder, path.substring("/cloud_tb/data/".length()));
                if (path.contains("..") || !file.isFile()) {
                    reply(exchange, 404, "Not found");
                } else {
                    reply(exchange, 200, readAll(new FileInputStream(file)));
                }
                return;
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String pin = query.get("D1");
            if (pin == null || !isValidCode(pin, query.get("D2"), Calendar.getInstance(TimeZone.getTimeZone("GMT")))) {
                reply(exchange, 403, "Forbidden");
            } else if (path.equals("/cloud_tb/code/tb_u.php")) {
                storeUpload(exchange, pinFolder(folder, pin));
                reply(exchange, 200, "");
            } else if (path.equals("/cloud_tb/code/tb_c.php")) {
                reply(exchange, 200, "Cloud is working");
            } else {
                reply(exchange, 404, "Not found");
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The app's query has the form D1=x&D2=y&D3=z&submit=true.
     */
    static Map<String, String> parseQuery(String query) {
        Map<String, String> result = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int n = pair.indexOf('=');
                if (n > 0) {
                    result.put(pair.substring(0, n), pair.substring(n + 1));
                }
            }
        }
        return result;
    }

    /**
     * The code is 13 digits then two characters of the pin. Its first digit is an offset k (1-5);
     * the digits at k, k+3 and k+6 give a three-digit day number that depends on the GMT date;
     * the two trailing characters are the pin's characters at k and k+2.
     */
    static boolean isValidCode(String pin, String code, Calendar gmt) {
        if (code == null || code.length() != 15 || pin.length() < 8) {
            return false;
        }
        int k = code.charAt(0) - '0';
        if (k < 1 || k > 5) {
            return false;
        }
        String day = String.format("%03d", dayNumber(gmt)).substring(0, 3);
        String got = "" + code.charAt(k) + code.charAt(k + 3) + code.charAt(k + 6);
        return got.equals(day) && code.charAt(13) == pin.charAt(k) && code.charAt(14) == pin.charAt(k + 2);
    }

    static int dayNumber(Calendar gmt) {
        int d = gmt.get(Calendar.DAY_OF_MONTH);
        int m = gmt.get(Calendar.MONTH) + 1;
        int y = gmt.get(Calendar.YEAR) - 2000;
        int dow = gmt.get(Calendar.DAY_OF_WEEK) - 1;
        if (dow == 0 || dow == 4) {
            return d * m + dow;
        }
        if (dow == 2 || dow == 5) {
            return d * dow + 13;
        }
        return d * y + dow + 3;
    }

    /**
     * Stores the first part of a multipart/form-data body under its file name.
     */
    static void storeUpload(HttpExchange exchange, File dir) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        byte[] body = readAll(exchange.getRequestBody());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int nameStart = text.indexOf("filename=\"") + 10;
        String name = new File(text.substring(nameStart, text.indexOf('"', nameStart))).getName();
        int dataStart = text.indexOf("\r\n\r\n", nameStart) + 4;
        int dataEnd = text.indexOf("\r\n" + boundary, dataStart);
        dir.mkdirs();
        OutputStream out = new FileOutputStream(new File(dir, name));
        try {
            out.write(body, dataStart, dataEnd - dataStart);
        } finally {
            out.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    static void reply(HttpExchange exchange, int code, String text) throws IOException {
        reply(exchange, code, text.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }
}
