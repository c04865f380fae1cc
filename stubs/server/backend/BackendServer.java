/*
 * Routes each request by its path. API calls are first parsed into a Req from the query string and
 * a form, multipart or JSON body. They are then answered by api() while the server's lock is held,
 * so the in-memory lists and counters change one request at a time. The clinic form page is built
 * as HTML on each request, and uploaded files and generated PDFs are served back by bare file name
 * from their folders. API answers are JSON maps with status and message, where 0 (the string "0"
 * in share_pdf) marks a refusal, and an unknown API name gets a 404. Uploads are stored under
 * names made from a per-start token and a counter, and share_pdf lays the chosen images out on A4
 * pages with PDFBox.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's real REST backend (Config.getBaseURL(), unreachable here), the clinic
 * web form that Webview_activity loads, and the SMS and mail services the backend uses (they
 * append to outbox files instead of sending). Data lives in memory, fresh at each start(); the
 * doctors come from stubs/server/doctors.json (system property backend.doctors overrides).
 * Outboxes, uploads and PDFs go under the folder in system property backend.outbox
 * (default target/backend-outbox).
 *
 * Run by hand via Maven as the project README says.
 */
public class BackendServer {

    public static final String API = "/~exampleuser/oros/api/";
    public static final String FORM = "/~clinic/cyo/show_pdf";

    static final class Patient { String id, userId, firstname, lastname, email, mobile, gender, age, image = ""; }
    static final class Screening { String id, patientId, userId, no, date, type; }
    static final class Image { String id, screeningId, patientId, screeningNo, file, name, date; }
    record Upload(String field, String filename, byte[] data) { }

    /** A request's fields (form, multipart text parts, JSON members or query) and its file parts. */
    static final class Req {
        final Map<String, String> f = new LinkedHashMap<>();
        final List<Upload> files = new ArrayList<>();
        String get(String k) { String v = f.get(k); return v == null ? "" : v.trim(); }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private static final java.util.concurrent.atomic.AtomicInteger STARTS = new java.util.concurrent.atomic.AtomicInteger();
    private final String token = Long.toString(System.currentTimeMillis(), 36) + "-" + STARTS.incrementAndGet();
    private final File outbox, uploads, pdfDir;
    private HttpServer server;
    private ExecutorService executor;
    private String host;

    // the data, guarded by "this"
    private final List<Map<String, String>> doctors = new ArrayList<>();
    private final Map<String, String> devices = new LinkedHashMap<>();
    private final Map<String, String> otps = new LinkedHashMap<>();
    private final List<Patient> patients = new ArrayList<>();
    private final List<Screening> screenings = new ArrayList<>();
    private final Map<String, Image> images = new LinkedHashMap<>();
    private int nextPatient = 1, nextScreening = 1, nextImage = 1, nextFile = 1;

    private BackendServer() {
        outbox = new File(System.getProperty("backend.outbox", "target/backend-outbox"));
        uploads = new File(outbox, "uploads");
        pdfDir = new File(outbox, "pdf");
        uploads.mkdirs();
        pdfDir.mkdirs();
        File file = new File(System.getProperty("backend.doctors", "stubs/server/doctors.json"));
        try {
            JsonObject root = JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
            for (JsonElement e : root.getAsJsonArray("doctors")) {
                Map<String, String> d = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                    d.put(m.getKey(), m.getValue().isJsonNull() ? "" : m.getValue().getAsString());
                }
                doctors.add(d);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read doctors file " + file.getAbsolutePath(), e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.host());
        System.err.println("SMS outbox: " + s.smsOutbox().getAbsolutePath() + "  mail outbox: " + s.mailOutbox().getAbsolutePath());
        Thread.currentThread().join();
    }

    /** Starts a server on 127.0.0.1 at the given port (0 = a free one) with fresh data. */
    public static BackendServer start(int port) {
        BackendServer s = new BackendServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.host = "http://127.0.0.1:" + s.server.getAddress().getPort();
        s.server.start();
        return s;
    }

    public String host() { return host; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public File smsOutbox() { return new File(outbox, "sms-outbox.txt"); }

    public File mailOutbox() { return new File(outbox, "mail-outbox.txt"); }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            try {
                if (path.startsWith(API)) {
                    Req r = parse(ex);
                    Map<String, Object> out;
                    synchronized (this) { out = api(path.substring(API.length()), r); }
                    if (out == null) send(ex, 404, "application/json; charset=utf-8", json(msg(0, "Not found")));
                    else send(ex, 200, "application/json; charset=utf-8", json(out));
                } else if (path.equals(FORM) || path.equals(FORM + "/")) {
                    send(ex, 200, "text/html; charset=utf-8", clinicForm().getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/uploads/")) {
                    serveFile(ex, uploads, path.substring("/uploads/".length()));
                } else if (path.startsWith("/pdf/")) {
                    serveFile(ex, pdfDir, path.substring("/pdf/".length()));
                } else {
                    send(ex, 404, "application/json; charset=utf-8", json(msg(0, "Not found")));
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    send(ex, 500, "application/json; charset=utf-8", json(msg(0, "Server error: " + e)));
                } catch (Exception ignored) {
                    // headers already sent
                }
            }
        }
    }

    private byte[] json(Object o) { return gson.toJson(o).getBytes(StandardCharsets.UTF_8); }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private void serveFile(HttpExchange ex, File dir, String name) throws IOException {
        File f = new File(dir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !f.isFile()) {
            send(ex, 404, "application/json; charset=utf-8", json(msg(0, "Not found")));
            return;
        }
        String n = name.toLowerCase(Locale.ROOT);
        String type = n.endsWith(".pdf") ? "application/pdf" : n.endsWith(".png") ? "image/png"
                : n.endsWith(".gif") ? "image/gif" : n.endsWith(".webp") ? "image/webp"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, r);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=(\"?)([^\";]+)\\1", Pattern.CASE_INSENSITIVE)
                    .matcher(ex.getRequestHeaders().getFirst("Content-Type"));
            if (m.find()) parseMultipart(body, m.group(2), r);
        } else if (type.contains("json") || text.startsWith("{")) {
            if (!text.isEmpty()) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    if (!v.isJsonNull()) r.f.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } else if (!text.isEmpty()) {
            parseForm(text, r);
        }
        return r;
    }

    private static void parseForm(String s, Req r) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            r.f.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next delimiter
            int headerEnd = indexOf(body, crlf2, start);
            if (headerEnd >= 0 && headerEnd + 4 <= end) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, end));
                String name = headerParam(headers, "name"), filename = headerParam(headers, "filename");
                if (filename != null) r.files.add(new Upload(name, filename, content));
                else if (name != null) r.f.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(headers);
        if (m.find()) return m.group(1);
        m = Pattern.compile(";\\s*" + key + "=([^;\\s]+)", Pattern.CASE_INSENSITIVE).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- endpoints

    private static Map<String, Object> msg(Object status, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        return m;
    }

    private static Map<String, Object> with(Map<String, Object> m, String key, Object value) {
        m.put(key, value);
        return m;
    }

    /** The first of the given fields that is missing or blank, as a status 0 answer; else null. */
    private static Map<String, Object> require(Req r, String... keys) {
        for (String k : keys) if (r.get(k).isEmpty()) return msg(0, "Please enter " + k.replace('_', ' '));
        return null;
    }

    private Map<String, Object> api(String name, Req r) throws IOException {
        Map<String, Object> err;
        switch (name) {
            case "doctor_login": {
                if ((err = require(r, "user_id", "mobile", "device_id")) != null) return err;
                Map<String, String> d = doctor(r.get("user_id"));
                if (d == null || !d.get("phonenumber").equals(r.get("mobile"))) return msg(0, "Incorrect user ID or phone number");
                devices.put(d.get("user_id"), r.get("device_id"));
                String otp = String.valueOf(100000 + random.nextInt(900000));
                otps.put(d.get("user_id"), otp);
                append(smsOutbox(), "to=" + r.get("mobile") + " user_id=" + d.get("user_id") + " otp=" + otp);
                return with(msg(1, "OTP sent"), "user_detail", profile(d));
            }
            case "otp_verify": {
                if ((err = require(r, "user_id", "otp")) != null) return err;
                Map<String, String> d = doctor(r.get("user_id"));
                if (d == null || !r.get("otp").equals(otps.get(d.get("user_id")))) return msg(0, "Invalid OTP");
                return with(msg(1, "Login successful"), "user_detail", profile(d));
            }
            case "block_status": {
                Map<String, String> d = doctor(r.get("user_id"));
                Map<String, Object> m = msg(d == null ? 0 : 1, d == null ? "User not found" : "");
                m.put("doctor_status", d == null ? "0" : d.getOrDefault("status", "0"));
                m.put("device_id", d == null ? "" : devices.getOrDefault(d.get("user_id"), ""));
                return m;
            }
            case "get_patient":
            case "search_patient": {
                boolean search = name.equals("search_patient");
                if ((err = require(r, "user_id")) != null || doctor(r.get("user_id")) == null) {
                    return with(err != null ? err : msg(0, "User not found"), "user_details", new ArrayList<>());
                }
                String q = r.get("name").toLowerCase(Locale.ROOT);
                List<Object> list = new ArrayList<>();
                for (Patient p : patients) {
                    if (p.userId.equals(r.get("user_id"))
                            && (p.firstname + " " + p.lastname).toLowerCase(Locale.ROOT).contains(q)) list.add(patientJson(p));
                }
                if (search && list.isEmpty()) return with(msg(0, "No patient found"), "user_details", list);
                return with(msg(1, ""), "user_details", list);
            }
            case "add_patient": {
                if ((err = require(r, "user_id", "firstname", "lastname", "mobile", "age")) != null) return err;
                if (doctor(r.get("user_id")) == null) return msg(0, "User not found");
                Patient p = new Patient();
                p.id = String.valueOf(nextPatient++);
                p.userId = r.get("user_id");
                fillPatient(p, r);
                patients.add(p);
                return msg(1, "Patient added successfully");
            }
            case "update_patient": {
                if ((err = require(r, "user_id", "patient_id")) != null) return err;
                Patient p = patient(r.get("patient_id"));
                if (p == null || !p.userId.equals(r.get("user_id"))) return msg(0, "Patient not found");
                fillPatient(p, r);
                return msg(1, "Patient updated successfully");
            }
            case "get_screening": {
                if ((err = require(r, "user_id", "patient_id")) != null) return with(err, "user_details", new ArrayList<>());
                Patient p = patient(r.get("patient_id"));
                if (p == null) return with(msg(0, "Patient not found"), "user_details", new ArrayList<>());
                List<Object> list = new ArrayList<>();
                for (Screening s : screenings) {
                    if (!s.patientId.equals(p.id)) continue;
                    Map<String, Object> m = patientJson(p);
                    m.put("id", s.id);
                    m.put("patient_id", s.patientId);
                    m.put("screening_no", s.no);
                    m.put("screening_date", s.date);
                    list.add(m);
                }
                return with(msg(1, ""), "user_details", list);
            }
            case "screening_details": {
                Map<String, List<Object>> byDate = new LinkedHashMap<>();
                for (Image im : images.values()) {
                    if (!im.screeningId.equals(r.get("screening_id"))) continue;
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", im.id);
                    m.put("image", host + "/uploads/" + im.file);
                    m.put("image_name", im.name);
                    m.put("patient_id", im.patientId);
                    m.put("screening_no", im.screeningNo);
                    byDate.computeIfAbsent(im.date, k -> new ArrayList<>()).add(m);
                }
                List<Object> groups = new ArrayList<>();
                for (Map.Entry<String, List<Object>> e : byDate.entrySet()) {
                    Map<String, Object> g = new LinkedHashMap<>();
                    g.put("screening_date", e.getKey());
                    g.put("user_details", e.getValue());
                    groups.add(g);
                }
                return with(msg(groups.isEmpty() ? 0 : 1, groups.isEmpty() ? "No images" : ""), "user_details", groups);
            }
            case "add_screening": {
                if ((err = require(r, "user_id", "patient_id")) != null) return err;
                if (r.files.isEmpty()) return msg(0, "Please select images");
                Patient p = patient(r.get("patient_id"));
                if (p == null) return msg(0, "Patient not found");
                String date = r.get("date").isEmpty() ? new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(new Date()) : r.get("date");
                Screening s = null;
                int max = 0;
                for (Screening x : screenings) {
                    if (!x.patientId.equals(p.id)) continue;
                    if (x.no.equals(r.get("screening_no"))) s = x;
                    try { max = Math.max(max, Integer.parseInt(x.no)); } catch (NumberFormatException ignored) { }
                }
                if (s == null) {
                    s = new Screening();
                    s.id = String.valueOf(nextScreening++);
                    s.patientId = p.id;
                    s.userId = r.get("user_id");
                    s.no = r.get("screening_no").isEmpty() ? String.valueOf(max + 1) : r.get("screening_no");
                    s.date = date;
                    screenings.add(s);
                }
                s.type = r.get("type");
                for (Upload u : r.files) {
                    Image im = new Image();
                    im.id = String.valueOf(nextImage++);
                    im.screeningId = s.id;
                    im.patientId = p.id;
                    im.screeningNo = s.no;
                    im.file = save(u);
                    im.name = r.get("image_name").isEmpty() ? u.filename() : r.get("image_name");
                    im.date = date;
                    images.put(im.id, im);
                }
                return msg(1, "Images uploaded successfully");
            }
            case "delete_images": {
                List<String> ids = ids(r.get("id"));
                if (ids.isEmpty() || !images.keySet().containsAll(ids)) return msg(0, "Image not found");
                images.keySet().removeAll(ids);
                return msg(1, "Images deleted");
            }
            case "share_pdf":
                return sharePdf(r);
            case "mail_pdf": {
                if ((err = require(r, "email", "pdf_path")) != null) return err;
                String who = (r.get("firstname") + " " + r.get("lastname")).trim();
                StringBuilder line = new StringBuilder("to=" + r.get("email") + " subject=Screening report"
                        + (who.isEmpty() ? "" : " of " + who) + " pdf=" + r.get("pdf_path"));
                for (Map.Entry<String, String> e : r.f.entrySet()) {
                    if (!e.getKey().equals("email") && !e.getKey().equals("pdf_path")) line.append(' ').append(e.getKey()).append('=').append(e.getValue());
                }
                append(mailOutbox(), line.toString());
                return msg(1, "Mail sent");
            }
            case "feedback": {
                if (r.get("message").isEmpty()) return msg(0, "Please enter some text");
                append(mailOutbox(), "feedback from=" + r.get("user_id") + " device_detail=" + r.get("device_detail") + " message=" + r.get("message"));
                return msg(1, "Feedback submitted");
            }
            case "doctor_update": {
                if ((err = require(r, "user_id")) != null) return err;
                Map<String, String> d = doctor(r.get("user_id"));
                if (d == null) return msg(0, "User not found");
                for (String k : new String[] {"phonenumber", "email", "address"}) if (r.f.containsKey(k)) d.put(k, r.get(k));
                Upload img = image(r);
                if (img != null) d.put("image", host + "/uploads/" + save(img));
                return with(msg(1, "Profile updated successfully"), "user_detail", profile(d));
            }
            default:
                return null;
        }
    }

    private Map<String, String> doctor(String userId) {
        for (Map<String, String> d : doctors) if (d.get("user_id").equals(userId)) return d;
        return null;
    }

    private Patient patient(String id) {
        for (Patient p : patients) if (p.id.equals(id)) return p;
        return null;
    }

    private static Map<String, Object> profile(Map<String, String> d) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[] {"id", "user_id", "firstname", "lastname", "phonenumber", "email", "city",
                "specialization", "certification_number", "address", "image"}) m.put(k, d.getOrDefault(k, ""));
        return m;
    }

    private Map<String, Object> patientJson(Patient p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", p.id);
        m.put("firstname", p.firstname);
        m.put("lastname", p.lastname);
        m.put("email", p.email);
        m.put("mobile", p.mobile);
        m.put("gender", p.gender);
        m.put("age", p.age);
        m.put("image", p.image);
        return m;
    }

    /** Sets the patient's fields that the request carries (all of them on a new patient). */
    private void fillPatient(Patient p, Req r) throws IOException {
        boolean fresh = p.firstname == null;
        if (fresh || r.f.containsKey("firstname")) p.firstname = r.get("firstname");
        if (fresh || r.f.containsKey("lastname")) p.lastname = r.get("lastname");
        if (fresh || r.f.containsKey("gender")) p.gender = r.get("gender");
        if (fresh || r.f.containsKey("email")) p.email = r.get("email");
        if (fresh || r.f.containsKey("mobile")) p.mobile = r.get("mobile");
        if (fresh || r.f.containsKey("age")) p.age = r.get("age");
        Upload img = image(r);
        if (img != null) p.image = host + "/uploads/" + save(img);
    }

    /** The uploaded "image" file part (or the only file part), if any. */
    private static Upload image(Req r) {
        for (Upload u : r.files) if ("image".equals(u.field()) && u.data().length > 0) return u;
        return r.files.size() == 1 && r.files.get(0).data().length > 0 ? r.files.get(0) : null;
    }

    /** Stores an uploaded file under uploads/ and answers its file name there. */
    private String save(Upload u) throws IOException {
        String fn = u.filename() == null ? "" : u.filename().toLowerCase(Locale.ROOT);
        String ext = fn.matches(".*\\.[a-z0-9]{1,5}") ? fn.substring(fn.lastIndexOf('.')) : ".jpg";
        String name = "img_" + token + "_" + (nextFile++) + ext;
        Files.write(new File(uploads, name).toPath(), u.data());
        return name;
    }

    private static List<String> ids(String joined) {
        List<String> ids = new ArrayList<>();
        for (String s : joined.split(",")) if (!s.trim().isEmpty()) ids.add(s.trim());
        return ids;
    }

    private static void append(File file, String line) throws IOException {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), line + System.lineSeparator(), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    // ---------------------------------------------------------------- share_pdf (PDFBox)

    private Map<String, Object> sharePdf(Req r) throws IOException {
        if (r.get("email").isEmpty()) return msg("0", "Please enter email");
        List<Image> chosen = new ArrayList<>();
        for (String id : ids(r.get("image_ids"))) {
            Image im = images.get(id);
            if (im == null) return msg("0", "Image not found: " + id);
            chosen.add(im);
        }
        if (chosen.isEmpty()) return msg("0", "Please select images");
        long millis = System.currentTimeMillis();
        File out;
        while (!(out = new File(pdfDir, "screening_" + millis + ".pdf")).createNewFile()) millis++;
        try (PDDocument doc = new PDDocument()) {
            PdfText t = new PdfText(doc);
            t.line(true, 18, "Screening report");
            String patient = r.f.containsKey("patient_name") ? r.get("patient_name") : (r.get("firstname") + " " + r.get("lastname")).trim();
            t.line(false, 12, "Patient: " + patient);
            t.line(false, 12, "Email: " + r.get("email"));
            t.line(false, 12, "User type: " + r.get("user_type"));
            for (Map.Entry<String, String> e : r.f.entrySet()) {
                if (!List.of("email", "user_type", "firstname", "lastname").contains(e.getKey())) t.line(false, 11, e.getKey() + ": " + e.getValue());
            }
            for (Image im : chosen) {
                PDImageXObject x = null;
                try {
                    x = PDImageXObject.createFromFileByContent(new File(uploads, im.file), doc);
                } catch (Exception | LinkageError e) {
                    // not an image PDFBox can read: a text line stands in for it
                }
                t.newPage();
                t.line(true, 12, "Image " + im.id + ": " + im.name + " (" + im.date + ")");
                if (x == null) {
                    t.line(false, 11, "image " + im.id + ": " + im.name);
                } else {
                    float scale = Math.min(1f, Math.min(495f / x.getWidth(), (t.y - 40f) / x.getHeight()));
                    float w = x.getWidth() * scale, h = x.getHeight() * scale;
                    t.cs.drawImage(x, 50, t.y - h, w, h);
                    t.y -= h + 10;
                }
            }
            t.close();
            doc.save(out);
        }
        Map<String, Object> m = msg("1", "PDF created");
        m.put("pdf_path", host + "/pdf/" + out.getName());
        m.put("pdf_name", out.getName());
        return m;
    }

    /** Writes lines of Helvetica text down A4 pages, starting a page when one is full. */
    static final class PdfText {
        final PDDocument doc;
        final PDType1Font regular = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
        final PDType1Font bold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
        PDPageContentStream cs;
        float y;

        PdfText(PDDocument doc) throws IOException { this.doc = doc; newPage(); }

        void newPage() throws IOException {
            close();
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            cs = new PDPageContentStream(doc, page);
            y = 790;
        }

        void line(boolean isBold, float size, String text) throws IOException {
            PDType1Font font = isBold ? bold : regular;
            StringBuilder clean = new StringBuilder();
            for (char c : text.toCharArray()) {
                if (Character.isWhitespace(c)) { clean.append(' '); continue; }
                try {
                    font.encode(String.valueOf(c));
                    clean.append(c);
                } catch (IllegalArgumentException | IOException e) {
                    // the font cannot show it
                }
            }
            String s = clean.toString();
            int max = (int) (990 / size); // about 90 characters at 11 pt
            do {
                String part = s.length() > max ? s.substring(0, max) : s;
                s = s.substring(part.length());
                if (y < 50) newPage();
                cs.beginText();
                cs.setFont(font, size);
                cs.newLineAtOffset(50, y);
                cs.showText(part);
                cs.endText();
                y -= size * 1.5f;
            } while (!s.isEmpty());
        }

        void close() throws IOException {
            if (cs != null) cs.close();
            cs = null;
        }
    }

    // ---------------------------------------------------------------- the clinic form page

    /** The clinic's colposcopy form, with every element id that Webview_activity fills or reads. */
    private static String clinicForm() {
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>Colposcopy form</title></head><body>\n"
                + "<!-- Stands in for the clinic's web form (show_pdf) that Webview_activity loads. -->\n"
                + "<h2>Colposcopy form</h2>\n<form id=\"clinic_form\" onsubmit=\"return false\">\n");
        String[][] patient = {{"name", "Patient name"}, {"phone", "Phone"}, {"email", "Email"}, {"gender", "Gender"},
                {"txtNumber", "Age"}, {"ptn", "P"}, {"ab", "Ab"}};
        for (String[] f : patient) text(b, f[0], f[1]);
        b.append("<p>Pregnant: ");
        choice(b, "radio", "pregnant", "pyes", "Yes");
        choice(b, "radio", "pregnant", "pno", "No");
        b.append("</p>\n");
        text(b, "edc", "EDC");
        text(b, "birth_edc", "LMP");
        b.append("<p>Post menopausal: ");
        choice(b, "radio", "post_menopausal", "post_yes", "Yes");
        choice(b, "radio", "post_menopausal", "post_no", "No");
        b.append("</p>\n<p>Smoker: ");
        choice(b, "radio", "smoker", "smoker_yes", "Yes");
        choice(b, "radio", "smoker", "smoker_no", "No");
        b.append("</p>\n");
        text(b, "smoker_history", "Smoking history");
        text(b, "papa_col", "Significant history");
        b.append("<p>");
        choice(b, "checkbox", "verbal_permit", "verbal_permit", "Verbal permit obtained from patient");
        b.append("</p>\n<p>Acetowhite epithelium: ");
        for (String[] c : new String[][] {{"shiny", "Shiny"}, {"dull", "Dull"}, {"peeling", "Peeling"}, {"flat", "Flat"}, {"raised", "Raised"}}) {
            choice(b, "checkbox", "acetowhite", c[0], c[1]);
        }
        b.append("</p>\n<p>AWE border: ");
        for (String[] c : new String[][] {{"awe_indis", "Indistinct"}, {"awe_sharp", "Sharp"}, {"awe_boder", "Inner border"}}) {
            choice(b, "checkbox", "awe_border", c[0], c[1]);
        }
        b.append("</p>\n<p>Punctation: ");
        choice(b, "checkbox", "punctation", "pun_fine", "Fine");
        choice(b, "checkbox", "punctation", "pun_coarse", "Coarse");
        b.append("</p>\n<p>Mosaic: ");
        choice(b, "checkbox", "mosaic", "mosaic_fine", "Fine");
        choice(b, "checkbox", "mosaic", "mosaic_coarse", "Coarse");
        b.append("</p>\n");
        select(b, "uptake_select", "Uptake of acetic acid", "Rapid", "Slow");
        select(b, "margin_select", "Margins / surface", "Regular", "Irregular");
        select(b, "Vessels_select", "Vessels", "Normal", "Atypical");
        select(b, "Lesion_select", "Lesion size", "Small", "Large");
        select(b, "iodine_select", "Iodine staining", "Positive", "Negative");
        text(b, "lug_other", "Lugol other");
        b.append("<p>Vulva: ");
        choice(b, "checkbox", "vulva", "vul_insp", "Inspected");
        choice(b, "checkbox", "vulva", "colposcoped", "Colposcoped");
        b.append("</p>\n<p>Impression: ");
        for (String[] c : new String[][] {{"insp_normal", "Normal"}, {"low_grade", "Low grade"}, {"high_grade", "High grade"}}) {
            choice(b, "checkbox", "impression", c[0], c[1]);
        }
        b.append("</p>\n");
        text(b, "impre_other", "Other");
        b.append("<p>Tests done today: ");
        for (String[] c : new String[][] {{"test_pap", "Pap"}, {"test_dnd", "HPV-DNA"}, {"test_oblig", "Oblig."}, {"test_urt", "UPT"}}) {
            choice(b, "checkbox", "tests", c[0], c[1]);
        }
        b.append("</p>\n");
        String[][] rest = {{"test_result", "Results"}, {"test_note", "Note"}, {"dr_name", "Receiving doctor name"},
                {"dr_email", "Receiving doctor email"}, {"ds_name", "Sending doctor name"}, {"ds_contact", "Sending doctor contact"}};
        for (String[] f : rest) text(b, f[0], f[1]);
        return b.append("</form>\n</body></html>\n").toString();
    }

    private static void text(StringBuilder b, String id, String label) {
        b.append("<p><label for=\"").append(id).append("\">").append(label).append("</label> <input type=\"text\" id=\"")
                .append(id).append("\" name=\"").append(id).append("\"></p>\n");
    }

    private static void choice(StringBuilder b, String type, String name, String id, String label) {
        b.append("<input type=\"").append(type).append("\" id=\"").append(id).append("\" name=\"").append(name)
                .append("\" value=\"").append(label).append("\"> <label for=\"").append(id).append("\">").append(label).append("</label> ");
    }

    private static void select(StringBuilder b, String id, String label, String... options) {
        b.append("<p><label for=\"").append(id).append("\">").append(label).append("</label> <select id=\"").append(id)
                .append("\" name=\"").append(id).append("\"><option value=\"\"></option>");
        for (String o : options) b.append("<option value=\"").append(o).append("\">").append(o).append("</option>");
        b.append("</select></p>\n");
    }
}
