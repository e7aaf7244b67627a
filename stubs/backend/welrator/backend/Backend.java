// Stands in for the app's backend server, which can't be had: a small HTTP server on this machine
// that keeps everything in memory and answers every call the app makes, storing
// and answering with the backend's own welrator.models entities through Gson. Mail and SMS are
// logged, not sent; GCM pushes are logged and recorded for a test or run to deliver.
package welrator.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import welrator.models.CarDetails;
import welrator.models.CoTraveller;
import welrator.models.CoTravellerandCarDetails;
import welrator.models.History;
import welrator.models.Request;
import welrator.models.RequestType;
import welrator.models.Review;
import welrator.models.Ride;
import welrator.models.RouteDump;
import welrator.models.User;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {

    /** Open ride requests whose pickup lies within this many km of a driver are "nearby". */
    static final double NEAR_KM = 10;
    /** The fields of a User that the app itself sets through createUserUrl. */
    static final List<String> PROFILE_FIELDS = Arrays.asList("age", "car_maker", "car_model", "car_number",
            "country", "driver_licence", "email", "emergency_phone", "gcm_id", "gender", "licence_pic_url", "name",
            "number_of_seats", "phone", "pic_url");

    /** The page at Constants.TERMS_CONDITION, which a user accepts before saving a profile. */
    static final String TERMS = """
            <!DOCTYPE html>
            <html>
            <head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>Terms &amp; Conditions</title></head>
            <body style="font-family:sans-serif;color:#212121;padding:8px">
            <h2>Terms &amp; Conditions</h2>
            <ol>
            <li>Beltefen puts riders in touch with drivers who share the empty seats of their car or cab.</li>
            <li>Give your true name, age, gender and phone number; the phone number is verified by a code.
            Other users see your name, picture, age, rating and reviews.</li>
            <li>A driver shares a car once their driving licence and its picture are on their profile.</li>
            <li>A rider keeps the minimum balance in the wallet before asking for a ride. The fare, the distance
            travelled times the driver's rate per km, is paid from the rider's wallet to the driver's.</li>
            <li>While you ride, the app uses your location to show riders and cars nearby and to measure the distance.</li>
            <li>Riders and drivers rate and review each other; reviews show on the profile.</li>
            </ol>
            </body>
            </html>
            """;

    /** The wallet balance a rider needs before asking for a ride (setting beltefen.recMoney). */
    final int recMoney = Integer.getInteger("beltefen.recMoney", 200);
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final HttpServer http;

    private long lastId;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Long, Review> reviews = new LinkedHashMap<>();
    private final Map<Long, Ride> rides = new LinkedHashMap<>();
    private final Map<Long, CarDetails> seats = new LinkedHashMap<>();
    private final Map<Long, CoTraveller> coTravellers = new LinkedHashMap<>();
    private final Map<Long, Request> requests = new LinkedHashMap<>();
    private final List<RouteDump> points = new ArrayList<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Map<String, String> lastMessages = new HashMap<>();
    private final Map<String, List<Map<String, String>>> pushes = new HashMap<>();

    public Backend(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("beltefen.port", 8085);
        new Backend(port);
        log("backend stand-in listening on http://localhost:" + port);
        Thread.currentThread().join();
    }

    public void stop() {
        http.stop(0);
    }

    /** Forgets everything: users, rides, requests, pictures, messages and pushes. */
    public synchronized void reset() {
        lastId = 0;
        for (Map<?, ?> map : Arrays.asList(users, reviews, rides, seats, coTravellers, requests, pictures,
                lastMessages, pushes)) {
            map.clear();
        }
        points.clear();
    }

    /** The pushes sent to this GCM registration id since the last call, oldest first. */
    public synchronized List<Map<String, String>> pushesTo(String gcmId) {
        List<Map<String, String>> sent = pushes.remove(gcmId);
        return sent == null ? new ArrayList<>() : sent;
    }

    /** The text of the last mail or SMS "sent" to this email address or phone number, or null. */
    public synchronized String lastMessageTo(String address) {
        return lastMessages.get(address);
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath().replaceAll("(.)/+$", "$1");
            synchronized (this) {
                if (pictures.containsKey(path)) {
                    out = pictures.get(path);
                    type = URLConnection.guessContentTypeFromName(path);
                } else if (path.equals("/terms")) {
                    out = TERMS.getBytes(UTF_8);
                    type = "text/html; charset=utf-8";
                } else {
                    Object reply = route(path, ex, body);
                    if (reply == null) {
                        code = 404;
                        reply = obj("status", "fail", "reason", "No such call: " + path);
                    }
                    out = gson.toJson(reply).getBytes(UTF_8);
                }
            }
        } catch (Refused refused) {
            out = gson.toJson(obj("status", refused.status, "reason", refused.getMessage())).getBytes(UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 400;
            out = gson.toJson(obj("status", "fail", "reason", String.valueOf(e))).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object route(String path, HttpExchange ex, byte[] body) {
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        JsonObject json = null;
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, UTF_8), p);
        } else if (contentType.contains("json") && body.length > 0) {
            json = JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    p.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
        switch (path) {
            case "/user/verify": return verifyEmail(p);
            case "/user/email": return userByEmail(p);
            case "/user/verify/phone": return verifyPhone(p);
            case "/user/pic": return upload(contentType, body, ex.getRequestHeaders().getFirst("Host"));
            case "/user/create": return createUser(json);
            case "/user/id": return userById(p);
            case "/review/submit": return submitReview(gson.fromJson(json, Review.class));
            case "/user/licence/verified": return licenceVerified(p);
            case "/user/wallet": return wallet(p);
            case "/user/wallet/status": return walletStatus(p);
            case "/user/recharge": return recharge(p);
            case "/user/wallet/redeem": return redeem(p);
            case "/user/drop": return payDrop(p);
            case "/user/invoice": return invoice(p);
            case "/user/history": return history(p);
            case "/ride/create": return createRide(json);
            case "/ride/id": return rideView(ride(number(p, "ride_id")));
            case "/cotraveller/nearby": return nearby(p);
            case "/ride/update": return rideUpdate(p);
            case "/cotraveller/create": return createCoTraveller(gson.fromJson(json, CoTraveller.class));
            case "/cardetails/cancel": return cancelSeat(p);
            case "/ride/end": return endRide(p);
            case "/request/create": return createRequest(gson.fromJson(json, Request.class));
            case "/request/accept": return accept(request(number(p, "request_id")));
            case "/request/reject": return reject(request(number(p, "request_id")));
            default: return null;
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                into.put(URLDecoder.decode(key, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
    }

    /** A refusal the app reads from the reply: {"status":status,"reason":reason}. */
    static final class Refused extends RuntimeException {
        final String status;

        Refused(String status, String reason) {
            super(reason);
            this.status = status;
        }
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof JsonElement) {
                o.add((String) keysAndValues[i], (JsonElement) value);
            } else if (value instanceof Number) {
                o.addProperty((String) keysAndValues[i], (Number) value);
            } else if (value != null) {
                o.addProperty((String) keysAndValues[i], String.valueOf(value));
            }
        }
        return o;
    }

    private static long number(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isBlank()) {
            throw new Refused("fail", "Missing " + key);
        }
        return Long.parseLong(value.trim());
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String orNull(String s) {
        return blank(s) ? null : s;
    }

    private static void log(String line) {
        System.out.println("[backend] " + line);
    }

    private long nextId() {
        return ++lastId;
    }

    // ---- Mail, SMS and pushes ----

    private void send(String address, String text) {
        // The backend this imitates delivers the mail or SMS, but this one only prints the text
        // and keeps the newest text per address, replacing any earlier one, so that lastMessageTo
        // can read it back.
        log("message to " + address + ": " + text);
        lastMessages.put(address, text);
    }

    private void push(User to, Map<String, String> data) {
        if (blank(to.getGcm_id())) {
            log("push to user " + to.getUser_id() + " not delivered, no GCM id: " + data);
            return;
        }
        // The backend this imitates sends a GCM message, but this one only logs the data and
        // queues it under the registration id in send order until pushesTo removes the whole
        // queue; a user with no GCM id gets nothing queued.
        log("push to " + to.getGcm_id() + ": " + data);
        pushes.computeIfAbsent(to.getGcm_id(), k -> new ArrayList<>()).add(data);
    }

    private static void put(Map<String, String> m, String key, Object value) {
        if (value != null && !"".equals(value)) {
            m.put(key, String.valueOf(value));
        }
    }

    /** A push about a request: its ids and addresses, a person's profile, the ride and the fare. */
    private Map<String, String> payload(String type, Request r, User profile, Ride ride) {
        Map<String, String> m = new LinkedHashMap<>();
        put(m, "request_type", type);
        put(m, "request_id", r.getRequest_id());
        put(m, "from_user_id", r.getFrom_user_id());
        put(m, "from_userid", r.getFrom_user_id());
        put(m, "to_user_id", r.getTo_user_id());
        put(m, "ride_id", r.getRide_id());
        put(m, "from_address", r.getFrom_address());
        put(m, "to_address", r.getTo_address());
        put(m, "name", profile.getName());
        put(m, "age", profile.getAge());
        put(m, "gender", profile.getGender());
        put(m, "rating", profile.getRating());
        put(m, "user_pic_url", orNull(profile.getPic_url()));
        put(m, "fare", ride.getRate_per_km());
        put(m, "no_of_seats", ride.getNo_of_seats());
        put(m, "car", ride.getIs_cab() ? ride.getCar_type() : (orEmpty(ride.getCar_maker()) + " " + orEmpty(ride.getCar_model())).trim());
        put(m, "time_to_start", System.currentTimeMillis() - ride.getStart_time());
        put(m, "amount", r.getAmount());
        put(m, "distance", r.getDistance());
        CoTraveller co = r.getCo_traveller_id() == null ? null : coTravellers.get(r.getCo_traveller_id());
        put(m, "km_credits", co == null ? null : co.getKm_credits());
        return m;
    }

    // ---- Users, sign-in, profile ----

    private User user(long id) {
        User u = users.get(id);
        if (u == null) {
            throw new Refused("fail", "No such user");
        }
        return u;
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (u.getEmail() != null && u.getEmail().equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    /** A copy to answer with; the app takes a missing profile picture as "". */
    private User copy(User u) {
        User c = gson.fromJson(gson.toJson(u), User.class);
        if (c.getPic_url() == null) {
            c.setPic_url("");
        }
        return c;
    }

    private Object verifyEmail(Map<String, String> p) {
        String code = String.format("%04d", random.nextInt(10000));
        send(p.get("email"), "Your Beltefen sign-in code is " + code);
        return obj("code", code);
    }

    private Object userByEmail(Map<String, String> p) {
        User u = byEmail(String.valueOf(p.get("email")));
        if (u == null) {
            return obj("status", "new", "reason", "No account with this email yet");
        }
        if (!blank(p.get("gcm_id"))) {
            u.setGcm_id(p.get("gcm_id"));
        }
        return copy(u);
    }

    private Object verifyPhone(Map<String, String> p) {
        String phone = String.valueOf(p.get("phone")).trim();
        if (!phone.matches("\\d{10}")) {
            return obj("status", "fail", "reason", "Enter a 10-digit phone number");
        }
        String code = String.format("%04d", random.nextInt(10000));
        send(phone, "Your Beltefen verification code is " + code);
        return obj("status", "success", "code", code);
    }

    private Object upload(String contentType, byte[] body, String host) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (boundary.find()) {
            String text = new String(body, ISO_8859_1);
            for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
                int end = part.indexOf("\r\n\r\n");
                String head = end < 0 ? "" : part.substring(0, end);
                if (head.contains("name=\"file\"")) {
                    Matcher name = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(head);
                    String ext = name.find() && name.group(1) != null ? name.group(1).toLowerCase() : "";
                    String path = "/pic/" + nextId() + ext;
                    pictures.put(path, part.substring(end + 4, part.length() - 2).getBytes(ISO_8859_1));
                    return obj("status", "success", "pic_url", "http://" + host + path);
                }
            }
        }
        throw new Refused("fail", "No file in the upload");
    }

    /** Creates the user, or updates the one with that email with the profile fields sent. */
    private Object createUser(JsonObject json) {
        String email = json.has("email") ? json.get("email").getAsString() : "";
        if (blank(email)) {
            throw new Refused("fail", "Missing email");
        }
        User u = byEmail(email);
        if (u == null) {
            u = new User();
            u.setUser_id(nextId());
            u.setAge(0);
        }
        JsonObject merged = gson.toJsonTree(u).getAsJsonObject();
        for (String field : PROFILE_FIELDS) {
            JsonElement value = json.get(field);
            if (value != null && !value.isJsonNull() && !(field.endsWith("pic_url") && value.getAsString().isBlank())) {
                merged.add(field, value);
            }
        }
        u = gson.fromJson(merged, User.class);
        users.put(u.getUser_id(), u);
        if (!u.getLicence_verified() && !blank(u.getDriver_licence()) && !blank(u.getLicence_pic_url())) {
            u.setLicence_verified(true);
            Map<String, String> data = new LinkedHashMap<>();
            data.put("request_type", "licence_verification");
            push(u, data);
        }
        return copy(u);
    }

    private Object userById(Map<String, String> p) {
        User u = p.containsKey("user_id") ? users.get(number(p, "user_id")) : null;
        if (u == null) {
            return obj("status", "fail", "reason", "No such user", "reviews", new JsonArray());
        }
        User c = copy(u);
        ArrayList<Review> list = new ArrayList<>();
        for (Review r : reviews.values()) {
            if (r.getUser_id().equals(u.getUser_id())) {
                list.add(r);
                if (r.getReviewer_id().toString().equals(p.get("current_user_id"))) {
                    c.setHas_current_user_rated(true);
                    c.setCurrent_user_review_id(r.getReview_id());
                }
            }
        }
        list.sort(Review.compare_by_time);
        c.setReviews(list);
        // The answer keeps the average as stored, rounded to one decimal.
        c.setRating(u.getRating());
        return c;
    }

    /** Stores a review (one per reviewer and user) and updates the user's average rating. */
    private Object submitReview(Review in) {
        User rated = user(in.getUser_id());
        User reviewer = user(in.getReviewer_id());
        Review review = null;
        double sum = 0;
        int count = 0;
        for (Review r : reviews.values()) {
            if (r.getUser_id().equals(rated.getUser_id()) && r.getReviewer_id().equals(reviewer.getUser_id())) {
                review = r;
            }
        }
        if (review == null) {
            review = new Review();
            review.setReview_id(nextId());
            review.setUser_id(rated.getUser_id());
            review.setReviewer_id(reviewer.getUser_id());
            reviews.put(review.getReview_id(), review);
        }
        review.setRating(in.getRating() == null ? 0 : in.getRating());
        review.setText(in.getText());
        review.setTime(System.currentTimeMillis());
        review.setReviewer_name(reviewer.getName());
        review.setPic_url(orNull(reviewer.getPic_url()));
        for (Review r : reviews.values()) {
            if (r.getUser_id().equals(rated.getUser_id())) {
                sum += r.getRating();
                count++;
            }
        }
        rated.setRating(Math.round(sum / count * 10) / 10.0);
        return review;
    }

    private Object licenceVerified(Map<String, String> p) {
        if (!user(number(p, "user_id")).getLicence_verified()) {
            throw new Refused("fail", "Your driving licence is not verified yet");
        }
        return obj("status", "success");
    }

    // ---- Wallet ----

    private boolean redeemable(User u) {
        return !u.getIs_redeeming() && u.getWallet_money() > recMoney;
    }

    private Object wallet(Map<String, String> p) {
        User u = user(number(p, "user_id"));
        return obj("wallet", u.getWallet_money(), "rec_money", recMoney, "redeem", redeemable(u) ? "e" : "d");
    }

    private Object walletStatus(Map<String, String> p) {
        User u = user(number(p, "user_id"));
        String money = String.valueOf((long) Math.floor(u.getWallet_money()));
        if (u.getWallet_money() < recMoney) {
            return obj("status", "fail", "reason", "Recharge your wallet to at least Rs. " + recMoney, "wallet_money", money);
        }
        return obj("status", "success", "wallet_money", money);
    }

    private Object recharge(Map<String, String> p) {
        User u = user(number(p, "user_id"));
        double amount = Double.parseDouble(String.valueOf(p.get("amount")));
        if (!(amount > 0)) {
            throw new Refused("fail", "The amount must be positive");
        }
        u.setWallet_money(u.getWallet_money() + amount);
        return obj("wallet", u.getWallet_money());
    }

    private Object redeem(Map<String, String> p) {
        User u = user(number(p, "user_id"));
        if (u.getIs_redeeming()) {
            throw new Refused("fail", "A redeem is already in progress");
        }
        if (!redeemable(u)) {
            throw new Refused("fail", "Only money above the Rs. " + recMoney + " minimum can be redeemed");
        }
        u.setIs_redeeming(true);
        u.setRedeem_time(System.currentTimeMillis());
        return obj("status", "success");
    }

    /** The rider pays the bill of a dropped seat; a drop the driver asked for is accepted by it. */
    private Object payDrop(Map<String, String> p) {
        User rider = user(number(p, "user_id"));
        Ride ride = ride(number(p, "ride_id"));
        CarDetails seat = seat(ride, rider.getUser_id());
        if (!seat.getIs_end()) {
            for (Request r : requests.values()) {
                if (open(r) && r.getRequest_type().equals("DROP_INITIATED_BY_DRIVER")
                        && r.getRide_id().equals(ride.getRide_id()) && r.getTo_user_id().equals(rider.getUser_id())) {
                    accept(r);
                }
            }
        }
        if (!seat.getIs_end()) {
            throw new Refused("fail", "This ride is not over yet");
        }
        if (seat.getTotal_payabale_amount() == null) {
            double amount = seat.getAmount();
            rider.setWallet_money(rider.getWallet_money() - amount);
            User driver = user(ride.getDriver_id());
            driver.setWallet_money(driver.getWallet_money() + amount);
            seat.setTotal_payabale_amount(Math.round(amount));
        }
        return obj("status", "success", "wallet", rider.getWallet_money());
    }

    private Object invoice(Map<String, String> p) {
        CarDetails seat = seats.get(number(p, "car_details_id"));
        if (seat == null || seat.getIs_driver()) {
            throw new Refused("fail", "No such seat");
        }
        Ride ride = ride(seat.getRide_id());
        User rider = user(seat.getUser_id());
        User driver = user(ride.getDriver_id());
        String text = "Invoice for ride " + ride.getRide_id() + ": " + rider.getName() + " with " + driver.getName()
                + " from " + seat.getFrom_address() + " to " + seat.getTo_address() + ", " + seat.getDistance()
                + " km, Rs. " + seat.getAmount();
        send(rider.getEmail(), text);
        send(driver.getEmail(), text);
        return obj("status", "success");
    }

    /** Every seat a user drove or rode to its end, newest first. */
    private Object history(Map<String, String> p) {
        long me = number(p, "user_id");
        List<History> list = new ArrayList<>();
        for (CarDetails seat : seats.values()) {
            Ride ride = rides.get(seat.getRide_id());
            if (seat.getIs_driver() || !seat.getIs_end() || !seat.getIs_initiated()) {
                continue;
            }
            boolean drove = ride.getDriver_id() == me;
            if (drove || seat.getUser_id() == me) {
                History h = new History();
                User other = user(drove ? seat.getUser_id() : ride.getDriver_id());
                h.setCar_details_id(seat.getPassenger_id());
                h.setDistance(seat.getDistance());
                h.setFare(Math.round(seat.getAmount()));
                h.setName(other.getName());
                h.setRide_id(ride.getRide_id());
                h.setRide_type(drove ? "Hosted Ride To" : "Shared Ride With");
                h.setTime(seat.getEnd_time());
                h.setUser_id1(me);
                h.setUser_id2(other.getUser_id());
                list.add(h);
            }
        }
        list.sort(History.compare_by_time);
        return list;
    }

    // ---- Rides and seats ----

    private Ride ride(long id) {
        Ride ride = rides.get(id);
        if (ride == null) {
            throw new Refused("fail", "No such ride");
        }
        return ride;
    }

    /** The user's latest seat on the ride as a passenger. */
    private CarDetails seat(Ride ride, long userId) {
        CarDetails found = null;
        for (CarDetails seat : seats.values()) {
            if (!seat.getIs_driver() && seat.getRide_id().equals(ride.getRide_id()) && seat.getUser_id() == userId) {
                found = seat;
            }
        }
        if (found == null) {
            throw new Refused("fail", "Not a passenger of this ride");
        }
        return found;
    }

    private List<CarDetails> passengers(Ride ride) {
        List<CarDetails> list = new ArrayList<>();
        for (CarDetails seat : seats.values()) {
            if (!seat.getIs_driver() && !seat.getIs_end() && seat.getRide_id().equals(ride.getRide_id())) {
                list.add(fresh(seat));
            }
        }
        return list;
    }

    private boolean onRide(long userId) {
        for (CarDetails seat : seats.values()) {
            if (!seat.getIs_driver() && !seat.getIs_end() && seat.getUser_id() == userId
                    && rides.get(seat.getRide_id()).getIs_active()) {
                return true;
            }
        }
        return false;
    }

    /** The seat with its person's current profile. */
    private CarDetails fresh(CarDetails seat) {
        User u = user(seat.getUser_id());
        seat.setUser_name(u.getName());
        seat.setAge(u.getAge());
        seat.setGender(u.getGender() == null ? "" : u.getGender());
        seat.setRating(u.getRating());
        seat.setUser_pic_url(orNull(u.getPic_url()));
        seat.setPhone(u.getPhone());
        return seat;
    }

    private CarDetails addSeat(Ride ride, long userId, boolean driver, double fromLat, double fromLon,
                               String fromAddress, double toLat, double toLon, String toAddress) {
        CarDetails seat = new CarDetails();
        seat.setPassenger_id(nextId());
        seat.setRide_id(ride.getRide_id());
        seat.setUser_id(userId);
        seat.setIs_driver(driver);
        seat.setFrom_lat(fromLat);
        seat.setFrom_lon(fromLon);
        seat.setFrom_address(fromAddress);
        seat.setTo_lat(toLat);
        seat.setTo_lon(toLon);
        seat.setTo_address(toAddress);
        seat.setCurrent_lat(fromLat);
        seat.setCurrent_lon(fromLon);
        seats.put(seat.getPassenger_id(), fresh(seat));
        return seat;
    }

    private Object createRide(JsonObject json) {
        Ride in = gson.fromJson(json, Ride.class);
        User driver = user(in.getDriver_id() == null ? -1 : in.getDriver_id());
        for (Ride ride : rides.values()) {
            if (ride.getIs_active() && ride.getDriver_id().equals(driver.getUser_id()) && ride.getIs_cab().equals(in.getIs_cab())
                    && ride.getFrom_lat().equals(in.getFrom_lat()) && ride.getFrom_lon().equals(in.getFrom_lon())
                    && ride.getTo_lat().equals(in.getTo_lat()) && ride.getTo_lon().equals(in.getTo_lon())) {
                return rideView(ride);
            }
        }
        long now = System.currentTimeMillis();
        in.setRide_id(nextId());
        in.setCreation_time(now);
        in.setLast_seen_time(now);
        in.setStart_time(now + (in.getStart_time() == null ? 0 : in.getStart_time()));
        in.setIs_active(true);
        in.setIs_cab(Boolean.TRUE.equals(in.getIs_cab()));
        in.setRate_per_km(in.getRate_per_km() == null ? 0 : in.getRate_per_km());
        in.setNo_of_seats(in.getNo_of_seats() == null ? 1 : in.getNo_of_seats());
        in.setCar_details(null);
        rides.put(in.getRide_id(), in);
        addSeat(in, driver.getUser_id(), true, in.getFrom_lat(), in.getFrom_lon(), in.getFrom_address(),
                in.getTo_lat(), in.getTo_lon(), in.getTo_address());
        return rideView(in);
    }

    /** The ride with its time to start and its seats: the driver's first, then the passengers'. */
    private Ride rideView(Ride ride) {
        Ride view = gson.fromJson(gson.toJson(ride), Ride.class);
        view.setTime_to_start(System.currentTimeMillis() - ride.getStart_time());
        ArrayList<CarDetails> list = new ArrayList<>();
        for (CarDetails seat : seats.values()) {
            if (seat.getIs_driver() && seat.getRide_id().equals(ride.getRide_id())) {
                list.add(fresh(seat));
            }
        }
        list.addAll(passengers(ride));
        view.setCar_details(list);
        return view;
    }

    private Object nearby(Map<String, String> p) {
        Ride ride = ride(number(p, "ride_id"));
        double lat = Double.parseDouble(p.get("lat"));
        double lon = Double.parseDouble(p.get("lon"));
        ride.setCurrent_lat(lat);
        ride.setCurrent_lon(lon);
        ride.setLast_seen_time(System.currentTimeMillis());
        ArrayList<CoTraveller> near = new ArrayList<>();
        for (CoTraveller co : coTravellers.values()) {
            if (open(co) && !co.getRider_id().equals(ride.getDriver_id()) && !onRide(co.getRider_id())
                    && km(lat, lon, co.getFrom_lat(), co.getFrom_lon()) <= NEAR_KM) {
                User rider = user(co.getRider_id());
                co.setName(rider.getName());
                co.setAge(rider.getAge());
                co.setGender(rider.getGender() == null ? "" : rider.getGender());
                co.setRating(rider.getRating());
                co.setPic_url(orNull(rider.getPic_url()));
                near.add(co);
            }
        }
        CoTravellerandCarDetails reply = new CoTravellerandCarDetails();
        reply.setCotravellerNearby(near);
        reply.setCarDetails(new ArrayList<>(passengers(ride)));
        return reply;
    }

    private Object rideUpdate(Map<String, String> p) {
        Ride ride = ride(number(p, "ride_id"));
        RouteDump point = new RouteDump();
        point.setRoute_dump_id(nextId());
        point.setRide_id(ride.getRide_id());
        point.setUser_id(number(p, "user_id"));
        point.setLat(Double.parseDouble(p.get("lat")));
        point.setLon(Double.parseDouble(p.get("lon")));
        point.setTime(System.currentTimeMillis());
        points.add(point);
        return obj("current_lat", ride.getCurrent_lat() == null ? 0 : ride.getCurrent_lat(),
                "current_lon", ride.getCurrent_lon() == null ? 0 : ride.getCurrent_lon());
    }

    private boolean open(CoTraveller co) {
        return !co.getIs_accepted() && !co.getIs_cancelled();
    }

    private Object createCoTraveller(CoTraveller in) {
        User rider = user(in.getRider_id() == null ? -1 : in.getRider_id());
        if (onRide(rider.getUser_id())) {
            throw new Refused("fail", "You are already on a ride");
        }
        for (CoTraveller co : coTravellers.values()) {
            if (open(co) && co.getRider_id().equals(rider.getUser_id())) {
                if (co.getFrom_lat().equals(in.getFrom_lat()) && co.getFrom_lon().equals(in.getFrom_lon())
                        && co.getTo_lat() == in.getTo_lat() && co.getTo_lon() == in.getTo_lon()) {
                    return obj("status", "success", "data", gson.toJsonTree(co));
                }
                throw new Refused("fail", "You already have an open ride request. Wait for a driver's offer.");
            }
        }
        in.setCo_traveller(nextId());
        in.setCreation_time(System.currentTimeMillis());
        in.setIs_accepted(false);
        in.setIs_cancelled(false);
        in.setKm_credits((int) Math.round(km(in.getFrom_lat(), in.getFrom_lon(), in.getTo_lat(), in.getTo_lon())));
        coTravellers.put(in.getCo_traveller(), in);
        return obj("status", "success", "data", gson.toJsonTree(in));
    }

    private Object cancelSeat(Map<String, String> p) {
        CarDetails seat = seat(ride(number(p, "ride_id")), number(p, "user_id"));
        if (seat.getIs_end()) {
            throw new Refused("fail", "This ride is already over");
        }
        if (seat.getIs_initiated()) {
            throw new Refused("fail", "Your ride has started: ask the driver to drop you");
        }
        seats.remove(seat.getPassenger_id());
        return obj("status", "success");
    }

    private Object endRide(Map<String, String> p) {
        Ride ride = ride(number(p, "ride_id"));
        if (!ride.getIs_active()) {
            return obj("status", "success");
        }
        ride.setIs_active(false);
        User driver = user(ride.getDriver_id());
        for (CarDetails seat : passengers(ride)) {
            double[] fare = fare(seat, ride);
            endSeat(seat, fare[0], fare[1]);
            Request end = new Request();
            end.setRequest_id(nextId());
            end.setRequest_type(RequestType.END_RIDE.toString());
            end.setFrom_user_id(driver.getUser_id());
            end.setTo_user_id(seat.getUser_id());
            end.setRide_id(ride.getRide_id());
            end.setFrom_address(seat.getFrom_address());
            end.setTo_address(seat.getTo_address());
            end.setAccepted(true);
            end.setLast_sent_time(System.currentTimeMillis());
            requests.put(end.getRequest_id(), end);
            Map<String, String> data = payload(end.getRequest_type(), end, driver, ride);
            put(data, "reason", p.get("reason"));
            push(user(seat.getUser_id()), data);
        }
        return obj("status", "success");
    }

    // ---- Fares ----

    /** Straight-line distance in km between two points. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * {km, amount} of a seat so far: the distance over the passenger's points since the start, or
     * from the pickup to the car's position when fewer than two were recorded; nothing before the start.
     */
    private double[] fare(CarDetails seat, Ride ride) {
        if (!seat.getIs_initiated()) {
            return new double[]{0, 0};
        }
        double km = 0;
        RouteDump last = null;
        for (RouteDump point : points) {
            if (point.getRide_id().equals(ride.getRide_id()) && point.getUser_id().equals(seat.getUser_id())
                    && point.getTime() >= seat.getStart_time()) {
                km += last == null ? 0 : km(last.getLat(), last.getLon(), point.getLat(), point.getLon());
                last = point;
            }
        }
        if (km == 0) {
            km = km(seat.getFrom_lat(), seat.getFrom_lon(), ride.getCurrent_lat(), ride.getCurrent_lon());
        }
        km = Math.round(km * 100) / 100.0;
        return new double[]{km, Math.round(km * ride.getRate_per_km() * 100) / 100.0};
    }

    private void endSeat(CarDetails seat, double km, double amount) {
        seat.setIs_end(true);
        seat.setEnd_time(System.currentTimeMillis());
        seat.setDistance(km);
        seat.setAmount(amount);
    }

    // ---- Requests between rider and driver ----

    private Request request(long id) {
        Request r = requests.get(id);
        if (r == null) {
            throw new Refused("fail", "No such request");
        }
        return r;
    }

    private boolean open(Request r) {
        return !r.getAccepted() && !r.getRejected();
    }

    private CoTraveller openRequestOf(long riderId) {
        for (CoTraveller co : coTravellers.values()) {
            if (open(co) && co.getRider_id() == riderId) {
                return co;
            }
        }
        throw new Refused("fail", "This rider is no longer looking for a ride");
    }

    private void checkSeatFree(Ride ride) {
        if (passengers(ride).size() >= ride.getNo_of_seats()) {
            throw new Refused("fail", "No seats left on this ride");
        }
    }

    private void checkDriver(Ride ride, long userId) {
        if (ride.getDriver_id() != userId) {
            throw new Refused("fail", "Only the driver of this ride can do that");
        }
    }

    private Object createRequest(Request r) {
        RequestType type = RequestType.getRequestType(String.valueOf(r.getRequest_type()));
        User from = user(r.getFrom_user_id() == null ? -1 : r.getFrom_user_id());
        User to = user(r.getTo_user_id() == null ? -1 : r.getTo_user_id());
        Ride ride = ride(r.getRide_id() == null ? -1 : r.getRide_id());
        if (!ride.getIs_active()) {
            throw new Refused("fail", "This ride has ended");
        }
        for (Request other : requests.values()) {
            if (open(other) && other.getRequest_type().equals(r.getRequest_type()) && other.getRide_id().equals(ride.getRide_id())
                    && other.getFrom_user_id().equals(from.getUser_id()) && other.getTo_user_id().equals(to.getUser_id())) {
                throw new Refused("fail", "This request is already waiting for an answer");
            }
        }
        if (type == RequestType.PICKUP_BY_DRIVER || type == RequestType.PICKUP_BY_COTRAVELLER) {
            boolean byDriver = type == RequestType.PICKUP_BY_DRIVER;
            checkDriver(ride, (byDriver ? from : to).getUser_id());
            r.setCo_traveller_id(openRequestOf((byDriver ? to : from).getUser_id()).getCo_traveller());
            checkSeatFree(ride);
        } else if (type == RequestType.RIDE_INITIATE) {
            checkDriver(ride, to.getUser_id());
            CarDetails seat = seat(ride, from.getUser_id());
            if (seat.getIs_end()) {
                throw new Refused("fail", "Your ride is already over");
            }
            if (seat.getIs_initiated()) {
                throw new Refused("fail3", "Your ride has already started");
            }
        } else if (type == RequestType.DROP_INITIATED_BY_COTRAVELLER || type == RequestType.DROP_INITIATED_BY_DRIVER) {
            boolean byDriver = type == RequestType.DROP_INITIATED_BY_DRIVER;
            checkDriver(ride, (byDriver ? from : to).getUser_id());
            CarDetails seat = seat(ride, (byDriver ? to : from).getUser_id());
            if (seat.getIs_end()) {
                throw new Refused(byDriver ? "fail2" : "fail1", "This ride is already over");
            }
            if (!seat.getIs_initiated()) {
                throw new Refused("fail", "This ride has not started yet");
            }
            double[] fare = fare(seat, ride);
            r.setDistance(fare[0]);
            r.setAmount(fare[1]);
        } else {
            throw new Refused("fail", "Unknown request type " + r.getRequest_type());
        }
        r.setRequest_id(nextId());
        r.setRequest_type(type.toString());
        r.setAccepted(false);
        r.setRejected(false);
        r.setLast_sent_time(System.currentTimeMillis());
        requests.put(r.getRequest_id(), r);
        push(to, payload(r.getRequest_type(), r, from, ride));
        return obj("status", "success", "request_id", r.getRequest_id(), "amount", r.getAmount(), "distance", r.getDistance());
    }

    /** Carries out an open request and tells its sender, with the accepting user's profile. */
    private Object accept(Request r) {
        if (!open(r)) {
            return obj("status", "fail", "reason", "This request has already been answered");
        }
        Ride ride = ride(r.getRide_id());
        if (!ride.getIs_active()) {
            throw new Refused("fail", "This ride has ended");
        }
        RequestType type = RequestType.valueOf(r.getRequest_type());
        if (type == RequestType.PICKUP_BY_DRIVER || type == RequestType.PICKUP_BY_COTRAVELLER) {
            long riderId = type == RequestType.PICKUP_BY_DRIVER ? r.getTo_user_id() : r.getFrom_user_id();
            CoTraveller co = openRequestOf(riderId);
            checkSeatFree(ride);
            co.setIs_accepted(true);
            addSeat(ride, riderId, false, co.getFrom_lat(), co.getFrom_lon(), co.getFrom_address(),
                    co.getTo_lat(), co.getTo_lon(), co.getTo_address());
        } else if (type == RequestType.RIDE_INITIATE) {
            CarDetails seat = seat(ride, r.getFrom_user_id());
            seat.setIs_initiated(true);
            seat.setStart_time(System.currentTimeMillis());
        } else {
            CarDetails seat = seat(ride, type == RequestType.DROP_INITIATED_BY_DRIVER ? r.getTo_user_id() : r.getFrom_user_id());
            if (!seat.getIs_end()) {
                endSeat(seat, r.getDistance(), r.getAmount());
            }
        }
        r.setAccepted(true);
        push(user(r.getFrom_user_id()), payload("ACCEPTED_" + type, r, user(r.getTo_user_id()), ride));
        return obj("status", "success");
    }

    private Object reject(Request r) {
        if (!open(r)) {
            return obj("status", "fail", "reason", "This request has already been answered");
        }
        r.setRejected(true);
        return obj("status", "success");
    }
}
