// Stand-in for the back-end server at http://server.example:80, which cannot be had here: a small
// HTTP server (the JDK's own) doing that server's work over a data folder of its own:
//   tables/NAME  one file a table in the app's download format (a line of quoted column names, then
//                a line of quoted values a row, "null" for null)
//   files/ID     stored files (uploads, images, videos)
//   www/         the page bundle
//   kpi.log      the KPI records received, one JSON object a line
// pointAppHere() sets the JVM's http.proxyHost / http.proxyPort, so the app's own URLs reach this
// server with absolute request URIs.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Server {
    /** The salt the app signs its login with. */
    private static final String SIGN_SALT = "YOUR_SIGN_SALT";
    private static final String API = "/application/new";

    public final File data;
    private final HttpServer http;

    /** Serves a copy of the folder, so that each start begins from the same data. */
    public static Server onCopyOf(Path folder) throws IOException {
        Path copy = Files.createTempDirectory("server-data");
        try (Stream<Path> files = Files.walk(folder)) {
            for (Path file : files.collect(Collectors.toList())) {
                Files.copy(file, copy.resolve(folder.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return new Server(copy.toFile());
    }

    /** Serves the data folder on a free loopback port. */
    public Server(File data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Points the app's HTTP clients (OkHttp honours the JVM's proxy settings) at this server. */
    public void pointAppHere() {
        System.setProperty("http.proxyHost", http.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
            if (path.equals(API + "/user/login")) {
                answer(exchange, login(fields(exchange)));
            } else if (path.startsWith(API + "/table/")) {
                table(exchange, path.substring(API.length() + 7), query.get("id"));
            } else if (path.equals(API + "/user/order/record")) {
                answer(exchange, recordOrder(fields(exchange)));
            } else if (path.equals(API + "/user/kpi/record")) {
                answer(exchange, recordKpi(fields(exchange)));
            } else if (path.equals(API + "/file/get")) {
                send(exchange, storedFile(query.get("id")));
            } else if (path.startsWith("/res/videos/") && path.endsWith(".mp4")) {
                send(exchange, storedFile(path.substring(12, path.length() - 4)));
            } else if (path.equals(API + "/file/add")) {
                answer(exchange, upload(exchange));
            } else if (path.equals(API + "/public/news/html")) {
                answer(exchange, news(fields(exchange)));
            } else if (path.equals(API + "/get/phone/html")) {
                pages(exchange);
            } else {
                error(exchange, 404, "接口不存在");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error(exchange, 500, String.valueOf(e));
        }
    }

    // ---- endpoints

    private Map<String, Object> login(Map<String, String> fields) throws Exception {
        String name = fields.get("name");
        String password = fields.get("password");
        if (!md5(name + password + fields.get("date") + SIGN_SALT).equals(fields.get("key"))) {
            return result(false, "签名错误", null);
        }
        Map<String, String> user = find("lb_md_user", row -> Objects.equals(row.get("user_name"), name) && Objects.equals(row.get("password"), password));
        if (user == null) {
            return result(false, "用户名或密码错误", null);
        }
        Map<String, String> shop = find("lb_md_detail", row -> Objects.equals(row.get("id"), user.get("m_id")));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("user_id", Integer.valueOf(user.get("id")));
        info.put("user_name", user.get("name"));
        info.put("pos_number", shop == null ? null : shop.get("number"));
        info.put("pos_name", shop == null ? null : shop.get("name"));
        info.put("pos_addr", shop == null ? null : shop.get("address"));
        info.put("pos_call", shop == null ? null : shop.get("phone"));
        Map<String, Object> answer = result(true, "登录成功", null);
        answer.put("user_info", info);
        return answer;
    }

    private void table(HttpExchange exchange, String name, String userId) throws IOException {
        File file = new File(data, "tables/" + name);
        if (!isUser(userId)) {
            error(exchange, 403, "用户不存在");
        } else if (!name.matches("[a-z_]+") || !file.isFile()) {
            error(exchange, 404, "数据表不存在");
        } else {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry(name));
                Files.copy(file.toPath(), out);
            }
            send(exchange, zip.toByteArray());
        }
    }

    /**
     * Keeps an order sent by the app: the same id with the same creation time replaces that order,
     * anything else becomes a new order. Its items replace the order's items, under new ids.
     */
    private Map<String, Object> recordOrder(Map<String, String> fields) throws IOException {
        JsonObject order = JsonParser.parseString(fields.get("order")).getAsJsonObject();
        String userId = text(order, "id");
        if (!isUser(userId)) {
            return result(false, "用户不存在", null);
        }
        JsonObject head = order.getAsJsonObject("head");
        if (head == null) {
            return result(false, "订单没有表头", null);
        }
        Table orders = new Table("lb_md_order");
        Table items = new Table("lb_md_order_cp_map");
        String id = text(head, "id");
        boolean known = orders.rows.removeIf(row -> Objects.equals(row.get("id"), id) && Objects.equals(row.get("created_date_time"), text(head, "created_date_time")));
        String orderId = known ? id : orders.nextId();
        items.rows.removeIf(row -> Objects.equals(row.get("o_id"), orderId));
        Map<String, String> row = orders.row(head);
        row.put("id", orderId);
        row.put("m_u_id", userId);
        orders.rows.add(row);
        if (order.get("map") != null && order.get("map").isJsonArray()) {
            for (JsonElement item : order.getAsJsonArray("map")) {
                Map<String, String> itemRow = items.row(item.getAsJsonObject());
                itemRow.put("id", items.nextId());
                itemRow.put("o_id", orderId);
                items.rows.add(itemRow);
            }
        }
        orders.write();
        items.write();
        return result(true, "订单已保存", Map.of("id", orderId));
    }

    private Map<String, Object> recordKpi(Map<String, String> fields) throws IOException {
        if (!isUser(fields.get("id"))) {
            return result(false, "用户不存在", null);
        }
        Map<String, String> record = new LinkedHashMap<>(fields);
        record.put("received", String.valueOf(System.currentTimeMillis()));
        Files.write(new File(data, "kpi.log").toPath(), (new Gson().toJson(record) + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return result(true, "记录成功", null);
    }

    /** Stores the multipart field "file" and lists it in lb_sys_upload. */
    private Map<String, Object> upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        for (int start = indexOf(body, boundary, 0); start >= 0; ) {
            int next = indexOf(body, boundary, start + boundary.length);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file\"")) {
                String fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                Table uploads = new Table("lb_sys_upload");
                String id = uploads.nextId();
                new File(data, "files").mkdirs();
                Files.write(new File(data, "files/" + id).toPath(), content);
                Map<String, String> row = uploads.row(new JsonObject());
                row.put("id", id);
                row.put("file_name", fileName);
                row.put("file_code", id);
                row.put("file_suffix", fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1) : "");
                row.put("upload_type", "file");
                row.put("file_size", String.valueOf(content.length));
                uploads.rows.add(row);
                uploads.write();
                return result(true, "上传成功", Map.of("id", id, "file_name", fileName));
            }
            start = next;
        }
        return result(false, "没有上传文件", null);
    }

    /** Builds the page of one news item of lb_xl_detail. */
    private Map<String, Object> news(Map<String, String> fields) throws IOException {
        Map<String, String> news = find("lb_xl_detail", row -> Objects.equals(row.get("id"), fields.get("newsId")));
        if (news == null) {
            return result(false, "新闻不存在", null);
        }
        String title = news.get("title").replace("&", "&amp;").replace("<", "&lt;");
        String html = "<!DOCTYPE html>\n<html lang=\"zh-CN\">\n<head><meta charset=\"UTF-8\"><title>" + title + "</title></head>\n<body>\n<h3>"
                + title + "</h3>\n<p>" + news.get("created_date_time") + "</p>\n" + (news.get("content") == null ? "" : news.get("content"))
                + "\n</body>\n</html>\n";
        return result(true, "获取成功", html);
    }

    /** The page bundle: every file under www/, zipped. */
    private void pages(HttpExchange exchange) throws IOException {
        Path www = new File(data, "www").toPath();
        if (!Files.isDirectory(www)) {
            error(exchange, 404, "没有页面");
            return;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip); Stream<Path> files = Files.walk(www)) {
            for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                out.putNextEntry(new ZipEntry(www.relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, out);
            }
        }
        send(exchange, zip.toByteArray());
    }

    private byte[] storedFile(String id) throws IOException {
        File file = new File(data, "files/" + id);
        return id != null && id.matches("[0-9A-Za-z_-]+") && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    // ---- tables in the download format

    private final class Table {
        final String name;
        final List<String> columns;
        final List<Map<String, String>> rows = new ArrayList<>();

        Table(String name) throws IOException {
            this.name = name;
            List<String> lines = Files.readAllLines(new File(data, "tables/" + name).toPath(), StandardCharsets.UTF_8);
            columns = values(lines.get(0));
            for (String line : lines.subList(1, lines.size())) {
                if (!line.isEmpty()) {
                    List<String> values = values(line);
                    Map<String, String> row = new LinkedHashMap<>();
                    for (int i = 0; i < columns.size(); i++) {
                        row.put(columns.get(i), values.get(i));
                    }
                    rows.add(row);
                }
            }
        }

        /** A row of this table's columns, taking the values the object has for them. */
        Map<String, String> row(JsonObject values) {
            Map<String, String> row = new LinkedHashMap<>();
            for (String column : columns) {
                row.put(column, text(values, column));
            }
            return row;
        }

        String nextId() {
            return String.valueOf(rows.stream().mapToLong(row -> Long.parseLong(row.get("id"))).max().orElse(0) + 1);
        }

        void write() throws IOException {
            StringBuilder text = new StringBuilder(line(columns));
            for (Map<String, String> row : rows) {
                text.append(line(new ArrayList<>(row.values())));
            }
            Files.write(new File(data, "tables/" + name).toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, String> find(String table, Predicate<Map<String, String>> test) throws IOException {
        return new Table(table).rows.stream().filter(test).findFirst().orElse(null);
    }

    private boolean isUser(String id) throws IOException {
        return id != null && find("lb_md_user", row -> Objects.equals(row.get("id"), id)) != null;
    }

    /** Splits a line of quoted values; "" inside a value is one quote, "null" is no value. */
    private static List<String> values(String line) {
        List<String> values = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                value.append(c);
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                values.add(value.toString().equals("null") ? null : value.toString());
                value.setLength(0);
            } else {
                value.append(c);
            }
        }
        values.add(value.toString().equals("null") ? null : value.toString());
        return values;
    }

    private static String line(List<String> values) {
        return values.stream().map(value -> value == null ? "\"null\"" : "\"" + value.replace("\"", "\"\"").replace("\n", " ") + "\"")
                .collect(Collectors.joining(",")) + "\n";
    }

    // ---- requests and answers

    /** The request's fields, from a form or a JSON body; a value that is not a string as its JSON text. */
    private static Map<String, String> fields(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("application/json")) {
            return decode(body);
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> field : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
            fields.put(field.getKey(), text(field.getValue()));
        }
        return fields;
    }

    private static Map<String, String> decode(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] parts = pair.split("=", 2);
                fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    private static String text(JsonObject object, String key) {
        return text(object.get(key));
    }

    private static String text(JsonElement value) {
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static Map<String, Object> result(boolean success, String msg, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", success);
        result.put("msg", msg);
        result.put("data", data);
        return result;
    }

    private static void answer(HttpExchange exchange, Map<String, Object> result) throws IOException {
        reply(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange exchange, int status, String msg) throws IOException {
        reply(exchange, status, "application/json; charset=utf-8", new Gson().toJson(result(false, msg, null)).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] content) throws IOException {
        if (content == null) {
            error(exchange, 404, "文件不存在");
        } else {
            reply(exchange, 200, "application/octet-stream", content);
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    private static int indexOf(byte[] bytes, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= bytes.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (bytes[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
