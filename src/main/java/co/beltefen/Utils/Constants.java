package co.beltefen.Utils;

/**
 * The backend's addresses, the names of the preference files and the texts that several screens
 * share. The backend's base address and the PayU merchant values are settings (system properties),
 * so nothing here names a fixed machine or a real key.
 */
public class Constants {

    /** The backend's base address, without a trailing slash. */
    public static final String url = System.getProperty("beltefen.url", "http://localhost:8085");

    public static final String verifyUser = url + "/user/verify";
    public static final String getUserByEmailUrl = url + "/user/email";
    public static final String createUserUrl = url + "/user/create";
    public static final String getuserbyIdurl = url + "/user/id";
    public static final String picUploadUrl = url + "/user/pic";
    public static final String submitReviewUrl = url + "/review/submit";
    public static final String licenseVerified = url + "/user/licence/verified";
    public static final String historyUrl = url + "/user/history";
    public static final String TERMS_CONDITION = url + "/terms";

    /** Preference files. */
    public static final String userDetails = "userDetails";
    public static final String gcmPreferences = "gcmPreferences";
    public static final String LOCATION_DETAILS = "LOCATION_DETAILS";

    /** The maps' zoom; the screens keep the level the user last chose. */
    public static float ZOOM_LEVEL = 15f;
    /** How often (ms) the ride screens poll the backend for positions. */
    public static final int TIME_INTERVAL = 10000;
    /** How often (ms) the driver's route trail is drawn. */
    public static final int POLY_LINE_TIME = 5000;

    public static final String IS_VERIFIED_TOAST = "Your driving licence is not verified yet. Add it in My Car.";
    public static final String ALREADY_ACCEPTED_SHARE_MY_CAR = "This request has already been answered.";
    public static final String RIDE_INITIATE = "Start ride";

    /** PayU merchant values: settings, empty unless given. */
    public static final String MERCHANT_KEY = System.getProperty("beltefen.payu.key", "");
    public static final String SALT_KEY = System.getProperty("beltefen.payu.salt", "");
    public static final String MERCHANT_ID = System.getProperty("beltefen.payu.merchantId", "");
}
