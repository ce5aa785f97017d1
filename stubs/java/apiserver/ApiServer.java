/*
 * Stands in for the app's API server: the backend that ApiService calls. It listens on
 * localhost:18089, keeps its data (users, follows, sections, categories, colours, wallpapers,
 * comments, highlights) in memory, loaded from stubs/api/data.json (or the file named by the system
 * property api.data), answers every call by filtering, sorting and paging that data, keeps what is
 * posted while it runs, and serves each image as a plain PNG in its wallpaper's (category's,
 * user's, slide's) colour. The endpoints are listed in ApiService.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class ApiServer {

    public static final int PORT = 18089;
    private static final int PAGE_SIZE = 10;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Comparator<Wall> NEWEST = Comparator.comparing((Wall w) -> w.created).reversed();

    static class User { int id; String name; String email; boolean trusted; String color; }
    static class Section { int id; String title; }
    static class Cat { int id; String title; int section; String color; }
    static class Col { int id; String title; String code; }
    static class Wall {
        int id; String title; int user; List<Integer> categories = new ArrayList<>(); List<Integer> colors = new ArrayList<>();
        String color; String tags = ""; String resolution; String size; int downloads; String created;
        boolean premium; boolean comment = true; boolean review; String type = "image"; String extension = "png";
    }
    static class Com { int id; int wallpaper; int user; String content; String created; boolean enabled = true; }
    static class Slide { int id; String title; String type; int target; String color; }
    static class Support { String email; String message; String created; }
    static class Data {
        List<User> users; List<int[]> follows; List<Section> sections; List<Cat> categories; List<Col> colors;
        List<Wall> wallpapers; List<Com> comments; List<Slide> highlights; List<Support> supports = new ArrayList<>();
    }

    private static HttpServer server;
    private static Data data;
    /** Ids of the published wallpapers in the current random order; drawn anew for page 0. */
    private static List<Integer> randomOrder = new ArrayList<>();

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("API server on http://localhost:" + PORT + "/");
        new CountDownLatch(1).await();
    }

    /** Starts the server once, on a daemon thread. An earlier instance holding the port counts as running. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty("api.data", "stubs/api/data.json")))) {
            data = GSON.fromJson(reader, Data.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        HttpServer created;
        try {
            created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException e) {
            if (answers()) {
                return;
            }
            throw new IllegalStateException("Port " + PORT + " is taken by another program", e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        created.createContext("/", ApiServer::handle);
        // The dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(created::start, "api-server");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = created;
    }

    /** Stops the server started by start(), as when it goes down; start() brings it back with fresh data. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static boolean answers() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + PORT + "/colors").openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            try (InputStream in = connection.getInputStream()) {
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK && new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("[");
            }
        } catch (IOException e) {
            return false;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = HttpURLConnection.HTTP_OK;
        Object answer;
        try {
            String[] path = Arrays.stream(exchange.getRequestURI().getPath().split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            answer = "POST".equals(exchange.getRequestMethod()) ? post(exchange, path, base) : get(exchange, path, base);
            if (answer == null) {
                status = HttpURLConnection.HTTP_NOT_FOUND;
                answer = response(404, "Not found");
            }
        } catch (IllegalArgumentException e) {
            status = HttpURLConnection.HTTP_BAD_REQUEST;
            answer = response(400, e.getMessage());
        }
        byte[] body = answer instanceof byte[] ? (byte[]) answer : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Object get(HttpExchange exchange, String[] p, String base) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String first = p.length > 0 ? p[0] : "";
        if (p.length == 1 && first.equals("highlights")) {
            return data.highlights.stream().map(h -> map("id", h.id, "title", h.title, "image", base + "image/highlight/" + h.id + ".png",
                    "type", h.type, "target", h.target)).collect(Collectors.toList());
        }
        if (p.length == 1 && first.equals("categories")) {
            return categories(data.categories.stream(), base);
        }
        if (p.length == 1 && first.equals("colors")) {
            return colors(data.colors.stream());
        }
        if (p.length == 3 && first.equals("section") && p[2].equals("categories")) {
            int section = number(p[1]);
            return categories(data.categories.stream().filter(c -> c.section == section), base);
        }
        if (p.length == 3 && first.equals("wallpapers")) {
            int page = number(p[2]);
            if (p[1].equals("created")) {
                return page(published().sorted(NEWEST), page, base);
            }
            if (p[1].equals("downloads")) {
                return page(published().sorted(Comparator.comparingInt((Wall w) -> w.downloads).reversed().thenComparing(NEWEST)), page, base);
            }
            if (p[1].equals("random")) {
                if (page == 0) {
                    randomOrder = published().map(w -> w.id).collect(Collectors.toList());
                    Collections.shuffle(randomOrder);
                }
                return page(randomOrder.stream().map(ApiServer::wallpaper), page, base);
            }
            return null;
        }
        if (p.length == 4 && (first.equals("category") || first.equals("color")) && p[2].equals("wallpapers")) {
            int id = number(p[1]);
            return page(published().filter(w -> (first.equals("category") ? w.categories : w.colors).contains(id)).sorted(NEWEST), number(p[3]), base);
        }
        if (p.length == 2 && first.equals("search")) {
            String q = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
            return page(published().filter(w -> w.title.toLowerCase(Locale.ROOT).contains(q) || w.tags.toLowerCase(Locale.ROOT).contains(q))
                    .sorted(NEWEST), number(p[1]), base);
        }
        if (p.length >= 3 && first.equals("user")) {
            User user = user(number(p[1]));
            if (user == null) {
                return null;
            }
            if (p.length == 4 && p[2].equals("wallpapers")) {
                return page(data.wallpapers.stream().filter(w -> w.user == user.id).sorted(NEWEST), number(p[3]), base);
            }
            if (p.length == 4 && p[2].equals("feed")) {
                List<Integer> followed = followed(user.id);
                return page(published().filter(w -> followed.contains(w.user)).sorted(NEWEST), number(p[3]), base);
            }
            if (p.length == 3 && p[2].equals("followings")) {
                return uploaders(followed(user.id).stream(), base);
            }
            if (p.length == 3 && p[2].equals("followers")) {
                return uploaders(data.follows.stream().filter(f -> f[1] == user.id).map(f -> f[0]), base);
            }
            if (p.length == 3 && p[2].equals("stats")) {
                Map<String, Object> stats = response(200, "");
                value(stats, "followers", data.follows.stream().filter(f -> f[1] == user.id).count());
                value(stats, "followings", followed(user.id).size());
                value(stats, "wallpapers", data.wallpapers.stream().filter(w -> w.user == user.id).count());
                value(stats, "trusted", user.trusted);
                int me = number(query.getOrDefault("me", "-1"));
                if (me != -1) {
                    value(stats, "follow", followed(me).contains(user.id));
                }
                return stats;
            }
            return null;
        }
        if (p.length == 3 && first.equals("wallpaper")) {
            Wall wall = wallpaper(number(p[1]));
            if (wall == null) {
                return null;
            }
            switch (p[2]) {
                case "categories":
                    return categories(data.categories.stream().filter(c -> wall.categories.contains(c.id)), base);
                case "colors":
                    return colors(data.colors.stream().filter(c -> wall.colors.contains(c.id)));
                case "comments":
                    return data.comments.stream().filter(c -> c.wallpaper == wall.id).sorted(Comparator.comparing((Com c) -> c.created)).map(c -> {
                        User u = user(c.user);
                        return map("user", u.name, "userid", u.id, "image", base + "image/user/" + u.id + ".png", "content", c.content,
                                "created", c.created, "enabled", c.enabled, "trusted", u.trusted);
                    }).collect(Collectors.toList());
                default:
                    return null;
            }
        }
        if (p.length == 3 && first.equals("image") && p[2].endsWith(".png")) {
            return image(p[1], number(p[2].substring(0, p[2].length() - 4)));
        }
        return null;
    }

    private static Object post(HttpExchange exchange, String[] p, String base) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String route = String.join("/", p);
        if (route.equals("user/login")) {
            Map<String, String> fields = form(new String(body, StandardCharsets.UTF_8));
            String name = fields.getOrDefault("name", "").trim();
            String email = fields.getOrDefault("email", "").trim();
            if (name.isEmpty()) {
                throw new IllegalArgumentException("A name is needed");
            }
            User user = email.isEmpty() ? null
                    : data.users.stream().filter(u -> email.equalsIgnoreCase(u.email)).findFirst().orElse(null);
            if (user == null) {
                user = new User();
                user.id = data.users.stream().mapToInt(u -> u.id).max().orElse(0) + 1;
                user.name = name;
                user.email = email;
                user.color = data.colors.get(user.id % data.colors.size()).code;
                data.users.add(user);
            }
            Map<String, Object> answer = response(200, "Signed in");
            value(answer, "id", user.id);
            value(answer, "name", user.name);
            value(answer, "image", base + "image/user/" + user.id + ".png");
            return answer;
        }
        if (route.equals("wallpaper/upload")) {
            Map<String, byte[]> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            String title = text(parts, "title").trim();
            User user = parts.containsKey("user") ? user(number(text(parts, "user").trim())) : null;
            if (!parts.containsKey("image") || title.isEmpty() || user == null) {
                throw new IllegalArgumentException("An image, a title and a known user are needed");
            }
            Wall wall = new Wall();
            wall.id = data.wallpapers.stream().mapToInt(w -> w.id).max().orElse(0) + 1;
            wall.title = title;
            wall.user = user.id;
            wall.categories = ids(text(parts, "categories"));
            wall.colors = ids(text(parts, "colors"));
            wall.color = wall.colors.isEmpty() ? user.color
                    : data.colors.stream().filter(c -> c.id == wall.colors.get(0)).map(c -> c.code).findFirst().orElse(user.color);
            wall.type = text(parts, "type").trim().isEmpty() ? wall.type : text(parts, "type").trim();
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(parts.get("image")));
            wall.resolution = picture == null ? "" : picture.getWidth() + "x" + picture.getHeight();
            wall.size = String.format(Locale.ROOT, "%.1f KB", parts.get("image").length / 1024.0);
            wall.created = LocalDateTime.now().format(TIME);
            wall.review = true;
            data.wallpapers.add(wall);
            Map<String, Object> answer = response(200, "Uploaded, waiting for review");
            value(answer, "id", wall.id);
            return answer;
        }
        if (route.equals("support")) {
            Map<String, String> fields = form(new String(body, StandardCharsets.UTF_8));
            Support support = new Support();
            support.email = fields.getOrDefault("email", "").trim();
            support.message = fields.getOrDefault("message", "").trim();
            if (support.message.isEmpty()) {
                throw new IllegalArgumentException("A message is needed");
            }
            support.created = LocalDateTime.now().format(TIME);
            data.supports.add(support);
            return response(200, "Message received");
        }
        return null;
    }

    private static Stream<Wall> published() {
        return data.wallpapers.stream().filter(w -> !w.review);
    }

    private static List<Map<String, Object>> page(Stream<Wall> walls, int page, String base) {
        return walls.skip((long) page * PAGE_SIZE).limit(PAGE_SIZE).map(w -> {
            User u = user(w.user);
            return map("id", w.id, "title", w.title, "comment", w.comment,
                    "thumbnail", base + "image/thumbnail/" + w.id + ".png", "image", base + "image/preview/" + w.id + ".png",
                    "wallpaper", base + "image/wallpaper/" + w.id + ".png", "color", w.color, "resolution", w.resolution,
                    "size", w.size, "user", u.name, "userid", u.id, "userimage", base + "image/user/" + u.id + ".png",
                    "comments", data.comments.stream().filter(c -> c.wallpaper == w.id).count(), "type", w.type,
                    "extension", w.extension, "downloads", w.downloads, "premium", w.premium, "trusted", u.trusted, "review", w.review);
        }).collect(Collectors.toList());
    }

    private static List<Map<String, Object>> categories(Stream<Cat> categories, String base) {
        return categories.map(c -> map("id", c.id, "title", c.title, "image", base + "image/category/" + c.id + ".png")).collect(Collectors.toList());
    }

    private static List<Map<String, Object>> colors(Stream<Col> colors) {
        return colors.map(c -> map("id", c.id, "title", c.title, "code", c.code)).collect(Collectors.toList());
    }

    private static List<Map<String, Object>> uploaders(Stream<Integer> ids, String base) {
        return ids.map(ApiServer::user).map(u -> map("id", u.id, "name", u.name, "label", u.name,
                "image", base + "image/user/" + u.id + ".png", "trusted", u.trusted)).collect(Collectors.toList());
    }

    private static List<Integer> followed(int user) {
        return data.follows.stream().filter(f -> f[0] == user).map(f -> f[1]).collect(Collectors.toList());
    }

    private static User user(int id) {
        return data.users.stream().filter(u -> u.id == id).findFirst().orElse(null);
    }

    private static Wall wallpaper(int id) {
        return data.wallpapers.stream().filter(w -> w.id == id).findFirst().orElse(null);
    }

    /** A plain PNG in the colour of what it shows; null when there is no such thing. */
    private static byte[] image(String kind, int id) throws IOException {
        String color;
        int width = 160, height = 90;
        switch (kind) {
            case "thumbnail":
            case "preview":
            case "wallpaper":
                Wall wall = wallpaper(id);
                color = wall == null ? null : wall.color;
                width = kind.equals("thumbnail") ? 45 : kind.equals("preview") ? 90 : 180;
                height = width * 16 / 9;
                break;
            case "category":
                color = data.categories.stream().filter(c -> c.id == id).map(c -> c.color).findFirst().orElse(null);
                break;
            case "highlight":
                color = data.highlights.stream().filter(h -> h.id == id).map(h -> h.color).findFirst().orElse(null);
                break;
            case "user":
                User user = user(id);
                color = user == null ? null : user.color;
                width = height = 64;
                break;
            default:
                return null;
        }
        if (color == null) {
            return null;
        }
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(color.substring(1), 16);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                picture.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** An ApiResponse: code, message and an empty list of name/value pairs. */
    private static Map<String, Object> response(int code, String message) {
        return map("code", code, "message", message, "values", new ArrayList<Map<String, Object>>());
    }

    @SuppressWarnings("unchecked")
    private static void value(Map<String, Object> response, String name, Object value) {
        ((List<Map<String, Object>>) response.get("values")).add(map("name", name, "value", String.valueOf(value)));
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a number: " + text);
        }
    }

    private static List<Integer> ids(String text) {
        return Arrays.stream(text.split(",")).map(String::trim).filter(s -> !s.isEmpty()).map(ApiServer::number).collect(Collectors.toList());
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return fields;
    }

    /** The parts of a multipart/form-data body by name, as bytes. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            throw new IllegalArgumentException("Not a multipart body");
        }
        // ISO-8859-1 maps each byte to one char, so the text can be cut and turned back into the same bytes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher matcher = name.matcher(split < 0 ? "" : part.substring(0, split));
            if (matcher.find() && part.endsWith("\r\n")) {
                parts.put(matcher.group(1), part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static String text(Map<String, byte[]> parts, String name) {
        return parts.containsKey(name) ? new String(parts.get(name), StandardCharsets.UTF_8) : "";
    }
}
