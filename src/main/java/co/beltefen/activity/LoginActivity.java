/*
 * Signs a user in through Facebook, Google+ or an emailed four-digit code, then asks the server
 * whether that email already has an account. Each path fills the shared fields (name,
 * mEmailAddress, mGender, mProfilePicUrl, fbid) and ends in emailVerification, which posts them to
 * the user-by-email endpoint. A reply holding a status key sends the user to
 * CreateUSerProfileActivity through gotoProfile. Any other reply is read as a User, copied into
 * the user-details preferences with is_logged_in set, and opens HomeActivity. The Google client
 * connects in onStart and disconnects in onStop, and onActivityResult hands RC_SIGN_IN results to
 * it and every other result to the Facebook CallbackManager.
 */
package co.beltefen.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.beltefen.R;
import co.beltefen.Utils.Constants;
import co.beltefen.Utils.CustomDialog;
import co.beltefen.controller.AppController;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.Gson;

import welrator.models.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One onClick serves both login buttons, the text link and the buttons of the verification dialog,
 * while the Google client reports back through the connection callbacks below.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = LoginActivity.class.getName();
    /**
     * Marks the Google resolution result in onActivityResult; any other request code is passed to
     * Facebook.
     */
    private static final int RC_SIGN_IN = 12;
    /**
     * Pixel size appended to the Google photo URL in getProfileInformation.
     */
    private static final int PROFILE_PIC_SIZE = 400;
    /**
     * These profile values are copied from the server's User reply in emailVerification and then
     * written to preferences.
     */
    Integer age;
    String car_maker;
    String car_model;
    String car_number;
    /**
     * Verification code returned by the server in sendRequest; it stays null until a reply
     * arrives, and verifyOTP compares the typed text against it.
     */
    String code;
    String country;
    long current_user_review_id;
    String driver_licence;
    String emergency_phone;
    boolean has_current_user_rated;
    String licence_pic_url;
    boolean licence_verified;
    Double rating;
    private Button doneBTN;
    private EditText emailET;
    private LinearLayout emailLayout;
    /**
     * Address typed in the verification dialog; Done copies it into mEmailAddress and Resend sends
     * to it again.
     */
    private String emailtoVerify;
    private CallbackManager mCallbackManager;
    /**
     * Last Google connection failure seen while no resolution screen was open, kept so
     * resolveSignInError can start its resolution when the user taps the Google button.
     */
    private ConnectionResult mConnectionResult;
    private LoginButton mFbLoginBtn;
    private String mFirstName;
    private GoogleApiClient mGoogleApiClient;
    private Button mGooglePlusSignIn;
    /**
     * True while a Google resolution screen is open; onConnectionFailed ignores new failures
     * meanwhile, so a second resolution is not started on top of the first.
     */
    private boolean mIntentInProgress;
    private String mLastName;
    /**
     * Set when the Google button is tapped, so onConnectionFailed keeps starting resolutions until
     * the client connects or a resolution comes back without RESULT_OK.
     */
    private boolean mSignInClicked;
    private TextView mTvBelteFen;
    Long mUserId;
    TextView message;
    private EditText otpEt;
    private LinearLayout otpLayout;
    String phone;
    private Button resendBTN;
    private Button verifyBTN;
    private View view;
    /**
     * These start as empty strings rather than null, because getParams calls equalsIgnoreCase on
     * mGender and puts every one of them into the request.
     */
    String name = "";
    String mEmailAddress = "";
    String mProfilePicUrl = "";
    String mGender = "";
    /**
     * Holds the literal text null until a Facebook login replaces it; gotoProfile stores whatever
     * it holds.
     */
    String fbid = "null";

    /**
     * Shown when Facebook returns no email: Next takes an address from the device accounts and
     * runs the server check with it, while Cancel only closes the dialog.
     */
    final void emailNotFound() {
        final Dialog dialog = CustomDialog.showDialog(this,
                LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_promt10, null));

        Button nextBtn = (Button) dialog.findViewById(R.id.btnOK5);
        nextBtn.setText("Next");

        Button cancelBtn = (Button) dialog.findViewById(R.id.btnCancel5);
        cancelBtn.setText("Cancel");

        TextView messageTV = (TextView) dialog.findViewById(R.id.tvMessage5);
        messageTV.setText("We cannot proceed without your email. " +
                "If you are OK continuing with an email id in your phone, please click Next.");

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getEmail returns an empty string when no account name looks like an email, and
                // the check is still sent with that value.
                mEmailAddress = getEmail();
                emailVerification();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts the collected identity to the user-by-email endpoint and branches on the reply: a JSON
     * object with a status key leads to profile creation, anything else is treated as an existing
     * account.
     */
    final void emailVerification() {
        System.out.print("inresponse------------");
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.show();
        Log.e("userByEmail url", Constants.getUserByEmailUrl);
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                Constants.getUserByEmailUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("Already stored", response);
                            JSONObject jObj = new JSONObject(response);
                            // Only the presence of the status key is tested, not its value.
                            if (jObj.has("status")) {
                                gotoProfile();
                                pDialog.dismiss();
                            } else {


                                // Gson maps the whole reply onto User, and its values are then
                                // copied into this activity's fields.
                                User user = new Gson().fromJson(response, User.class);

                                mUserId = user.getUser_id();
                                mEmailAddress = user.getEmail();
                                phone = user.getPhone();
                                emergency_phone = user.getEmergency_phone();
                                name = user.getName();
                                age = user.getAge();
                                mGender = user.getGender();
                                country = user.getCountry();

                                mProfilePicUrl = user.getPic_url();
                                licence_verified = user.getLicence_verified();
                                rating = user.getRating();
                                has_current_user_rated = user.isHas_current_user_rated();
                                current_user_review_id = user.getCurrent_user_review_id();
                                car_number = user.getCar_number();
                                car_maker = user.getCar_maker();
                                car_model = user.getCar_model();
                                driver_licence = user.getDriver_licence();
                                licence_pic_url = user.getLicence_pic_url();


                                System.out.print("h sab kuch" + jObj);

                                // Mode 0 is MODE_PRIVATE; commit writes synchronously, so these
                                // values are on disk before HomeActivity starts.
                                SharedPreferences userPreferences = getSharedPreferences(Constants.userDetails, 0);
                                SharedPreferences.Editor userPreferencesEditor = userPreferences.edit();
                                userPreferencesEditor.putLong("user_id", mUserId);
                                userPreferencesEditor.putString("email", mEmailAddress);
                                userPreferencesEditor.putString("mobile", phone);
                                userPreferencesEditor.putString("emergency_mobile", emergency_phone);
                                userPreferencesEditor.putString("name", name);
                                userPreferencesEditor.putInt("age", age);
                                userPreferencesEditor.putString("gender", mGender);
                                userPreferencesEditor.putString("country_name", country);
                                userPreferencesEditor.putString("picUrl", mProfilePicUrl);
                                userPreferencesEditor.putBoolean("licence_verified", licence_verified);
                                userPreferencesEditor.putString("rating", rating.toString());
                                userPreferencesEditor.putBoolean("has_current_user_rated", has_current_user_rated);
                                userPreferencesEditor.putLong("current_user_review_id", current_user_review_id);
                                userPreferencesEditor.putString("car_maker", car_maker);
                                userPreferencesEditor.putString("car_model", car_model);
                                userPreferencesEditor.putString("driver_licence", driver_licence);
                                userPreferencesEditor.putString("licence_pic_url", licence_pic_url);

                                // The account is marked phone-verified and logged in here, with no
                                // further check of the reply.
                                userPreferencesEditor.putBoolean("isPhoneVerified", true);
                                userPreferencesEditor.putBoolean("is_logged_in", true);
                                userPreferencesEditor.putString("car_number", car_number);
                                userPreferencesEditor.commit();

                                pDialog.dismiss();
                                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                // finish below then removes this login screen, so the back key
                                // does not return to it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }

                        } catch (JSONException e) {
                            // A reply that is not valid JSON lands here and only shows a toast.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Some Error occurred", Toast.LENGTH_SHORT).show();
                            pDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.print("inerror----------");
                        error.printStackTrace();
                        error.printStackTrace();
                        // Reached on a network failure, a timeout or an HTTP error status once the
                        // retries are used up.
                        Toast.makeText(getApplicationContext(), "Some Error occurred", Toast.LENGTH_SHORT).show();
                        pDialog.dismiss();
                    }
                }
        ) {
            // Volley calls this when it builds the form body, so the values are read at send time,
            // not when the request object is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // The push registration id is sent as an empty string when nothing was saved under
                // gcmid.
                SharedPreferences gcmPreferences = getSharedPreferences(Constants.gcmPreferences, 0);
                String registrationId = "";
                if (gcmPreferences.contains("gcmid")) {
                    registrationId = gcmPreferences.getString("gcmid", "");
                }

                params.put("email", mEmailAddress);
                params.put("gcm_id", registrationId);
                params.put("name", name);
                // Google supplies gender as a number turned into text: 0 becomes Male, 1 becomes
                // Female, and any other text, such as a Facebook gender, passes unchanged. The
                // field itself is rewritten, so gotoProfile later sees Male or Female, and running
                // this again leaves those values as they are.
                if (mGender.equalsIgnoreCase("0"))
                    mGender = "Male";
                else if (mGender.equalsIgnoreCase("1"))
                    mGender = "Female";
                params.put("gender", mGender);
                params.put("pic_url", mProfilePicUrl);

                Log.e("userByEmail params", params.toString());
                return params;
            }

        };
        // 15 second timeout with up to 2 retries; each retry adds the current timeout times the
        // multiplier 1, so the attempts wait 15, 30 and then 60 seconds.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                2,
                1f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Registers the Facebook result handler on the login button, using the mCallbackManager that
     * onClick created just before. On success it asks the Graph API for the user's id, name, email
     * and gender, then continues with emailVerification, or with emailNotFound when no email comes
     * back.
     */
    private void fbLogin() {
        mFbLoginBtn.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onCancel() {
                Toast.makeText(getApplicationContext(), "Cancelled", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(getApplicationContext(), "Error While Connecting" + exception, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {

                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // A failed request answers no object.
                                if (object == null) {
                                    Toast.makeText(getApplicationContext(), "Error While Connecting", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (response != null) {
                                    Log.e("responsefb", object.toString());
                                    try {
                                        // The picture URL is built from the Facebook id rather
                                        // than read from the reply; optString yields an empty
                                        // string when gender is absent.
                                        fbid = object.getString("id").toString();
                                        name = object.getString("name").toString();
                                        mProfilePicUrl = "https://graph.facebook.com/" + fbid + "/picture?type=large";
                                        mGender = object.optString("gender");

                                        // When the reply has no email, the fallback dialog offers
                                        // to use an address taken from the device accounts
                                        // instead.
                                        if (object.has("email")) {
                                            mEmailAddress = object.getString("email").toString();
                                            emailVerification();
                                        } else {


                                            emailNotFound();
                                            Toast.makeText(getApplicationContext(), "Email not found", Toast.LENGTH_SHORT).show();

                                        }
                                    } catch (JSONException e) {
                                        // A missing id or name throws here, and the login then
                                        // stops after only printing the trace.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Requests exactly the four fields that the callback above reads.
                parameters.putString("fields", "id,name,email,gender");
                request.setParameters(parameters);
                request.executeAsync();
            }
        });
    }

    final String getEmail() {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(getBaseContext()).getAccounts();

        String emailString = "";
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                emailString = account.name;
            }
        }
        return emailString;
    }

    /**
     * Fetching user's information name, email, profile pic
     */
    private void getProfileInformation() {
        try {
            // Reads the signed-in Google+ profile and the account name, then continues with
            // emailVerification; any exception thrown along the way is only printed.
            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                Person currentPerson = Plus.PeopleApi
                        .getCurrentPerson(mGoogleApiClient);

                name = currentPerson.getDisplayName();
                String[] names = name.split(" ");
                // getGender returns an int, so mGender becomes text such as 0 or 1, which
                // getParams and gotoProfile later map to Male or Female.
                mGender = String.valueOf(currentPerson.getGender());
                // The last two characters of this URL are cut off below and 400 is appended, so a
                // URL ending in sz=50 ends up ending in sz=400.
                String personPhotoUrl = currentPerson.getImage().getUrl();
                String personGooglePlusProfile = currentPerson.getUrl();
                // The email comes from the connected Google account name, not from the profile.
                String email = Plus.AccountApi.getAccountName(mGoogleApiClient);

                // replace the trailing size value of the image url with PROFILE_PIC_SIZE
                personPhotoUrl = personPhotoUrl.substring(0,
                        personPhotoUrl.length() - 2)
                        + PROFILE_PIC_SIZE;

                Log.e(TAG, "Name: " + name + ", plusProfile: "
                        + personGooglePlusProfile + ", email: " + email
                        + ", Image: " + personPhotoUrl + " gender: " + mGender);

                // Only the first two words of the display name are kept: Ann Marie Lee becomes Ann
                // Marie, and a single word Ann gives Ann with a trailing space, which the trim
                // removes.
                mFirstName = names[0];
                mLastName = names.length > 1 ? names[1] : "";
                name = mFirstName + " " + mLastName;
                name = name.trim();

                mEmailAddress = email;
                mProfilePicUrl = personPhotoUrl;
                Toast.makeText(getApplicationContext(), name + " " + mEmailAddress, Toast.LENGTH_SHORT).show();
                emailVerification();

            } else {
                Toast.makeText(getApplicationContext(),
                        "Person information not available", Toast.LENGTH_LONG)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the sign-in identity and opens CreateUSerProfileActivity, finishing this screen.
     * Gender 0 or male in any case becomes Male, and every other value, including an empty one,
     * becomes Female. apply writes in the background, but the in-memory preferences are updated at
     * once, so the next screen reads the new values.
     */
    final void gotoProfile() {
        SharedPreferences userDetails = getSharedPreferences(Constants.userDetails, 0);
        SharedPreferences.Editor editor = userDetails.edit();
        editor.putString("fbid", fbid);
        editor.putString("name", name);
        editor.putString("email", mEmailAddress);
        editor.putString("picUrl", mProfilePicUrl);
        try {
            if (mGender.equals("0") || mGender.equalsIgnoreCase("male")) {
                mGender = "Male";
            } else {
                mGender = "Female";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.putString("gender", mGender);
        editor.apply();

        Intent intent = new Intent(this, CreateUSerProfileActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Routes the Facebook button, the Google button and the verification link to this activity's
     * onClick; passing zeros to setCompoundDrawablesWithIntrinsicBounds removes the Facebook
     * button's icon.
     */
    private void initViews() {

        mFbLoginBtn = (LoginButton) findViewById(R.id.fb_button);
        List<String> permissionNeeds = Arrays.asList("email", "public_profile");
        mFbLoginBtn.setReadPermissions(permissionNeeds);
        mFbLoginBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mFbLoginBtn.setOnClickListener(this);

        mGooglePlusSignIn = (Button) findViewById(R.id.google_button);
        mGooglePlusSignIn.setOnClickListener(this);

        mTvBelteFen = (TextView) findViewById(R.id.tv_belteFen);
        mTvBelteFen.setOnClickListener(this);
    }

    /**
     * Starts the stored resolution and tags it RC_SIGN_IN, so onActivityResult reconnects
     * afterwards; with no stored result, or one without a resolution, nothing happens until
     * onConnectionFailed supplies one.
     */
    private void resolveSignInError() {
        if (mConnectionResult != null && mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent. Return to the
                // default
                // state and attempt to connect to get an updated
                // ConnectionResult.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Asks the server to email a code to this address and keeps the returned code for verifyOTP.
     * The toast appears before the request is queued, and the dialog message changes only when a
     * reply arrives.
     */
    private void sendRequest(final String email) {
        Toast.makeText(getApplicationContext(), "Code has been sent to you! Please check your inbox!", Toast.LENGTH_SHORT).show();


        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.verifyUser, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    message.setText("We have sent you an Email on " + email + " with code.\nTo complete verification.\nPlease enter the 4 digit code.");

                    JSONObject object = new JSONObject(response);
                    // getString throws when the reply has no code key, leaving any earlier code in
                    // place.
                    code = object.getString("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);

                return params;
            }
        };

        // Same retry policy as emailVerification: 15, 30 and then 60 second attempts.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
                2,

                1f));

        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Ignored while the client is still connecting; otherwise it records the tap, so later
     * failures are resolved as well, and resolves the current one.
     */
    private void signInWithGPlus() {
        if (!mGoogleApiClient.isConnecting()) {
            mSignInClicked = true;
            resolveSignInError();
        }
    }

    private void updateUI(boolean isSignedIn) {
    }

    /**
     * Only a valid address moves the dialog from the email step to the code step and sends the
     * email.
     */
    private void verifyEmail() {
        emailtoVerify = emailET.getText().toString();
        if (isValidEmail(emailtoVerify)) {
            emailLayout.setVisibility(View.GONE);
            otpLayout.setVisibility(View.VISIBLE);
            sendRequest(emailtoVerify);
        } else
            Toast.makeText(getApplicationContext(), "Please enter valid email address", Toast.LENGTH_LONG).show();
    }

    private void verifyOTP() {
        // The code is checked on the device against what the server returned; before any reply the
        // code is null, so the check fails.
        if (code != null && code.equals(otpEt.getText().toString())) {
            emailVerification();
        } else
            Toast.makeText(getApplicationContext(), "Invalid code", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the email-verification dialog and keeps its views in fields so that onClick and the
     * verify methods can reach them; the email step and the code step are two layouts in one view,
     * and verifyEmail swaps their visibility.
     */
    private void verifyUser() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        view = View.inflate(this, R.layout.dialog_email_verification, null);
        emailLayout = (LinearLayout) view.findViewById(R.id.emailLayout);
        otpLayout = (LinearLayout) view.findViewById(R.id.otpLayout);

        verifyBTN = (Button) view.findViewById(R.id.btnVerify);
        doneBTN = (Button) view.findViewById(R.id.btnDone);
        message = (TextView) view.findViewById(R.id.message);
        resendBTN = (Button) view.findViewById(R.id.btnResend);
        emailET = (EditText) view.findViewById(R.id.emailET);
        otpEt = (EditText) view.findViewById(R.id.otpET);


        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();

        verifyBTN.setOnClickListener(this);
        doneBTN.setOnClickListener(this);
        resendBTN.setOnClickListener(this);
    }

    /**
     * Null gives false; otherwise Android's email pattern must match the whole text.
     */
    public boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Whatever the outcome, the in-progress flag is cleared and the client reconnects; a
        // result other than RESULT_OK also clears mSignInClicked, so the next failure is not
        // resolved automatically.
        if (requestCode == RC_SIGN_IN) {
            if (responseCode != RESULT_OK) {
                mSignInClicked = false;
            }

            mIntentInProgress = false;

            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        } else {
            // The Facebook login result reaches the registered callback only through this call.
            mCallbackManager.onActivityResult(requestCode, responseCode, intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnVerify:
                verifyEmail();
                break;
            case R.id.btnDone:
                // Copies the typed address into mEmailAddress before the code check, so the server
                // lookup uses the address the code was sent to.
                mEmailAddress = emailtoVerify;
                verifyOTP();
                break;
            case R.id.btnResend:
                sendRequest(emailtoVerify);
                break;
            case R.id.fb_button:
                // A new CallbackManager is created on each tap, and fbLogin registers the callback
                // on it; onActivityResult passes Facebook results to this instance.
                mCallbackManager = CallbackManager.Factory.create();
                mFbLoginBtn.setReadPermissions("email");
                fbLogin();
                break;
            case R.id.google_button:
                signInWithGPlus();
                break;
            case R.id.tv_belteFen:
                verifyUser();

                break;
        }
    }

    /**
     * Runs after any successful Google connection, including the automatic one from onStart, and
     * goes straight on to read the profile and check the email with the server.
     */
    @Override
    public void onConnected(Bundle arg0) {
        mSignInClicked = false;
        Toast.makeText(this, "User is connected!", Toast.LENGTH_LONG).show();

        // Get user's information
        getProfileInformation();

        // Update the UI after signin
        updateUI(true);

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // With no resolution available, shows the Play services error dialog and stops.
        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this,
                    0).show();
            return;
        }

        // Failures that arrive while a resolution screen is open are dropped.
        if (!mIntentInProgress) {
            // Store the ConnectionResult for later usage
            mConnectionResult = result;

            if (mSignInClicked) {
                // The user has already clicked 'sign-in' so we attempt to
                // resolve all
                // errors until the user is signed in, or they cancel.
                resolveSignInError();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        // Reconnects at once after a suspension.
        mGoogleApiClient.connect();
        updateUI(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sdkInitialize runs before setContentView because the inflated layout contains the
        // Facebook LoginButton. The Google client is only built here; onStart connects it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login);

        initViews();
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects when the screen stops, and onStart connects again when it returns.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }
}
