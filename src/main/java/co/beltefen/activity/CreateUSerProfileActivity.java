/*
 * Builds the profile-creation screen, where a user's name, age, gender, email, country code and
 * phone numbers are filled in from saved preferences and then submitted. A photo is picked from
 * the gallery, recompressed to a JPEG and uploaded, and the URL the server returns is stored. The
 * primary number must pass an OTP check against the server before submitting. validate checks the
 * form and, once confirmed, request posts a User as JSON. On a reply with a user id it opens
 * either the user's profile or the car-details screen. The SharedPreferences file named by
 * Constants.userDetails is read and written at almost every step and carries state between them.
 */
package co.beltefen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import co.beltefen.R;
import co.beltefen.Utils.Constants;
import co.beltefen.Utils.CustomDialog;
import co.beltefen.Utils.DisplayMessages;
import co.beltefen.controller.AppController;
import co.beltefen.customview.CircularImageView;
import co.beltefen.customview.RobotoRegularEditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.countrypicker.CountryPicker;
import com.countrypicker.CountryPickerListener;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import welrator.models.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the change-picture button and the terms link; all other
 * widgets get their own anonymous listeners in onCreate.
 */
public class CreateUSerProfileActivity extends AppCompatActivity implements OnClickListener {
    /**
     * Launch extra "from"; request compares it with "menu" to pick the next screen, so it may stay
     * null when the extra is absent.
     */
    String from = "";
    /**
     * Code returned by the verify-phone call, compared verbatim with what the user types into the
     * OTP dialog.
     */
    String otp = "";
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    private SharedPreferences gcmPreferences;
    /**
     * Gate checked by validate; set by a matching OTP, by NumberWathcer when the typed number
     * matches the saved one, or restored from preferences in onCreate.
     */
    boolean isPhoneVerified = false;
    RobotoRegularEditText primaryCCodeTV, EmergencyCCodeTV;
    Button verifyButton;
    CheckBox termAndCondition;
    TextView terms_condition;
    private String[] genderArray = {"Male", "Female"};
    private CircularImageView changePic, userPic; // circle
    private Spinner countrySpinner, genderSpinner;
    TextView genderTV, countryContainerTv;
    private RobotoRegularEditText usernameET, emailTV, primarymobileET, emergencyNoET, ageET;
    private Uri picUri;
    private String myAge, gcmid;
    /**
     * Form values copied from the widgets by validate just before request reads them; picUrl is
     * instead set by onCreate and by MyImageUpload.
     */
    String countryname, gender, name, email, primary_no, emergency_no, countrycode, picUrl;
    int age;
    /**
     * Null after a failed parse in parseRespone, which is how request's success handler knows to
     * stop before navigating.
     */
    private Long user_id;
    private boolean license_verified;
    private Double rating;
    private boolean has_current_user_rated;
    private int current_user_review_id;
    private Toolbar toolbar;
    /**
     * Last image chosen for upload, replaced by the compressed copy when one could be written.
     */
    private File file;

    /**
     * Shows a two-button dialog whose buttons write "Male" or "Female" into genderTV; validate
     * later reads gender from that text view, not from a separate field.
     */
    final void alert() {
        new AlertDialog.Builder(this).setPositiveButton("Male", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                genderTV.setText("Male");
            }
        }).setNegativeButton("Female", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                genderTV.setText("Female");
            }
        }).show();
    }

    /**
     * Decodes the picked image and re-encodes it as a JPEG at quality 10 into a fixed file named
     * user_license.jpg, overwriting any earlier copy, and returns that file.
     */
    private File compressImage(File file) {
        Bitmap bmp;
        File newFile = null;

        try {
            bmp = BitmapFactory.decodeFile(file.getPath());


            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // If decodeFile could not read the image, bmp is null and this call throws, so the
            // method returns null because newFile has not been set yet.
            bmp.compress(Bitmap.CompressFormat.JPEG, 10, bos);
            InputStream afis = new ByteArrayInputStream(bos.toByteArray());
            int size;

            // The directory is created with mkdirs on each call; its result is not checked, and a
            // failure only shows up when the stream below cannot open.
            String path1 = "/sdcard/beltefen";
            newFile = new File(path1);
            newFile.mkdirs();

            newFile = new File(newFile, "user_license.jpg");
            if (!newFile.exists())
                newFile.createNewFile();

            // Copies the in-memory JPEG bytes to disk in 2048-byte chunks until read returns -1.
            java.io.OutputStream dev_1 = new FileOutputStream(newFile);

            byte[] b = new byte[2048];
            while ((size = afis.read(b)) != -1) {
                dev_1.write(b, 0, size);
            }

            b = null;
            afis.close();
            dev_1.close();
            return newFile;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return newFile;
    }

    /**
     * Binds the widgets and builds the shared progress dialog; it runs before onCreate assigns
     * preferences, so nothing here may read preferences yet.
     */
    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        if (intent != null) {
            // Read once here; request later checks it for "menu" to choose between the profile
            // screen and the car-details screen.
            from = intent.getStringExtra("from");
        }

        verifyButton = (Button) findViewById(R.id.sa_profile_verify_Button);
        verifyButton.setText("Verify");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Verifying");
        progressDialog.setCancelable(false);
        primaryCCodeTV = (RobotoRegularEditText) findViewById(R.id.cm_profile_primmobopin_countryContainerTV);
        EmergencyCCodeTV = (RobotoRegularEditText) findViewById(R.id.cm_profile_emergency_no_countryContainerTV);
        genderTV = (TextView) findViewById(R.id.cm_profile_gender_spinnerContainerTV);
        changePic = (CircularImageView) findViewById(R.id.changeProfilePicButton);
        userPic = (CircularImageView) findViewById(R.id.profilePicture);
        usernameET = (RobotoRegularEditText) findViewById(R.id.usernameTV);
        emailTV = (RobotoRegularEditText) findViewById(R.id.emailTV);
        primarymobileET = (RobotoRegularEditText) findViewById(R.id.cm_profile_primmobopin_phoneNoHintEditTV);
        emergencyNoET = (RobotoRegularEditText) findViewById(R.id.cm_profile_emergency_no_phoneNoHintEditTV);
        ageET = (RobotoRegularEditText) findViewById(R.id.cm_profile_ageHintEditTV);
        countryContainerTv = (TextView) findViewById(R.id.cm_profile_countrySpinnerContainerTV);
        termAndCondition = (CheckBox) findViewById(R.id.profile_term_condition);
        terms_condition = (TextView) findViewById(R.id.terms_condition);
        terms_condition.setOnClickListener(this);
        // The watcher reads preferences whenever the number changes, so text must only be set on
        // this field after onCreate has assigned preferences.
        primarymobileET.addTextChangedListener(NumberWathcer);
    }

    /**
     * Posts the primary number as a form field and, on success, opens an OTP dialog whose done
     * button checks the typed code against the one the server sent. The progress dialog is shown
     * by the caller and dismissed on every outcome here.
     */
    final void makePhoneVerifyRequest() {
        String phone_verify_Url = Constants.url + "/user/verify/phone";

        final StringRequest strReq = new StringRequest(Request.Method.POST,
                phone_verify_Url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("OTP Response", "received");
                JSONObject jsonObjectResp;
                try {
                    jsonObjectResp = new JSONObject(response);

                    // A reply with status "fail" is the server rejecting the number; any other
                    // status is treated as success and must carry a "code" field, otherwise the
                    // JSONException branch runs.
                    if (jsonObjectResp.getString("status").equalsIgnoreCase("fail")) {
                        Toast.makeText(CreateUSerProfileActivity.this.getApplicationContext(), "Please enter valid number", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    } else {
                        // Kept in a field so the dialog's button listener, which runs later, can
                        // compare against it.
                        otp = jsonObjectResp.getString("code");
                        progressDialog.dismiss();
                        View prompt = LayoutInflater.from(CreateUSerProfileActivity.this).inflate(R.layout.dialog_mobile_otp_layout, null);
                        final Dialog dialog = CustomDialog.showDialog(CreateUSerProfileActivity.this, prompt);
                        final EditText text = (EditText) dialog.findViewById(R.id.dialog_mobile_otp_enterEditTV);
                        text.setHint("Enter Your OTP");
                        final Button button = (Button) dialog.findViewById(R.id.dialog_mobile_otp_doneButton);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // getText().toString() never yields null, so the else branch below
                                // is not reached; an empty entry simply fails the equals check and
                                // clears the field.
                                String inputOtp = text.getText().toString();
                                if (inputOtp != null) {
                                    if (otp.equals(inputOtp)) {
                                        DisplayMessages.showToast(getApplicationContext(), "Congratulations, your mobile number is now verified.");
                                        isPhoneVerified = true;
                                        // Persisting the flag and the verified number lets
                                        // NumberWathcer and onCreate recognise the same number
                                        // later without another OTP.
                                        Editor editor = preferences.edit();
                                        editor.putBoolean("isPhoneVerified", true);
                                        editor.putString("mobile", primarymobileET.getText().toString());
                                        editor.commit();
                                        verifyButton.setBackgroundColor(getResources().getColor(R.color.ripple_material_light));
                                        verifyButton.setText("Verified");
                                        verifyButton.setTextColor(Color.WHITE);
                                        verifyButton.setEnabled(false);
                                        dialog.dismiss();
                                    } else {
                                        text.setError("Please enter valid OTP");
                                        text.setText("");
                                    }
                                } else {
                                    text.setError("Please Enter OTP");
                                }
                            }
                        });

                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    progressDialog.dismiss();
                    DisplayMessages.showToast(getApplicationContext(), "Some Error occurred");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                DisplayMessages.showToast(getApplicationContext(), "Some Error occurred");
            }
        }) {

            // Volley calls this when building the POST body; only the bare number is sent, without
            // the country code from primaryCCodeTV.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("phone",
                        primarymobileET.getText()
                                .toString());

                Log.e("OTP params", params.toString());
                return params;
            }
        };

        // Volley's policy arguments are a 15000 ms initial timeout, up to 2 retries and a backoff
        // multiplier of 1, so each retry keeps the same timeout.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                15000, 2, 1f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Copies five fields from the create-user reply into this activity and into preferences. Any
     * missing or mistyped field throws, and then nothing is committed and user_id is set to null.
     * Fields read before the failing one keep their new values.
     */
    final void parseRespone(JSONObject response) {
        try {
            user_id = response.getLong("user_id");
            license_verified = response.getBoolean("licence_verified");
            rating = response.getDouble("rating");
            has_current_user_rated = response.getBoolean("has_current_user_rated");
            current_user_review_id = response.getInt("current_user_review_id");
            SharedPreferences pref = getSharedPreferences(Constants.userDetails, 0);
            Editor editor = pref.edit();
            editor.putLong("user_id", user_id);
            editor.putBoolean("licence_verified", license_verified);
            // The rating is stored as its Double.toString text, e.g. 4.0 becomes "4.0", so readers
            // must parse it back.
            editor.putString("rating", rating.toString());
            editor.putBoolean("has_current_user_rated", has_current_user_rated);
            editor.putInt("current_user_review_id", current_user_review_id);
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
            // Null here is the signal request's success handler checks to stay on this screen.
            user_id = null;
            DisplayMessages.showToast(getApplicationContext(), "Some Error occurred");
        }
    }

    ;

    /**
     * Serialises the values captured by validate into a User with Gson and posts it. On success it
     * saves the profile, parses the reply and moves on.
     */
    final void request() {
        Gson gson = new Gson();
        User user = new User();
        user.setEmail(email);
        // The primary phone gets a leading "+" and the country code, so code "91" with number
        // "0123456789" becomes "+910123456789".
        user.setPhone("+" + countrycode + primary_no);
        // The emergency phone is joined to the same country code with no "+", giving
        // "910123456789" in the same example.
        user.setEmergency_phone(countrycode + emergency_no);
        user.setName(name);
        user.setGender(gender);
        user.setAge(age);
        user.setCountry(countryname); // sending country name
        user.setPic_url(picUrl);
        user.setGcm_id(gcmid);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.createUserUrl, gson.toJson(user),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Each of these puts is committed on its own; all of them, and the
                        // logged-in flag below, are written before parseRespone runs, so they stay
                        // saved even when parsing fails and navigation is skipped.
                        preferences.edit().putString("name", name).commit();
                        preferences.edit().putInt("age", age).commit();
                        preferences.edit().putString("email", email).commit();
                        preferences.edit().putString("gender", gender).commit();
                        preferences.edit().putString("country_code", countrycode).commit();
                        preferences.edit().putString("mobile", primary_no).commit();
                        preferences.edit().putString("emergency_mobile", emergency_no).commit();
                        Editor editor = preferences.edit();
                        editor.putBoolean("isPhoneVerified", true);
                        editor.putBoolean("is_logged_in", true);
                        editor.commit();

                        System.out.println("dekhle-phle" + name + " email-" + email + " no-" + primary_no + " age-" + age + " picurl-" + picUrl + " gender-" + gender);
                        // parseRespone must run before the user_id check, because it is what sets
                        // or clears user_id.
                        parseRespone(jsonObject);
                        if (user_id == null)
                            return;
                        // When opened from the menu, the saved user id is passed as a string
                        // extra; the -1 default only shows if parseRespone did not store one.
                        if (from != null && from.equals("menu")) {
                            SharedPreferences sharedPref = getSharedPreferences(Constants.userDetails, 0);
                            Intent intent = new Intent(getApplicationContext(), UsersProfileActivity.class);
                            intent.putExtra("driver_id", sharedPref.getLong("user_id", -1) + "");
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(getApplicationContext(), CarDetails.class);
                            intent.putExtra("caller", "login");
                            startActivity(intent);
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                DisplayMessages.showToast(getApplicationContext(), "Some Error occurred");
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1f));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    ;

    /**
     * Resolves the gallery URI to a file path through MediaStore, then compresses the image and
     * starts the background upload. A null cursor, a missing column or a null path throws and ends
     * in the catch block's toast.
     */
    private void uploadPic() {
        try {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = this.getContentResolver().query(picUri,
                    filePathColumn, null, null, null);
            // Only the first row is read; a pick URI points at a single image.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();


            file = new File(picturePath);
            if (!file.exists()) {
                Toast.makeText(this, "Not a valid Image File",
                        Toast.LENGTH_LONG).show();
            } else {
                if (file != null) {
                    // compressImage may return null or a file it never finished writing, so the
                    // original file is kept unless the copy exists.
                    File compressed = compressImage(file);
                    // The compressed copy is what goes up, when it could be written.
                    if (compressed != null && compressed.exists())
                        file = compressed;
                    new MyImageUpload(this, file, this).execute();
                }
            }
        } catch (Exception e) {
            DisplayMessages.showToast(getApplicationContext(), "Not a valid Image File");
        }
    }

    /**
     * Looks up the dialling code for a country code in the R.array.CountryCodes resource, whose
     * entries are "dialcode,countrycode" pairs. Returns null when nothing matches.
     */
    public String GetCountryZipCode(String countryCode) {
        String CountryID = "";
        String CountryZipCode = null;
        String[] rl = getResources().getStringArray(R.array.CountryCodes);
        for (int g = 0; g < rl.length; g++) {
            // Index 1 of each entry is compared after trimming, and index 0 is returned untrimmed;
            // with an entry "7,AB" and code " AB " the result is "7". An entry without a comma
            // would throw here.
            String[] g1 = rl[g].split(",");
            CountryID = g1[1].trim();
            if (CountryID.trim().equals(countryCode.trim())) {
                CountryZipCode = g1[0];
                break;
            }
        }
        return CountryZipCode;
    }

    ;

    /**
     * Uses Android's Patterns.EMAIL_ADDRESS and requires the whole text to match; null is rejected
     * up front.
     */
    public boolean isValidEmail(final CharSequence email) {
        if (email == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }

    ;

    //uploading image

    public static class MyImageUpload extends AsyncTask<Void, Void, String> {
        /**
         * Static class, so the activity is reached through this explicit reference; onPostExecute
         * writes the returned URL straight into its picUrl and preferences.
         */
        final CreateUSerProfileActivity profileActivity;
        File file;
        ProgressDialog progressDialog;
        Activity activity;

        public MyImageUpload(CreateUSerProfileActivity profileActivity, File file, Activity activity) {
            this.profileActivity = profileActivity;
            this.file = file;
            this.activity = activity;
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected String doInBackground(Void... n) {
            // Runs off the main thread; the task's result is whatever getResponse returns, which
            // onPostExecute treats as failed when null or empty.
            UploadPic uploadPic = new UploadPic(Constants.picUploadUrl);
            uploadPic.uploadUserPhoto(file);
            return uploadPic.getResponse();
        }

        @Override
        protected void onPostExecute(String response) {
            // The dialog was shown in onPreExecute and is dismissed before any result handling, so
            // it also closes on failure.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (response != null && !response.isEmpty()) {
                System.out.println("responsepicupload------" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String pic_url = jsonObject.getString("pic_url");
                    // This URL is what validate checks for length over 10 before it allows
                    // submission, so a failed upload blocks the form.
                    profileActivity.picUrl = pic_url;
                    profileActivity.preferences.edit().putString("picUrl", profileActivity.picUrl).commit();
                    System.out.println("picurl------" + profileActivity.picUrl);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Error Uploading Image", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "Error Uploading Image", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Shows a non-cancelable "Processing" dialog on the main thread before the upload starts.
         */
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Processing");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }

    ;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used by the gallery pick in onClick; other results are
        // ignored.
        if (requestCode == 1) {
            // Null data means the pick was cancelled, so the current picture and picUrl stay as
            // they were.
            if (data != null) {
                picUri = data.getData();

                userPic.setImageURI(picUri);
                uploadPic();
                Log.i("uri", picUri.toString() + " ");
            }
        }
    }

    ;
    /**
     * Keeps the verify button in step with the typed primary number, comparing it with the last
     * ten characters of the saved "mobile" value.
     */
    private final TextWatcher NumberWathcer = new TextWatcher() { // for mobile number
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any length other than ten resets the button and clears the saved verified flag, so
            // editing a verified number makes the user verify again.
            if (s.length() != 10) {
                verifyButton.setEnabled(true);
                verifyButton.setBackgroundColor(getResources().getColor(R.color.holo_green));
                verifyButton.setText("Verify");
                Editor editor = preferences.edit();
                editor.putBoolean("isPhoneVerified", false);
                isPhoneVerified = false;
                editor.commit();
            } else if (s.length() == 10 && preferences.getString("mobile", "").length() >= 10 && primarymobileET.getText().toString().equalsIgnoreCase(preferences.getString("mobile", "").substring(preferences.getString("mobile", "").length() - 10))) {
                isPhoneVerified = true;
                verifyButton.setEnabled(false);
                verifyButton.setBackgroundColor(getResources().getColor(R.color.ripple_material_light));
                verifyButton.setTextColor(Color.WHITE);
                verifyButton.setText("Verified");

                Editor editor = preferences.edit();
                editor.putBoolean("isPhoneVerified", true);
                editor.commit();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The terms link opens Constants.TERMS_CONDITION in whichever app handles a VIEW intent.
        switch (v.getId()) {
            case R.id.changeProfilePicButton:
                Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickPhoto, 1);//one can be replaced with any action code
                break;
            case R.id.terms_condition:
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(Constants.TERMS_CONDITION));
                startActivity(i);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_profile_creation);
        init();
        // Must run after init registered NumberWathcer and before primarymobileET.setText below,
        // since that setText fires the watcher, which reads preferences.
        preferences = getSharedPreferences(Constants.userDetails, 0);
        gcmPreferences = getSharedPreferences(Constants.gcmPreferences, 0);
        // "no id" is the fallback sent as the gcm id when none has been stored.
        gcmid = gcmPreferences.getString("gcmid", "no id");
        name = preferences.getString("name", "");
        gender = preferences.getString("gender", "M");
        email = preferences.getString("email", "");
        picUrl = preferences.getString("picUrl", "");
        myAge = "" + preferences.getInt("age", 0);
        countryname = preferences.getString("country_name", "");
        // The saved flag only ever raises isPhoneVerified to true here; a restored verified state
        // also pre-ticks the terms box.
        if (preferences.contains("isPhoneVerified")) {
            if (preferences.getBoolean("isPhoneVerified", false))
                isPhoneVerified = preferences.getBoolean("isPhoneVerified", false);
            if (isPhoneVerified) {
                verifyButton.setBackgroundColor(getResources().getColor(R.color.ripple_material_light));
                verifyButton.setText("Verified");
                verifyButton.setTextColor(Color.WHITE);
                verifyButton.setEnabled(false);
                termAndCondition.setChecked(true);
            }
        } else {
            verifyButton.setText("Verify");
            verifyButton.setEnabled(true);
        }
        // The presence of "age" is used as the sign that a profile was saved before; the numbers
        // are cut to their last ten characters to drop any stored country prefix, and 91 fills in
        // when no code is saved.
        if (preferences.contains("age")) {
            // Setting this text runs NumberWathcer, which may mark the number verified again if it
            // matches the saved one.
            if (preferences.getString("mobile", "").length() >= 10)
                primarymobileET.setText(preferences.getString("mobile", "").substring(preferences.getString("mobile", "").length() - 10));
            if (preferences.contains("emergency_mobile") && preferences.getString("emergency_mobile", "").length() >= 10)
                emergencyNoET.setText(preferences.getString("emergency_mobile", "").substring(preferences.getString("emergency_mobile", "").length() - 10));
            else {
                emergencyNoET.setText("");
            }
            primaryCCodeTV.setText(preferences.getString("country_code", "91"));
            EmergencyCCodeTV.setText(preferences.getString("country_code", "91"));
        }
        if (picUrl.length() > 2) {
            Picasso.with(getApplicationContext()).load(picUrl).placeholder(R.drawable.man_profile_icon).fit().into(userPic);
        }

        usernameET.setText(name);
        if (email.length() < 3) {
            emailTV.setHint("Facebook Email id");
        } else
            emailTV.setText(email);
        // Saved gender may be "0" or "1", mapped to "Male" or "Female"; any other value, including
        // the "M" default, is shown unchanged.
        if (gender.equalsIgnoreCase("0")) {
            gender = "Male";
            genderTV.setText("Male");
        } else if (gender.equalsIgnoreCase("1")) {
            genderTV.setText("Female");
            gender = "Female";
        } else genderTV.setText(gender);
        // An age of 0, the default when none is saved, is shown as an empty field so validate asks
        // for it.
        if (myAge.equalsIgnoreCase("0")) {
            ageET.setText("");
        } else
            ageET.setText(myAge);

        countryContainerTv.setText(countryname);
        genderTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alert();
            }
        });
        countryContainerTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final CountryPicker picker = CountryPicker.newInstance("Select Country");
                picker.show(getSupportFragmentManager(), "country");
                picker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code) {
                        // The chosen country's dialling code fills both code fields and is saved;
                        // if the lookup returns null, both fields end up empty and validate then
                        // asks for a country.
                        String zipCode = GetCountryZipCode(code);
                        countryContainerTv.setText(name);
                        countryname = name;
                        primaryCCodeTV.setText(zipCode);
                        EmergencyCCodeTV.setText(zipCode);
                        preferences.edit().putString("country_name", name).commit();
                        preferences.edit().putString("country_code", zipCode).commit();
                        picker.dismiss();
                    }
                });
            }
        });
        // adding change pic button
        changePic.setOnClickListener(this);
        Intent i = getIntent();
        // This local shadows the email field; an intent email only changes what is shown, and
        // validate later copies whatever emailTV holds.
        String email = i.getStringExtra("email");
        if (email != null) {
            emailTV.setText(email);
        }
        verifyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the request is queued; each branch of makePhoneVerifyRequest
                // dismisses it.
                progressDialog.show();
                makePhoneVerifyRequest();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_user_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the done item runs validate, after which the superclass result is returned; every
        // other item returns true.
        boolean b = true;
        int id = item.getItemId();

        if (id == R.id.cm_profile_done) {
            validate();
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }


    /**
     * Checks in a fixed order (uploaded picture, verified phone, accepted terms, then each field)
     * and reports only the first failure. When all pass, it copies the widgets into fields and
     * asks for confirmation before request runs.
     */
    public void validate() {
        // A picUrl of ten characters or fewer is treated as no picture, so the empty default and
        // short values both stop here.
        if (picUrl.length() > 10) {
            if (isPhoneVerified) {
                if (termAndCondition.isChecked()) {
                    if (usernameET.length() == 0) {
                        usernameET.setError("Please enter Your name");
                        usernameET.requestFocus();
                    } else if (ageET.length() == 0) {
                        ageET.setError("Please enter your age");
                        ageET.requestFocus();
                    } else if (!isValidEmail(emailTV.getText().toString())) {
                        emailTV.setError("Please enter your email ID");
                    } else if (primaryCCodeTV.length() == 0) {
                        primaryCCodeTV.setError("Please select appropriate Country and enter respective telephone code");
                        countryContainerTv.setError("Select Country");
                        countryContainerTv.requestFocus();
                    } else if (primarymobileET.length() == 4) {
                        primarymobileET.setError("Please enter Proper Mobile number");
                        primarymobileET.requestFocus();
                    } else {
                        // These assignments must happen before request, which reads only the
                        // fields and not the widgets.
                        name = usernameET.getText().toString();
                        age = Integer.parseInt(ageET.getText().toString());
                        gender = genderTV.getText().toString();
                        email = emailTV.getText().toString();
                        countrycode = primaryCCodeTV.getText().toString();
                        primary_no = primarymobileET.getText().toString();
                        emergency_no = emergencyNoET.getText().toString();
                        // Proceed submits; Edit just closes the dialog, leaving the copied fields
                        // to be overwritten on the next validate.
                        new AlertDialog.Builder(CreateUSerProfileActivity.this).setMessage("Have you entered correct details?").setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                request();
                            }
                        }).setNegativeButton("Edit", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                    }
                } else {
                    DisplayMessages.showToast(getApplicationContext(), "Please accept Terms & Conditions before proceeding.");
                }
            } else {
                DisplayMessages.showToast(getApplicationContext(), "Please validate your number first");
            }
        } else {
            DisplayMessages.showToast(getApplicationContext(), "Please select profile pic");
        }
    }

}
