package com.ixbevex.gipsi.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the survey backend's database: users and their profiles, OTPs, access tokens,
 * missions with their questions, location surveys, ethnography missions, answers, points, gifts,
 * badges, uploaded files and the place list behind the Google answers. Seeded from
 * stubs/server/seed.json; "{host}" in the seed text becomes the server's own address.
 */
public class StubState {

    /** One app user; profile holds the fields the app reads back. */
    public static class User {
        public final JSONObject profile;
        public int points;
        /** Points ever earned (missions, check-ins, registration); badges are earned from it. */
        public int earned;
        public int missionsTaken;
        public int expiredPoints;
        public boolean profileUpdated, facebook, twitter, instagram;
        public String gcmId = "";
        public final Set<String> done = new HashSet<>();
        public final List<String> wonBadges = new ArrayList<>();
        /** This user's location-tracking settings (locationInsights data); null means the seed's. */
        public JSONArray locationInsights;

        User(JSONObject profile) {
            this.profile = profile;
        }

        public String id() {
            return profile.optString("id");
        }

        public String mobile() {
            return profile.optString("mobile");
        }
    }

    static final String[] PROFILE_KEYS = {"name", "email", "gender", "dob", "location", "latitude", "longitude",
            "place_id", "education", "marital_status", "occupation", "working_type", "income", "connected_media", "image"};

    final JSONObject seed;
    final String host;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JSONObject> answers = new ArrayList<>();
    private final Map<String, List<JSONObject>> records = new HashMap<>();
    private int nextUserId = 1, nextCheckInId = 1;
    private final Date today = new Date();

    StubState(String seedText, String host) throws JSONException {
        this.host = host;
        this.seed = new JSONObject(seedText.replace("{host}", host));
        JSONObject seedFiles = seed.optJSONObject("files");
        if (seedFiles != null) {
            for (Iterator<String> it = seedFiles.keys(); it.hasNext(); ) {
                String name = it.next();
                files.put(name + ".png", java.util.Base64.getDecoder().decode(seedFiles.getString(name)));
            }
        }
        if (seed.has("apk")) {
            // the APK served at appVersion's app_link, which DownloadUpdatedVersion fetches
            String link = seed.getJSONObject("appVersion").getString("app_link");
            files.put(link.substring(link.lastIndexOf('/') + 1), java.util.Base64.getDecoder().decode(seed.getString("apk")));
        }
        JSONArray seedUsers = seed.optJSONArray("users");
        for (int i = 0; seedUsers != null && i < seedUsers.length(); i++) {
            JSONObject u = seedUsers.getJSONObject(i);
            User user = createUser(u.getString("mobile"));
            for (String key : PROFILE_KEYS)
                if (u.has(key)) user.profile.put(key, u.getString(key));
            user.profile.put("is_active", u.optString("is_active", "1"));
            user.points = u.optInt("points", user.points);
            user.earned = user.points;
            user.profileUpdated = u.optBoolean("profile_updated");
        }
    }

    // ---- users, OTPs and tokens ----

    synchronized String newOtp(String mobile) {
        String otp = String.valueOf(1000 + random.nextInt(9000));
        otps.put(mobile, otp);
        return otp;
    }

    synchronized boolean otpMatches(String mobile, String otp) {
        return otp != null && otp.equals(otps.get(mobile));
    }

    synchronized User userByMobile(String mobile) {
        return users.get(mobile);
    }

    synchronized User createUser(String mobile) throws JSONException {
        JSONObject p = new JSONObject();
        p.put("id", String.valueOf(nextUserId++));
        p.put("mobile", mobile);
        for (String key : PROFILE_KEYS) p.put(key, "");
        p.put("is_active", "1");
        User user = new User(p);
        user.points = seed.optInt("startingPoints");
        user.earned = user.points;
        users.put(mobile, user);
        return user;
    }

    synchronized String issueToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.mobile());
        return token;
    }

    /** The user of an "Authorization: bearer <token>" header, or null. */
    synchronized User userByAuthorization(String header) {
        if (header == null || !header.toLowerCase().startsWith("bearer ")) return null;
        String mobile = tokens.get(header.substring(7).trim());
        return mobile == null ? null : users.get(mobile);
    }

    synchronized boolean emailTakenByOther(String email, User user) {
        for (User u : users.values())
            if (u != user && !email.isEmpty() && email.equalsIgnoreCase(u.profile.optString("email"))) return true;
        return false;
    }

    /** Profile as GET profile returns it. */
    synchronized JSONObject profileJson(User u) throws JSONException {
        JSONObject p = new JSONObject(u.profile.toString());
        p.put("points", String.valueOf(u.points));
        p.put("noOfMissionsTaken", u.missionsTaken);
        p.put("expiredPoints", u.expiredPoints);
        return p;
    }

    // ---- points and badges ----

    /**
     * Adds earned points, counts a completed mission when asked, then awards (with their bonus) the
     * badges now reached; returns those badges.
     */
    synchronized List<JSONObject> addPoints(User u, int points, boolean missionDone) throws JSONException {
        List<JSONObject> won = new ArrayList<>();
        u.points += points;
        u.earned += points;
        if (missionDone) u.missionsTaken++;
        JSONArray badges = seed.getJSONArray("badges");
        for (int i = 0; i < badges.length(); i++) {
            JSONObject b = badges.getJSONObject(i);
            if (!u.wonBadges.contains(b.getString("id")) && u.earned >= b.optInt("min_points")
                    && u.missionsTaken >= b.optInt("min_missions")) {
                u.wonBadges.add(b.getString("id"));
                u.points += Integer.parseInt(b.getString("badge_point"));
                won.add(b);
            }
        }
        return won;
    }

    // ---- missions ----

    /** Seed entry with this id from missions, locationSurveys or ethnographies, or null. */
    JSONObject find(String listKey, String id) throws JSONException {
        JSONArray list = seed.getJSONArray(listKey);
        for (int i = 0; i < list.length(); i++)
            if (list.getJSONObject(i).getString("id").equals(id)) return list.getJSONObject(i);
        return null;
    }

    String missionDate(JSONObject mission) {
        Calendar c = Calendar.getInstance();
        c.setTime(today);
        c.add(Calendar.DAY_OF_MONTH, mission.optInt("day"));
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 09:00:00";
    }

    synchronized void recordAnswer(User u, String kind, JSONObject body) throws JSONException {
        JSONObject a = new JSONObject();
        a.put("user_id", u.id());
        a.put("mobile", u.mobile());
        a.put("kind", kind);
        a.put("missionId", body.optString("missionId"));
        a.put("body", body);
        answers.add(a);
    }

    synchronized void record(String endpoint, User u, JSONObject body) throws JSONException {
        JSONObject r = new JSONObject();
        r.put("user_id", u == null ? "" : u.id());
        r.put("body", body);
        if (!records.containsKey(endpoint)) records.put(endpoint, new ArrayList<JSONObject>());
        records.get(endpoint).add(r);
    }

    synchronized int nextCheckInId() {
        return nextCheckInId++;
    }

    // ---- files ----

    synchronized String storeFile(byte[] content, String extension) {
        String name = UUID.randomUUID().toString().replace("-", "") + extension;
        files.put(name, content);
        return host + "/files/" + name;
    }

    synchronized byte[] file(String name) {
        return files.get(name);
    }

    // ---- what tests look at ----

    public synchronized String lastOtp(String mobile) {
        return otps.get(mobile);
    }

    public synchronized User user(String mobile) {
        return users.get(mobile);
    }

    public synchronized JSONArray answers() {
        return new JSONArray(answers);
    }

    public synchronized JSONArray records(String endpoint) {
        List<JSONObject> list = records.get(endpoint);
        return list == null ? new JSONArray() : new JSONArray(list);
    }

    /** Bytes of a file served at one of this server's /files/ urls, or null. */
    public synchronized byte[] fileAt(String url) {
        return url.startsWith(host + "/files/") ? files.get(url.substring((host + "/files/").length())) : null;
    }

    // ---- popups ----

    /** A seed popup with each "{key}" in its texts replaced by vars[key]. */
    JSONObject popup(String name, Map<String, Object> vars) throws JSONException {
        JSONObject template = seed.getJSONObject("popups").getJSONObject(name);
        JSONObject p = new JSONObject();
        for (Iterator<String> it = template.keys(); it.hasNext(); ) {
            String key = it.next();
            String text = template.getString(key);
            for (Map.Entry<String, Object> v : vars.entrySet())
                text = text.replace("{" + v.getKey() + "}", String.valueOf(v.getValue()));
            p.put(key, text);
        }
        return p;
    }
}
