/*
 * Stand-in for an access controller (a device, not rebuilt here): an HTTP server answering the
 * ".fcgi" calls that this module makes (../shared/device-api.md), keeping its objects, sessions,
 * configuration, images and received commands in memory and computing every answer from them.
 *
 * Run: java -cp "<module classpath>" stubs/controller/standin/ControllerStandIn.java [ip] [port] [DOOR|CATRA|IDBOX|IDFACE]
 * (defaults 127.0.0.2 80 DOOR; the README shows how to get the classpath).
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class ControllerStandIn {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer server;
    private final String serial;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, List<ObjectNode>> objects = new HashMap<>();
    private final Map<String, Long> lastIds = new HashMap<>();
    private final ObjectNode configuration = JSON.createObjectNode();
    private final Map<Long, byte[]> userImages = new ConcurrentHashMap<>();
    private final Map<Long, Long> userImageTimestamps = new ConcurrentHashMap<>();
    private final List<JsonNode> actions = new CopyOnWriteArrayList<>();
    private final List<JsonNode> times = new CopyOnWriteArrayList<>();
    private final List<String> masterPasswords = new CopyOnWriteArrayList<>();
    private final List<String> loginChanges = new CopyOnWriteArrayList<>();
    private volatile String login = "admin";
    private volatile String password = "admin";

    public ControllerStandIn(String ip, int port, String type) throws IOException {
        this.serial = serialFor(type);
        insert("access_rules", row("name", "Default", "type", 1, "priority", 0));
        ObjectNode secBox = row("version", 1, "name", "SecBox", "enabled", 1, "relay_timeout", 3000,
                "door_sensor_enabled", 0, "door_sensor_idle", 0, "auto_close_enabled", 0);
        secBox.put("id", 65793L);
        insert("sec_boxs", secBox);
        server = HttpServer.create(new InetSocketAddress(ip, port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        ControllerStandIn standIn = new ControllerStandIn(args.length > 0 ? args[0] : "127.0.0.2",
                args.length > 1 ? Integer.parseInt(args[1]) : 80, args.length > 2 ? args[2] : "DOOR");
        standIn.start();
        System.out.println("Controller stand-in listening, serial " + standIn.serial);
    }

    public ControllerStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** A serial that SystemInfoDTO.getTypeByVersion reads as the given type. */
    private static String serialFor(String type) {
        String digits = String.format("%011d", Math.abs(RANDOM.nextLong()) % 100_000_000_000L);
        switch (type) {
            case "IDFACE": return "0M0" + digits.substring(1);
            case "CATRA": return "0K" + digits;
            case "IDBOX": return "0L0100/" + digits;
            default: return "0I" + digits;
        }
    }

    // ---- state, for whoever runs the stand-in ----

    public synchronized List<ObjectNode> rows(String object) {
        return objects.getOrDefault(object, new ArrayList<>()).stream().map(ObjectNode::deepCopy).collect(Collectors.toList());
    }

    public Set<String> sessions() {
        return sessions;
    }

    public synchronized ObjectNode configuration() {
        return configuration.deepCopy();
    }

    public Map<Long, byte[]> userImages() {
        return userImages;
    }

    public Map<Long, Long> userImageTimestamps() {
        return userImageTimestamps;
    }

    public List<JsonNode> actions() {
        return actions;
    }

    public List<JsonNode> times() {
        return times;
    }

    public List<String> masterPasswords() {
        return masterPasswords;
    }

    /** The logins set through change_login, the last step of a registration but the master code. */
    public List<String> loginChanges() {
        return loginChanges;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String session = query.get("session");
            if (!path.equals("/login.fcgi") && !path.equals("/session_is_valid.fcgi")
                    && session != null && !sessions.contains(session)) {
                send(exchange, 401, error("Invalid session"));
                return;
            }
            switch (path) {
                case "/login.fcgi": {
                    JsonNode req = JSON.readTree(body);
                    if (!login.equals(req.path("login").asText()) || !password.equals(req.path("password").asText())) {
                        send(exchange, 401, error("Invalid login or password"));
                        return;
                    }
                    String issued = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
                    sessions.add(issued);
                    send(exchange, 200, JSON.createObjectNode().put("session", issued));
                    return;
                }
                case "/session_is_valid.fcgi":
                    send(exchange, 200, JSON.createObjectNode().put("session_is_valid", session != null && sessions.contains(session)));
                    return;
                case "/logout.fcgi":
                    sessions.remove(session);
                    send(exchange, 200, JSON.createObjectNode());
                    return;
                case "/system_information.fcgi":
                    send(exchange, 200, JSON.createObjectNode().put("serial", serial).put("online", true));
                    return;
                case "/create_objects.fcgi":
                    send(exchange, 200, create(JSON.readTree(body)));
                    return;
                case "/load_objects.fcgi":
                    send(exchange, 200, load(JSON.readTree(body)));
                    return;
                case "/modify_objects.fcgi":
                    modify(JSON.readTree(body));
                    send(exchange, 200, JSON.createObjectNode());
                    return;
                case "/destroy_objects.fcgi":
                    destroy(JSON.readTree(body));
                    send(exchange, 200, JSON.createObjectNode());
                    return;
                case "/set_configuration.fcgi":
                    setConfiguration(JSON.readTree(body));
                    send(exchange, 200, JSON.createObjectNode());
                    return;
                case "/get_configuration.fcgi":
                    send(exchange, 200, getConfiguration(JSON.readTree(body)));
                    return;
                case "/set_system_time.fcgi":
                    times.add(JSON.readTree(body));
                    send(exchange, 200, JSON.createObjectNode());
                    return;
                case "/change_login.fcgi": {
                    JsonNode req = JSON.readTree(body);
                    login = req.path("login").asText(login);
                    password = req.path("password").asText(password);
                    loginChanges.add(login);
                    send(exchange, 200, JSON.createObjectNode());
                    return;
                }
                case "/master_password.fcgi":
                    masterPasswords.add(JSON.readTree(body).path("password").asText());
                    send(exchange, 200, JSON.createObjectNode());
                    return;
                case "/execute_actions.fcgi":
                    JSON.readTree(body).path("actions").forEach(actions::add);
                    send(exchange, 200, JSON.createObjectNode());
                    return;
                case "/template_extract.fcgi":
                    send(exchange, 200, JSON.createObjectNode().put("quality", 80)
                            .put("template", Base64.getEncoder().encodeToString(template(body))));
                    return;
                case "/template_match.fcgi":
                    if (templateExists(query, body)) {
                        send(exchange, 400, error("Template exists"));
                    } else {
                        send(exchange, 200, JSON.createObjectNode());
                    }
                    return;
                case "/user_set_image_list.fcgi":
                    send(exchange, 200, setImages(JSON.readTree(body)));
                    return;
                case "/user_get_image.fcgi": {
                    byte[] image = userImages.get(Long.valueOf(query.getOrDefault("user_id", "0")));
                    if (image == null) {
                        send(exchange, 404, error("User has no image"));
                    } else {
                        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                        exchange.sendResponseHeaders(200, image.length);
                        try (OutputStream out = exchange.getResponseBody()) {
                            out.write(image);
                        }
                    }
                    return;
                }
                case "/user_test_image.fcgi":
                    send(exchange, 200, testImage(body));
                    return;
                default:
                    send(exchange, 404, error("Unknown endpoint " + path));
            }
        } catch (Exception e) {
            send(exchange, 400, error(String.valueOf(e.getMessage())));
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static ObjectNode error(String message) {
        return JSON.createObjectNode().put("error", message);
    }

    private static void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- objects ----

    private static ObjectNode row(Object... fields) {
        ObjectNode row = JSON.createObjectNode();
        for (int i = 0; i < fields.length; i += 2) {
            row.set((String) fields[i], JSON.valueToTree(fields[i + 1]));
        }
        return row;
    }

    private synchronized long insert(String object, ObjectNode row) {
        long id = row.has("id") ? row.get("id").asLong() : lastIds.getOrDefault(object, 0L) + 1;
        lastIds.put(object, Math.max(id, lastIds.getOrDefault(object, 0L)));
        if (!object.equals("user_access_rules")) {
            row.put("id", id);
        }
        objects.computeIfAbsent(object, k -> new ArrayList<>()).add(row);
        return id;
    }

    /** where is {"<object>":{field:value,...}}: every field equal; no where matches all rows. */
    private static boolean matches(ObjectNode row, JsonNode where, String object) {
        JsonNode fields = where == null ? null : where.get(object);
        if (fields == null) {
            return true;
        }
        for (Iterator<Map.Entry<String, JsonNode>> it = fields.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> field = it.next();
            if (!row.has(field.getKey()) || !row.get(field.getKey()).asText().equals(field.getValue().asText())) {
                return false;
            }
        }
        return true;
    }

    private synchronized ObjectNode create(JsonNode req) {
        String object = req.path("object").asText();
        ArrayNode ids = JSON.createArrayNode();
        for (JsonNode values : req.path("values")) {
            ObjectNode row = ((ObjectNode) values).deepCopy();
            row.remove("id");
            ids.add(insert(object, row));
        }
        ObjectNode answer = JSON.createObjectNode();
        answer.set("ids", ids);
        return answer;
    }

    private synchronized ObjectNode load(JsonNode req) {
        String object = req.path("object").asText();
        List<ObjectNode> found = objects.getOrDefault(object, new ArrayList<>()).stream()
                .filter(row -> matches(row, req.get("where"), object))
                .skip(req.path("offset").asInt(0))
                .limit(req.has("limit") ? req.get("limit").asInt() : Long.MAX_VALUE)
                .collect(Collectors.toList());
        ObjectNode answer = JSON.createObjectNode();
        answer.putArray(object).addAll(found);
        return answer;
    }

    private synchronized void modify(JsonNode req) {
        String object = req.path("object").asText();
        objects.getOrDefault(object, new ArrayList<>()).stream()
                .filter(row -> matches(row, req.get("where"), object))
                .forEach(row -> row.setAll((ObjectNode) req.get("values")));
    }

    private synchronized void destroy(JsonNode req) {
        String object = req.path("object").asText();
        List<ObjectNode> rows = objects.getOrDefault(object, new ArrayList<>());
        List<ObjectNode> gone = rows.stream().filter(row -> matches(row, req.get("where"), object)).collect(Collectors.toList());
        rows.removeAll(gone);
        if (object.equals("users")) {
            gone.forEach(user -> {
                long id = user.get("id").asLong();
                userImages.remove(id);
                userImageTimestamps.remove(id);
                for (String owned : Arrays.asList("templates", "cards", "user_access_rules")) {
                    objects.getOrDefault(owned, new ArrayList<>()).removeIf(row -> row.path("user_id").asLong() == id);
                }
            });
        }
    }

    // ---- configuration ----

    private synchronized void setConfiguration(JsonNode sections) {
        sections.fields().forEachRemaining(section -> {
            ObjectNode stored = configuration.has(section.getKey())
                    ? (ObjectNode) configuration.get(section.getKey()) : configuration.putObject(section.getKey());
            stored.setAll((ObjectNode) section.getValue());
        });
    }

    private synchronized ObjectNode getConfiguration(JsonNode request) {
        ObjectNode answer = JSON.createObjectNode();
        request.fields().forEachRemaining(section -> {
            ObjectNode values = answer.putObject(section.getKey());
            section.getValue().forEach(key -> {
                JsonNode value = configuration.path(section.getKey()).get(key.asText());
                values.put(key.asText(), value == null ? "" : value.asText());
            });
        });
        return answer;
    }

    // ---- biometry ----

    /** The template of a fingerprint image: a digest of its bytes, so the same image gives the same template. */
    private static byte[] template(byte[] image) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(image);
    }

    private synchronized boolean templateExists(Map<String, String> query, byte[] body) {
        int size0 = Integer.parseInt(query.getOrDefault("size0", String.valueOf(body.length)));
        byte[] first = Arrays.copyOfRange(body, 0, size0);
        if ("2".equals(query.get("temp_num"))) {
            return Arrays.equals(first, Arrays.copyOfRange(body, size0, body.length));
        }
        return objects.getOrDefault("templates", new ArrayList<>()).stream()
                .anyMatch(row -> Arrays.equals(first, Base64.getDecoder().decode(row.path("template").asText())));
    }

    private ObjectNode setImages(JsonNode req) {
        ObjectNode answer = JSON.createObjectNode();
        ArrayNode results = answer.putArray("results");
        for (JsonNode image : req.path("user_images")) {
            userImages.put(image.path("user_id").asLong(), Base64.getDecoder().decode(image.path("image").asText()));
            if (image.has("timestamp")) {
                userImageTimestamps.put(image.path("user_id").asLong(), image.path("timestamp").asLong());
            }
            results.addObject().put("user_id", image.path("user_id").asLong()).put("success", true);
        }
        return answer;
    }

    /** Succeeds for a new face; code 3 with the user's id when the same image is stored for a user. */
    private ObjectNode testImage(byte[] image) {
        ObjectNode answer = JSON.createObjectNode();
        ArrayNode errors = answer.putArray("errors");
        userImages.forEach((userId, stored) -> {
            if (Arrays.equals(stored, image)) {
                ObjectNode error = errors.addObject().put("code", 3).put("message", "Face exists");
                error.putObject("info").put("matchUserId", userId);
            }
        });
        answer.put("success", errors.size() == 0);
        return answer;
    }
}
