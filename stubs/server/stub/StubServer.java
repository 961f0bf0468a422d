// Stand-in for the app's API server (see ../shared/API.md): every endpoint the app calls, worked out
// from its input and an in-memory state seeded from /stub/data.json. Run it with
//   java -cp <gson-2.8.5.jar>:stubs/server stubs/server/stub/StubServer.java <port>
// and start the app with -Dlade.baseUrl=http://127.0.0.1:<port>/ -Dlade.geoUrl=http://127.0.0.1:<port>/json
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class StubServer {

    static final String FAKE_ANSWER_ID = "999999999999";
    static final String WRONG_LOGIN = "البريد الإلكتروني أو كلمة المرور غير صحيحة";
    static final String BAD_SESSION = "انتهت صلاحية الجلسة، يرجى تسجيل الدخول مجدداً";
    static final String EMAIL_TAKEN = "البريد الإلكتروني مسجل مسبقاً";
    static final String UNKNOWN_EMAIL = "البريد الإلكتروني غير مسجل";
    static final String WRONG_OLD_PASSWORD = "كلمة المرور الحالية غير صحيحة";

    /** An answer with statusCode 400 or 700; message and data both carry the text. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        ApiError(int code, String message) { super(message); this.code = code; }
    }

    static final class User {
        String id, type, firstName, lastName, email, phone, countryCode = "+961", password, token = "";
        String stationID, districtID, deviceToken = "";
        boolean citizen() { return "1".equals(type); }
    }

    record Media(String id, String type, String file) {}

    static final class Report {
        String id, userID, violationID, locationID, centerID, comments, lat, lng, date;
        boolean byCitizen;
        final List<Media> media = new ArrayList<>();
    }

    record Answer(String id, String userID, String observationID, String centerID, String comments, JsonArray answers, String date) {}

    record Part(String name, String fileName, String contentType, byte[] content) {}

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final Map<String, JsonObject> violations, districts, stations, centers, forms, questions;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Report> reports = new ArrayList<>();
    private final List<Answer> answers = new ArrayList<>();
    private final List<String[]> helpRequests = new ArrayList<>();
    private final Set<String> readFlags = new HashSet<>(); // "userID/notificationID"
    private final Map<String, Media> mediaFiles = new ConcurrentHashMap<>(); // by file name
    private final AtomicInteger ids = new AtomicInteger(100);
    private final Path mediaDir;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub/data.json")) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        violations = index("violations", "ViolationID");
        districts = index("districts", "DistrictID");
        stations = index("stations", "StationID");
        forms = index("observations", "ObservationID");
        centers = new LinkedHashMap<>();
        for (JsonObject st : stations.values())
            for (JsonElement c : st.getAsJsonArray("Centers")) {
                JsonObject center = c.getAsJsonObject().deepCopy();
                center.addProperty("StationID", s(st, "StationID"));
                centers.put(s(center, "CenterID"), center);
            }
        questions = new LinkedHashMap<>();
        for (JsonObject form : forms.values())
            for (JsonElement q : form.getAsJsonArray("questions")) questions.put(s(q.getAsJsonObject(), "ObservationQuestionID"), q.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("users")) {
            User u = gson.fromJson(e, User.class);
            users.put(u.id, u);
        }
        mediaDir = Files.createTempDirectory("lade-stub-media");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    /** The device token the app last sent for the user, where its push messages would go. */
    public String deviceToken(String userID) { return users.get(userID).deviceToken; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        try (Stream<Path> files = Files.walk(mediaDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in API server on http://127.0.0.1:" + s.port() + "/");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            // "//apis/signin.php" arrives with "apis" read as the authority: route on the last segment
            String path = ex.getRequestURI().getRawPath(), last = path.substring(path.lastIndexOf('/') + 1);
            String base = "http://" + (ex.getRequestHeaders().containsKey("Host") ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + port());
            if (path.startsWith("/media/") && mediaFiles.containsKey(last))
                serve(ex, Files.readAllBytes(mediaDir.resolve(last)), last);
            else if (path.startsWith("/files/") && guideFiles().contains(last))
                serve(ex, resource(last), last);
            else if (last.equals("json"))
                geo(ex);
            else if (last.endsWith(".php"))
                api(ex, last.substring(0, last.length() - 4), base);
            else
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String name, String base) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        boolean multipart = type.startsWith("multipart/form-data");
        JsonObject in = new JsonObject(), out = new JsonObject();
        List<Part> files = new ArrayList<>();
        if (multipart) {
            for (Part p : parts(body, type))
                if (p.fileName() == null) in.addProperty(p.name(), new String(p.content(), StandardCharsets.UTF_8));
                else files.add(p);
        } else {
            try {
                JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) in = e.getAsJsonObject();
            } catch (RuntimeException ignored) {
            }
        }
        int http = 200;
        try {
            JsonElement result;
            synchronized (this) {
                result = call(name, in, files, base);
            }
            out.addProperty("statusCode", 200);
            out.addProperty("message", result.isJsonPrimitive() && !result.getAsString().isEmpty() ? result.getAsString() : "OK");
            out.add("data", result.isJsonPrimitive() ? new JsonPrimitive("") : result);
        } catch (ApiError e) {
            out.addProperty("statusCode", e.code);
            out.addProperty("message", e.getMessage());
            out.addProperty("data", e.getMessage());
            // the multipart callers judge by the HTTP status alone, and sync wipes its local copy on 200
            if (multipart) http = 400;
        }
        send(ex, http, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    /** One endpoint; a string result is the success message with data "", anything else is data. */
    private JsonElement call(String name, JsonObject in, List<Part> files, String base) {
        switch (name) {
            case "signin": return signIn(in);
            case "signup": return signUp(in);
            case "forgotPassword": {
                String email = s(in, "email").trim();
                if (users.values().stream().noneMatch(u -> u.email.equalsIgnoreCase(email) && u.citizen() == "1".equals(s(in, "type"))))
                    throw new ApiError(400, UNKNOWN_EMAIL);
                return msg("تم إرسال رابط إعادة تعيين كلمة المرور إلى بريدك الإلكتروني");
            }
        }
        User u = auth(in);
        switch (name) {
            case "getProfileInfo": return userJson(u);
            case "editProfile":
                if (s(in, "firstName").trim().isEmpty()) throw new ApiError(400, "الاسم مطلوب");
                u.firstName = s(in, "firstName").trim();
                u.lastName = s(in, "lastName").trim();
                u.phone = s(in, "phone").trim();
                if (in.has("countryCode")) u.countryCode = s(in, "countryCode");
                return userJson(u);
            case "changePassword":
                if (!u.password.equals(s(in, "oldPassword"))) throw new ApiError(400, WRONG_OLD_PASSWORD);
                if (s(in, "password").isEmpty()) throw new ApiError(400, "كلمة المرور الجديدة مطلوبة");
                u.password = s(in, "password");
                return msg("تم تغيير كلمة المرور");
            case "updateDeviceToken":
                u.deviceToken = s(in, "deviceToken");
                return msg("OK");
            case "help":
                helpRequests.add(new String[]{u.id, now()});
                return msg("تم إرسال طلب المساعدة");
            case "getLocations":
            case "getViolations": return locations(u);
            case "getObservations": {
                JsonArray list = new JsonArray();
                for (JsonObject f : forms.values()) list.add(pick(f, "ObservationID", "ObservationTitle", "ObservationItemColor"));
                return list;
            }
            case "getObservationsQuestions": {
                JsonObject form = forms.get(s(in, "observationID"));
                if (form == null) throw new ApiError(400, "نموذج غير معروف");
                return form.getAsJsonArray("questions");
            }
            case "answerQuestion": return answer(u, in, true);
            case "reportViolation": {
                Report r = report(u, in, s(in, "lng").isEmpty() ? s(in, "long") : s(in, "lng"));
                if (!violations.containsKey(r.violationID)) throw new ApiError(400, "نوع المخالفة غير معروف");
                if (!(r.byCitizen ? districts.containsKey(r.locationID) : scope(u).containsKey(r.locationID)))
                    throw new ApiError(400, "الموقع غير معروف");
                reports.add(r);
                JsonObject d = new JsonObject();
                d.addProperty("reportID", r.id);
                return d;
            }
            case "uploadMedia": {
                Report r = reports.stream().filter(x -> x.id.equals(s(in, "reportID")) && x.userID.equals(u.id)).findFirst()
                        .orElseThrow(() -> new ApiError(400, "التقرير غير معروف"));
                Part p = files.stream().filter(f -> f.name().equals("media")).findFirst()
                        .orElseThrow(() -> new ApiError(400, "لا يوجد ملف"));
                Media m = store(r, s(in, "mediaType"), p);
                JsonObject d = new JsonObject();
                d.addProperty("ID", m.id());
                d.addProperty("Link", base + "/media/" + m.file());
                return d;
            }
            case "synchronize": return synchronize(u, in, files);
            case "getHistory": return history(u, base);
            case "getNews": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("guides")) {
                    JsonObject g = e.getAsJsonObject();
                    if (!s(g, "audience").equals(u.citizen() ? "1" : "2")) continue;
                    JsonObject item = pick(g, "GuideID", "GuideTitle", "GuideDesc", "GuideLocation", "GuideType", "GuideDate");
                    item.addProperty("GuideLink", base + "/files/" + s(g, "file"));
                    list.add(item);
                }
                return list;
            }
            case "getPages": return data.getAsJsonArray("pages");
            case "getNotifications": {
                JsonArray list = new JsonArray();
                for (JsonObject n : notifications(u)) {
                    JsonObject item = pick(n, "ID", "Title", "Message", "Date");
                    item.addProperty("Read", readFlags.contains(u.id + "/" + s(n, "ID")));
                    list.add(item);
                }
                return list;
            }
            case "readNotifications": {
                JsonElement given = in.get("notifications");
                JsonArray list = given != null && given.isJsonArray() ? given.getAsJsonArray() : jsonArray(s(in, "notifications"));
                Set<String> visible = new HashSet<>();
                for (JsonObject n : notifications(u)) visible.add(s(n, "ID"));
                for (JsonElement id : list)
                    if (id.isJsonPrimitive() && visible.contains(id.getAsString())) readFlags.add(u.id + "/" + id.getAsString());
                return msg("OK");
            }
            default: throw new ApiError(400, "unknown endpoint " + name);
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonElement signIn(JsonObject in) {
        boolean citizen = "1".equals(s(in, "type"));
        String email = s(in, "email").trim();
        User u = users.values().stream()
                .filter(x -> x.citizen() == citizen && x.email.equalsIgnoreCase(email) && x.password.equals(s(in, "password")))
                .findFirst().orElseThrow(() -> new ApiError(400, WRONG_LOGIN));
        u.token = UUID.randomUUID().toString().replace("-", "");
        return userJson(u);
    }

    private JsonElement signUp(JsonObject in) {
        String email = s(in, "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "البريد الإلكتروني غير صالح");
        if (s(in, "password").isEmpty()) throw new ApiError(400, "كلمة المرور مطلوبة");
        if (users.values().stream().anyMatch(x -> x.citizen() && x.email.equalsIgnoreCase(email))) throw new ApiError(400, EMAIL_TAKEN);
        User u = new User();
        u.id = String.valueOf(ids.incrementAndGet());
        u.type = "1";
        u.email = email;
        u.password = s(in, "password");
        u.firstName = s(in, "firstName").trim();
        u.lastName = s(in, "lastName").trim();
        u.phone = s(in, "phone").trim();
        u.token = UUID.randomUUID().toString().replace("-", "");
        users.put(u.id, u);
        return userJson(u);
    }

    /** userID + token; a mismatch answers 700 (the app then logs out). */
    private User auth(JsonObject in) {
        User u = users.get(s(in, "userID"));
        if (u == null || u.token.isEmpty() || !u.token.equals(s(in, "token"))) throw new ApiError(700, BAD_SESSION);
        return u;
    }

    private JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("firstName", u.firstName);
        o.addProperty("lastName", u.lastName);
        o.addProperty("email", u.email);
        o.addProperty("phone", u.phone);
        o.addProperty("token", u.token);
        o.addProperty("type", u.type);
        o.addProperty("locationID", u.stationID != null ? u.stationID : u.districtID != null ? u.districtID : "");
        o.addProperty("violations", String.valueOf(reports.stream().filter(r -> r.userID.equals(u.id)).count()));
        o.addProperty("observations", String.valueOf(answers.stream().filter(a -> a.userID().equals(u.id)).count()));
        o.addProperty("notifications", String.valueOf(notifications(u).stream().filter(n -> !readFlags.contains(u.id + "/" + s(n, "ID"))).count()));
        JsonObject st = u.stationID == null ? null : stations.get(u.stationID);
        if (st != null) {
            JsonObject station = new JsonObject();
            station.addProperty("id", u.stationID);
            station.addProperty("station", s(st, "StationName"));
            o.add("station", station);
        }
        JsonObject d = districts.get(st != null ? s(st, "DistrictID") : String.valueOf(u.districtID));
        if (d != null) {
            JsonObject district = new JsonObject();
            district.addProperty("id", s(d, "DistrictID"));
            district.addProperty("district", s(d, "DistrictDesc"));
            o.add("district", district);
        }
        return o;
    }

    // ---------------------------------------------------------------- locations, reports, answers

    /** The stations a user works in: a fixed observer's own, a mobile observer's district's, none for citizens. */
    private Map<String, JsonObject> scope(User u) {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        for (JsonObject st : stations.values())
            if (!u.citizen() && (s(st, "StationID").equals(u.stationID) || s(st, "DistrictID").equals(u.districtID)))
                out.put(s(st, "StationID"), st);
        return out;
    }

    private JsonObject locations(User u) {
        JsonObject d = new JsonObject();
        JsonArray vs = new JsonArray(), ds = new JsonArray(), ss = new JsonArray();
        violations.values().forEach(vs::add);
        Map<String, JsonObject> mine = scope(u);
        Set<String> myDistricts = new HashSet<>();
        for (JsonObject st : mine.values()) {
            myDistricts.add(s(st, "DistrictID"));
            JsonArray cs = new JsonArray();
            for (JsonElement c : st.getAsJsonArray("Centers")) cs.add(centers.get(s(c.getAsJsonObject(), "CenterID")));
            JsonObject item = pick(st, "StationID", "StationName");
            item.addProperty("DistrictName", s(districts.get(s(st, "DistrictID")), "DistrictDesc"));
            item.add("CentersList", cs);
            ss.add(item);
        }
        for (JsonObject dist : districts.values())
            if (u.citizen() || myDistricts.contains(s(dist, "DistrictID")) || s(dist, "DistrictID").equals(u.districtID))
                ds.add(pick(dist, "DistrictID", "DistrictDesc"));
        d.add("violations", vs);
        d.add("districts", ds);
        d.add("stations", ss);
        return d;
    }

    private Report report(User u, JsonObject v, String lng) {
        Report r = new Report();
        r.id = String.valueOf(ids.incrementAndGet());
        r.userID = u.id;
        r.byCitizen = u.citizen();
        r.violationID = s(v, "violationID");
        r.locationID = s(v, "locationID");
        r.centerID = s(v, "centerID");
        r.comments = s(v, "comments");
        r.lat = s(v, "lat");
        r.lng = lng;
        r.date = now();
        return r;
    }

    /** answerQuestion (checked) and each synchronized observation (stored as sent). */
    private JsonElement answer(User u, JsonObject in, boolean check) {
        JsonElement list = in.get("answers");
        JsonArray given = list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
        if (check) {
            JsonObject form = forms.get(s(in, "observationID"));
            if (form == null) throw new ApiError(400, "نموذج غير معروف");
            if (in.has("stationID") && !scope(u).containsKey(s(centers.get(s(in, "stationID")), "StationID")))
                throw new ApiError(400, "قلم الاقتراع غير معروف");
            for (JsonElement e : given) {
                JsonObject q = questions.get(s(e.getAsJsonObject(), "questionID"));
                String option = s(e.getAsJsonObject(), "answerID");
                if (FAKE_ANSWER_ID.equals(option)) throw new ApiError(400, "يرجى الإجابة عن جميع الأسئلة");
                if (q == null || !form.getAsJsonArray("questions").contains(q) || optionText(q, option) == null)
                    throw new ApiError(400, "إجابة غير صالحة");
            }
        }
        Answer a = new Answer(String.valueOf(ids.incrementAndGet()), u.id, s(in, "observationID"), s(in, "stationID"), s(in, "comments"), given, now());
        answers.add(a);
        JsonObject d = new JsonObject();
        d.addProperty("ID", a.id());
        return d;
    }

    private Media store(Report r, String mediaType, Part p) {
        boolean photo = mediaType.equals("1") || mediaType.equalsIgnoreCase("photo")
                || (mediaType.isEmpty() && String.valueOf(p.contentType()).startsWith("image"));
        String id = String.valueOf(ids.incrementAndGet()), file = id + (photo ? ".jpg" : ".mp4");
        try {
            Files.write(mediaDir.resolve(file), p.content());
        } catch (IOException e) {
            throw new ApiError(400, "تعذر حفظ الملف");
        }
        Media m = new Media(id, photo ? "1" : "2", file);
        mediaFiles.put(file, m);
        r.media.add(m);
        return m;
    }

    /** OfflineList's upload: violations and observations as JSON text, media--v<s><i>[n] files, mediaTypes--v<s><i>[n] texts. */
    private JsonElement synchronize(User u, JsonObject in, List<Part> files) {
        JsonArray vs = jsonArray(s(in, "violations")), os = jsonArray(s(in, "observations"));
        JsonObject d = new JsonObject();
        JsonArray reportIDs = new JsonArray(), answerIDs = new JsonArray();
        Map<String, Report> byIdentifier = new HashMap<>();
        for (JsonElement e : vs) {
            JsonObject v = e.getAsJsonObject();
            Report r = report(u, v, v.has("long") ? s(v, "long") : s(v, "lng"));
            reports.add(r);
            byIdentifier.put(s(v, "identifier"), r);
            reportIDs.add(r.id);
        }
        Pattern media = Pattern.compile("media--(v\\d+)\\[(\\d+)]");
        for (Part p : files) {
            Matcher m = media.matcher(p.name());
            if (m.matches() && byIdentifier.containsKey(m.group(1)))
                store(byIdentifier.get(m.group(1)), s(in, "mediaTypes--" + m.group(1) + "[" + m.group(2) + "]"), p);
        }
        for (JsonElement e : os) answerIDs.add(s(answer(u, e.getAsJsonObject(), false).getAsJsonObject(), "ID"));
        d.add("violations", reportIDs);
        d.add("observations", answerIDs);
        return d;
    }

    // ---------------------------------------------------------------- history, notifications

    private JsonObject history(User u, String base) {
        JsonArray vs = new JsonArray(), os = new JsonArray();
        for (Report r : reports) {
            if (!r.userID.equals(u.id)) continue;
            JsonObject st = r.byCitizen ? null : stations.get(r.locationID);
            JsonObject dist = districts.get(r.byCitizen ? r.locationID : s(st, "DistrictID"));
            JsonObject item = new JsonObject();
            item.addProperty("ID", r.id);
            item.addProperty("Violation", s(violations.get(r.violationID), "ViolationDesc"));
            place(item, dist, s(st, "StationName"));
            item.addProperty("Center", s(centers.get(r.centerID), "CenterName"));
            item.addProperty("Date", r.date);
            item.addProperty("Comments", r.comments);
            JsonArray media = new JsonArray();
            for (Media m : r.media) {
                JsonObject mo = new JsonObject();
                mo.addProperty("ID", m.id());
                mo.addProperty("Type", m.type());
                mo.addProperty("Link", base + "/media/" + m.file());
                media.add(mo);
            }
            item.add("HistoryMedia", media);
            vs.add(item);
        }
        for (Answer a : answers) {
            if (!a.userID().equals(u.id)) continue;
            JsonObject st = stations.get(s(centers.get(a.centerID()), "StationID"));
            JsonObject item = new JsonObject();
            item.addProperty("ID", a.id());
            item.addProperty("Title", s(forms.get(a.observationID()), "ObservationTitle"));
            place(item, districts.get(s(st, "DistrictID")), s(st, "StationName"));
            item.addProperty("Comments", a.comments());
            item.addProperty("AnswerDate", a.date());
            JsonArray list = new JsonArray();
            for (JsonElement e : a.answers()) {
                JsonObject q = questions.get(s(e.getAsJsonObject(), "questionID"));
                JsonObject qa = new JsonObject();
                qa.addProperty("Question", s(q, "ObservationQuestionDesc"));
                qa.addProperty("Option", q == null ? "" : Objects.toString(optionText(q, s(e.getAsJsonObject(), "answerID")), ""));
                list.add(qa);
            }
            item.add("Answers", list);
            os.add(item);
        }
        JsonObject d = new JsonObject();
        d.add("violations", vs);
        d.add("observations", os);
        return d;
    }

    private void place(JsonObject item, JsonObject district, String station) {
        item.addProperty("Country", s(district, "Country"));
        item.addProperty("City", s(district, "City"));
        item.addProperty("District", s(district, "DistrictDesc"));
        item.addProperty("Station", station);
    }

    /** Notifications addressed to everyone or to the user's audience ("1" citizens, "2" observers), newest first. */
    private List<JsonObject> notifications(User u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("notifications")) {
            String audience = s(e.getAsJsonObject(), "audience");
            if (audience.equals("all") || audience.equals(u.citizen() ? "1" : "2")) out.add(0, e.getAsJsonObject());
        }
        return out;
    }

    // ---------------------------------------------------------------- files and geo lookup

    private void geo(HttpExchange ex) throws IOException {
        String ip = ex.getRemoteAddress().getAddress().getHostAddress();
        JsonObject known = data.getAsJsonObject("geo").getAsJsonObject(ip), out = new JsonObject();
        out.addProperty("status", known == null ? "fail" : "success");
        if (known != null) {
            out.addProperty("city", s(known, "city"));
            out.addProperty("country", s(known, "country"));
        } else out.addProperty("message", "unknown address");
        out.addProperty("query", ip);
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    /** Only the files the guides name are served from the classpath. */
    private Set<String> guideFiles() {
        Set<String> out = new HashSet<>();
        for (JsonElement g : data.getAsJsonArray("guides")) out.add(s(g.getAsJsonObject(), "file"));
        return out;
    }

    private byte[] resource(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    /** A file by GET or HEAD, with byte ranges for the video player. */
    private void serve(HttpExchange ex, byte[] bytes, String name) throws IOException {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        String mime = Map.of("jpg", "image/jpeg", "png", "image/png", "mp4", "video/mp4", "pdf", "application/pdf")
                .getOrDefault(ext, "application/octet-stream");
        int from = 0, to = bytes.length - 1, status = 200;
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) from = Math.max(0, bytes.length - Integer.parseInt(m.group(2)));
            else {
                from = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(ex, 416, mime, new byte[0]);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, status, mime, Arrays.copyOfRange(bytes, from, to + 1));
    }

    /** The whole answer; a HEAD request gets the headers only. */
    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.getResponseHeaders().set("Content-Type", contentType);
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) ex.getResponseBody().write(body);
    }

    /** multipart/form-data: name, file name (null for text parts), content type and bytes of each part. */
    static List<Part> parts(byte[] body, String contentType) {
        List<Part> out = new ArrayList<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) return out;
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2, next = indexOf(body, delimiter, start);
            if (next < 0 || body[at + delimiter.length] == '-') break;
            int headersEnd = indexOf(body, blank, start);
            if (headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(headers);
            out.add(new Part(name.find() ? name.group(1) : "", file.find() ? file.group(1) : null,
                    type.find() ? type.group(1) : null, Arrays.copyOfRange(body, headersEnd + 4, next - 2)));
            at = next;
        }
        return out;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- small helpers

    private Map<String, JsonObject> index(String list, String key) {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        for (JsonElement e : data.getAsJsonArray(list)) out.put(s(e.getAsJsonObject(), key), e.getAsJsonObject());
        return out;
    }

    /** A copy of the given keys only. */
    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, s(from, k));
        return o;
    }

    private static String optionText(JsonObject question, String optionID) {
        for (JsonElement o : question.getAsJsonArray("ObservationQuestionOptions"))
            if (s(o.getAsJsonObject(), "OptionID").equals(optionID)) return s(o.getAsJsonObject(), "OptionDesc");
        return null;
    }

    /** A value as text; "" when the object or the key is missing. */
    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonArray jsonArray(String text) {
        try {
            JsonElement e = new JsonParser().parse(text);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    /** A success with data "" and this message. */
    private static JsonPrimitive msg(String text) { return new JsonPrimitive(text); }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
}
