// Stand-in for the app's backend ("MyServlet"), which cannot be had. It keeps users, vehicles, posted
// rides, bookings/requests, feedback and the rest in memory and answers every servlet action the app
// calls from what it was sent and what it holds. Http and Smtp carry the traffic; Places answers
// Google's map endpoints. Start it with start() or main().
package stubserver;

import java.io.File;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers app requests in memory: servlet takes the query parameters and picks a handler by the
 * action value. Each handler reads its inputs through Q and builds a result map, which a() wraps
 * in a one-element JSON array and o() sends as a bare object. Users are keyed by mobile with
 * spaces and plus signs removed, and vehicles by upper-cased number without spaces. Posts are
 * keyed by an RP ticket and bookings by a BK id, both numbered from the shared seq counter. A
 * booking takes seats of a post through its ticket: attach subtracts its passengers from vacant,
 * and cancelBooking adds them back if the booking still held them. Saving a request calls match,
 * and posting a ride calls rematch, which gives each pending unmatched request another user's open
 * post on the same day, with the same trip type, enough vacant seats, pickup and drop each within
 * MATCH_KM and time within MATCH_MINUTES, choosing the smallest summed distance.
 */
public class Backend {

    // What the server hands out as settings.
    static final String POST_TIMES = "00:00 AM to 11:59 PM"; // Within City posts and requests at any time
    static final String RIDE_VALUES = "0,0,0,0,0,0";         // minimum minutes before a journey, per trip type
    static final int MAX_DAYS = 7;                            // longest span of a recurring post
    static final int MIN_TXN = 100, MAX_TXN = 5000;           // green miles transfer limits
    static final int JOIN_MILES = 100;                        // miles given when the OTP is verified
    static final int MILES_PER_SEAT = 50;                     // miles a rider earns per passenger carried
    static final int MATCH_KM = 10, MATCH_MINUTES = 180;      // how close a request must be to a post

    // State. Every change is made by a method synchronized on Backend.class.
    public static final Map<String, User> users = new ConcurrentHashMap<>();       // by normalised mobile
    public static final Map<String, Vehicle> vehicles = new ConcurrentHashMap<>(); // by number (upper case, no spaces)
    public static final Map<String, Post> posts = new ConcurrentHashMap<>();       // offered rides, by ticket
    public static final Map<String, Booking> bookings = new ConcurrentHashMap<>(); // bookings and requests, by btmpid
    public static final List<Feedback> feedback = new CopyOnWriteArrayList<>();
    public static final Map<String, String> gcmKeys = new ConcurrentHashMap<>();   // phone -> GCM key
    public static final List<Sms> sms = new CopyOnWriteArrayList<>();              // OTPs, passwords, panic alerts "sent" to phones
    public static final List<Map<String, String>> supportMails = new CopyOnWriteArrayList<>();
    public static final List<Map<String, String>> bankTransfers = new CopyOnWriteArrayList<>();
    public static final List<Map<String, String>> panicMessages = new CopyOnWriteArrayList<>();
    public static final List<Map<String, String>> cityBookings = new CopyOnWriteArrayList<>();
    public static final List<Hit> analytics = new CopyOnWriteArrayList<>();        // requests to api.syleza.com/qga/
    public static final List<Mail> mails = new CopyOnWriteArrayList<>();           // messages received over SMTP
    public static final List<String> cleartext = new CopyOnWriteArrayList<>();     // MyServlet queries sent over plain http

    public static class User {
        public String mobile, name, email, gender, ageGroup, occupation, city, imei, gcmKey, password;
        public String idcard = "NA$NA", otp, txnID, version = "NA", emergencyNo = "NA", postRideVerify = "0";
        public boolean verified, active, postFeedbackDue, reqFeedbackDue;
        public int balance, mintxn = MIN_TXN, maxtxn = MAX_TXN;
        public Account bank;
        public long lastActive = System.currentTimeMillis();
    }

    public record Account(String holder, String number, String bank, String branch, String ifsc) {}

    public static class Vehicle {
        public String owner, type, name, number, rcNo, dlNo, city;
        public int capacity, facilities;
        public boolean verified;
    }

    /** A ride offered for one day. Status: Pending, Confirmed, Running, Completed or Cancelled. */
    public static class Post {
        public String ticket, btmpid, owner, city, pickup, drop, tripType, vtype, vname, vno, wait, prefpicks;
        public String status = "Pending", cancelReason = "NA";
        public double[] src, dst;
        public LocalDate date;
        public LocalTime time;
        public int seats, vacant, rate, restricts, facilities;
    }

    /**
     * A booking on a post or a saved request, matched to a post (ticket) or not (UNKNOWN).
     * Status: Pending, Confirmed, Running, Completed, or one containing "Cancelled". While it has a
     * ticket and is Pending, Confirmed or Running it holds psngs seats of that post.
     */
    public static class Booking {
        public String btmpid, ticket = "UNKNOWN", requester, pickup, drop, tripType;
        public String status = "Pending", eta = "00:00:00", landmark = "NA", cancelReason = "NA";
        public double[] src, dst;
        public LocalDate date;
        public LocalTime time;
        public int psngs;
    }

    public static class Feedback {
        public String user, bookingID, tmpBookingID, reqType, comments;
        public int rating, subCategory;
        public List<String> rated = new ArrayList<>(); // the users this rating is about
    }

    public record Sms(String to, String text) {}

    public record Hit(String method, String endpoint, String query, String body) {}

    public record Mail(String user, String from, List<String> to, String data) {}

    private static final SecureRandom RANDOM = new SecureRandom();
    private static int seq = 1000;
    private static boolean started;

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /** Starts HTTP on 127.0.0.1:80, HTTPS on :443 (when the keystore exists) and SMTP on :587, once. */
    public static synchronized void start() {
        if (started) return;
        String ports = "80";
        try {
            Http.listen(80, null);
            SSLContext tls = null;
            String ks = System.getProperty("stubserver.keystore", "target/server.jks");
            if (new File(ks).isFile()) {
                char[] pass = "changeit".toCharArray();
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(KeyStore.getInstance(new File(ks), pass), pass);
                tls = SSLContext.getInstance("TLS");
                tls.init(kmf.getKeyManagers(), null, null);
                Http.listen(443, tls);
                ports += ", 443";
            } else {
                System.out.println("stubserver: no keystore at " + ks + ", https (443) is not served");
            }
            Smtp.listen(587, tls);
            ports += ", 587";
        } catch (Exception e) {
            throw new IllegalStateException("stubserver: cannot start: " + e, e);
        }
        started = true;
        System.out.println("stubserver: listening on 127.0.0.1 ports " + ports);
    }

    // ---------------------------------------------------------------- dispatch

    static synchronized String servlet(Map<String, String> params) {
        Q q = new Q(params);
        User me = users.get(q.mob(params.containsKey("userId") ? "userId" : "userID"));
        if (me != null) me.lastActive = System.currentTimeMillis();
        return switch (q.s("action")) {
            case "threeSixtyRydeOTPSignUpRequest" -> a(signUp(q));
            case "threeSixtyRideResendOTP" -> a(resendOtp(q));
            case "threeSixtyRydeOTPCheckAndRegister" -> a(checkOtp(q));
            case "threeSixtyRideLoginNew" -> o(loginNew(q));
            case "threeSixtyRydeLogin" -> a(login(q));
            case "threeSixtyRydeForgotPassword" -> a(forgotPassword(q));
            case "threeSixtyRydeLogout" -> a(logout(q));
            case "insertGCMKeyAndCustomerInfo" -> a(gcmKey(q));
            case "threeSixtyCustDynamicValuesNew" -> o(dynamicValues(q));
            case "threeSixtyCustVehAndFeedbackDetails" -> o(vehicleFeedbackDetails(q));
            case "threeSixtyRideProfilePic" -> a(profilePic(q));
            case "threeSixtyPostRideSaveVehicleDetails" -> a(saveVehicle(q));
            case "threesixtyPostARideNew" -> a(postRide(q));
            case "threeSixtyRideGetAllAvailableRidesForMap" -> o(search(q, false));
            case "threeSixtyRideGetAllAvailableRidesForMapWithDestNew" -> o(search(q, true));
            case "threeSixtyRideGetBookingData" -> a(bookingData(q));
            case "threeSixtyBookMyRideNew" -> q.s("cab").equals("postride") ? o(book(q)) : a(book(q));
            case "threeSixtyRequestRideEdit" -> o(saveRequest(q));
            case "threeSixtyPostRideAvailability" -> a(availability(q));
            case "withinCityBookingByThirdParty" -> a(cityBooking(q));
            case "threeSixtyPostRideCustomerBookingHistoryNew" -> o(postHistory(q));
            case "threeSixtyRequestRideCustomerBookingHistoryNew" -> o(requestHistory(q));
            case "threeSixtyPostRideCancelBookingNew" -> q.s("txnID").equals("DUMMY") ? a(cancel(q)) : o(cancel(q));
            case "threeSixtyRydeCancelBooking" -> a(cancelByRequester(q, q.s("tmpBookingID")));
            case "threeSixtyPostRideStartOrFinishRide" -> a(startOrFinish(q));
            case "threeSixtyRideGetSavedFeedBack" -> a(savedFeedback(q));
            case "threeSixtyPostRideFeedback" -> a(saveFeedback(q));
            case "threeSixtyRydeSupportMail" -> a(supportMail(q));
            case "threeSixtyCustBankSaveAndTxn" -> a(bankTransfer(q));
            case "threeSixtyRideSendPanicMsg" -> o(panic(q));
            default -> o(fail("INVALID PARAMETERS"));
        };
    }

    /** The query parameters; a missing, empty or "null" value gives the default. */
    record Q(Map<String, String> m) {
        String s(String k, String def) {
            String v = m.get(k);
            v = v == null ? "" : v.trim();
            return v.isEmpty() || v.equals("null") ? def : v;
        }

        String s(String k) { return s(k, ""); }

        int i(String k, int def) {
            try { return (int) Double.parseDouble(s(k)); } catch (NumberFormatException e) { return def; }
        }

        double d(String k, double def) {
            try { return Double.parseDouble(s(k)); } catch (NumberFormatException e) { return def; }
        }

        /** A mobile number with spaces and + taken out. */
        String mob(String k) { return s(k).replace(" ", "").replace("+", ""); }
    }

    static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "true");
        return m;
    }

    static Map<String, Object> fail(String reason) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "false");
        m.put("reason", reason);
        return m;
    }

    static String a(Map<String, Object> m) { return Http.json(List.of(m)); }

    static String o(Map<String, Object> m) { return Http.json(m); }

    // ---------------------------------------------------------------- account

    static Map<String, Object> signUp(Q q) {
        String mobile = q.mob("mobile"), name = q.s("name"), password = password(q.s("password"));
        if (mobile.length() < 10 || name.length() < 3 || password.length() < 6) return fail("INVALID PARAMETERS");
        User u = users.get(mobile);
        if (u != null && u.verified) return fail("ALREADY REGISTERED");
        if (u == null) {
            u = new User();
            u.mobile = mobile;
            users.put(mobile, u);
        }
        u.name = name;
        u.email = q.s("email", "NA");
        u.gender = q.s("gender", "Male");
        u.ageGroup = q.s("ageGroup", "NA");
        u.occupation = q.s("occupation", "NA");
        u.city = q.s("city", "Bangalore");
        u.imei = q.s("imei", "NA");
        u.password = password;
        u.idcard = q.s("idcard").matches("[^$]+\\$[^$]+") ? q.s("idcard") : "NA$NA";
        if (!q.s("gcm_key").isEmpty()) gcmKeys.put(mobile, u.gcmKey = q.s("gcm_key"));
        u.otp = String.valueOf(100000 + RANDOM.nextInt(900000));
        sendSms(mobile, "Your 360Ride OTP is " + u.otp);
        return ok();
    }

    /** Sign-up sends the password raw (+ arrives as a space, # is dropped), login sends it encoded. */
    static String password(String p) {
        return p.replace('+', ' ').replace("#", "");
    }

    static Map<String, Object> resendOtp(Q q) {
        User u = users.get(q.mob("userID"));
        if (u == null) return fail("INVALID USER");
        if (u.verified) return fail("ALREADY VERIFIED");
        sendSms(u.mobile, "Your 360Ride OTP is " + u.otp);
        return ok();
    }

    static Map<String, Object> checkOtp(Q q) {
        User u = users.get(q.mob("mobile"));
        if (u == null) return fail("INVALID PARAMETERS");
        if (u.otp == null || !u.otp.equals(q.s("otp").replace(" ", ""))) return fail("INVALID OTP");
        if (!u.verified) {
            u.verified = u.active = true;
            u.postRideVerify = "1"; // documents are checked by hand; the stand-in lets the user ride at once
            u.balance += JOIN_MILES;
        }
        return ok();
    }

    /** Why a login fails, or null. */
    static String loginFault(Q q) {
        User u = users.get(q.mob("userID"));
        if (u == null || !u.password.equals(password(q.s("password")))) return "INVALID USER OR PASSWORD";
        if (!u.verified) return "OTP NOT VERIFIED";
        if (!u.active) return "INACTIVE USER";
        return null;
    }

    static Map<String, Object> loginNew(Q q) {
        String fault = loginFault(q);
        if (fault != null) return fail(fault);
        users.get(q.mob("userID")).version = q.s("version", "NA");
        return ok();
    }

    static Map<String, Object> login(Q q) {
        String fault = loginFault(q);
        if (fault != null) return fail(fault);
        User u = users.get(q.mob("userID"));
        u.version = q.s("version", "NA");
        u.txnID = "TXN" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE).toUpperCase();
        Map<String, Object> m = ok();
        m.put("name", u.name);
        m.put("mobile", u.mobile);
        m.put("emergencyNo", u.emergencyNo);
        m.put("email", u.email);
        m.put("gender", u.gender);
        m.put("idcard", u.idcard);
        m.put("balance", u.balance + "$" + pendingMiles(u));
        m.put("mintxn", String.valueOf(u.mintxn));
        m.put("maxtxn", String.valueOf(u.maxtxn));
        m.put("posttimes", POST_TIMES);
        m.put("ageGroup", u.ageGroup);
        m.put("occupation", u.occupation);
        m.put("postRideVerify", u.postRideVerify);
        m.put("vehicle", vehicleList(u));
        m.put("city", u.city);
        m.put("ver", u.version);
        m.put("txnID", u.txnID);
        return m;
    }

    static Map<String, Object> forgotPassword(Q q) {
        if (q.mob("userID").length() < 10) return fail("INVALID PARAMETERS");
        User u = users.get(q.mob("userID"));
        if (u == null) return fail("INVALID USER");
        if (!u.active) return fail("INACTIVE USER");
        sendSms(u.mobile, "Your 360Ride password is " + u.password);
        return ok();
    }

    static Map<String, Object> logout(Q q) {
        User u = users.get(q.mob("userID"));
        if (u == null) return fail("YET TO REGISTER");
        if (!u.active) return fail("INACTIVE USER");
        u.txnID = null;
        return ok();
    }

    static Map<String, Object> gcmKey(Q q) {
        String phone = q.mob("phone"), key = q.s("gcm_key");
        if (key.isEmpty() || phone.isEmpty()) return fail("INVALID PARAMETERS");
        gcmKeys.put(phone, key);
        User u = users.get(phone);
        if (u != null) u.gcmKey = key;
        return ok();
    }

    // ---------------------------------------------------------------- profile and settings

    static Map<String, Object> dynamicValues(Q q) {
        User u = users.get(q.mob("userID"));
        if (u == null) return fail("INVALID USER");
        Map<String, Object> m = ok();
        m.put("values", u.balance + "$" + pendingMiles(u) + "," + yesNo(mayPost(u)) + "," + yesNo(mayRequest(u)) + ","
                + offered(u) + "," + requested(u) + "," + rating(u) + "," + stamp(u.lastActive));
        m.put("mintxn", String.valueOf(u.mintxn));
        m.put("maxtxn", String.valueOf(u.maxtxn));
        m.put("acc", u.bank == null ? "No" : "Yes$" + u.bank.bank());
        return m;
    }

    static Map<String, Object> vehicleFeedbackDetails(Q q) {
        User u = users.get(q.mob("userID"));
        if (u == null) return fail("INVALID USER");
        Map<String, Object> m = ok();
        m.put("posttimes", POST_TIMES);
        m.put("maxdays", String.valueOf(MAX_DAYS));
        m.put("offer", "No");
        m.put("2maxamtmonth", "0");
        m.put("4maxamtmonth", "0");
        m.put("unverifiedveh", vehiclesOf(u).stream().filter(v -> !v.verified).map(v -> v.number).collect(Collectors.joining(",")));
        m.put("ridevalues", RIDE_VALUES);
        m.put("post_feedback", yesNo(!u.postFeedbackDue));
        m.put("req_feedback", yesNo(!u.reqFeedbackDue));
        return m;
    }

    static Map<String, Object> profilePic(Q q) {
        User u = users.get(q.mob("userID"));
        if (u == null) return fail("INVALID USER");
        Map<String, Object> m = ok();
        m.put("photo", Base64.getEncoder().encodeToString(Http.image(u.mobile + u.name, 48, 48, "jpg")));
        m.put("reqMobile", u.mobile);
        return m;
    }

    static boolean mayPost(User u) { return !u.postRideVerify.equals("0") && !u.postRideVerify.equals("2"); }

    static boolean mayRequest(User u) { return !u.postRideVerify.equals("0"); }

    // ---------------------------------------------------------------- vehicles

    static Map<String, Object> saveVehicle(Q q) {
        User u = users.get(q.mob("userId"));
        if (u == null) return fail("INVALID USER");
        if (!u.active) return fail("USER BLOCKED");
        String number = q.s("vnewno"), old = q.s("voldno", "NA");
        int capacity = q.i("capacity", 0);
        if (number.isEmpty() || q.s("vname").length() < 3 || capacity < 1 || capacity > 4) return fail("INVALID DATA");
        Vehicle v;
        if (old.equalsIgnoreCase("NA") || q.s("flag").equalsIgnoreCase("yes")) {
            if (vehicles.containsKey(vkey(number))) return fail("VEHICLE ALREADY EXIST");
            v = new Vehicle();
            v.owner = u.mobile;
        } else {
            v = vehicles.get(vkey(old));
            if (v == null || !v.owner.equals(u.mobile)) return fail("VEHICLE NOT FOUND");
            if (v.verified) return fail("VEHICLE CANNOT EDIT");
            Vehicle other = vehicles.get(vkey(number));
            if (other != null && other != v) return fail("VEHICLE ALREADY EXIST");
            vehicles.remove(vkey(old));
        }
        v.type = q.s("vtype", "4 Wheeler");
        v.name = plain(q.s("vname"));
        v.number = plain(number);
        v.capacity = capacity;
        v.facilities = q.i("facilities", 0);
        v.rcNo = plain(q.s("rcNo", "NA"));
        v.dlNo = plain(q.s("dlNo", "NA"));
        v.city = q.s("city", u.city);
        vehicles.put(vkey(number), v);
        if (!v.dlNo.equalsIgnoreCase("NA") && !u.idcard.startsWith("Driving License$")) u.idcard = "Driving License$" + v.dlNo;
        return ok();
    }

    static String vkey(String number) { return number.replace(" ", "").toUpperCase(Locale.ROOT); }

    static List<Vehicle> vehiclesOf(User u) {
        return vehicles.values().stream().filter(v -> v.owner.equals(u.mobile))
                .sorted(Comparator.comparing(v -> v.number)).collect(Collectors.toList());
    }

    /** "type,name,number,capacity,facilities,Yes|No,rcNo" joined by $, or NA. */
    static String vehicleList(User u) {
        String s = vehiclesOf(u).stream().map(v -> String.join(",", v.type, v.name, v.number, String.valueOf(v.capacity),
                String.valueOf(v.facilities), yesNo(v.verified), v.rcNo)).collect(Collectors.joining("$"));
        return s.isEmpty() ? "NA" : s;
    }

    // ---------------------------------------------------------------- offering rides

    static Map<String, Object> postRide(Q q) {
        User u = users.get(q.mob("mobile"));
        if (u == null) return fail("INVALID USER");
        if (!mayPost(u)) return fail("USER NOT VERIFIED");
        u.lastActive = System.currentTimeMillis();
        String vtype = q.s("vehicleType", "4 Wheeler");
        Vehicle v = null;
        if (vtype.toLowerCase(Locale.ROOT).contains("wheeler")) {
            v = vehicles.get(vkey(q.s("vehicleNo")));
            if (v == null || !v.owner.equals(u.mobile)) return fail("VEHICLE NOT FOUND");
        }
        LocalDate date = date(q.s("date")), from = date(q.s("from", q.s("date"))), to = date(q.s("to", q.s("date")));
        LocalTime time = time(q.s("time"));
        int seats = q.i("seats", 0), rate = q.i("rate", -1);
        if (date == null || time == null || q.s("pickup").isEmpty() || q.s("drop").isEmpty() || rate < 0
                || seats < 1 || seats > (v == null ? 4 : v.capacity)) return fail("INVALID DATA/PARAMETERS");
        List<LocalDate> days = new ArrayList<>();
        if (q.s("reqaftrcncl", "true").equalsIgnoreCase("false")) {
            if (from == null || to == null || to.isBefore(from) || from.plusDays(MAX_DAYS).isBefore(to)) return fail("INVALID DATA");
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) days.add(d);
        } else days.add(date);

        String ticket = q.s("ticket", "UNKNOWN");
        if (!ticket.equalsIgnoreCase("UNKNOWN")) { // editing a post that has no seats taken yet
            Post p = posts.get(ticket);
            if (p == null || !p.owner.equals(u.mobile) || !p.status.equals("Pending") || p.vacant != p.seats) return fail("BOOKING NOT FOUND");
            fill(p, q, u, v, date, time, seats, rate);
            rematch();
            return ok();
        }
        List<LocalDate> newDays = new ArrayList<>();
        for (LocalDate d : days) {
            List<Post> open = posts.values().stream().filter(p -> p.owner.equals(u.mobile) && p.date.equals(d) && isOpen(p)).toList();
            boolean repeat = open.stream().anyMatch(p -> p.time.equals(time) && p.pickup.equals(clean(q.s("pickup"))) && p.drop.equals(clean(q.s("drop"))));
            if (repeat) continue; // the same post again (a retried request): already there
            if (open.size() >= 2) return fail("ONLY 2 POSTS PER DAY");
            newDays.add(d);
        }
        for (LocalDate d : newDays) {
            Post p = new Post();
            int n = ++seq;
            p.ticket = "RP" + n;
            p.btmpid = "PB" + n;
            p.owner = u.mobile;
            fill(p, q, u, v, d, time, seats, rate);
            posts.put(p.ticket, p);
        }
        rematch();
        return ok();
    }

    static void fill(Post p, Q q, User u, Vehicle v, LocalDate date, LocalTime time, int seats, int rate) {
        p.city = q.s("city", u.city);
        p.pickup = clean(q.s("pickup"));
        p.drop = clean(q.s("drop"));
        p.src = where(p.pickup, p.city);
        p.dst = where(p.drop, p.city);
        p.date = date;
        p.time = time;
        p.tripType = q.s("tripType", "Within City");
        p.vtype = q.s("vehicleType", "4 Wheeler");
        p.vname = v != null ? v.name : clean(q.s("vehicelName", "NA"));
        p.vno = v != null ? v.number : clean(q.s("vehicleNo", "NA"));
        p.facilities = v != null ? v.facilities : 0;
        p.seats = p.vacant = seats;
        p.rate = rate;
        p.restricts = q.i("restricts", 0);
        p.wait = clean(q.s("wait", "10 mins"));
        p.prefpicks = clean(q.s("preferred_points", "NA"));
    }

    static boolean isOpen(Post p) { return p.status.equals("Pending") || p.status.equals("Confirmed") || p.status.equals("Running"); }

    // ---------------------------------------------------------------- finding rides

    /** Rides around a point (or the place its text names), or from pickup to drop. */
    static Map<String, Object> search(Q q, boolean withDest) {
        User u = users.get(q.mob("userID"));
        if (u == null) return fail("INVALID USER OR PASSWORD");
        if (!mayRequest(u)) return fail("USER NOT VERIFIED");
        LocalDate day = date(q.s("date"));
        boolean sameDay = day != null && q.s("ridenow", "true").equalsIgnoreCase("false");
        LocalDate fromDay = day != null ? day : LocalDate.now();
        String tripType = q.s("tripType", "all"), vType = q.s("vType", "all"), gender = q.s("gender", "both");
        double minRating = q.d("rating", 0); // the rider's least rating; 0, or 5 (the home map's and the filter's "Any"), is any
        long activeSince = System.currentTimeMillis() - q.i("last_active", 696) * 3600_000L;
        double[] at, dest = null;
        double radius, destRadius = 0;
        if (withDest) {
            at = where(q.s("pickup"), u.city);
            dest = where(q.s("drop"), u.city);
            radius = q.d("pickup_radius", MATCH_KM);
            destRadius = q.d("drop_radius", MATCH_KM);
        } else {
            at = latLng(q.s("src_latlongs"));
            if (at == null || (at[0] == 0 && at[1] == 0)) at = where(q.s("src"), u.city);
            radius = q.d("radius", 40);
        }
        List<Map<String, Object>> records = new ArrayList<>();
        for (Post p : sorted(posts.values())) {
            User owner = users.get(p.owner);
            if (p.owner.equals(u.mobile) || !(p.status.equals("Pending") || p.status.equals("Confirmed")) || p.vacant <= 0
                    || (sameDay ? !p.date.equals(day) : p.date.isBefore(fromDay)) || !sameTrip(tripType, p.tripType)
                    || !(vType.equalsIgnoreCase("all") || vType.equalsIgnoreCase(p.vtype)) || owner.lastActive < activeSince
                    || !(gender.equalsIgnoreCase("both") || gender.equalsIgnoreCase(owner.gender))
                    || (minRating < 5 && Double.parseDouble(rating(owner)) < minRating)) continue;
            double d = Places.km(at, p.src), dd = withDest ? Places.km(dest, p.dst) : 0;
            if (d > radius || (withDest && dd > destRadius)) continue;
            Map<String, Object> r = searchRecord(p.ticket, "Post", owner, p.pickup, p.drop, p.src, p.dst, p.date, p.time,
                    p.vacant, p.vtype, p.tripType, p.rate, d);
            if (withDest) {
                r.put("pickupdist", km(d));
                r.put("dropdist", km(dd));
            }
            records.add(r);
        }
        if (q.s("req_type").equalsIgnoreCase("both")) { // open requests of other users too
            for (Booking b : bookings.values()) {
                User requester = users.get(b.requester);
                if (b.requester.equals(u.mobile) || !b.status.equals("Pending") || !b.ticket.equals("UNKNOWN")
                        || (sameDay ? !b.date.equals(day) : b.date.isBefore(fromDay)) || !sameTrip(tripType, b.tripType)
                        || Places.km(at, b.src) > radius) continue;
                records.add(searchRecord(b.btmpid, "Request", requester, b.pickup, b.drop, b.src, b.dst, b.date, b.time,
                        b.psngs, "all", b.tripType, 0, Places.km(at, b.src)));
            }
        }
        if (records.isEmpty()) return fail("NO RECORDS");
        Map<String, Object> m = ok();
        m.put("records", records);
        return m;
    }

    static Map<String, Object> searchRecord(String ticket, String type, User who, String pickup, String drop, double[] src,
                                            double[] dst, LocalDate date, LocalTime time, int seats, String vehicle,
                                            String tripType, int rate, double dist) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ticket", ticket);
        r.put("srclatlongs", ll(src));
        r.put("destlatlongs", ll(dst));
        r.put("pickup", pickup);
        r.put("drop", drop);
        r.put("date", fmtDate(date));
        r.put("time", fmtTime(time));
        r.put("millisecs", String.valueOf(millis(date, time)));
        r.put("vacant", String.valueOf(seats));
        r.put("vehicle", vehicle);
        r.put("dist", km(dist));
        r.put("ridetype", type);
        r.put("triptype", label(tripType));
        r.put("gender", who.gender);
        r.put("name", who.name);
        r.put("occupation", who.occupation);
        r.put("mobile", who.mobile);
        r.put("rate", money(rate));
        return r;
    }

    static Map<String, Object> bookingData(Q q) {
        User u = users.get(q.mob("userID"));
        if (u == null) return fail("USER NOT VALID");
        Post p = posts.get(q.s("bookingID"));
        if (p == null) return fail("NO BOOKING FOUND");
        User o = users.get(p.owner);
        Map<String, Object> m = ok();
        m.put("details", String.join("$", clean(o.name), money(p.rate), clean(p.vname + " " + p.vno), p.prefpicks, p.wait,
                String.valueOf(p.facilities), String.valueOf(p.restricts), "NA", ll(p.dst), "NA", fmtDate(p.date),
                String.valueOf(offered(o)), String.valueOf(requested(o)), rating(o), o.mobile, age(o)));
        return m;
    }

    /** The older search: 14-field $-records joined by **. */
    static Map<String, Object> availability(Q q) {
        User u = users.get(q.mob("mobile"));
        if (u == null) return fail("INVALID USER");
        String city = q.s("city", u.city), tripType = q.s("tripType", "all"), vType = q.s("vType", "all");
        double[] at = where(q.s("pickup"), city), dest = where(q.s("drop"), city);
        LocalDate day = date(q.s("date"));
        List<String> slots = new ArrayList<>();
        int length = 0;
        for (Post p : sorted(posts.values())) {
            if (p.owner.equals(u.mobile) || !(p.status.equals("Pending") || p.status.equals("Confirmed")) || p.vacant <= 0
                    || (day != null && !p.date.equals(day)) || !sameTrip(tripType, p.tripType)
                    || !(vType.equalsIgnoreCase("all") || vType.equalsIgnoreCase(p.vtype))
                    || Places.km(at, p.src) > MATCH_KM || Places.km(dest, p.dst) > MATCH_KM) continue;
            User o = users.get(p.owner);
            String slot = String.join("$", p.ticket, clean(o.name), o.gender, "NA", "NA", fmtTime(p.time), String.valueOf(p.vacant),
                    money(p.rate), clean(p.vname), p.pickup + "@" + (p.prefpicks.equals("NA") ? "" : p.prefpicks), p.wait,
                    String.valueOf(p.facilities), String.valueOf(p.restricts), clean(o.occupation));
            if ((length += slot.length() + 2) > 4500) break; // the client reads 5000 characters
            slots.add(slot);
        }
        if (slots.isEmpty()) {
            if (q.s("notify").equalsIgnoreCase("Yes") && day != null && time(q.s("time")) != null) {
                Booking b = newBooking(u, q.s("pickup"), q.s("drop"), day, time(q.s("time")), Math.max(1, q.i("psngrs", 1)), tripType);
                match(b);
            }
            return fail("NO MATCHES");
        }
        Map<String, Object> m = ok();
        m.put("count", String.valueOf(slots.size()));
        m.put("slots", String.join("**", slots));
        m.put("cab", "NOCAB");
        m.put("coupon_details", "NA");
        m.put("tripType", tripType);
        return m;
    }

    // ---------------------------------------------------------------- booking and requests

    static Map<String, Object> book(Q q) {
        User u = users.get(q.mob("booking_Mobile").isEmpty() ? q.mob("mobile") : q.mob("booking_Mobile"));
        if (u == null) return fail("INVALID DATA");
        if (!mayRequest(u)) return fail("USER NOT VERIFIED");
        u.lastActive = System.currentTimeMillis();
        Post p = posts.get(q.s("bookingId"));
        int n = q.i("nopsngs", 0);
        if (p == null || p.owner.equals(u.mobile)) return fail("INVALID DATA");
        if (n < 1) return fail("INVALID PARAMETERS");
        if (!(p.status.equals("Pending") || p.status.equals("Confirmed"))) return fail("NO RIDES ARE AVAILABLE PLEASE TRY AGAIN");
        Map<String, Object> done = ok();
        done.put("type", label(p.tripType));
        Booking same = bookings.values().stream().filter(b -> b.requester.equals(u.mobile) && b.ticket.equals(p.ticket) && holds(b)).findFirst().orElse(null);
        if (same != null) return same.psngs == n ? done : fail("INVALID DATA"); // booked already
        if (p.vacant < n) return fail("NO RIDES ARE AVAILABLE PLEASE TRY AGAIN");
        LocalDate date = date(q.s("date"));
        LocalTime time = time(q.s("time"));
        Booking b = newBooking(u, q.s("pickup", p.pickup), q.s("drop", p.drop), date != null ? date : p.date,
                time != null ? time : p.time, n, q.s("tripType", p.tripType));
        attach(b, p);
        return done;
    }

    static Booking newBooking(User u, String pickup, String drop, LocalDate date, LocalTime time, int psngs, String tripType) {
        Booking b = new Booking();
        b.btmpid = "BK" + (++seq);
        b.requester = u.mobile;
        set(b, u, pickup, drop, date, time, psngs, tripType);
        bookings.put(b.btmpid, b);
        return b;
    }

    static void set(Booking b, User u, String pickup, String drop, LocalDate date, LocalTime time, int psngs, String tripType) {
        b.pickup = clean(pickup);
        b.drop = clean(drop);
        b.src = where(b.pickup, u.city);
        b.dst = where(b.drop, u.city);
        b.date = date;
        b.time = time;
        b.psngs = psngs;
        b.tripType = tripType;
    }

    static Map<String, Object> saveRequest(Q q) {
        User u = users.get(q.mob("mobile"));
        if (u == null) return fail("INVALID DATA");
        if (!mayRequest(u)) return fail("USER NOT VERIFIED");
        u.lastActive = System.currentTimeMillis();
        LocalDate date = date(q.s("date"));
        LocalTime time = time(q.s("time"));
        int n = q.i("nopsngs", 0);
        String pickup = q.s("pickup"), drop = q.s("drop"), tripType = q.s("tripType", "Within City");
        if (date == null || time == null) return fail("INVALID TIME");
        if (pickup.isEmpty() || drop.isEmpty() || n < 1) return fail("INVALID PARAMETERS");
        String id = q.s("btmpid", "NA");
        if (id.equalsIgnoreCase("NA")) {
            boolean repeat = bookings.values().stream().anyMatch(b -> b.requester.equals(u.mobile) && b.status.equals("Pending")
                    && b.pickup.equals(clean(pickup)) && b.drop.equals(clean(drop)) && b.date.equals(date) && b.time.equals(time) && b.psngs == n);
            if (!repeat) match(newBooking(u, pickup, drop, date, time, n, tripType));
            return ok();
        }
        Booking b = bookings.get(id);
        if (b == null || !b.requester.equals(u.mobile) || !b.status.equals("Pending")) return fail("INVALID DATA");
        Post matched = posts.get(b.ticket); // a pending request gives its seats back and is matched afresh
        if (matched != null) matched.vacant += b.psngs;
        b.ticket = "UNKNOWN";
        set(b, u, pickup, drop, date, time, n, tripType);
        match(b);
        return ok();
    }

    /** Gives an unmatched request the nearest open post of another user on its day, near its time and ends. */
    static void match(Booking b) {
        Post best = null;
        double bestKm = Double.MAX_VALUE;
        for (Post p : sorted(posts.values())) {
            if (p.owner.equals(b.requester) || !(p.status.equals("Pending") || p.status.equals("Confirmed")) || p.vacant < b.psngs
                    || !p.date.equals(b.date) || Math.abs(p.time.toSecondOfDay() - b.time.toSecondOfDay()) > MATCH_MINUTES * 60
                    || !sameTrip(b.tripType, p.tripType)) continue;
            if (bookings.values().stream().anyMatch(x -> x.requester.equals(b.requester) && x.ticket.equals(p.ticket) && holds(x))) continue;
            double d = Places.km(b.src, p.src), dd = Places.km(b.dst, p.dst);
            if (d <= MATCH_KM && dd <= MATCH_KM && d + dd < bestKm) {
                best = p;
                bestKm = d + dd;
            }
        }
        if (best != null) attach(b, best);
    }

    /** After a post is made or changed: try the unmatched requests again. */
    static void rematch() {
        for (Booking b : bookings.values()) if (b.ticket.equals("UNKNOWN") && b.status.equals("Pending")) match(b);
    }

    static void attach(Booking b, Post p) {
        b.ticket = p.ticket;
        p.vacant -= b.psngs;
    }

    static boolean holds(Booking b) {
        return !b.ticket.equals("UNKNOWN") && (b.status.equals("Pending") || b.status.equals("Confirmed") || b.status.equals("Running"));
    }

    /** Ends a booking; if it held seats they go back to its post, which is Pending again when none is accepted. */
    static void cancelBooking(Booking b, String status) {
        boolean held = holds(b);
        b.status = status;
        Post p = posts.get(b.ticket);
        if (!held || p == null) return;
        p.vacant += b.psngs;
        if (p.status.equals("Confirmed") && bookingsOn(p).stream().noneMatch(x -> x.status.equals("Confirmed"))) p.status = "Pending";
    }

    static Map<String, Object> cityBooking(Q q) {
        User u = users.get(q.mob("mobile"));
        if (u == null) return fail("INVALID USER");
        LocalDate date = date(q.s("date"));
        LocalTime time = time(q.s("time"));
        if (date == null || time == null || LocalDateTime.of(date, time).isBefore(LocalDateTime.now().plusHours(1))) return fail("invalid date or time");
        if (q.s("pickup").isEmpty() || q.s("drop").isEmpty()) return fail("INVALID PARAMETERS");
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", "CB" + (++seq));
        m.put("mobile", u.mobile);
        m.put("name", q.s("name", u.name));
        m.put("city", q.s("city", u.city));
        m.put("pickup", q.s("pickup"));
        m.put("drop", q.s("drop"));
        m.put("date", fmtDate(date));
        m.put("time", fmtTime(time));
        m.put("nopsngs", q.s("nopsngs", "1"));
        m.put("cabType", q.s("cabType", "NA"));
        m.put("tripType", q.s("tripType", "Within City"));
        cityBookings.add(m);
        return ok();
    }

    // ---------------------------------------------------------------- histories

    static boolean inState(String status, String state) {
        if (state.equalsIgnoreCase("Past") || state.equalsIgnoreCase("Completed")) return status.equals("Completed");
        if (state.equalsIgnoreCase("Cancelled")) return status.toLowerCase(Locale.ROOT).contains("cancelled");
        return status.equals("Pending") || status.equals("Confirmed") || status.equals("Running");
    }

    static Map<String, Object> postHistory(Q q) {
        User u = users.get(q.mob("userID"));
        if (u == null) return fail("INVALID USER");
        String state = q.s("state", "Upcoming");
        List<Post> mine = sorted(posts.values().stream().filter(p -> p.owner.equals(u.mobile) && inState(p.status, state)).toList());
        if (!state.equalsIgnoreCase("Upcoming")) Collections.reverse(mine);
        List<Object> records = new ArrayList<>();
        for (Post p : mine.subList(Math.min(mine.size(), Math.max(0, q.i("startCount", 0))), mine.size())) {
            List<Object> rows = new ArrayList<>();
            rows.add(postRow(p));
            for (Booking b : bookingsOn(p)) rows.add(bookingRow(b, p));
            records.add(rows);
        }
        if (records.isEmpty()) return fail("NO RECORDS");
        Map<String, Object> m = ok();
        m.put("records", records);
        return m;
    }

    static Map<String, Object> postRow(Post p) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ticket", p.ticket);
        r.put("btmpid", p.btmpid);
        r.put("date", fmtDate(p.date));
        r.put("time", fmtTime(p.time));
        r.put("status", p.status);
        r.put("from", p.pickup);
        r.put("to", p.drop);
        r.put("btype", label(p.tripType));
        r.put("vname", p.vname);
        r.put("vno", p.vno);
        r.put("vtype", p.vtype);
        r.put("tSeats", String.valueOf(p.seats));
        r.put("vacant", String.valueOf(p.vacant));
        r.put("rate", money(p.rate));
        r.put("src_latlongs", ll(p.src));
        r.put("dest_latlongs", ll(p.dst));
        r.put("city", p.city);
        r.put("restricts", String.valueOf(p.restricts));
        r.put("prefpicks", p.prefpicks);
        return r;
    }

    static Map<String, Object> bookingRow(Booking b, Post p) {
        User r = users.get(b.requester);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ticket", b.ticket);
        m.put("btmpid", b.btmpid);
        m.put("date", fmtDate(b.date));
        m.put("time", fmtTime(b.time));
        m.put("status", b.status);
        m.put("from", b.pickup);
        m.put("to", b.drop);
        m.put("tSeats", String.valueOf(b.psngs));
        m.put("src_latlongs", ll(b.src));
        m.put("dest_latlongs", ll(b.dst));
        m.put("eta", b.eta);
        m.put("phone", r.mobile);
        m.put("name", r.name);
        m.put("gender", r.gender);
        m.put("age", age(r));
        m.put("occupation", r.occupation);
        m.put("idcard", r.idcard);
        m.put("offered", String.valueOf(offered(r)));
        m.put("requested", String.valueOf(requested(r)));
        m.put("rating", rating(r));
        m.put("pickup_dist", km(Places.km(b.src, p.src)));
        m.put("drop_dist", km(Places.km(b.dst, p.dst)));
        return m;
    }

    static Map<String, Object> requestHistory(Q q) {
        User u = users.get(q.mob("userID"));
        if (u == null) return fail("INVALID USER");
        String state = q.s("state", "Upcoming");
        List<Booking> mine = bookings.values().stream().filter(b -> b.requester.equals(u.mobile) && inState(b.status, state))
                .sorted(Comparator.comparing((Booking b) -> b.date).thenComparing(b -> b.time).thenComparing(b -> b.btmpid)).collect(Collectors.toList());
        if (!state.equalsIgnoreCase("Upcoming")) Collections.reverse(mine);
        List<Object> records = new ArrayList<>();
        for (Booking b : mine.subList(Math.min(mine.size(), Math.max(0, q.i("startCount", 0))), mine.size())) {
            Post p = posts.get(b.ticket);
            List<Object> rows = new ArrayList<>();
            rows.add(requestRow(b, p));
            if (p != null) rows.add(matchedPostRow(p, b));
            records.add(rows);
        }
        if (records.isEmpty()) return fail("NO RECORDS");
        Map<String, Object> m = ok();
        m.put("records", records);
        return m;
    }

    static Map<String, Object> requestRow(Booking b, Post p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ticket", b.ticket);
        m.put("btmpid", b.btmpid);
        m.put("date", fmtDate(b.date));
        m.put("time", fmtTime(b.time));
        m.put("status", b.status);
        m.put("from", b.pickup);
        m.put("to", b.drop);
        m.put("vtype", p == null ? "NA" : p.vtype);
        m.put("vname", p == null ? "NA" : p.vname);
        m.put("vno", p == null ? "NA" : p.vno);
        m.put("psngs", String.valueOf(b.psngs));
        m.put("fare", money(p == null ? 0 : p.rate));
        m.put("ttype", label(b.tripType));
        m.put("src_latlongs", ll(b.src));
        m.put("dest_latlongs", ll(b.dst));
        m.put("eta", b.eta);
        m.put("landmark", b.landmark);
        return m;
    }

    static Map<String, Object> matchedPostRow(Post p, Booking b) {
        User o = users.get(p.owner);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ticket", p.ticket);
        m.put("name", o.name);
        m.put("gender", o.gender);
        m.put("occupation", o.occupation);
        m.put("age", age(o));
        m.put("ph", o.mobile);
        m.put("date", fmtDate(p.date));
        m.put("time", fmtTime(p.time));
        m.put("from", p.pickup);
        m.put("to", p.drop);
        m.put("vacant", String.valueOf(p.vacant));
        m.put("prefpicks", p.prefpicks);
        m.put("wait", p.wait);
        m.put("fare", money(p.rate));
        m.put("restricts", String.valueOf(p.restricts));
        m.put("facilities", String.valueOf(p.facilities));
        m.put("rating", rating(o));
        m.put("rider_src_latlongs", ll(p.src));
        m.put("rider_dest_latlongs", ll(p.dst));
        m.put("pickup_dist", km(Places.km(b.src, p.src)));
        m.put("drop_dist", km(Places.km(b.dst, p.dst)));
        m.put("vname", p.vname);
        m.put("vno", p.vno);
        m.put("vtype", p.vtype);
        m.put("offered", String.valueOf(offered(o)));
        m.put("requested", String.valueOf(requested(o)));
        return m;
    }

    // ---------------------------------------------------------------- ride lifecycle

    /** The rider cancels the post, accepts or rejects a booking; a requester cancels. Repeats are harmless. */
    static Map<String, Object> cancel(Q q) {
        User u = users.get(q.mob("userID"));
        if (u == null) return fail("INVALID USER");
        if (!u.active) return fail("INACTIVE USER");
        String type = q.s("cancelRideType"), tmp = q.s("tmpBookingID");
        if (type.equalsIgnoreCase("Post")) {
            Post p = posts.get(q.s("ticket"));
            if (p == null) p = posts.values().stream().filter(x -> x.btmpid.equals(tmp)).findFirst().orElse(null);
            if (p == null || !p.owner.equals(u.mobile)) return fail("RIDE NOT FOUND");
            if (p.status.equals("Completed")) return fail("INVALID DATA");
            if (!p.status.equals("Cancelled")) {
                for (Booking b : bookingsOn(p)) if (holds(b)) cancelBooking(b, "RiderCancelled");
                p.status = "Cancelled";
                p.cancelReason = q.s("reason", "NA");
            }
            return ok();
        }
        if (!q.s("psngType").equalsIgnoreCase("Rider")) return cancelByRequester(q, tmp);
        Booking b = bookings.get(tmp);
        Post p = b == null ? null : posts.get(b.ticket);
        if (p == null || !p.owner.equals(u.mobile) || !p.ticket.equals(q.s("ticket", p.ticket))) return fail("RIDE NOT FOUND");
        boolean cancelled = b.status.toLowerCase(Locale.ROOT).contains("cancelled");
        if (type.equalsIgnoreCase("Yes")) {
            if (cancelled || b.status.equals("Completed")) return fail("INVALID DATA");
            if (b.status.equals("Pending")) {
                b.status = "Confirmed";
                b.eta = q.s("eta", b.eta);
                b.landmark = q.s("landmark", "Not Available");
                if (p.status.equals("Pending")) p.status = "Confirmed";
            }
            return ok();
        }
        if (b.status.equals("Completed")) return fail("INVALID DATA");
        if (!cancelled) cancelBooking(b, "RejectedCancelled");
        return ok();
    }

    /** A requester cancels their own booking or request (threeSixtyPostRideCancelBookingNew as Requester, or threeSixtyRydeCancelBooking). */
    static Map<String, Object> cancelByRequester(Q q, String btmpid) {
        User u = users.get(q.mob("userID"));
        if (u == null) return fail("INVALID USER");
        Booking b = bookings.get(btmpid);
        if (b == null || !b.requester.equals(u.mobile)) return fail("RIDE NOT FOUND");
        if (b.status.equals("Completed")) return fail("INVALID DATA");
        if (!b.status.toLowerCase(Locale.ROOT).contains("cancelled")) {
            cancelBooking(b, "Cancelled");
            b.cancelReason = q.s("reason", "NA");
        }
        return ok();
    }

    static Map<String, Object> startOrFinish(Q q) {
        User u = users.get(q.mob("userID"));
        Post p = posts.get(q.s("ticket"));
        if (u == null || p == null || !p.owner.equals(u.mobile)) return fail("RIDE NOT FOUND");
        List<Booking> on = bookingsOn(p);
        if (q.s("startOrFinish").equalsIgnoreCase("Start")) {
            if (p.status.equals("Running")) return ok();
            if (!p.status.equals("Confirmed")) return fail("NO ACCEPTED REQUESTS");
            p.status = "Running";
            for (Booking b : on) if (b.status.equals("Confirmed")) b.status = "Running";
            return ok();
        }
        if (q.s("startOrFinish").equalsIgnoreCase("Finish")) {
            if (p.status.equals("Completed")) return ok();
            if (!p.status.equals("Running") && !p.status.equals("Confirmed")) return fail("RIDE NOT STARTED");
            p.status = "Completed";
            User owner = users.get(p.owner);
            for (Booking b : on) {
                if (b.status.equals("Running") || b.status.equals("Confirmed")) {
                    b.status = "Completed";
                    owner.balance += MILES_PER_SEAT * b.psngs;
                    users.get(b.requester).reqFeedbackDue = true;
                } else if (holds(b)) cancelBooking(b, "NotAcceptedCancelled");
            }
            owner.postFeedbackDue = true;
            return ok();
        }
        return fail("INVALID PARAMETERS");
    }

    static List<Booking> bookingsOn(Post p) {
        return bookings.values().stream().filter(b -> b.ticket.equals(p.ticket)).sorted(Comparator.comparing(b -> b.btmpid)).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- feedback, support, money, safety

    static Map<String, Object> savedFeedback(Q q) {
        String user = q.mob("userID"), bid = q.s("bookingID", "NA"), tid = q.s("tempID", "NA"), type = q.s("req_type", "Post");
        for (int i = feedback.size() - 1; i >= 0; i--) {
            Feedback f = feedback.get(i);
            if (f.user.equals(user) && f.bookingID.equals(bid) && f.tmpBookingID.equals(tid) && f.reqType.equalsIgnoreCase(type)) {
                Map<String, Object> m = ok();
                m.put("rating", f.rating + "$" + f.subCategory + "$" + f.comments);
                return m;
            }
        }
        return fail("NO FEEDBACK FOUND");
    }

    static Map<String, Object> saveFeedback(Q q) {
        User u = users.get(q.mob("userID"));
        if (u == null) return fail("INVALID USER OR PASSWORD");
        int rating = q.i("overAllRating", -1);
        String bid = q.s("bookingID", "NA"), tid = q.s("tmpBookingID", "NA"), type = q.s("reqType", "Post");
        if (rating < 0 || rating > 5) return fail("INVALID PARAMETERS");
        Feedback f = new Feedback();
        if (type.equalsIgnoreCase("Post")) { // the rider rates the passengers of a finished post
            Post p = bid.equals("NA") ? sorted(posts.values().stream().filter(x -> x.owner.equals(u.mobile) && x.status.equals("Completed")).toList())
                    .stream().reduce((x, y) -> y).orElse(null) : posts.get(bid);
            if (!bid.equals("NA") && (p == null || !p.owner.equals(u.mobile))) return fail("BOOKING NOT FOUND");
            if (p != null) for (Booking b : bookingsOn(p)) if (b.status.equals("Completed")) f.rated.add(b.requester);
            u.postFeedbackDue = false;
        } else { // a passenger rates the rider
            Booking b = bookings.get(tid);
            if (b == null || !b.requester.equals(u.mobile))
                b = bookings.values().stream().filter(x -> x.requester.equals(u.mobile) && (bid.equals("NA") ? x.status.equals("Completed") : x.ticket.equals(bid)))
                        .max(Comparator.comparing(x -> x.btmpid)).orElse(null);
            Post p = b == null ? null : posts.get(b.ticket);
            if (!bid.equals("NA") && p == null) return fail("BOOKING NOT FOUND");
            if (p != null) f.rated.add(p.owner);
            u.reqFeedbackDue = false;
        }
        f.user = u.mobile;
        f.bookingID = bid;
        f.tmpBookingID = tid;
        f.reqType = type;
        f.rating = rating;
        f.subCategory = q.i("subCategory", 0);
        String comments = q.s("comments", "NA").replace("$", " ").replace("\r", "");
        f.comments = comments.substring(0, Math.min(200, comments.length()));
        feedback.removeIf(x -> x.user.equals(f.user) && x.bookingID.equals(bid) && x.tmpBookingID.equals(tid) && x.reqType.equalsIgnoreCase(type));
        feedback.add(f);
        return ok();
    }

    static Map<String, Object> supportMail(Q q) {
        User u = users.get(q.mob("userID"));
        if (u == null) return fail("INVALID USER");
        if (!u.active) return fail("INACTIVE USER");
        if (q.s("content").isEmpty()) return fail("INVALID PARAMETERS");
        Map<String, String> m = new LinkedHashMap<>();
        m.put("mobile", u.mobile);
        m.put("name", u.name);
        m.put("email", u.email);
        m.put("content", q.s("content"));
        m.put("time", stamp(System.currentTimeMillis()));
        supportMails.add(m);
        return ok();
    }

    static Map<String, Object> bankTransfer(Q q) {
        User u = users.get(q.mob("userID"));
        if (u == null) return fail("INVALID USER");
        int amount = q.i("req_amt", -1);
        if (amount < 0) return fail("INVALID PARAMETERS");
        Account acc;
        if (q.s("name", "NA").equals("NA")) { // transfer to the saved account
            acc = u.bank;
            if (acc == null) return fail("INVALID DATA");
        } else {
            String[] bank = q.s("branch").split("\\$");
            if (!q.s("no").matches("\\d{7,}") || bank.length != 2 || bank[0].isBlank() || q.s("ifsc").isEmpty()) return fail("INVALID DATA");
            acc = new Account(clean(q.s("name")), q.s("no"), clean(bank[0].trim()), clean(bank[1].trim()), q.s("ifsc"));
        }
        if (q.s("save_bank").equalsIgnoreCase("Yes")) u.bank = acc; // kept when the amount is refused too: the app then sends name=NA
        if (amount < u.mintxn || amount > u.maxtxn) return fail("AMOUNT SHOULD BETWEEN MIN AND MAX");
        if (amount > u.balance) return fail("INSUFFICIENT BALANCE");
        u.balance -= amount;
        Map<String, String> m = new LinkedHashMap<>();
        m.put("mobile", u.mobile);
        m.put("amount", String.valueOf(amount));
        m.put("holder", acc.holder());
        m.put("account", acc.number());
        m.put("bank", acc.bank());
        m.put("branch", acc.branch());
        m.put("ifsc", acc.ifsc());
        m.put("balanceAfter", String.valueOf(u.balance));
        m.put("time", stamp(System.currentTimeMillis()));
        bankTransfers.add(m);
        return ok();
    }

    static Map<String, Object> panic(Q q) {
        User u = users.get(q.mob("userID"));
        if (u == null) return fail("INVALID USER");
        double[] at = latLng(q.s("latLongs"));
        if (at == null) return fail("INVALID PARAMETERS");
        Places.Place near = Places.nearest(at[0], at[1]);
        String text = "SOS from " + u.name + " (" + u.mobile + ") at " + ll(at) + (near == null ? "" : " near " + near.description());
        Map<String, String> m = new LinkedHashMap<>();
        m.put("mobile", u.mobile);
        m.put("latLongs", ll(at));
        m.put("text", text);
        m.put("notified", u.emergencyNo);
        m.put("time", stamp(System.currentTimeMillis()));
        panicMessages.add(m);
        if (!u.emergencyNo.equals("NA")) sendSms(u.emergencyNo, text);
        return ok();
    }

    static void sendSms(String to, String text) {
        sms.add(new Sms(to, text));
        System.out.println("stubserver: SMS to " + to + ": " + text);
    }

    // ---------------------------------------------------------------- derived values

    static int offered(User u) { return (int) posts.values().stream().filter(p -> p.owner.equals(u.mobile)).count(); }

    static int requested(User u) { return (int) bookings.values().stream().filter(b -> b.requester.equals(u.mobile)).count(); }

    /** Miles the user will earn for accepted passengers not yet carried. */
    static int pendingMiles(User u) {
        return posts.values().stream().filter(p -> p.owner.equals(u.mobile)).flatMap(p -> bookingsOn(p).stream())
                .filter(b -> b.status.equals("Confirmed") || b.status.equals("Running")).mapToInt(b -> MILES_PER_SEAT * b.psngs).sum();
    }

    /** The average of the ratings given to the user (3.0 before any). */
    static String rating(User u) {
        double avg = feedback.stream().filter(f -> f.rating > 0 && f.rated.contains(u.mobile)).mapToInt(f -> f.rating).average().orElse(3.0);
        return String.format(Locale.ROOT, "%.1f", avg);
    }

    static String age(User u) { return u.ageGroup == null || u.ageGroup.isEmpty() ? "NA" : u.ageGroup; }

    // ---------------------------------------------------------------- formats

    static final DateTimeFormatter DATE_OUT = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    static final DateTimeFormatter TIME_OUT = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);

    /** yyyy-M-d (any padding) or dd Mon yyyy. */
    static LocalDate date(String s) {
        Matcher m = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(s);
        try {
            if (m.find()) return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
            return LocalDate.parse(s.trim(), DATE_OUT);
        } catch (DateTimeException e) {
            return null;
        }
    }

    /** H:m[:s] with an optional AM/PM. */
    static LocalTime time(String s) {
        Matcher m = Pattern.compile("(\\d{1,2}):(\\d{1,2})(?::\\d{1,2})?\\s*([AaPp][Mm])?").matcher(s);
        if (!m.find()) return null;
        int h = Integer.parseInt(m.group(1)), min = Integer.parseInt(m.group(2));
        if (m.group(3) != null) h = h % 12 + (m.group(3).equalsIgnoreCase("PM") ? 12 : 0);
        return h < 24 && min < 60 ? LocalTime.of(h, min) : null;
    }

    static String fmtDate(LocalDate d) { return d.format(DATE_OUT); }

    /** hh:mm AM/PM, but 00:mm AM after midnight (the client reads 12:mm AM as noon). */
    static String fmtTime(LocalTime t) {
        return t.getHour() == 0 ? String.format("00:%02d AM", t.getMinute()) : t.format(TIME_OUT).toUpperCase(Locale.ROOT);
    }

    static long millis(LocalDate d, LocalTime t) { return LocalDateTime.of(d, t).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(); }

    static String stamp(long ms) {
        LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault());
        return fmtDate(t.toLocalDate()) + " " + fmtTime(t.toLocalTime());
    }

    static double[] latLng(String s) {
        String[] p = s.split(",");
        try {
            return p.length == 2 ? new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String ll(double[] p) { return p[0] + "," + p[1]; }

    /** Where an address is: the place it names, else the centre of its (or the user's) city, else 1.0,1.0 (unknown). */
    static double[] where(String text, String city) {
        double[] p = Places.locate(text);
        if (p == null) p = Places.cityCentre(city);
        return p != null ? p : new double[] {1.0, 1.0};
    }

    static String km(double d) { return String.format(Locale.ROOT, "%.1f", d); }

    static String money(int rate) { return rate + ".0"; }

    static String yesNo(boolean b) { return b ? "Yes" : "No"; }

    /** Text that goes into $-packed values. */
    static String clean(String s) { return s.replace("$", " ").trim(); }

    /** Text that goes into $- and comma-packed values (the vehicle list). */
    static String plain(String s) { return clean(s).replace(",", " ").trim(); }

    /** A trip type without case or spaces: withincity, outstation, airport, toairport, fromairport. */
    static String trip(String t) { return t.toLowerCase(Locale.ROOT).replace(" ", "").replace("%20", ""); }

    static boolean sameTrip(String wanted, String offered) {
        String w = trip(wanted), o = trip(offered);
        return w.isEmpty() || w.equals("all") || w.equals(o) || (w.equals("airport") && o.contains("airport")) || (o.equals("airport") && w.contains("airport"));
    }

    static String label(String tripType) {
        return switch (trip(tripType)) {
            case "withincity" -> "Within City";
            case "outstation" -> "Out Station";
            case "toairport" -> "To Airport";
            case "fromairport" -> "From Airport";
            case "airport" -> "Airport";
            default -> tripType;
        };
    }

    static List<Post> sorted(Collection<Post> ps) {
        return ps.stream().sorted(Comparator.comparing((Post p) -> p.date).thenComparing(p -> p.time).thenComparing(p -> p.ticket)).collect(Collectors.toList());
    }
}
