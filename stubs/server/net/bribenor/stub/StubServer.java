package net.bribenor.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the app's web service (net.bribenor.service.ApiList at MainConfig.API_URL), which
 * cannot be had here. Every reply is computed from the in-memory State, loaded at start from the
 * seed file (system property stub.seed, else stubs/server/seed.json from the working directory),
 * and the calls change it. E-mails (confirmation links, password resets) are printed on stdout.
 * Slicing is a plain stand-in (see Slicer) lasting stub.sliceMillis ms (default 3000).
 *
 * Start: java -cp gson-2.8.5.jar:CLASSES net.bribenor.stub.StubServer [port, default 8080]; it
 * prints "api.url=http://127.0.0.1:PORT", the app's api.url setting. Tests: new StubServer(0).
 */
public class StubServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** An address whose top-level domain has two letters or more. */
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$");

    private final int port;
    private final State state;
    private HttpServer server;
    private ExecutorService executor;

    public StubServer(int port) {
        this.port = port;
        try {
            state = State.load(System.getProperty("stub.seed", "stubs/server/seed.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** e.g. http://127.0.0.1:8080, without a trailing slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The live state; synchronize on it while reading. */
    public State getState() {
        return state;
    }

    /** Does what opening the account's confirmation link does; false for an unknown e-mail. */
    public boolean confirm(String email) {
        synchronized (state) {
            State.Account a = state.account(email);
            if (a == null) return false;
            a.confirmed = true;
            a.confirmCode = null;
            return true;
        }
    }

    /** A new access token for a confirmed account, as /Token gives it; null otherwise. */
    public String issueToken(String email) {
        synchronized (state) {
            State.Account a = state.account(email);
            return a == null || !a.confirmed ? null : state.issueToken(a);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("api.url=" + s.getBaseUrl());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static class Req {
        final String method, base, auth, contentType;
        final List<String> segs = new ArrayList<>();
        final Map<String, String> query;
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            for (String s : ex.getRequestURI().getRawPath().split("/"))
                if (!s.isEmpty()) segs.add(URLDecoder.decode(s, UTF_8));
            query = form(ex.getRequestURI().getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
            auth = ex.getRequestHeaders().getFirst("Authorization");
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            body = ex.getRequestBody().readAllBytes();
        }

        boolean is(String m, String... path) {
            return method.equals(m) && segs.equals(Arrays.asList(path));
        }

        String seg(int i) {
            return segs.size() > i ? segs.get(i) : "";
        }

        JsonObject json() {
            JsonObject o = GSON.fromJson(new String(body, UTF_8), JsonObject.class);
            return o == null ? new JsonObject() : o;
        }

        /** Parts of a multipart/form-data body by name. */
        Map<String, byte[]> parts() {
            Map<String, byte[]> parts = new HashMap<>();
            if (contentType == null || !contentType.contains("boundary=")) return parts;
            byte[] delim = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "")).getBytes(ISO_8859_1);
            Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length + 2;
                int next = indexOf(body, delim, start);
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
                if (next < 0 || headEnd < 0 || headEnd > next) break;
                Matcher m = name.matcher(new String(body, start, headEnd - start, ISO_8859_1));
                if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, headEnd + 4, next - 2));
                pos = next;
            }
            return parts;
        }
    }

    private static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req(ex);
            synchronized (state) {
                reply = route(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
        if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.body == null || reply.body.length == 0) {
            ex.sendResponseHeaders(reply.code, -1);
        } else {
            ex.sendResponseHeaders(reply.code, reply.body.length);
            ex.getResponseBody().write(reply.body);
        }
        ex.close();
    }

    private static Reply json(int code, Object o) {
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(o).getBytes(UTF_8));
    }

    private static Reply ok(Object response) {
        return json(200, map("status", "OK", "lang", "en", "response", response, "error_code", "", "error_message", ""));
    }

    private static Reply ko(String code, String message) {
        return json(200, map("status", "KO", "lang", "en", "response", null, "error_code", code, "error_message", message));
    }

    private static Reply text(int code, String text) {
        return new Reply(code, "text/plain; charset=utf-8", text.getBytes(UTF_8));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return m;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] b = parts.get(name);
        return b == null ? null : new String(b, UTF_8);
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++)
                if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** numPage from 1; the whole list when numPerPage is absent. */
    private static <T> List<T> page(List<T> list, Map<String, String> q) {
        if (q.get("numPerPage") == null) return list;
        int per = Integer.parseInt(q.get("numPerPage")), p = Math.max(1, Integer.parseInt(q.getOrDefault("numPage", "1")));
        int from = (int) Math.min(list.size(), (long) (p - 1) * per);
        return list.subList(from, (int) Math.min(list.size(), (long) from + per));
    }

    // ---------------------------------------------------------------- routes

    private Reply route(Req r) throws Exception {
        // made before login, and pictures: no token needed
        if (r.is("POST", "Token")) return token(form(new String(r.body, UTF_8)));
        if (r.method.equals("GET") && r.seg(0).equals("picture")) return picture(r);
        if (r.is("POST", "account", "register")) return register(r);
        if (r.is("POST", "account", "sendemailconfirmation")) {
            State.Account a = state.account(form(new String(r.body, UTF_8)).get("email"));
            if (a == null) return ko("AC1", "User e-mail not registered");
            if (a.confirmed) return ko("AC3", "The account is already confirmed");
            mailConfirmation(a, r.base);
            return ok(map());
        }
        if (r.is("POST", "account", "forgotpassword")) {
            String email = str(r.json(), "email");
            if (email == null || !EMAIL.matcher(email).matches()) return ko("AC5", "Invalid e-mail address");
            if (state.account(email) == null) return ko("AC1", "User e-mail not registered");
            System.out.println("[mail to " + email + "] Password reset requested: follow the instructions in this e-mail to choose a new password.");
            return ok(map());
        }
        if (r.is("GET", "account", "confirm")) {
            for (State.Account a : state.accounts)
                if (a.confirmCode != null && a.confirmCode.equals(r.query.get("code"))) {
                    a.confirmed = true;
                    a.confirmCode = null;
                    return text(200, "Account " + a.email + " confirmed.");
                }
            return text(404, "Unknown or already used confirmation code.");
        }

        State.Account me = r.auth != null && r.auth.startsWith("Bearer ") ? state.byToken(r.auth.substring(7)) : null;
        if (me == null) return new Reply(401, null, null);
        switch (r.seg(0)) {
            case "account": return account(r, me);
            case "notification":
                if (r.is("GET", "notification")) {
                    int unread = 0;
                    for (State.Message m : state.messages)
                        if (m.toId.equals(me.id) && !m.read && !m.deletedByReceiver) unread++;
                    State.QueueEntry q = state.current(me.id);
                    if (q != null) advance(q);
                    return ok(map("MessageCount", unread, "PrintAvailable", q != null && q.status == 3));
                }
                break;
            case "explore": return explore(r, me);
            case "model": return model(r, me);
            case "user":
                if (r.method.equals("GET") && r.segs.size() == 2) {
                    State.Account u = state.accountById(r.seg(1));
                    if (u == null) return ko("US1", "Unknown user");
                    int count = 0;
                    for (State.Model m : state.models)
                        if (m.ownerId.equals(u.id)) count++;
                    return ok(map("UserPhoto", avatar(r, u), "FriendStatus", 0, "UserModels", count, "IdUser", u.id, "Username", fullName(u)));
                }
                break;
            case "myono": return myOno(r, me);
            case "message": return message(r, me);
            case "shop": return shop(r);
            case "howto":
                if (r.is("GET", "howto")) {
                    List<Object> list = new ArrayList<>();
                    for (int i = 0; i < state.howTos.size(); i++)
                        list.add(map("Title", state.howTos.get(i).title, "Thumb", r.base + "/picture/howto/" + i + ".png", "Url", state.howTos.get(i).url));
                    return ok(list);
                }
                break;
            case "printer": return printer(r, me);
            case "resin":
                if (r.method.equals("GET") && r.segs.size() == 2) {
                    State.Resin res = state.resin(r.seg(1));
                    if (res == null) return ko("RS1", "Unknown resin code");
                    return ok(map("IdResin", res.code, "Name", res.name, "Photo", r.base + "/picture/resin/" + res.code + ".png",
                            "LastUse", res.lastUse, "Device", res.device, "Type", res.type));
                }
                break;
            case "printerqueue": return queue(r, me);
        }
        return text(404, "Not found");
    }

    private Reply token(Map<String, String> f) {
        if (!"password".equals(f.get("grant_type")))
            return json(400, map("error", "unsupported_grant_type", "error_description", "grant_type must be password"));
        State.Account a = state.account(f.get("username"));
        if (a == null || !a.password.equals(f.get("password")))
            return json(400, map("error", "invalid_grant", "error_description", "The user name or password is incorrect."));
        if (!a.confirmed)
            return json(400, map("error", "AC4", "error_description", "The account is not confirmed yet."));
        return json(200, map("access_token", state.issueToken(a), "token_type", "bearer", "id", a.id));
    }

    private Reply register(Req r) {
        Map<String, byte[]> parts = r.parts();
        String email = text(parts, "email");
        if (email == null || !EMAIL.matcher(email).matches()) return ko("AC5", "Invalid e-mail address");
        if (state.account(email) != null) return ko("AC2", "This e-mail address is already registered");
        State.Account a = new State.Account();
        a.id = UUID.randomUUID().toString();
        a.email = email;
        a.password = text(parts, "password");
        a.name = text(parts, "name");
        a.surname = text(parts, "surname");
        a.age = text(parts, "age");
        a.country = text(parts, "country");
        a.confirmCode = UUID.randomUUID().toString().replace("-", "");
        byte[] picture = parts.get("picture");
        if (picture != null && picture.length > 0) {
            a.photo = picture;
            a.hasPhoto = true;
        }
        state.accounts.add(a);
        mailConfirmation(a, r.base);
        return ok(map());
    }

    private static void mailConfirmation(State.Account a, String base) {
        System.out.println("[mail to " + a.email + "] Confirm your account: " + base + "/account/confirm?code=" + a.confirmCode);
    }

    private Reply account(Req r, State.Account me) {
        if (r.is("GET", "account", "myprofile")) {
            double personal = 0, other = 0;
            for (State.MyOnoEntry e : state.myOno) {
                State.Model m = state.model(e.modelId);
                if (!e.userId.equals(me.id) || m == null) continue;
                if (m.ownerId.equals(me.id)) personal += m.weight;
                else other += m.weight;
            }
            personal = Math.round(personal * 10000 / State.QUOTA_MB) / 100.0;
            other = Math.round(other * 10000 / State.QUOTA_MB) / 100.0;
            return ok(map("Age", me.age, "Country", me.country, "Email", me.email, "Photo", me.hasPhoto ? avatar(r, me) : null,
                    "Name", me.name, "Surname", me.surname, "PersonalSpace", personal, "OtherSpace", other,
                    "FreeSpace", Math.max(0, Math.round((100 - personal - other) * 100) / 100.0)));
        }
        if (r.is("POST", "account", "myprofile")) {
            Map<String, byte[]> parts = r.parts();
            if (parts.containsKey("name")) me.name = text(parts, "name");
            if (parts.containsKey("surname")) me.surname = text(parts, "surname");
            if (parts.containsKey("age")) me.age = text(parts, "age");
            if (parts.containsKey("country")) me.country = text(parts, "country");
            if ("true".equals(text(parts, "removePhoto"))) {
                me.photo = null;
                me.hasPhoto = false;
                me.photoVersion++;
            }
            byte[] picture = parts.get("picture");
            if (picture != null && picture.length > 0) {
                me.photo = picture;
                me.hasPhoto = true;
                me.photoVersion++;
            }
            return ok(map());
        }
        if (r.is("POST", "account", "changepassword")) {
            String password = str(r.json(), "password");
            if (password == null || password.isEmpty()) return ko("AC6", "Missing password");
            me.password = password;
            return ok(map());
        }
        return text(404, "Not found");
    }

    // ---------------------------------------------------------------- models

    private static String fullName(State.Account a) {
        return a.name + " " + a.surname;
    }

    private static String avatar(Req r, State.Account a) {
        return r.base + "/picture/avatar/" + a.id + ".png?v=" + a.photoVersion;
    }

    private static String photo(Req r, State.Model m, int view) {
        return r.base + "/picture/model/" + m.id + "/" + view + ".png";
    }

    private Map<String, Object> exploreModel(Req r, State.Model m, State.Account me) {
        State.Account owner = state.accountById(m.ownerId);
        return map("Created", String.valueOf(m.created), "Favorite", me.favorites.contains(m.id), "IdModel", m.id, "Name", m.name,
                "Thumb", photo(r, m, 0), "UserPhoto", avatar(r, owner), "Userid", owner.id, "Username", fullName(owner));
    }

    private Reply explore(Req r, State.Account me) {
        List<State.Model> list = new ArrayList<>(state.models);
        list.sort(Comparator.comparingLong((State.Model m) -> m.created).reversed());
        if (r.is("GET", "explore")) {
            String t = r.query.getOrDefault("t", "1");
            if (t.equals("0")) list.sort(Comparator.comparingInt((State.Model m) -> state.favoriteCount(m.id)).reversed());
            if (t.equals("2")) list.removeIf(m -> !me.favorites.contains(m.id));
        } else if (r.is("GET", "explore", "tags")) {
            TreeSet<String> tags = new TreeSet<>();
            for (State.Model m : state.models) tags.addAll(m.tags);
            return ok(new ArrayList<>(tags));
        } else if (r.method.equals("GET") && r.segs.size() == 3 && r.seg(1).equals("tag")) {
            list.removeIf(m -> !m.tags.contains(r.seg(2)));
        } else {
            return text(404, "Not found");
        }
        List<Object> out = new ArrayList<>();
        for (State.Model m : page(list, r.query)) out.add(exploreModel(r, m, me));
        return ok(out);
    }

    private Reply model(Req r, State.Account me) throws Exception {
        if (r.is("POST", "model", "favorite")) {
            JsonObject o = r.json();
            State.Model m = state.model(str(o, "IdModel"));
            if (m == null) return ko("MD1", "Unknown model");
            me.favorites.remove(m.id);
            if (o.has("Favorite") && o.get("Favorite").getAsBoolean()) me.favorites.add(m.id);
            return ok(map());
        }
        State.Model m = state.model(r.seg(1));
        if (!r.method.equals("GET") || r.segs.size() < 2 || r.segs.size() > 3) return text(404, "Not found");
        if (r.segs.size() == 3) {
            if (m == null || !r.seg(2).equals("preview")) return text(404, "Not found");
            return new Reply(200, "application/zip", Slicer.preview(m));
        }
        if (m == null) return ko("MD1", "Unknown model");
        State.MyOnoEntry e = state.entry(me.id, m.id);
        List<Object> photos = new ArrayList<>();
        for (int v = 0; v < 4; v++) photos.add(map("Url", photo(r, m, v), "Type", v));
        return ok(map("IdMyOno", e == null ? null : e.id, "Name", m.name, "Description", m.description, "Faces", m.faces,
                "Vertex", m.vertex, "Weight", m.weight, "Thumb", photo(r, m, 0), "Favorite", me.favorites.contains(m.id),
                "Source", m.ownerId.equals(me.id) ? 0 : 1, "X", m.x, "Y", m.y, "Z", m.z, "Volume", m.volume,
                "Created", m.created, "Userid", m.ownerId, "PhotoList", photos, "TagList", m.tags));
    }

    private Reply myOno(Req r, State.Account me) {
        if (r.is("POST", "myono")) {
            State.Model m = state.model(str(r.json(), "IdModel"));
            if (m == null) return ko("MO1", "Unknown model");
            if (state.entry(me.id, m.id) != null) return ko("MO2", "The model is already in My Ono");
            State.MyOnoEntry e = new State.MyOnoEntry();
            e.id = state.newId();
            e.userId = me.id;
            e.modelId = m.id;
            state.myOno.add(e);
            return ok(map());
        }
        if (r.method.equals("POST") && r.segs.size() == 2) {
            boolean removed = state.myOno.removeIf(e -> e.id.equals(r.seg(1)) && e.userId.equals(me.id));
            return removed ? ok(map()) : ko("MO3", "No such My Ono entry");
        }
        if (!r.method.equals("GET") || r.segs.size() > 2) return text(404, "Not found");
        String kind = r.seg(1);
        List<State.Model> list = new ArrayList<>();
        if (kind.equals("favorites")) {
            for (String id : me.favorites)
                if (state.model(id) != null) list.add(state.model(id));
        } else {
            for (State.MyOnoEntry e : state.myOno) {
                State.Model m = state.model(e.modelId);
                if (!e.userId.equals(me.id) || m == null) continue;
                boolean own = m.ownerId.equals(me.id);
                if (kind.isEmpty() || (kind.equals("mymodels") && own) || (kind.equals("saved") && !own)) list.add(0, m);
            }
        }
        List<Object> out = new ArrayList<>();
        for (State.Model m : page(list, r.query))
            out.add(map("IdModel", m.id, "Thumb", photo(r, m, 0), "Source", m.ownerId.equals(me.id) ? 0 : 1,
                    "Favorite", me.favorites.contains(m.id), "Status", 0));
        return ok(out);
    }

    // ---------------------------------------------------------------- messages

    private Reply message(Req r, State.Account me) {
        if (r.is("GET", "message")) {
            boolean sent = "1".equals(r.query.get("t"));
            List<State.Message> list = new ArrayList<>();
            for (State.Message m : state.messages)
                if (sent ? m.fromId.equals(me.id) && !m.deletedBySender : m.toId.equals(me.id) && !m.deletedByReceiver) list.add(m);
            list.sort(Comparator.comparingLong((State.Message m) -> m.created).reversed());
            List<Object> out = new ArrayList<>();
            for (State.Message m : page(list, r.query)) {
                State.Account other = state.accountById(sent ? m.toId : m.fromId);
                out.add(map("IdMessage", m.id, "UserPhoto", avatar(r, other), "Username", fullName(other), "Text", m.text,
                        "Created", m.created, "IsRead", sent || m.read));
            }
            return ok(out);
        }
        if (r.is("POST", "message")) {
            JsonObject o = r.json();
            State.Account to = state.account(str(o, "Email"));
            if (to == null) return ko("MS1", "No account has this e-mail address");
            State.Message m = new State.Message();
            m.id = Integer.parseInt(state.newId());
            m.fromId = me.id;
            m.toId = to.id;
            m.modelId = str(o, "IdModel");
            m.text = str(o, "Text");
            m.created = System.currentTimeMillis();
            state.messages.add(m);
            return ok(map());
        }
        if (r.is("POST", "message", "delete")) {
            JsonObject o = r.json();
            if (o.has("MessageIdList"))
                for (JsonElement id : o.getAsJsonArray("MessageIdList"))
                    for (State.Message m : state.messages)
                        if (String.valueOf(m.id).equals(id.getAsString())) {
                            if (m.fromId.equals(me.id)) m.deletedBySender = true;
                            if (m.toId.equals(me.id)) m.deletedByReceiver = true;
                        }
            return ok(map());
        }
        if (r.method.equals("GET") && r.segs.size() == 2) {
            for (State.Message m : state.messages) {
                boolean received = m.toId.equals(me.id) && !m.deletedByReceiver;
                if (!String.valueOf(m.id).equals(r.seg(1)) || !(received || m.fromId.equals(me.id) && !m.deletedBySender)) continue;
                if (received) m.read = true;
                State.Account other = state.accountById(received ? m.fromId : m.toId);
                State.Model model = m.modelId == null ? null : state.model(m.modelId);
                return ok(map("IdMessage", m.id, "IdModel", m.modelId, "ModelName", model == null ? null : model.name,
                        "Email", other.email, "ModelPhoto", model == null ? null : photo(r, model, 0), "UserPhoto", avatar(r, other),
                        "Username", fullName(other), "Text", m.text, "Created", m.created));
            }
            return ko("MS2", "Unknown message");
        }
        return text(404, "Not found");
    }

    // ---------------------------------------------------------------- shop

    private Reply shop(Req r) {
        List<State.Product> list = new ArrayList<>();
        if (r.is("GET", "shop", "category")) {
            List<Object> out = new ArrayList<>();
            for (State.Category c : state.categories) out.add(map("Id", c.id, "Name", c.name));
            return ok(out);
        } else if (r.is("GET", "shop", "homepage")) {
            for (State.Product p : state.products)
                if (p.homepage) list.add(p);
        } else if (r.method.equals("GET") && r.segs.size() == 3 && r.seg(1).equals("category")) {
            for (State.Product p : state.products)
                if (String.valueOf(p.categoryId).equals(r.seg(2))) list.add(p);
            list = page(list, r.query);
        } else {
            return text(404, "Not found");
        }
        List<Object> out = new ArrayList<>();
        for (State.Product p : list)
            out.add(map("Id", p.id, "Name", p.name, "ShortDescription", p.shortDescription, "Url", p.url, "Price", p.price,
                    "OldPrice", p.oldPrice, "SpecialPrice", p.specialPrice, "MarkAsNew", p.markAsNew,
                    "PhotoList", List.of(r.base + "/picture/product/" + p.id + ".png")));
        return ok(out);
    }

    // ---------------------------------------------------------------- printer and print queue

    private static Map<String, Object> printerJson(State.PrinterCode p) {
        return map("IdPrinter", p.code, "Model", p.model, "Name", p.name, "Version", p.version);
    }

    private Reply printer(Req r, State.Account me) {
        if (r.is("GET", "printer")) {
            State.PrinterCode p = me.printerId == null ? null : state.printer(me.printerId);
            return p == null ? ko("PR1", "No printer is paired") : ok(printerJson(p));
        }
        if (r.is("POST", "printer", "join")) {
            State.PrinterCode p = state.printer(String.valueOf(str(r.json(), "IdPrinter")));
            if (p == null) return ko("PR2", "Unknown printer code");
            me.printerId = p.code;
            return ok(printerJson(p));
        }
        if (r.is("POST", "printer", "disjoin")) {
            if (me.printerId == null || !me.printerId.equalsIgnoreCase(String.valueOf(str(r.json(), "IdPrinter"))))
                return ko("PR3", "This printer is not paired");
            me.printerId = null;
            return ok(map());
        }
        return text(404, "Not found");
    }

    /** Moves a slicing entry on by the time passed: waiting, slicing, then ready or failed. */
    private void advance(State.QueueEntry q) throws Exception {
        if (q.status != 1 && q.status != 2) return;
        long millis = Long.getLong("stub.sliceMillis", 3000), elapsed = System.currentTimeMillis() - q.sliceStart;
        if (elapsed < millis) {
            q.status = elapsed < millis / 3 ? 1 : 2;
            return;
        }
        State.Model m = state.model(q.modelId);
        if (m != null && Slicer.fits(m, q)) {
            q.archive = Slicer.slice(m, q, q.userId);
            q.resinAmount = Slicer.resinAmount(m, q);
            q.status = 3;
        } else {
            q.status = 4;
        }
    }

    private Reply queue(Req r, State.Account me) throws Exception {
        if (r.is("GET", "printerqueue")) {
            State.QueueEntry q = state.current(me.id);
            if (q == null) return ok(map());
            advance(q);
            State.Model m = state.model(q.modelId);
            return ok(map("Name", m.name, "Thumb", photo(r, m, 0), "ModelId", m.id, "ResinId", q.IdResin, "Scale", q.Scale,
                    "ItemsNumber", q.ItemsNumber, "BedPrint", q.BedPrint, "IdPrinterQueue", q.id, "Status", q.status));
        }
        if (r.is("POST", "printerqueue")) {
            State.Model m = state.model(str(r.json(), "IdModel"));
            if (m == null) return ko("PQ4", "Unknown model");
            State.QueueEntry q = new State.QueueEntry();
            q.id = state.newId();
            q.userId = me.id;
            q.modelId = m.id;
            state.queue.add(q);
            return ok(map("IdPrinterQueue", q.id));
        }
        State.QueueEntry q = state.queueEntry(me.id, r.seg(1));
        String sub = r.seg(2);
        if (q == null) return r.method.equals("GET") && sub.isEmpty() ? text(404, "Not found") : ko("PQ4", "Unknown print queue entry");
        if (r.method.equals("POST") && sub.isEmpty()) {
            State.QueueEntry req = GSON.fromJson(new String(r.body, UTF_8), State.QueueEntry.class);
            if (q.done) return ko("PQ5", "This entry is already printed");
            if (req == null || state.resin(String.valueOf(req.IdResin)) == null) return ko("RS1", "Unknown resin code");
            q.IdResin = req.IdResin;
            q.ItemsNumber = req.ItemsNumber;
            q.Scale = req.Scale;
            q.BedPrint = req.BedPrint;
            q.archive = null;
            q.resinAmount = null;
            q.status = 1;
            q.sliceStart = System.currentTimeMillis();
            return ok(map());
        }
        if (r.is("GET", "printerqueue", q.id, "status")) {
            advance(q);
            if (q.archive != null) return ok(map("ResinAmount", q.resinAmount, "ItemsNumber", q.ItemsNumber));
            if (q.status == 4) return ko("PQ2", "Slicing failed: the scaled model does not fit the printer's bed");
            return q.status == 0 ? ko("PQ3", "The entry was not sent to slicing") : ko("PQ1", "Slicing in progress");
        }
        if (r.method.equals("GET") && sub.isEmpty()) {
            advance(q);
            return q.archive == null ? text(404, "The archive is not ready") : new Reply(200, "application/zip", q.archive);
        }
        if (r.is("POST", "printerqueue", q.id, "update")) {
            JsonObject o = r.json();
            String status = str(o, "Status");
            if (!List.of("10", "11", "12").contains(status)) return ko("PQ6", "Unknown print status");
            q.status = Integer.parseInt(status);
            q.executionTime = str(o, "ExecutionTime");
            q.sliceNumber = o.has("SliceNumber") && !o.get("SliceNumber").isJsonNull() ? o.get("SliceNumber").getAsInt() : null;
            q.error = str(o, "Error");
            q.done = true;
            State.Resin res = q.IdResin == null ? null : state.resin(q.IdResin);
            if (res != null && !status.equals("11"))
                res.lastUse = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
            return ok(map());
        }
        return text(404, "Not found");
    }

    // ---------------------------------------------------------------- pictures

    private Reply picture(Req r) {
        String last = r.segs.get(r.segs.size() - 1).replaceAll("\\.png$", "");
        byte[] png = null;
        switch (r.seg(1)) {
            case "avatar":
                State.Account a = r.segs.size() == 3 ? state.accountById(last) : null;
                if (a != null && a.photo != null)
                    return new Reply(200, a.photo.length > 1 && a.photo[0] == (byte) 0x89 ? "image/png" : "image/jpeg", a.photo);
                if (a != null) png = Slicer.png(160, 0x3F7FBF, true, 120, 120);
                break;
            case "model":
                State.Model m = r.segs.size() == 4 ? state.model(r.seg(2)) : null;
                if (m != null && last.matches("[0-3]")) png = Slicer.modelPicture(m, Integer.parseInt(last));
                break;
            case "resin":
                if (state.resin(last) != null) png = Slicer.png(160, 0x8E44AD, true, 110, 110);
                break;
            case "product":
                for (State.Product p : state.products)
                    if (String.valueOf(p.id).equals(last)) png = Slicer.png(160, 0x16A085, false, 120, 90);
                break;
            case "howto":
                if (last.matches("\\d+") && Integer.parseInt(last) < state.howTos.size()) png = Slicer.png(160, 0xD4AC0D, false, 130, 80);
                break;
        }
        return png == null ? text(404, "No such picture") : new Reply(200, "image/png", png);
    }
}
