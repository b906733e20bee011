/*
 * Backend: a replacement for the app's backend, which cannot be reached from here, for running and testing the app on
 * this machine. One HTTPS server on 127.0.0.1:443 answers for every host the app calls (stubs/hosts names them):
 * GetDirect.php on primary-host.example and backup-host.example, Update.php on media-app.example, the SOAP 1.1
 * service at wser.media-app.example/WSV7/BuyApp.asmx (and ShopApp.asmx), the images, videos, subtitles and dubbed
 * audio on dl.media-app.example, and each film's IMDb page on www.imdb.com. Its state lives in memory, seeded from
 * stubs/data.json; every answer is computed from that state and the request. It makes payment tokens but never marks
 * one paid (there is no payment here).
 *
 * Run alone: bash stubs/cert.sh target && java stubs/server/backend/Backend.java
 * In-process (tests): Backend.start(). System properties: backend.keystore (default target/stubs.jks, password
 * changeit), backend.data (default stubs/data.json; its folder's media/ holds sample.mp4, sample.mkv and voice.mp3).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

@SuppressWarnings("unchecked")
public class Backend {
    public static final int PORT = 443;
    static final int ADMIN = 10012, PAGE = 20;
    static final DateTimeFormatter NET_DATE = DateTimeFormatter.ofPattern("M/d/yyyy h:mm:ss a", Locale.US);

    // The state. Robolectric loads this class once per sandbox, so every copy binds these fields to one shared map
    // (held in the system properties under "backend.state"; all its contents are JDK types) before it touches them.
    private static Path dataFile;
    private static Map<String, Object> seed;
    private static List<Map<String, Object>> films, links, people, users, scores, chats, requests, abuses;
    private static Map<Integer, Map<String, Object>> tokens;
    private static Map<Integer, Set<Integer>> tags;              // user -> films
    private static Map<Integer, Map<Integer, String>> follows;   // film -> user -> Pushe key

    public static void main(String[] args) throws InterruptedException {
        start();
        if (shared().get("server") == null) {
            System.err.println("Backend: 127.0.0.1:" + PORT + " is already in use");
            return;
        }
        System.out.println("Backend: serving https://127.0.0.1:" + PORT + " (hosts in stubs/hosts)");
        Thread.currentThread().join();
    }

    /** Starts the server once; returns quietly if another process already holds the port. */
    public static void start() {
        Map<String, Object> state = shared();
        synchronized (state) {
            if (state.get("server") != null) return;
            reset();
            start(state);
        }
    }

    private static void start(Map<String, Object> state) {
        try {
            KeyStore ks = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/stubs.jks"))) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create();
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", Backend::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            s.bind(new InetSocketAddress(InetAddress.getByName(System.getProperty("backend.address", "127.0.0.1")), PORT), 50);
            // Started from a daemon thread, so the server's own threads do not keep a test JVM alive.
            Thread t = new Thread(s::start);
            t.setDaemon(true);
            t.start();
            t.join();
            state.put("server", s);
        } catch (BindException e) {
            // the port is taken: another process serves it
        } catch (Exception e) {
            throw new IllegalStateException("Backend could not start (did stubs/cert.sh make the keystore?)", e);
        }
    }

    /** Stops the server (for tests, a dropped connection); start() brings it back with fresh state. */
    public static void stop() {
        Map<String, Object> state = shared();
        synchronized (state) {
            Object s = state.remove("server");
            if (s != null) ((HttpsServer) s).stop(0);
        }
    }

    /** Reloads the state from the data file, dropping everything the requests changed. */
    public static void reset() {
        Map<String, Object> state = shared();
        synchronized (state) {
            try {
                Path file = Paths.get(System.getProperty("backend.data", "stubs/data.json"));
                Map<String, Object> copy = (Map<String, Object>) new Json(Files.readString(file)).value();
                state.put("dataFile", file.toAbsolutePath().toString());
                state.put("seed", new Json(Files.readString(file)).value());
                for (String k : new String[]{"Films", "Links", "People", "Users", "Scores", "Chats"}) state.put(k, copy.get(k));
                state.put("Requests", new ArrayList<>());
                state.put("Abuses", new ArrayList<>());
                state.put("Tokens", new LinkedHashMap<>());
                state.put("Tags", new HashMap<>());
                state.put("Follows", new HashMap<>());
            } catch (IOException e) {
                throw new IllegalStateException("Backend could not read its data file", e);
            }
        }
    }

    private static Map<String, Object> shared() {
        Properties sys = System.getProperties();
        synchronized (sys) {
            Object state = sys.get("backend.state");
            if (state == null) sys.put("backend.state", state = new HashMap<String, Object>());
            return (Map<String, Object>) state;
        }
    }

    /** Points this copy's fields at the shared state; called with the state's lock held. */
    private static void bind(Map<String, Object> state) {
        if (state.get("seed") == null) reset();
        dataFile = Paths.get((String) state.get("dataFile"));
        seed = (Map<String, Object>) state.get("seed");
        films = list(state, "Films");
        links = list(state, "Links");
        people = list(state, "People");
        users = list(state, "Users");
        scores = list(state, "Scores");
        chats = list(state, "Chats");
        requests = list(state, "Requests");
        abuses = list(state, "Abuses");
        tokens = (Map<Integer, Map<String, Object>>) state.get("Tokens");
        tags = (Map<Integer, Set<Integer>>) state.get("Tags");
        follows = (Map<Integer, Map<Integer, String>>) state.get("Follows");
    }

    /** Payment tokens by Id: {Id, UserId, Type, Price, OffId, Paid}. Only a test may set "Paid" to true. */
    public static Map<Integer, Map<String, Object>> tokens() {
        Map<String, Object> state = shared();
        synchronized (state) {
            bind(state);
            return tokens;
        }
    }

    /** The favourites: user Id -> film Ids. */
    public static Map<Integer, Set<Integer>> tags() {
        Map<String, Object> state = shared();
        synchronized (state) {
            bind(state);
            return tags;
        }
    }

    /** The users: {Id, Name, Pass, Email, UserName, Logo, Date, Perm, Key, EuroPay, Block ...}. */
    public static List<Map<String, Object>> users() {
        Map<String, Object> state = shared();
        synchronized (state) {
            bind(state);
            return users;
        }
    }

    /** A date in the form the app reads ("12/17/2026 9:05:00 AM"). */
    public static String netDate(LocalDateTime t) {
        return NET_DATE.format(t);
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, Object> state = shared();
            synchronized (state) {
                bind(state);
                String domain = (String) seed.get("Domain");
                if (path.equals("/GetDirect.php") && (host.equals("primary-host.example") || host.equals("backup-host.example")))
                    send(ex, 200, "text/plain; charset=utf-8", domain.getBytes(StandardCharsets.UTF_8));
                else if (path.equals("/Update.php") && host.equals(domain))
                    send(ex, 200, "text/html; charset=utf-8", update(form(body)).getBytes(StandardCharsets.UTF_8));
                else if (path.matches("/WSV7/(BuyApp|ShopApp)\\.asmx") && host.equals("wser." + domain) && ex.getRequestMethod().equals("POST"))
                    soap(ex, body);
                else if (host.equals("www.imdb.com") && path.startsWith("/title/"))
                    imdb(ex, path);
                else if (host.equals("dl." + domain))
                    media(ex, "https://" + host + path);
                else
                    send(ex, 404, "text/plain", "not found".getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, ex.getRequestMethod().equals("HEAD") ? -1 : bytes.length == 0 ? -1 : bytes.length);
        if (!ex.getRequestMethod().equals("HEAD"))
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> m = new HashMap<>();
        for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Update.php: the latest version record, or [] when the caller already has it. */
    private static String update(Map<String, String> form) {
        Map<String, Object> up = (Map<String, Object>) seed.get("Update");
        double have;
        try {
            have = Double.parseDouble(form.getOrDefault("Version", "0"));
        } catch (NumberFormatException e) {
            have = 0;
        }
        return Double.parseDouble((String) up.get("Version")) > have ? Json.write(List.of(up)) : "[]";
    }

    // ---------------------------------------------------------------- SOAP

    private static void soap(HttpExchange ex, byte[] body) throws IOException {
        String op = "", ns = "http://tempuri.org/";
        Map<String, String> p = new HashMap<>();
        String reply;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            Element bodyEl = child(doc.getDocumentElement(), "Body");
            Element opEl = bodyEl == null ? null : child(bodyEl, null);
            if (opEl == null) throw new IllegalArgumentException("no operation in the SOAP Body");
            op = opEl.getLocalName();
            if (opEl.getNamespaceURI() != null) ns = opEl.getNamespaceURI();
            for (Node n = opEl.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent());
            reply = operation(op, p);
        } catch (Exception e) {
            reply = null;
            op = e.getMessage();
        }
        String env = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>";
        if (reply == null) {
            env += "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + xml("Unknown or bad request: " + op)
                    + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
            send(ex, 500, "text/xml; charset=utf-8", env.getBytes(StandardCharsets.UTF_8));
            return;
        }
        env += "<" + op + "Response xmlns=\"" + xml(ns) + "\"><" + op + "Result>" + xml(reply) + "</" + op + "Result></"
                + op + "Response></soap:Body></soap:Envelope>";
        send(ex, 200, "text/xml; charset=utf-8", env.getBytes(StandardCharsets.UTF_8));
    }

    private static Element child(Element e, String localName) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        return null;
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** One operation: its JSON reply text, or null for an unknown operation (a SOAP fault). */
    static String operation(String op, Map<String, String> p) {
        int uid = num(p, "UserId", 0);
        Map<String, Object> user = user(uid), film = film(num(p, "FilmId", 0));
        switch (op) {
            case "SignInV1": return signIn(p);
            case "Banner": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> f : films) if (Boolean.TRUE.equals(f.get("Banner"))) out.add(filmJson(f, uid));
                return data(out);
            }
            case "GetHomeList": {
                int id = num(p, "IdUser", 0);
                Map<String, Object> o = new LinkedHashMap<>();
                int[] codes = {24, 3, 26, 29, 30};   // List1 Foreign, List2 Animation, List3 3D, List4 Double, List5 Series
                for (int i = 0; i < codes.length; i++) o.put("List" + (i + 1), filmsOf(inList(codes[i]), id));
                o.put("Adv", seed.get("Ads"));
                o.put("User", user(id) == null ? List.of() : List.of(userJson(user(id), true)));
                return data(o);
            }
            case "SetReq": {
                if (user == null) return status(-1);
                requests.add(map("UserId", uid, "Name", str(p, "Name"), "Date", now()));
                return status(1);
            }
            case "Find": {
                String key = str(p, "FilmId");
                for (Map<String, Object> f : films)
                    if (key.equals(String.valueOf(f.get("Id"))) || key.equals(f.get("ImdbId"))) return data(List.of(filmJson(f, uid)));
                return "[]";
            }
            case "Details": return film == null ? "[]" : details(film, uid);
            case "SetScore": return setScore(p, film, user);
            case "Score": {
                if (film == null) return "[]";
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> s : comments(film)) out.add(scoreJson(s));
                return data(out);
            }
            case "SetAbuseScore": {
                int id = num(p, "ScoreId", 0);
                boolean known = scores.stream().anyMatch(s -> id == (int) s.get("Id"));
                if (known) abuses.add(map("ScoreId", id, "UserId", uid, "Date", now()));
                return status(known ? 1 : -1);
            }
            case "SetAbuse": {
                abuses.add(map("LinkId", num(p, "LinkId", 0), "UserId", uid, "Description", str(p, "Description"), "Date", now()));
                return status(1);
            }
            case "Download": {
                if (film == null) return status(-1);
                film.put("Download", (int) film.getOrDefault("Download", 0) + 1);
                return status(1);
            }
            case "IMDBSetFilm": {
                Map<String, Object> f = film(num(p, "Id", 0));
                if (f == null) return status(-1);
                if (str(p, "IMDB").matches("\\d+(\\.\\d+)?")) f.put("IMDB", str(p, "IMDB"));
                if (str(p, "Score").matches("\\d+")) f.put("PeopleScore", str(p, "Score"));
                return status(1);
            }
            case "SetTag": {
                if (film == null || user == null) return status(-1);
                Set<Integer> t = tags.computeIfAbsent(uid, k -> new LinkedHashSet<>());
                if (!t.remove(film.get("Id"))) t.add((Integer) film.get("Id"));
                return status(1);
            }
            case "Tags": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (int id : tags.getOrDefault(uid, Set.of())) out.add(film(id));
                return data(filmsOf(out, uid));
            }
            case "SetFollow": {
                if (film == null || user == null) return status(-1);
                Map<Integer, String> f = follows.computeIfAbsent((Integer) film.get("Id"), k -> new LinkedHashMap<>());
                if (f.remove(uid) == null) f.put(uid, str(p, "Key"));
                return status(1);
            }
            case "Follows": {
                List<Object> out = new ArrayList<>();
                if (film != null)
                    for (String key : follows.getOrDefault((Integer) film.get("Id"), Map.of()).values())
                        if (!key.isEmpty()) out.add(map("Key", key));
                return data(out);
            }
            case "Search": return data(page(filmsOf(search(p), uid), p));
            case "SearchActor": {
                String name = str(p, "Name").trim().toLowerCase();
                int gender = num(p, "Gender", -1);
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> a : people) {
                    boolean director = (int) a.get("Job") == 1;
                    if (!((String) a.get("Name")).toLowerCase().contains(name)) continue;
                    if (gender == 2 ? !director : gender >= 0 && (director || (int) a.get("Gender") != gender)) continue;
                    out.add(actorJson(a));
                }
                return data(page(out, p));
            }
            case "ActorFilms": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> a : people)
                    if ((int) a.get("Id") == num(p, "ActorId", 0))
                        for (Object id : (List<Object>) a.get("Films")) if (film((int) id) != null) out.add(film((int) id));
                return data(filmsOf(out, uid));
            }
            case "BoxOffice": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> b : boxFilms()) if (film((int) b.get("FilmId")) != null) out.add(film((int) b.get("FilmId")));
                return data(filmsOf(out, uid));
            }
            case "SetLogo": {
                if (user == null || str(p, "Logo").isEmpty()) return status(-1);
                user.put("Logo", str(p, "Logo"));
                return status(1);
            }
            case "SetUserName": {
                String name = str(p, "UserName").trim();
                if (user == null || name.isEmpty() || name.contains("Result")) return status(-1);
                user.put("UserName", name);
                return status(1);
            }
            case "SetTokenV2": {
                if (user == null) return "[]";
                int price = price(p);
                String code = str(p, "Code").trim();
                Map<String, Object> off = null;
                if (!code.isEmpty()) {
                    for (Map<String, Object> d : list(seed, "Discounts")) if (code.equalsIgnoreCase((String) d.get("Code"))) off = d;
                    if (off == null || (int) off.get("Active") != 1)
                        return data(List.of(map("TokenId", off == null ? -1 : -2, "Price", price, "OffId", 0)));
                    price = price * (100 - (int) off.get("Percent")) / 100;
                }
                Map<String, Object> t = token(uid, num(p, "Type", 0), price, off == null ? 0 : (int) off.get("Id"));
                return data(List.of(map("TokenId", t.get("Id"), "Price", price, "OffId", t.get("OffId"))));
            }
            case "SetToken": {
                if (user == null) return "[]";
                return data(List.of(map("TokenId", token(uid, num(p, "Type", 0), price(p), 0).get("Id"))));
            }
            case "CheckPay": {
                Map<String, Object> t = tokens.get(num(p, "TokenId", 0));
                return data(List.of(map("Active", t == null ? 0 : Boolean.TRUE.equals(t.get("Paid")) ? 2 : 1)));
            }
            case "Chats": {
                int friend = num(p, "FriendId", 0);
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> c : chats)
                    if (between(c, uid, friend)) out.add(0, chatJson(c));   // newest first
                return data(out);
            }
            case "SetChat": {
                String text = str(p, "Description");
                if (user == null || user(num(p, "FriendId", 0)) == null || text.trim().isEmpty() || text.contains("Result")) return "[]";
                int id = nextId(chats);
                chats.add(map("Id", id, "UserId", uid, "FriendId", num(p, "FriendId", 0), "Description", text,
                        "Active", num(p, "Active", 1), "Date", now()));
                return data(List.of(map("Id", id)));
            }
            case "ChatList": {
                List<Integer> contacts = new ArrayList<>();
                for (int i = chats.size() - 1; i >= 0; i--) {   // latest thread first
                    Map<String, Object> c = chats.get(i);
                    int other = (int) c.get("UserId") == uid ? (int) c.get("FriendId") : (int) c.get("FriendId") == uid ? (int) c.get("UserId") : 0;
                    if (other != 0 && !contacts.contains(other) && user(other) != null) contacts.add(other);
                }
                List<Object> out = new ArrayList<>();
                for (int id : contacts) {
                    Map<String, Object> u = userJson(user(id), false);
                    u.put("LastChat", lastChat(id, uid));
                    out.add(u);
                }
                return data(out);
            }
            default: return null;
        }
    }

    private static String signIn(Map<String, String> p) {
        String key = str(p, "Key");
        if (p.containsKey("Phone")) {               // Splash: a saved user signs in again by name
            Map<String, Object> u = userByName(str(p, "Phone"));
            if (u == null) return status(-1);
            if (!key.isEmpty()) u.put("Key", key);
            return data(List.of(userJson(u, true)));
        }
        String name = str(p, "Name"), pass = str(p, "Pass");
        Map<String, Object> u = userByName(name);
        if (num(p, "Type", 0) == 1) {              // register: a new user, with no subscription
            if (u != null || name.length() <= 3 || pass.length() < 6 || name.contains("Result")) return status(-1);
            u = map("Id", nextId(users), "Name", name, "Pass", pass, "Email", str(p, "Email"), "UserName", "",
                    "Logo", "https://dl." + seed.get("Domain") + "/Avatars/1.png", "Date", now(), "Perm", 0, "Key", key, "EuroPay", 1);
            users.add(u);
        } else if (u == null || !pass.equals(u.get("Pass"))) return status(-1);
        if (!key.isEmpty()) u.put("Key", key);
        return data(List.of(userJson(u, true)));
    }

    private static String details(Map<String, Object> film, int uid) {
        List<Object> cats = new ArrayList<>(), rel = new ArrayList<>(), actors = new ArrayList<>(), links = new ArrayList<>(), sc = new ArrayList<>();
        List<Integer> genres = (List<Integer>) (List<?>) film.get("Genres");
        List<Integer> codes = new ArrayList<>(genres);
        if (Boolean.TRUE.equals(film.get("Soon"))) codes.add(26);                  // coming: "notify me", no links
        if (((List<Object>) film.get("Lists")).contains(28)) codes.add(28);         // on the best-250 list
        for (Map<String, Object> c : list(seed, "Categories")) if (codes.contains((Integer) c.get("Id"))) cats.add(c);
        for (Map<String, Object> l : Backend.links) if (l.get("FilmId").equals(film.get("Id"))) links.add(l);
        for (Map<String, Object> f : films)
            if (f != film && rel.size() < 10 && ((List<Object>) f.get("Genres")).stream().anyMatch(genres::contains)) rel.add(filmJson(f, uid));
        for (Map<String, Object> a : people) if (((List<Object>) a.get("Films")).contains(film.get("Id"))) actors.add(actorJson(a));
        for (Map<String, Object> s : comments(film)) sc.add(scoreJson(s));
        return data(map("Category", cats, "Links", links, "Films", rel, "Actors", actors, "Scores", sc));
    }

    private static String setScore(Map<String, String> p, Map<String, Object> film, Map<String, Object> user) {
        String text = str(p, "Description"), score = str(p, "Score").trim();
        double value;
        try {
            value = Double.parseDouble(score);
        } catch (NumberFormatException e) {
            value = -1;
        }
        if (film == null || user == null || text.contains("Result")) return "[]";
        // A rating alone (no text) comes from the 1-10 list; a comment may carry 0-5 stars, or -1 for none.
        double outOfTen = text.isEmpty() ? value : value > 0 ? value * 2 : -1;
        if (outOfTen > 0) {
            int n = (int) film.getOrDefault("ScoreNum", 0);
            double avg = (Double.parseDouble((String) film.get("Score")) * 2 * n + Math.min(outOfTen, 10)) / (n + 1) / 2;
            film.put("Score", String.format(Locale.US, "%.1f", avg));
            film.put("ScoreNum", n + 1);
        }
        Map<String, Object> s = map("Id", nextId(scores), "FilmId", film.get("Id"), "UserId", user.get("Id"),
                "Score", value < 0 ? "-1" : score, "Description", text, "Date", now());
        scores.add(s);
        return data(List.of(scoreJson(s)));
    }

    private static List<Map<String, Object>> search(Map<String, String> p) {
        String text = str(p, "Text").trim().toLowerCase();
        int type = num(p, "Type", -1), list = num(p, "CatId", -1), age = num(p, "Age", -1);
        double score = dbl(p, "Score"), imdb = dbl(p, "IMDB");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : films) {
            int a = (int) f.get("Age");
            if (!((String) f.get("Name")).toLowerCase().contains(text)) continue;
            if (type != -1 && !((List<Object>) f.get("Genres")).contains(type)) continue;
            if (list != -1 && !((List<Object>) f.get("Lists")).contains(list)) continue;
            if (age == 1 ? a >= 13 : age == 13 ? a < 13 || a >= 16 : age == 16 && a < 16) continue;
            if (Double.parseDouble((String) f.get("Score")) * 2 < score || Double.parseDouble((String) f.get("IMDB")) < imdb) continue;
            out.add(f);
        }
        if (list == 28) out.sort(Comparator.comparingInt(f -> (int) f.getOrDefault("IMDBSort", 999)));
        return out;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int from = Math.max(0, num(p, "Offset", 0));
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    // ---------------------------------------------------------------- records as the app parses them

    private static Map<String, Object> filmJson(Map<String, Object> f, int uid) {
        int id = (int) f.get("Id");
        String dl = "https://dl." + seed.get("Domain") + "/";
        Map<String, Object> box = null;
        for (Map<String, Object> b : boxFilms()) if ((int) b.get("FilmId") == id) box = b;
        String director = "0";
        for (Map<String, Object> a : people)
            if ((int) a.get("Job") == 1 && ((List<Object>) a.get("Films")).contains(id)) director = (String) a.get("Name");
        List<Object> genres = (List<Object>) f.get("Genres");
        Map<String, Object> m = map("Id", id, "CatId", genres.isEmpty() ? 0 : genres.get(0),
                "IMDBLink", "https://www.imdb.com/title/" + f.get("ImdbId") + "/", "Quality", f.get("Quality"), "Time", f.get("Time"),
                "ParentId", 0, "Download", f.getOrDefault("Download", 0), "Name", f.get("Name"), "PeopleScore", f.get("PeopleScore"),
                "Country", f.get("Country"), "Director", director, "Year", f.get("Year"), "Score", f.get("Score"),
                "AllSell", box == null ? "0" : box.get("AllSell"), "WeekSell", box == null ? "0" : box.get("WeekSell"),
                "Week", box == null ? 0 : box.get("Week"), "Type", f.getOrDefault("Type", 0),
                "Alert", follows.getOrDefault(id, Map.of()).containsKey(uid) ? 1 : 0, "IMDBSort", f.getOrDefault("IMDBSort", 0),
                "Taged", tags.getOrDefault(uid, Set.of()).contains(id) ? 1 : 0,
                "Description", f.get("Description"), "Image", dl + "posters/" + id + ".png", "Teaser", dl + "video/teaser-" + id + ".mp4",
                "IMDB", f.get("IMDB"), "Age", f.get("Age"), "Pm", f.getOrDefault("Pm", ""), "Dublers", f.getOrDefault("Dublers", ""),
                "Active", 1, "ScoreNum", f.getOrDefault("ScoreNum", 0), "Doble", f.getOrDefault("Doble", 0), "SubTitle", f.getOrDefault("SubTitle", 0));
        if (f.containsKey("ChannelName")) {
            m.put("ChannelName", f.get("ChannelName"));
            m.put("ChannelIcon", dl + "channels/" + id + ".png");
        }
        if (Boolean.TRUE.equals(f.get("Banner"))) m.put("Banner", dl + "banners/" + id + "-wide.png");
        return m;
    }

    private static List<Object> filmsOf(List<Map<String, Object>> list, int uid) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : list) out.add(filmJson(f, uid));
        return out;
    }

    private static Map<String, Object> actorJson(Map<String, Object> a) {
        int films = 0;
        for (Object id : (List<Object>) a.get("Films")) if (film((int) id) != null) films++;
        return map("Id", a.get("Id"), "Name", a.get("Name"), "IMDB", String.format("nm%07d", 9000000 + (int) a.get("Id")),
                "Image", "https://dl." + seed.get("Domain") + "/actors/" + a.get("Id") + ".png", "Gender", a.get("Gender"),
                "Films", films, "Job", a.get("Job"));
    }

    private static Map<String, Object> userJson(Map<String, Object> u, boolean self) {
        Map<String, Object> box = (Map<String, Object>) seed.get("BoxOffice");
        Map<String, Object> admin = user(ADMIN);
        int id = (int) u.get("Id");
        return map("Id", id, "Name", u.get("Name"), "UserName", u.getOrDefault("UserName", ""), "Logo", u.get("Logo"),
                "Pass", self ? u.get("Pass") : "", "Email", self ? u.getOrDefault("Email", "") : "", "Date", u.get("Date"),
                "Active", 1, "Perm", u.getOrDefault("Perm", 0), "RealDate", now(), "Block", u.getOrDefault("Block", 0),
                "EuroPay", u.getOrDefault("EuroPay", 1), "Key", u.getOrDefault("Key", ""),
                "BoxOfficeTitle", Json.write(map("Date", box.get("Date"), "Address", box.get("Address"))),
                "LastChat", lastChat(id, ADMIN), "AdminKey", admin == null ? "" : admin.getOrDefault("Key", ""), "Pm", u.getOrDefault("Pm", ""));
    }

    private static Map<String, Object> scoreJson(Map<String, Object> s) {
        Map<String, Object> u = user((int) s.get("UserId"));
        if (u == null) u = map("Name", "", "UserName", "", "Logo", "", "Key", "");
        return map("Id", String.valueOf(s.get("Id")), "Description", s.get("Description"), "FilmId", s.get("FilmId"), "Active", 1,
                "Score", s.get("Score"), "Id1", s.get("UserId"), "Name", u.get("Name"), "UserName", u.getOrDefault("UserName", ""),
                "Logo", u.get("Logo"), "Key", u.getOrDefault("Key", ""), "Date", s.get("Date"));
    }

    private static Map<String, Object> chatJson(Map<String, Object> c) {
        Map<String, Object> u = user((int) c.get("UserId"));
        return map("Id", c.get("Id"), "UserId", c.get("UserId"), "Description", c.get("Description"),
                "Logo", u == null ? "" : u.get("Logo"), "Key", u == null ? "" : u.getOrDefault("Key", ""),
                "Active", c.getOrDefault("Active", 1), "Date", c.get("Date"));
    }

    // ---------------------------------------------------------------- state look-ups

    private static Map<String, Object> film(int id) {
        for (Map<String, Object> f : films) if ((int) f.get("Id") == id) return f;
        return null;
    }

    private static Map<String, Object> user(int id) {
        for (Map<String, Object> u : users) if ((int) u.get("Id") == id) return u;
        return null;
    }

    private static Map<String, Object> userByName(String name) {
        for (Map<String, Object> u : users) if (u.get("Name").equals(name)) return u;
        return null;
    }

    private static List<Map<String, Object>> inList(int code) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : films) if (((List<Object>) f.get("Lists")).contains(code)) out.add(f);
        return out;
    }

    private static List<Map<String, Object>> boxFilms() {
        return list((Map<String, Object>) seed.get("BoxOffice"), "Films");
    }

    /** The film's comments (scores with text), newest first. */
    private static List<Map<String, Object>> comments(Map<String, Object> film) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : scores)
            if (s.get("FilmId").equals(film.get("Id")) && !((String) s.get("Description")).isEmpty()) out.add(0, s);
        return out;
    }

    private static boolean between(Map<String, Object> c, int a, int b) {
        int from = (int) c.get("UserId"), to = (int) c.get("FriendId");
        return from == a && to == b || from == b && to == a;
    }

    private static String lastChat(int a, int b) {
        String last = "";
        for (Map<String, Object> c : chats) if (between(c, a, b)) last = (String) c.get("Description");
        return last;
    }

    private static int price(Map<String, String> p) {
        Object plan = ((Map<String, Object>) seed.get("Plans")).get(String.valueOf(num(p, "Type", 0)));
        return plan != null ? (int) plan : num(p, "Price", 0);
    }

    private static Map<String, Object> token(int uid, int type, int price, int offId) {
        int id = 1000 + tokens.size() + 1;
        Map<String, Object> t = map("Id", id, "UserId", uid, "Type", type, "Price", price, "OffId", offId, "Paid", false, "Date", now());
        tokens.put(id, t);
        return t;
    }

    private static int nextId(List<Map<String, Object>> list) {
        int max = 0;
        for (Map<String, Object> m : list) max = Math.max(max, (int) m.get("Id"));
        return max + 1;
    }

    // ---------------------------------------------------------------- media and IMDb pages

    /** Every media URL the state hands out (without the "?Id" Glide appends). */
    private static Set<String> mediaUrls() {
        Set<String> urls = new LinkedHashSet<>();
        for (Map<String, Object> f : films) {
            Map<String, Object> j = filmJson(f, 0);
            for (String k : new String[]{"Image", "Teaser", "ChannelIcon", "Banner"}) if (j.containsKey(k)) urls.add((String) j.get(k));
            if (j.containsKey("Banner")) urls.add(((String) j.get("Banner")).replaceFirst("\\.png$", "2.png"));   // getBanner2()
        }
        for (Map<String, Object> l : links)
            for (String k : new String[]{"Link", "Sample", "Str", "Voice", "Link720", "Link1080"}) if (l.get(k) != null) urls.add((String) l.get(k));
        for (Map<String, Object> a : people) urls.add((String) actorJson(a).get("Image"));
        for (Map<String, Object> a : list(seed, "Ads")) urls.add((String) a.get("Image"));
        for (Map<String, Object> u : users) urls.add((String) u.get("Logo"));
        for (int i = 1; i <= 16; i++) urls.add("https://dl." + seed.get("Domain") + "/Avatars/" + i + ".png");
        return urls;
    }

    private static void media(HttpExchange ex, String url) throws IOException {
        if (!mediaUrls().contains(url)) {
            send(ex, 404, "text/plain", "not found".getBytes());
            return;
        }
        Path media = dataFile.toAbsolutePath().getParent().resolve("media");
        if (url.endsWith(".png")) send(ex, 200, "image/png", png(url));
        else if (url.endsWith(".mp4")) bytes(ex, "video/mp4", Files.readAllBytes(media.resolve("sample.mp4")));
        else if (url.endsWith(".mkv")) bytes(ex, "video/x-matroska", Files.readAllBytes(media.resolve("sample.mkv")));
        else if (url.endsWith(".mp3")) bytes(ex, "audio/mpeg", Files.readAllBytes(media.resolve("voice.mp3")));
        else if (url.endsWith(".srt")) send(ex, 200, "application/x-subrip; charset=utf-8", srt(url).getBytes(StandardCharsets.UTF_8));
        else send(ex, 404, "text/plain", "not found".getBytes());
    }

    /** A solid-colour PNG, its colour taken from the URL, its size from the kind of picture. */
    private static byte[] png(String url) throws IOException {
        int w = 128, h = 128;
        if (url.contains("/posters/")) { w = 200; h = 300; }
        else if (url.contains("/banners/")) { w = 640; h = 240; }
        else if (url.contains("/ads/")) { w = 640; h = 128; }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((url.hashCode() & 0xffff) / 65536f, 0.55f, 0.75f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A file's bytes, honouring a "Range: bytes=a-b" request as players send it. */
    private static void bytes(HttpExchange ex, String type, byte[] all) throws IOException {
        Matcher r = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        // A suffix range such as "bytes=-500" has an empty first group, so it also lands here and
        // gets the whole file with 200. HTTP reads that form as the last 500 bytes, though a
        // server may ignore Range and send the full body. A list of ranges such as
        // "bytes=0-9,20-29" does not match the pattern either and is answered the same way.
        if (!r.matches() || r.group(1).isEmpty()) {
            send(ex, 200, type, all);
            return;
        }
        int from = Integer.parseInt(r.group(1)), to = r.group(2).isEmpty() ? all.length - 1 : Math.min(all.length - 1, Integer.parseInt(r.group(2)));
        if (from >= all.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        send(ex, 206, type, java.util.Arrays.copyOfRange(all, from, to + 1));
    }

    /** The subtitle of the film whose link names this .srt: its name, then its description. */
    private static String srt(String url) {
        Map<String, Object> f = null;
        for (Map<String, Object> l : links) if (url.equals(l.get("Str"))) f = film((int) l.get("FilmId"));
        if (f == null) return "";
        return "1\n00:00:00,500 --> 00:00:02,000\n" + f.get("Name") + " (" + f.get("Year") + ")\n\n"
                + "2\n00:00:02,100 --> 00:00:05,000\n" + f.get("Description") + "\n\n";
    }

    /** The film's IMDb page, with the two elements the app's scraper reads. */
    private static void imdb(HttpExchange ex, String path) throws IOException {
        String id = path.replaceAll("^/title/([^/]+).*$", "$1");
        for (Map<String, Object> f : films)
            if (id.equals(f.get("ImdbId"))) {
                // The page holds only a title, one h1 and the two score spans, far less than a
                // real IMDb title page. The rating shown is the film's "WebIMDB" when the data
                // sets it, otherwise its "IMDB" field. The Metascore is "WebMeta" when set,
                // otherwise "PeopleScore".
                String html = "<!DOCTYPE html><html><head><title>" + xml((String) f.get("Name")) + " (" + f.get("Year") + ") - IMDb</title></head><body>"
                        + "<h1><span class=\"hero__primary-text\">" + xml((String) f.get("Name")) + "</span></h1>"
                        + "<div>IMDb RATING <span class=\"sc-7ab21ed2-1 jGRxWM\">" + f.getOrDefault("WebIMDB", f.get("IMDB")) + "</span>"
                        + "<span class=\"sc-7ab21ed2-2\">/10</span></div>"
                        + "<div><span class=\"score-meta\">" + f.getOrDefault("WebMeta", f.get("PeopleScore")) + "</span> Metascore</div>"
                        + "</body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
        send(ex, 404, "text/html", "<html><body>404</body></html>".getBytes());
    }

    // ---------------------------------------------------------------- small helpers

    private static String now() {
        return netDate(LocalDateTime.now());
    }

    private static String status(int n) {
        return "[{\"Result\":" + n + "}]";
    }

    /** A data reply ("[]" for an empty list), which must never hold the word the callers read as a status. */
    private static String data(Object items) {
        String s = Json.write(items);
        if (s.contains("Result")) throw new IllegalStateException("a data reply holds \"Result\": " + s);
        return s;
    }

    private static String str(Map<String, String> p, String k) {
        return p.getOrDefault(k, "");
    }

    private static int num(Map<String, String> p, String k, int def) {
        try {
            return (int) Double.parseDouble(p.getOrDefault(k, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static double dbl(Map<String, String> p, String k) {
        try {
            return Double.parseDouble(p.getOrDefault(k, "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static List<Map<String, Object>> list(Map<String, Object> m, String k) {
        return (List<Map<String, Object>>) (List<?>) m.get(k);
    }

    /** A small JSON reader (objects as LinkedHashMap, arrays as ArrayList, whole numbers as Integer) and writer. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') { i++; return m; }
                do {
                    skip();
                    String k = (String) value();
                    skip();
                    expect(':');
                    m.put(k, value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("bad JSON at " + i);
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') { i++; return l; }
                do {
                    l.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("bad JSON at " + i);
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch != '\\') { b.append(ch); continue; }
                    ch = s.charAt(++i);
                    switch (ch) {
                        case 'n': b.append('\n'); break;
                        case 't': b.append('\t'); break;
                        case 'r': b.append('\r'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u': b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                        default: b.append(ch);
                    }
                }
                i++;
                return b.toString();
            }
            for (String word : new String[]{"true", "false", "null"})
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + i);
            return n.matches("-?\\d{1,9}") ? (Object) Integer.valueOf(n) : (Object) Double.valueOf(n);
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("expected " + c + " at " + i);
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(o, b);
            return b.toString();
        }

        private static void write(Object o, StringBuilder b) {
            if (o instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    write(e.getKey(), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (o instanceof List) {
                b.append('[');
                for (int k = 0; k < ((List<Object>) o).size(); k++) {
                    if (k > 0) b.append(',');
                    write(((List<Object>) o).get(k), b);
                }
                b.append(']');
            } else if (o instanceof String) {
                b.append('"');
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c == '\n') b.append("\\n");
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else b.append(o);
        }
    }
}
