/*
 * Runs an in-process HTTP server. Each request is parsed into a Req first. Apart from /files/
 * downloads, it is then dispatched by path while holding the lock of the shared StubState, which
 * holds the seed, the users, their points and the recorded posts. The public methods let a caller
 * read and change that state between requests.
 */
package com.ixbevex.gipsi.stubserver;

import com.ixbevex.gipsi.stubserver.StubState.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the survey backend (every path under BASE_URL that the app calls, with the JSON
 * shapes VolleyServerCall and the callers read) and for the two Google Maps web services the app
 * uses (geocoding and nearby search, answered from the seed's place list by distance) and for
 * Instagram's OAuth authorize page and token endpoint (the user is signed in at once). Runs on
 * 127.0.0.1 in the calling process. App-level errors are HTTP 200 with
 * {"error":true,"error_code":...,"message":...}, the shape VolleyServerCall routes to onFailure or,
 * for "invalid_access_token", to onInvalidAccessToken.
 */
public class StubServer {

    private final HttpServer http;
    private final ExecutorService executor;
    private final StubState state;
    private final int port;

    private StubServer(HttpServer http, ExecutorService executor, StubState state) {
        this.http = http;
        this.executor = executor;
        this.state = state;
        this.port = http.getAddress().getPort();
    }

    /** Starts on 127.0.0.1:port (0 = any free port), seeded from gipsi.stub_seed or stubs/server/seed.json. */
    public static StubServer start(int port) throws IOException {
        return start(port, System.getProperty("gipsi.stub_seed", "stubs/server/seed.json"));
    }

    public static StubServer start(int port, String seedPath) throws IOException {
        // The server speaks plain HTTP and is bound only to 127.0.0.1. Google's and Instagram's
        // services are HTTPS hosts, so the app reaches this server only through the base URLs that
        // baseUrl and googleBaseUrl give.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        String host = "http://127.0.0.1:" + http.getAddress().getPort();
        StubState state;
        try {
            state = new StubState(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8), host);
        } catch (JSONException e) {
            throw new IOException("bad seed " + seedPath, e);
        }
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        final StubServer server = new StubServer(http, executor, state);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        };
        http.createContext("/", handler);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    /** "http://127.0.0.1:PORT/api/", the value for gipsi.base_url. */
    public String baseUrl() {
        return state.host + "/api/";
    }

    /** "http://127.0.0.1:PORT", the value for gipsi.google_base_url. */
    public String googleBaseUrl() {
        return state.host;
    }

    public int port() {
        return port;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public StubState state() {
        return state;
    }

    /** The OTP last sent to this mobile, or null. */
    public String lastOtp(String mobile) {
        return state.lastOtp(mobile);
    }

    /** The profile GET profile would return for this mobile, or null when there is no such user. */
    public JSONObject profile(String mobile) {
        synchronized (state) {
            User u = state.user(mobile);
            try {
                return u == null ? null : state.profileJson(u);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Sets a user's is_active: "1" active, "0" blocked, "2" pending approval. */
    public void setActive(String mobile, String isActive) {
        synchronized (state) {
            try {
                state.user(mobile).profile.put("is_active", isActive);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Sets the app_version appVersion returns, e.g. "1.0.1" (the app compares the digits, 101). */
    public void setAppVersion(String version) {
        synchronized (state) {
            try {
                state.seed.getJSONObject("appVersion").put("app_version", version);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public int points(String mobile) {
        synchronized (state) {
            return state.user(mobile).points;
        }
    }

    /** Every answer post: {"user_id","mobile","kind":"mission|location|ethnography","missionId","body"}. */
    public JSONArray answers() {
        return state.answers();
    }

    /** Bodies posted to a recording endpoint, e.g. "device-information", "inviteFriends", "checkin". */
    public JSONArray records(String endpoint) {
        return state.records(endpoint);
    }

    // ---------------------------------------------------------------------------------------------

    /** One parsed request. */
    static class Req {
        String[] seg;
        Map<String, String> query = new HashMap<>();
        Map<String, String> form = new HashMap<>();
        Map<String, Part> parts = new HashMap<>();
        JSONObject json;
        User user;

        String param(String name) {
            if (form.containsKey(name)) return form.get(name);
            if (parts.containsKey(name)) return new String(parts.get(name).data, StandardCharsets.UTF_8);
            if (json != null && json.has(name)) return json.optString(name);
            return null;
        }

        /** The body as one JSON object, for recording. */
        JSONObject body() throws JSONException {
            if (json != null) return json;
            JSONObject o = new JSONObject();
            for (Map.Entry<String, String> e : form.entrySet()) o.put(e.getKey(), e.getValue());
            for (Map.Entry<String, Part> e : parts.entrySet())
                o.put(e.getKey(), e.getValue().filename != null ? e.getValue().filename : new String(e.getValue().data, StandardCharsets.UTF_8));
            return o;
        }
    }

    static class Part {
        String filename;
        byte[] data;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Req r = parse(ex);
            if (path.startsWith("/files/")) {
                byte[] file = state.file(path.substring(7));
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, contentType(path));
                return;
            }
            JSONObject out = null;
            synchronized (state) {
                if (path.startsWith("/api/")) {
                    r.seg = path.substring(5).split("/", -1);
                    for (int i = 0; i < r.seg.length; i++) r.seg[i] = URLDecoder.decode(r.seg[i], "UTF-8");
                    out = api(r, ex.getRequestHeaders().getFirst("Authorization"));
                } else if (path.equals("/maps/api/geocode/json")) {
                    out = geocode(r);
                } else if (path.equals("/maps/api/place/nearbysearch/json")) {
                    out = nearby(r);
                } else if (path.equals("/oauth/authorize/")) {
                    String redirect = instagramAuthorize(r);
                    if (redirect != null) {
                        ex.getResponseHeaders().set("Location", redirect);
                        send(ex, 302, new byte[0], "text/html");
                        return;
                    }
                } else if (path.equals("/oauth/access_token")) {
                    out = instagramToken(r);
                    if (out.has("error_type")) {
                        send(ex, 400, out.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
                        return;
                    }
                }
            }
            int status = out == null ? 404 : 200;
            if (out == null) out = err("not_found", "Not found", true);
            send(ex, status, out.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, ("{\"error\":true,\"error_code\":\"server_error\",\"message\":\"" + e + "\"}")
                    .getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
    }

    private JSONObject api(Req r, String authorization) throws Exception {
        String head = r.seg[0];
        String sub = r.seg.length > 1 ? r.seg[1] : null;
        if (head.equals("otpCall")) return otpCall(r);
        if (head.equals("login")) return login(r);
        r.user = state.userByAuthorization(authorization);
        if (r.user == null) return err("invalid_access_token", "Invalid access token", false);
        switch (head) {
            case "checkEmailExists":
                return checkEmail(r);
            case "profile":
                return sub == null ? ok(state.profileJson(r.user), "Profile") : sub.equals("update") ? updateProfile(r) : null;
            case "uploadProfilePic":
                return uploadProfilePic(r);
            case "upload":
            case "checkin-imgupload":
                return uploadImage(r, head);
            case "uploadAudioVideo":
                return uploadAudioVideo(r);
            case "missionTodayPending":
            case "postSurveys":
                return sub == null ? missionList(r) : missionQuestions(r.user, sub);
            case "getMissionQuestion":
                return sub == null ? null : notifiedQuestion(r.user, sub);
            case "answer":
                return answer(r);
            case "locationsurveys":
                return sub == null ? null : sub.equals("answer") ? locationAnswer(r, "locationSurveys", "location")
                        : locationQuestions(r.user, sub, "locationSurveys");
            case "ethnography":
                return sub == null ? null : sub.equals("answer") ? locationAnswer(r, "ethnographies", "ethnography")
                        : locationQuestions(r.user, sub, "ethnographies");
            case "locationInsights":
                return ok(r.user.locationInsights != null ? r.user.locationInsights
                        : state.seed.getJSONArray("locationInsights"), "Location insights");
            case "locationtype":
                return ok(locationTypes(r.user), "Location types");
            case "checkin":
                return checkIn(r);
            case "gift":
                return ok(state.seed.getJSONArray("gifts"), "Gifts");
            case "claimGift":
                return sub == null ? null : claimGift(r, sub);
            case "badges":
                return badges(r);
            case "connect":
                return connect(r);
            case "appVersion":
                return ok(state.seed.getJSONObject("appVersion"), "App version");
            case "inviteFriends":
            case "device-information":
            case "apps":
            case "app":
            case "deviceBoot":
                String endpoint = sub == null ? head : head + "/" + sub;
                state.record(endpoint, r.user, r.body());
                return ok(new JSONObject(), "Saved successfully");
        }
        return null;
    }

    // ---- login ----

    private JSONObject otpCall(Req r) throws JSONException {
        String mobile = r.param("mobile");
        if (mobile == null || !mobile.matches("\\d{10}")) return err("invalid_mobile", "Invalid mobile number", false);
        JSONObject data = new JSONObject();
        data.put("mobile", mobile);
        state.newOtp(mobile); // "sent" by SMS to the number only (lastOtp reads it), never in the reply
        return ok(data, "OTP sent successfully");
    }

    private JSONObject login(Req r) throws JSONException {
        String mobile = r.param("mobile");
        if (mobile == null || !state.otpMatches(mobile, r.param("otp_number")))
            return err("invalid_otp", "Invalid OTP", false);
        User u = state.userByMobile(mobile);
        if (u == null) u = state.createUser(mobile);
        if (r.param("gcm_id") != null) u.gcmId = r.param("gcm_id");
        JSONObject details = state.profileJson(u);
        JSONObject data = new JSONObject();
        data.put("user_details", details);
        if (details.getString("is_active").equals("1")) data.put("token", state.issueToken(u));
        data.put("profile_updated", u.profileUpdated);
        data.put("facebook", u.facebook);
        data.put("twitter", u.twitter);
        data.put("instagram", u.instagram);
        return ok(data, "Login successful");
    }

    // ---- profile and files ----

    private JSONObject checkEmail(Req r) throws JSONException {
        String email = r.param("email");
        JSONObject data = new JSONObject();
        data.put("exists", email != null && state.emailTakenByOther(email.trim(), r.user));
        return ok(data, "Email checked");
    }

    private JSONObject updateProfile(Req r) throws JSONException {
        User u = r.user;
        String email = r.param("email"), name = r.param("name");
        state.record("profile/update", u, r.body());
        if (name != null && name.trim().isEmpty()) return err("invalid_name", "The name field is required.", true);
        if (email != null && !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return err("invalid_email", "The email must be a valid email address.", true);
        if (email != null && state.emailTakenByOther(email.trim(), u))
            return err("email_taken", "The email has already been taken.", true);
        for (String key : StubState.PROFILE_KEYS)
            if (r.param(key) != null && !key.equals("image")) u.profile.put(key, r.param(key).trim());
        JSONObject data = new JSONObject();
        if (!u.profileUpdated) {
            u.profileUpdated = true;
            int bonus = state.seed.optInt("registrationPoints");
            state.addPoints(u, bonus, false);
            data.put("introductionPopup", state.popup("introductionPopup", vars("earned", bonus, "points", u.points)));
            data.put("firstTimeLoginPopUp", state.popup("firstTimeLoginPopUp", vars("points", u.points)));
        }
        data.put("user_details", state.profileJson(u));
        data.put("latitude", u.profile.getString("latitude"));
        data.put("longitude", u.profile.getString("longitude"));
        data.put("place_id", u.profile.getString("place_id"));
        return ok(data, "Profile updated successfully");
    }

    private JSONObject uploadProfilePic(Req r) throws JSONException {
        String image = r.param("image");
        JSONObject data = new JSONObject();
        if (image == null || image.isEmpty()) {
            r.user.profile.put("image", "");
            return ok(data, "Profile picture removed");
        }
        byte[] bytes = dataUri(image);
        if (bytes == null) return err("invalid_image", "The image must be a base64 encoded jpeg.", true);
        String url = state.storeFile(bytes, ".jpg");
        r.user.profile.put("image", url);
        data.put("url", url);
        return ok(data, "Profile picture updated");
    }

    private JSONObject uploadImage(Req r, String endpoint) throws JSONException {
        byte[] bytes = r.param("image") == null ? null : dataUri(r.param("image"));
        if (bytes == null) return err("invalid_image", "The image must be a base64 encoded jpeg.", true);
        JSONObject data = new JSONObject();
        data.put("url", state.storeFile(bytes, ".jpg"));
        if (endpoint.equals("checkin-imgupload")) state.record(endpoint, r.user, data);
        return ok(data, "Uploaded successfully");
    }

    private JSONObject uploadAudioVideo(Req r) throws JSONException {
        Part file = r.parts.get("file");
        if (file == null || file.filename == null || file.data.length == 0)
            return err("invalid_file", "The file field is required.", true);
        int dot = file.filename.lastIndexOf('.');
        JSONObject data = new JSONObject();
        data.put("url", state.storeFile(file.data, dot < 0 ? "" : file.filename.substring(dot)));
        return ok(data, "Uploaded successfully");
    }

    /** Bytes of "data:image/jpeg;base64,..." (line breaks allowed), or null. */
    private static byte[] dataUri(String value) {
        int comma = value.indexOf("base64,");
        if (!value.startsWith("data:") || comma < 0) return null;
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(value.substring(comma + 7));
            return bytes.length == 0 ? null : bytes;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---- missions ----

    private JSONObject missionList(Req r) throws JSONException {
        JSONArray pending = new JSONArray(), today = new JSONArray(), defaults = new JSONArray();
        JSONArray missions = state.seed.getJSONArray("missions");
        for (int i = 0; i < missions.length(); i++) {
            JSONObject m = missions.getJSONObject(i);
            if (r.user.done.contains("mission:" + m.getString("id"))) continue;
            JSONObject row = new JSONObject();
            for (String key : new String[]{"name", "description", "image", "points", "is_default", "is_routine"})
                row.put(key, m.getString(key));
            row.put("id", m.getInt("id"));
            row.put("is_active", 1);
            row.put("user_id", Integer.parseInt(r.user.id()));
            row.put("created_at", state.missionDate(m));
            if (m.getString("is_default").equals("1")) defaults.put(row);
            else if (m.optInt("day") == 0) today.put(row);
            else if (m.optInt("day") < 0) pending.put(row);
        }
        JSONObject data = new JSONObject();
        data.put("pendingMissions", pending);
        data.put("todaysMissions", today);
        data.put("defaultMissions", defaults);
        data.put("regularLoginPopUp", state.popup("regularLoginPopUp", vars("pending", pending.length(), "points", r.user.points)));
        return ok(data, "Missions");
    }

    /** Questions of a mission; none once the user has completed it. */
    private JSONObject missionQuestions(User u, String id) throws JSONException {
        JSONObject m = state.find("missions", id);
        if (m == null) return err("not_found", "Mission not found", true);
        return ok(u.done.contains("mission:" + id) ? new JSONArray() : m.getJSONArray("questions"), "Questions");
    }

    /** getMissionQuestion/{question id}: that question; a mission id gives the mission's questions. */
    private JSONObject notifiedQuestion(User u, String id) throws JSONException {
        JSONArray missions = state.seed.getJSONArray("missions");
        for (int i = 0; i < missions.length(); i++) {
            JSONObject m = missions.getJSONObject(i);
            JSONArray qs = m.getJSONArray("questions");
            for (int j = 0; j < qs.length(); j++)
                if (qs.getJSONObject(j).getString("id").equals(id))
                    return ok(u.done.contains("mission:" + m.getString("id")) ? new JSONArray()
                            : new JSONArray().put(qs.getJSONObject(j)), "Question");
        }
        return missionQuestions(u, id);
    }

    private JSONObject answer(Req r) throws JSONException {
        JSONObject body = r.json;
        JSONObject m = body == null ? null : state.find("missions", body.optString("missionId"));
        if (m == null) return err("not_found", "Mission not found", true);
        if (r.user.done.contains("mission:" + m.getString("id")))
            return err("already_completed", "Mission already completed", true);
        JSONArray answers = body.optJSONArray("answers");
        if (answers == null || answers.length() == 0) return err("no_answers", "Answers are required", true);
        if (!answersBelong(answers, m.getJSONArray("questions"), "survey_question_id"))
            return err("invalid_question", "Answer for a question not in this mission", true);
        state.recordAnswer(r.user, "mission", body);
        r.user.done.add("mission:" + m.getString("id"));
        int points = Integer.parseInt(m.getString("points"));
        state.addPoints(r.user, points, true);
        JSONObject data = new JSONObject();
        data.put("missionCompletionPopup", state.popup("missionCompletionPopup",
                vars("mission", m.getString("name"), "earned", points, "points", r.user.points)));
        data.put("points", String.valueOf(r.user.points));
        return ok(data, "Mission Completed successfully");
    }

    private static boolean answersBelong(JSONArray answers, JSONArray questions, String idKey) throws JSONException {
        for (int i = 0; i < answers.length(); i++) {
            String id = answers.getJSONObject(i).optString(idKey);
            boolean found = false;
            for (int j = 0; j < questions.length() && !found; j++)
                found = questions.getJSONObject(j).getString("id").equals(id);
            if (!found) return false;
        }
        return true;
    }

    // ---- location surveys and ethnography ----

    private JSONObject locationQuestions(User u, String id, String listKey) throws JSONException {
        JSONObject s = state.find(listKey, id);
        if (s == null) return err("not_found", "Mission not found", true);
        String kind = listKey.equals("locationSurveys") ? "location:" : "ethnography:";
        JSONObject out = ok(u.done.contains(kind + id) ? new JSONArray() : s.getJSONArray("questions"), "Questions");
        if (kind.equals("location:")) {
            JSONObject details = new JSONObject();
            details.put("name", s.getString("name"));
            details.put("notification_text", s.getString("notification_text"));
            out.put("message", new JSONObject().put("locationsurvey_details", new JSONArray().put(details)));
        }
        return out;
    }

    /** The location types whose survey this user has not completed yet. */
    private JSONArray locationTypes(User u) throws JSONException {
        JSONArray all = state.seed.getJSONArray("locationTypes"), open = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (!u.done.contains("location:" + all.getJSONObject(i).getString("locationsurvey_id")))
                open.put(all.getJSONObject(i));
        return open;
    }

    /** Scores the answered questions with the server's own question_points. */
    private JSONObject locationAnswer(Req r, String listKey, String kind) throws JSONException {
        JSONObject body = r.json;
        JSONObject s = body == null ? null : state.find(listKey, body.optString("missionId"));
        if (s == null) return err("not_found", "Mission not found", true);
        if (r.user.done.contains(kind + ":" + s.getString("id")))
            return err("already_completed", "Mission already completed", true);
        String idKey = kind.equals("location") ? "loc_question_id" : "ethnography_question_id";
        JSONArray answers = body.optJSONArray("answers");
        if (answers == null) answers = new JSONArray();
        JSONArray questions = s.getJSONArray("questions");
        if (!answersBelong(answers, questions, idKey))
            return err("invalid_question", "Answer for a question not in this mission", true);
        int points = 0;
        for (int i = 0; i < answers.length(); i++)
            for (int j = 0; j < questions.length(); j++)
                if (questions.getJSONObject(j).getString("id").equals(answers.getJSONObject(i).optString(idKey)))
                    points += Integer.parseInt(questions.getJSONObject(j).getString("question_points"));
        state.recordAnswer(r.user, kind, body);
        r.user.done.add(kind + ":" + s.getString("id"));
        state.addPoints(r.user, points, true);
        JSONObject data = new JSONObject();
        data.put("answerpoint", String.valueOf(points));
        data.put("user_totalpoints", String.valueOf(r.user.points));
        return ok(data, "Mission Completed successfully");
    }

    private JSONObject checkIn(Req r) throws JSONException {
        String name = r.param("name"), lat = r.param("latitude"), lng = r.param("longitude");
        if (name == null || name.trim().isEmpty() || lat == null || lng == null)
            return err("invalid_place", "Please select a place", true);
        int points = state.seed.optInt("checkinPoints");
        List<JSONObject> badges = state.addPoints(r.user, points, false);
        state.record("checkin", r.user, r.body());
        JSONObject data = new JSONObject();
        data.put("id", state.nextCheckInId());
        data.put("points", String.valueOf(points));
        data.put("checkin_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        data.put("user_totalpoints", String.valueOf(r.user.points));
        if (!badges.isEmpty()) {
            JSONObject b = badges.get(0);
            data.put("badge", new JSONObject().put("name", b.getString("name")).put("icon", b.getString("icon"))
                    .put("description", b.getString("description")).put("points", b.getString("badge_point")));
        }
        return ok(data, "Checked in successfully");
    }

    // ---- goodies, badges, connect ----

    private JSONObject claimGift(Req r, String id) throws JSONException {
        JSONObject gift = state.find("gifts", id);
        if (gift == null) return err("not_found", "Gift not found", false);
        int quantity;
        try {
            quantity = Integer.parseInt(r.param("quantity") == null ? "1" : r.param("quantity").trim());
        } catch (NumberFormatException e) {
            quantity = 0;
        }
        if (quantity < 1) return err("invalid_quantity", "Invalid quantity", false);
        int cost = Integer.parseInt(gift.getString("points")) * quantity;
        if (r.user.points < cost) return err("insufficient_points", "You do not have enough points", false);
        r.user.points -= cost;
        JSONObject claim = new JSONObject().put("gift_id", id).put("quantity", quantity).put("points", cost);
        state.record("claimGift", r.user, claim);
        JSONObject data = new JSONObject();
        data.put("points", String.valueOf(r.user.points));
        data.put("redemptionPopUp", state.popup("redemptionPopUp",
                vars("gift", gift.getString("name"), "quantity", quantity, "earned", cost, "points", r.user.points)));
        return ok(data, "Gift claimed successfully");
    }

    private JSONObject badges(Req r) throws JSONException {
        JSONArray won = new JSONArray(), available = new JSONArray();
        JSONArray badges = state.seed.getJSONArray("badges");
        for (int i = 0; i < badges.length(); i++) {
            JSONObject b = badges.getJSONObject(i), row = new JSONObject();
            for (String key : new String[]{"id", "name", "description", "icon", "badge_point"}) row.put(key, b.getString(key));
            (r.user.wonBadges.contains(b.getString("id")) ? won : available).put(row);
        }
        JSONObject data = new JSONObject();
        data.put("won", won);
        data.put("available", available);
        data.put("userPoints", new JSONObject().put("points", String.valueOf(r.user.points)));
        return ok(data, "Badges");
    }

    /** Form "provider" = facebook | twitter | instagram (with social_id, username, access_token) marks that account connected. */
    private JSONObject connect(Req r) throws JSONException {
        String media = r.param("provider") == null ? "" : r.param("provider").trim().toLowerCase();
        if (media.equals("facebook")) r.user.facebook = true;
        else if (media.equals("twitter")) r.user.twitter = true;
        else if (media.equals("instagram")) r.user.instagram = true;
        else return err("invalid_media", "Unknown social media", true);
        state.record("connect", r.user, r.body());
        JSONObject data = new JSONObject();
        data.put("facebook", r.user.facebook);
        data.put("twitter", r.user.twitter);
        data.put("instagram", r.user.instagram);
        return ok(data, "Connected successfully");
    }

    // ---- Instagram OAuth ----

    /** Authorization codes issued by the authorize page, each for one Instagram account id. */
    private final Map<String, String> instagramCodes = new HashMap<>();

    /**
     * The authorize page: the user is signed in at once and sent to redirect_uri with a new code;
     * null (404) without client_id or redirect_uri.
     */
    private String instagramAuthorize(Req r) {
        // The redirect_uri is not compared with a registered one, and any state parameter is
        // dropped. Instagram's authorize step echoes state back on the redirect.
        String redirect = r.query.get("redirect_uri");
        if (redirect == null || r.query.get("client_id") == null || !"code".equals(r.query.get("response_type")))
            return null;
        String code = UUID.randomUUID().toString().replace("-", "");
        // Each authorize makes a new random account id from 1000000 to 9999999, so two sign-ins
        // give two different accounts. Instagram returns the same id for the same user.
        instagramCodes.put(code, String.valueOf(1000000 + new Random().nextInt(9000000)));
        return redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code;
    }

    /** Exchanges a code (once) for an access token and the account, as Instagram's token endpoint does. */
    private JSONObject instagramToken(Req r) throws JSONException {
        String id = instagramCodes.remove(r.param("code") == null ? "" : r.param("code"));
        JSONObject out = new JSONObject();
        // Only code, grant_type and client_id are checked. Instagram's token endpoint also
        // requires client_secret and a redirect_uri equal to the one used at authorize.
        if (id == null || !"authorization_code".equals(r.param("grant_type")) || r.param("client_id") == null) {
            out.put("error_type", "OAuthException");
            out.put("code", 400);
            out.put("error_message", "Matching code was not found or was already used.");
            return out;
        }
        out.put("access_token", id + "." + UUID.randomUUID().toString().replace("-", ""));
        out.put("user", new JSONObject().put("id", id).put("username", "insta" + id));
        return out;
    }

    // ---- Google Maps web services ----

    private JSONObject geocode(Req r) throws JSONException {
        // No key parameter is read, so requests without one succeed; Google answers REQUEST_DENIED
        // when the key is missing. Only reverse geocoding by latlng is served here, so a forward
        // request by address gets INVALID_REQUEST.
        double[] at = latLng(r.query.get("latlng"));
        if (at == null) return google(null);
        JSONArray results = new JSONArray();
        // Results are seed places within geocodeRadiusMeters (500 when the seed has none), nearest
        // first, each described as a point of interest. Google's reverse geocoding instead
        // describes the point itself, from street address out to country.
        for (JSONObject p : placesNear(at, state.seed.optDouble("geocodeRadiusMeters", 500), null)) {
            JSONObject g = new JSONObject();
            g.put("formatted_address", p.getString("name") + ", " + p.getString("vicinity") + ", " + p.getString("city"));
            g.put("place_id", p.getString("place_id"));
            g.put("types", p.getJSONArray("types"));
            g.put("geometry", geometry(p));
            JSONArray components = new JSONArray();
            components.put(component(p.getString("name"), "point_of_interest", "establishment"));
            components.put(component(p.getString("vicinity"), "sublocality", "political"));
            components.put(component(p.getString("city"), "locality", "political"));
            g.put("address_components", components);
            results.put(g);
        }
        return google(results);
    }

    private JSONObject nearby(Req r) throws JSONException {
        double[] at = latLng(r.query.get("location"));
        String radius = r.query.get("radius");
        // A radius that is not a number makes Double.parseDouble throw below; handle turns that
        // into HTTP 500 with server_error, where Google answers with status INVALID_REQUEST. Any
        // radius is accepted here, while Google caps it at 50000 metres.
        if (at == null || radius == null) return google(null);
        String keyword = r.query.get("keyword");
        JSONArray results = new JSONArray();
        // Every match comes back in one reply, nearest first. Google's nearby search ranks by
        // prominence unless rankby=distance is given, and it pages results 20 at a time with
        // next_page_token.
        for (JSONObject p : placesNear(at, Double.parseDouble(radius), r.query.get("type"))) {
            // The keyword only has to appear in the name, ignoring case. Google matches it against
            // all the content it has indexed for a place, such as type and reviews.
            if (keyword != null && !p.getString("name").toLowerCase().contains(keyword.toLowerCase())) continue;
            JSONObject g = new JSONObject();
            for (String key : new String[]{"name", "vicinity", "place_id"}) g.put(key, p.getString(key));
            g.put("types", p.getJSONArray("types"));
            g.put("geometry", geometry(p));
            results.put(g);
        }
        return google(results);
    }

    /** Seed places within radius metres (and of the type, if given), nearest first. */
    private List<JSONObject> placesNear(final double[] at, double radius, String type) throws JSONException {
        JSONArray places = state.seed.getJSONArray("places");
        final Map<JSONObject, Double> distance = new HashMap<>();
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            double d = metres(at[0], at[1], p.getDouble("lat"), p.getDouble("lng"));
            if (d > radius || (type != null && !p.getJSONArray("types").toString().contains("\"" + type + "\""))) continue;
            distance.put(p, d);
            found.add(p);
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(distance.get(a), distance.get(b));
            }
        });
        return found;
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double[] latLng(String value) {
        if (value == null) return null;
        String[] parts = value.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JSONObject geometry(JSONObject p) throws JSONException {
        return new JSONObject().put("location", new JSONObject().put("lat", p.getDouble("lat")).put("lng", p.getDouble("lng")));
    }

    private static JSONObject component(String name, String... types) throws JSONException {
        return new JSONObject().put("long_name", name).put("short_name", name).put("types", new JSONArray(Arrays.asList(types)));
    }

    /** Google's envelope: null results mean a malformed request. */
    private static JSONObject google(JSONArray results) throws JSONException {
        JSONObject out = new JSONObject();
        out.put("html_attributions", new JSONArray());
        out.put("results", results == null ? new JSONArray() : results);
        // No key check, quota or billing status ever occurs, so OK, ZERO_RESULTS and
        // INVALID_REQUEST are the only statuses this envelope can carry.
        out.put("status", results == null ? "INVALID_REQUEST" : results.length() == 0 ? "ZERO_RESULTS" : "OK");
        return out;
    }

    // ---- plumbing ----

    static JSONObject ok(Object data, String message) throws JSONException {
        JSONObject out = new JSONObject();
        out.put("error", false);
        out.put("message", new JSONArray().put(message));
        out.put("data", data);
        return out;
    }

    /** Error in VolleyServerCall's shape; message is an array for callers that read message[0]. */
    static JSONObject err(String code, String message, boolean messageArray) {
        try {
            JSONObject out = new JSONObject();
            out.put("error", true);
            out.put("error_code", code);
            out.put("message", messageArray ? new JSONArray().put(message) : message);
            return out;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> vars(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    private Req parse(HttpExchange ex) throws IOException, JSONException {
        Req r = new Req();
        decodeForm(ex.getRequestURI().getRawQuery(), r.query);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
            if (m.find()) multipart(body, m.group(1), r.parts);
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8);
            if (type.contains("json") || text.trim().startsWith("{")) r.json = new JSONObject(text);
            else decodeForm(text, r.form);
        }
        return r;
    }

    private static void decodeForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, Part> into) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        Pattern name = Pattern.compile("name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headerEnd < 0 ? -1 : indexOf(body, delimiter, headerEnd + 4);
            if (next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Matcher n = name.matcher(headers), f = file.matcher(headers);
            if (n.find()) {
                Part part = new Part();
                part.filename = f.find() ? f.group(1) : null;
                part.data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
                into.put(n.group(1), part);
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
