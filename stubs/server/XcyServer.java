/*
 * XcyServer: a local stand-in, for local runs and tests, for the back ends the app talks to:
 *   - the app's own HTTP server under /xcy/ (start image, news, guide, users, consultations
 *     and the files under /xcy/upload/),
 *   - the Ezviz camera cloud under /ezviz/ (access token and camera list),
 *   - the Umeng update-check service at /update/check.
 * Published content (news, guide, camera accounts, latest app version) is read from a plain-text
 * data file whose format is described at the top of sample-data.txt. Users, codes, tokens and
 * consultations live in memory only; uploaded files go to a fresh temporary directory.
 *
 * JDK only, no build step. From the repository root:
 *   java stubs/server/XcyServer.java <port> <data file>
 * It binds 127.0.0.1, prints "XcyServer listening on <port>" once ready, and runs until killed.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Answers every request through handle, which serves stored images straight from disk and
 * otherwise parses the query string plus any URL-encoded or multipart body into a Req of text
 * params and uploaded parts before routing by path. Handlers under /xcy/ and /ezviz/ run inside
 * one global LOCK, because they read and change the shared user, code, token and consultation
 * maps; the news page and the update check only read lists that load fills before the server
 * starts. A Fail thrown by any handler becomes a state 1 JSON reply with status 200, while other
 * exceptions give a 500. Replies are built as insertion-ordered maps from obj and written by the
 * small JSON writer at the end, so keys reach the client in the order the handler listed them.
 */
public class XcyServer {

    static final int PAGE = 10;
    static final String JSON = "application/json;charset=UTF-8";
    static final String HTML = "text/html;charset=UTF-8";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final SecureRandom RND = new SecureRandom();
    static final Object LOCK = new Object();

    // ---- published content, read once from the data file ----
    record Category(String id, String name) {}
    record News(String id, String categoryId, LocalDateTime date, String listImg, String title,
                String description, String body) {}
    record Guide(String id, String name, String icon, List<String> gallery, String contents) {}
    record Camera(String id, int status, String pic, String name) {}
    record Account(String appKey, String phone, List<Camera> cameras) {}

    static String startImg = "";
    static final List<Category> categories = new ArrayList<>();
    static final List<News> news = new ArrayList<>();   // newest first after loading
    static final List<Guide> guides = new ArrayList<>();
    static final List<Account> accounts = new ArrayList<>();
    static int latestCode = 0;
    static String latestName = "", latestLog = "";

    // ---- in-memory state (guarded by LOCK) ----
    static final class User {
        final String id, phone;
        String pwd, name, avatar = "";
        User(String id, String phone, String pwd, String name) {
            this.id = id; this.phone = phone; this.pwd = pwd; this.name = name;
        }
    }

    record Msg(String id, String userId, String contents, String time) {}   // kept in time order

    static final class Dialog {
        final String id, userId, title, contents, time;
        final long seq;
        final List<String> imgs;
        final List<Msg> msgs = new ArrayList<>();
        Dialog(String id, String userId, String title, String contents, String time, long seq, List<String> imgs) {
            this.id = id; this.userId = userId; this.title = title; this.contents = contents;
            this.time = time; this.seq = seq; this.imgs = imgs;
        }
    }

    static final Map<String, User> usersById = new HashMap<>();
    static final Map<String, User> usersByPhone = new HashMap<>();
    static final Map<String, String> regCodes = new HashMap<>();
    static final Map<String, String> resetCodes = new HashMap<>();
    static final List<Dialog> dialogs = new ArrayList<>();   // in creation order
    static final Map<String, Dialog> dialogsById = new HashMap<>();
    static final Map<String, Account> tokens = new HashMap<>();
    static long nextUserId = 1, nextDialogId = 1, nextMsgId = 1, seq = 1;

    static Path uploadDir, dataDir;

    /** A failure reported to the app as {"state":1,"message":...}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Fail(String message) { super(message); }
    }

    record Part(String filename, byte[] data) {}
    record Req(Map<String, String> params, Map<String, Part> files) {}

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java XcyServer.java <port> <data file>");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        Path data = Path.of(args[1]).toAbsolutePath();
        load(data);
        dataDir = data.getParent();
        uploadDir = Files.createTempDirectory("xcy-upload");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", XcyServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("XcyServer listening on " + port);
        System.out.flush();
    }

    // ================= data file =================

    static void load(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        Account account = null;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            int bar = line.indexOf('|');
            String type = bar < 0 ? line : line.substring(0, bar);
            int n = switch (type) {
                case "start" -> 2;
                case "category", "account" -> 3;
                case "version" -> 4;
                case "camera" -> 5;
                case "guide" -> 6;
                case "news" -> 8;
                default -> throw badLine(file, i, "unknown record type '" + type + "'");
            };
            String[] f = line.split("\\|", n);
            if (f.length != n) throw badLine(file, i, type + " needs " + (n - 1) + " fields");
            try {
                switch (type) {
                    case "start" -> startImg = f[1];
                    case "category" -> categories.add(new Category(f[1], f[2]));
                    case "news" -> news.add(new News(f[1], f[2], LocalDateTime.parse(f[3], TIME), f[4], f[5], f[6], f[7]));
                    case "guide" -> guides.add(new Guide(f[1], f[2], f[3], splitList(f[4]), f[5]));
                    case "account" -> accounts.add(account = new Account(f[1], f[2], new ArrayList<>()));
                    case "camera" -> {
                        if (account == null) throw new IllegalArgumentException("camera before any account");
                        account.cameras().add(new Camera(f[1], Integer.parseInt(f[2]), f[3], f[4]));
                    }
                    default -> {   // "version"
                        latestCode = Integer.parseInt(f[1]);
                        latestName = f[2];
                        latestLog = f[3];
                    }
                }
            } catch (RuntimeException e) {
                throw badLine(file, i, e.getMessage());
            }
        }
        // newest first; List.sort is stable, so equal dates keep file order
        news.sort(Comparator.comparing(News::date).reversed());
    }

    static IllegalArgumentException badLine(Path file, int index, String why) {
        return new IllegalArgumentException(file + " line " + (index + 1) + ": " + why);
    }

    static List<String> splitList(String s) {
        List<String> out = new ArrayList<>();
        for (String p : s.split(",")) if (!p.isBlank()) out.add(p.trim());
        return out;
    }

    // ================= dispatch =================

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/xcy/upload/")) {
                serveFile(ex, path.substring("/xcy/upload/".length()));
                return;
            }
            Req r = parse(ex);
            if (path.equals("/xcy/client_news/view")) {
                newsView(ex, r);
            } else if (path.equals("/update/check")) {
                updateCheck(ex, r);
            } else if (path.startsWith("/ezviz/")) {
                Map<String, Object> result;
                synchronized (LOCK) {
                    result = ezviz(path, r, host(ex));
                }
                if (result == null) sendJson(ex, 404, obj("result", obj("code", "404", "msg", "unknown path " + path)));
                else sendJson(ex, 200, obj("result", result));
            } else if (path.startsWith("/xcy/")) {
                Object content;
                try {
                    synchronized (LOCK) {
                        content = app(path.substring("/xcy/".length()), r);
                    }
                } catch (Fail f) {
                    sendJson(ex, 200, obj("state", 1, "message", f.getMessage()));
                    return;
                }
                if (content == null) sendJson(ex, 404, obj("state", 1, "message", "unknown path " + path));
                else sendJson(ex, 200, obj("state", 0, "content", content));
            } else {
                sendJson(ex, 404, obj("state", 1, "message", "unknown path " + path));
            }
        } catch (Exception e) {
            sendJson(ex, 500, obj("state", 1, "message", "server error: " + e));
        } finally {
            ex.close();
        }
    }

    static Object app(String p, Req r) throws IOException {
        return switch (p) {
            case "client_home/load" -> obj("img", startImg);
            case "client_news/list" -> newsList(r);
            case "client_guidecategory/list" -> guides.stream().map(g -> obj("id", g.id(), "name", g.name(), "icon", g.icon())).toList();
            case "client_guidecategory/load" -> guideLoad(r);
            case "client_user/sendCodeOfReg" -> sendCode(r, true);
            case "client_user/sendCodeOfReset" -> sendCode(r, false);
            case "client_user/reg" -> reg(r);
            case "client_user/login" -> login(r);
            case "client_user/resetPassword" -> resetPassword(r);
            case "client_user/updatePassword" -> updatePassword(r);
            case "client_user/updateAvatar" -> updateAvatar(r);
            case "client_dialog/list" -> dialogList(r);
            case "client_dialog/pub" -> dialogPub(r);
            case "client_dialog/reply" -> dialogReply(r);
            case "client_dialog/load" -> dialogLoad(r);
            default -> null;
        };
    }

    // ================= news and guide =================

    static Object newsList(Req r) {
        String cat = opt(r, "n.categoryId");
        List<News> selected = news.stream().filter(n -> cat.isEmpty() || n.categoryId().equals(cat)).toList();
        List<Map<String, Object>> list = pageOf(selected, pageNumber(r)).stream()
                .map(n -> obj("id", n.id(), "listImg", n.listImg(), "title", n.title(), "description", n.description()))
                .toList();
        return obj("categoryList", categories.stream().map(c -> obj("id", c.id(), "name", c.name())).toList(),
                "newsPage", obj("list", list));
    }

    static void newsView(HttpExchange ex, Req r) throws IOException {
        String id = opt(r, "id");
        News n = news.stream().filter(x -> x.id().equals(id)).findFirst().orElse(null);
        if (n == null) {
            send(ex, 404, HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Not found</title></head>"
                    + "<body><p>没有找到这篇文章 (no news with id " + escapeHtml(id) + ")</p></body></html>");
            return;
        }
        String title = escapeHtml(n.title());
        send(ex, 200, HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title + "</title></head>"
                + "<body><h2>" + title + "</h2><p class=\"date\">" + n.date().format(TIME) + "</p>\n"
                + n.body() + "\n</body></html>");
    }

    static Object guideLoad(Req r) {
        String id = need(r, "id");
        Guide g = guides.stream().filter(x -> x.id().equals(id)).findFirst().orElseThrow(() -> new Fail("没有该介绍 (unknown id)"));
        return obj("contents", g.contents(), "galleryList", g.gallery().stream().map(p -> obj("path", p)).toList());
    }

    // ================= users =================

    static Object sendCode(Req r, boolean forReg) {
        String phone = need(r, "phone");
        boolean taken = usersByPhone.containsKey(phone);
        if (forReg && taken) throw new Fail("该手机号已注册");
        if (!forReg && !taken) throw new Fail("该手机号未注册");
        String code = String.format("%06d", RND.nextInt(1_000_000));
        (forReg ? regCodes : resetCodes).put(phone, code);
        // The code is printed to this process's standard output instead of being sent as a text
        // message, so a test has to read it from there before calling reg or resetPassword.
        System.out.println("SMS code for " + phone + ": " + code);
        return obj();
    }

    static Object reg(Req r) {
        String phone = need(r, "phone"), pwd = need(r, "pwd"), code = opt(r, "code"), name = opt(r, "name");
        if (usersByPhone.containsKey(phone)) throw new Fail("该手机号已注册");
        if (code.isEmpty() || !code.equals(regCodes.get(phone))) throw new Fail("验证码错误");
        regCodes.remove(phone);
        User u = new User(String.valueOf(nextUserId++), phone, pwd, name);
        usersById.put(u.id, u);
        usersByPhone.put(phone, u);
        return obj("id", u.id);
    }

    static Object login(Req r) {
        User u = usersByPhone.get(opt(r, "phone"));
        if (u == null || !u.pwd.equals(opt(r, "pwd"))) throw new Fail("手机号或密码错误");
        return obj("id", u.id, "name", u.name, "phone", u.phone, "pwd", u.pwd, "avatar", u.avatar);
    }

    static Object resetPassword(Req r) {
        String phone = need(r, "phone"), pwd = need(r, "pwd"), code = opt(r, "code");
        User u = usersByPhone.get(phone);
        if (u == null) throw new Fail("该手机号未注册");
        if (code.isEmpty() || !code.equals(resetCodes.get(phone))) throw new Fail("验证码错误");
        resetCodes.remove(phone);
        u.pwd = pwd;
        return obj("id", u.id);
    }

    static Object updatePassword(Req r) {
        User u = user(need(r, "id"));
        String newpwd = need(r, "newpwd");
        if (!u.pwd.equals(opt(r, "pwd"))) throw new Fail("原密码错误");
        u.pwd = newpwd;
        return obj("id", u.id);
    }

    static Object updateAvatar(Req r) throws IOException {
        User u = user(need(r, "id"));
        Part img = r.files().get("img");
        if (img == null) throw new Fail("缺少图片 (missing file img)");
        u.avatar = store(img);
        return obj("avatar", u.avatar);
    }

    static User user(String id) {
        User u = usersById.get(id);
        if (u == null) throw new Fail("用户不存在 (unknown user " + id + ")");
        return u;
    }

    // ================= consultations =================

    static Object dialogList(Req r) {
        String uid = need(r, "d.userId");
        List<Dialog> mine = dialogs.stream().filter(d -> d.userId.equals(uid))
                .sorted(Comparator.comparingLong((Dialog d) -> d.seq).reversed()).toList();
        List<Map<String, Object>> list = pageOf(mine, pageNumber(r)).stream()
                .map(d -> obj("id", d.id, "title", d.title, "addtime", d.time, "status", status(d)))
                .toList();
        return obj("list", list);
    }

    /** 1 = waiting for a reply (newest message is the asker's own), 2 = replied. */
    static int status(Dialog d) {
        if (d.msgs.isEmpty()) return 1;
        return d.msgs.get(d.msgs.size() - 1).userId().equals(d.userId) ? 1 : 2;
    }

    static Object dialogPub(Req r) throws IOException {
        User u = user(need(r, "d.userId"));
        String title = need(r, "d.title"), contents = need(r, "d.contents");
        List<Part> imgs = new ArrayList<>();
        r.files().forEach((name, part) -> { if (name.startsWith("img-")) imgs.add(part); });
        if (imgs.size() > 3) throw new Fail("最多上传3张图片 (at most 3 images)");
        List<String> paths = new ArrayList<>();
        for (Part p : imgs) paths.add(store(p));
        Dialog d = new Dialog(String.valueOf(nextDialogId++), u.id, title, contents, now(), seq++, paths);
        dialogs.add(d);
        dialogsById.put(d.id, d);
        return obj("id", d.id);
    }

    static Object dialogReply(Req r) {
        User u = user(need(r, "r.userId"));
        Dialog d = dialog(need(r, "r.dialogId"));
        String contents = need(r, "r.contents");
        Msg m = new Msg(String.valueOf(nextMsgId++), u.id, contents, now());
        d.msgs.add(m);
        return obj("id", m.id());
    }

    static Object dialogLoad(Req r) {
        Dialog d = dialog(need(r, "id"));
        List<Map<String, Object>> rlist = d.msgs.stream()
                .map(m -> obj("sign", m.userId().equals(d.userId) ? 0 : 1, "contents", m.contents(),
                        "addtime", m.time(), "dialogId", d.id))
                .toList();
        return obj("title", d.title, "contents", d.contents, "imgs", String.join(",", d.imgs), "rlist", rlist);
    }

    static Dialog dialog(String id) {
        Dialog d = dialogsById.get(id);
        if (d == null) throw new Fail("问题不存在 (unknown dialog " + id + ")");
        return d;
    }

    // ================= camera cloud and update check =================

    static Map<String, Object> ezviz(String path, Req r, String host) {
        if (path.equals("/ezviz/token")) {
            String appKey = opt(r, "appKey"), phone = opt(r, "phone");
            Account a = accounts.stream().filter(x -> x.appKey().equals(appKey) && x.phone().equals(phone)).findFirst().orElse(null);
            if (a == null) return obj("code", "10001", "msg", "no camera account for this appKey and phone");
            byte[] raw = new byte[16];
            RND.nextBytes(raw);
            StringBuilder token = new StringBuilder("at.");
            for (byte b : raw) token.append(String.format("%02x", b));
            // Tokens are never removed from this map, so each one keeps working after the
            // expireTime reported below, until the process ends.
            tokens.put(token.toString(), a);
            return obj("code", "200", "msg", "ok", "data",
                    obj("accessToken", token.toString(), "expireTime", System.currentTimeMillis() + 7L * 24 * 3600 * 1000));
        }
        if (path.equals("/ezviz/camera/list")) {
            Account a = tokens.get(opt(r, "accessToken"));
            if (a == null) return obj("code", "10002", "msg", "accessToken invalid");
            int start = Math.max(0, intParam(r, "pageStart", 0));
            int size = intParam(r, "pageSize", PAGE);
            if (size < 1) size = PAGE;
            List<Camera> cams = a.cameras();
            int from = (int) Math.min(cams.size(), (long) start * size);
            int to = (int) Math.min(cams.size(), (long) from + size);
            String base = "http://" + host + "/xcy/";
            List<Map<String, Object>> data = cams.subList(from, to).stream()
                    .map(c -> obj("cameraId", c.id(), "cameraName", c.name(),
                            "picUrl", c.pic().isEmpty() ? "" : base + c.pic(), "status", c.status()))
                    .toList();
            return obj("code", "200", "msg", "ok", "data", data);
        }
        return null;
    }

    static void updateCheck(HttpExchange ex, Req r) throws IOException {
        int code;
        try {
            code = Integer.parseInt(opt(r, "versionCode").trim());
        } catch (NumberFormatException e) {
            sendJson(ex, 400, obj("update", false, "message", "missing or bad versionCode"));
            return;
        }
        sendJson(ex, 200, obj("update", latestCode > code, "version", latestName, "versionCode", latestCode, "log", latestLog));
    }

    // ================= files =================

    static void serveFile(HttpExchange ex, String name) throws IOException {
        if (name.isEmpty() || name.contains("..") || name.contains("/") || name.contains("\\")) {
            send(ex, 404, "text/plain;charset=UTF-8", "not found");
            return;
        }
        Path f = uploadDir.resolve(name);
        if (!Files.isRegularFile(f)) f = dataDir.resolve("upload").resolve(name);
        if (!Files.isRegularFile(f)) {
            send(ex, 404, "text/plain;charset=UTF-8", "not found");
            return;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".gif") ? "image/gif" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f));
    }

    /** Saves an uploaded file under a new unique name and returns its path relative to /xcy/. */
    static String store(Part p) throws IOException {
        String fn = p.filename(), ext = ".jpg";
        int dot = fn.lastIndexOf('.');
        if (dot >= 0 && dot > Math.max(fn.lastIndexOf('/'), fn.lastIndexOf('\\'))) {
            String e = fn.substring(dot).toLowerCase(Locale.ROOT);
            if (e.matches("\\.[a-z0-9]{1,5}")) ext = e;
        }
        String name = UUID.randomUUID().toString().replace("-", "") + ext;
        Files.write(uploadDir.resolve(name), p.data());
        return "upload/" + name;
    }

    // ================= request parsing =================

    static Req parse(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        Map<String, Part> files = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        String lower = ct == null ? "" : ct.toLowerCase(Locale.ROOT);
        if (lower.startsWith("multipart/form-data")) {
            parseMultipart(body, boundary(ct), params, files);
        } else if (body.length > 0 && (lower.isEmpty() || lower.startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return new Req(params, files);
    }

    static void parseForm(String s, Map<String, String> params) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static String boundary(String contentType) {
        int i = contentType.toLowerCase(Locale.ROOT).indexOf("boundary=");
        if (i < 0) throw new IllegalArgumentException("multipart body without boundary");
        String b = contentType.substring(i + "boundary=".length());
        int semi = b.indexOf(';');
        if (semi >= 0) b = b.substring(0, semi);
        b = b.trim();
        if (b.length() >= 2 && b.startsWith("\"") && b.endsWith("\"")) b = b.substring(1, b.length() - 1);
        return b;
    }

    /** Splits a multipart/form-data body: text parts go to params, parts with a filename to files. */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, Part> files) {
        // prefix CRLF so every delimiter, the first one included, reads "\r\n--boundary"
        byte[] buf = new byte[body.length + 2];
        buf[0] = '\r';
        buf[1] = '\n';
        System.arraycopy(body, 0, buf, 2, body.length);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(buf, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < buf.length && buf[start] == '-' && buf[start + 1] == '-') break;   // closing delimiter
            int next = indexOf(buf, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(buf, blank, start);
            if (headerEnd >= 0 && headerEnd < next) {
                // headers start after the CRLF that ends the delimiter line
                String headers = new String(buf, start, headerEnd - start, StandardCharsets.UTF_8);
                String name = headerParam(headers, "name"), filename = headerParam(headers, "filename");
                byte[] data = Arrays.copyOfRange(buf, headerEnd + blank.length, next);
                if (name != null) {
                    if (filename == null) params.put(name, new String(data, StandardCharsets.UTF_8));
                    else if (!filename.isEmpty() || data.length > 0) files.put(name, new Part(filename, data));
                }
            }
            pos = next;
        }
    }

    /** Value of name="..." (or filename="...") in the part headers, or null. */
    static String headerParam(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String opt(Req r, String key) {
        String v = r.params().get(key);
        return v == null ? "" : v;
    }

    static String need(Req r, String key) {
        String v = opt(r, key);
        if (v.isEmpty()) throw new Fail("缺少参数 (missing parameter) " + key);
        return v;
    }

    static int intParam(Req r, String key, int dflt) {
        try {
            return Integer.parseInt(opt(r, key).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static int pageNumber(Req r) {
        return Math.max(1, intParam(r, "page.pageNumber", 1));
    }

    static <T> List<T> pageOf(List<T> all, int page) {
        int from = (int) Math.min(all.size(), (page - 1L) * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        if (h == null || h.isBlank()) h = ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort();
        return h;
    }

    // ================= responses and JSON =================

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) ex.getResponseBody().write(body);
    }

    static void sendJson(HttpExchange ex, int status, Object value) throws IOException {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        send(ex, status, JSON, sb.toString());
    }

    /** Builds an ordered JSON object from alternating keys and values. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static void writeJson(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map<?, ?> m) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Collection<?> c) {
            sb.append('[');
            boolean first = true;
            for (Object o : c) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, o);
            }
            sb.append(']');
        } else {
            quote(sb, v.toString());
        }
    }

    static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                case '\b' -> sb.append("\\b");
                case '\f' -> sb.append("\\f");
                default -> {
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
            }
        }
        sb.append('"');
    }

    static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
