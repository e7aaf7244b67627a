/*
 * Loads the stored car values into the form, lets the user pick a licence picture from the
 * gallery, uploads it in the background, and then saves the form. The picked picture appears at
 * once, but licencePicUrl changes only when the upload reply names a URL. Save therefore sends the
 * last picture that was uploaded, not the last one picked. One progress dialog that cannot be
 * cancelled covers both the upload and the save request. The form is written to the preferences
 * before the request is queued, so the local values are kept even when the send fails.
 */
package co.beltefen.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import co.beltefen.R;
import co.beltefen.Utils.Constants;
import co.beltefen.controller.AppController;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import welrator.models.User;

/**
 * The user's car profile: car number, maker and model, driving licence number and a picture of the
 * licence. Opened after sign-up (extra caller "login": Done goes on to HomeActivity) and from the
 * drawer's My Car row (caller "fragment": Done returns). Done keeps the values in the userDetails
 * preferences, where Create_new_ride reads them, and sends them to the backend, which updates the
 * user with the stored email.
 */
public class CarDetails extends AppCompatActivity implements View.OnClickListener {
    /**
     * The request code that onActivityResult matches to tell that a result is this gallery pick.
     */
    private static final int PICK_LICENCE = 1;
    private EditText carNumberET, carMakerET, carModelET, licenceNumberET;
    private ImageView licenceIV;
    /**
     * caller decides where Done leads. licencePicUrl holds the uploaded picture's URL, or "" when
     * none is stored.
     */
    private String caller, licencePicUrl;
    private SharedPreferences preferences;
    /**
     * It cannot be cancelled, so the user cannot act while an upload or a save is running.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_details);
        setTitle(R.string.car_title);
        // This is null when the extra is missing; Done then only finishes, as in the "fragment"
        // case.
        caller = getIntent().getStringExtra("caller");
        preferences = getSharedPreferences(Constants.userDetails, 0);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Processing");
        progressDialog.setCancelable(false);

        carNumberET = (EditText) findViewById(R.id.CarNumberET);
        carMakerET = (EditText) findViewById(R.id.carmakerET);
        carModelET = (EditText) findViewById(R.id.carmodelET);
        licenceNumberET = (EditText) findViewById(R.id.licenseNumberET);
        licenceIV = (ImageView) findViewById(R.id.licenese);
        findViewById(R.id.pickLicenseBtn).setOnClickListener(this);
        findViewById(R.id.DoneBTN).setOnClickListener(this);

        carNumberET.setText(preferences.getString("car_number", ""));
        carMakerET.setText(preferences.getString("car_maker", ""));
        carModelET.setText(preferences.getString("car_model", ""));
        licenceNumberET.setText(preferences.getString("driver_licence", ""));
        // The "" default keeps licencePicUrl non-null for the length checks in showLicence and
        // save.
        licencePicUrl = preferences.getString("licence_pic_url", "");
        showLicence();
    }

    private void showLicence() {
        // Only a URL longer than one character is loaded, so the "" default leaves the image view
        // as it is.
        if (licencePicUrl != null && licencePicUrl.length() > 1) {
            Picasso.with(getApplicationContext()).load(licencePicUrl).fit().into(licenceIV);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pickLicenseBtn) {
            // Opens the gallery; the chosen image's content URI arrives in onActivityResult under
            // PICK_LICENCE.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_LICENCE);
        } else if (v.getId() == R.id.DoneBTN) {
            save();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick comes back with no data and is ignored here.
        if (requestCode == PICK_LICENCE && data != null && data.getData() != null) {
            File file = pickedFile(data.getData());
            if (file == null || !file.exists()) {
                Toast.makeText(this, "Not a valid Image File", Toast.LENGTH_LONG).show();
            } else {
                // Shows the local picture at once while the upload below runs in the background.
                licenceIV.setImageURI(data.getData());
                new LicenceUpload().execute(file);
            }
        }
    }

    /**
     * Turns a content URI into a file through MediaStore's DATA column. It returns null when the
     * query gives no cursor or no row.
     */
    private File pickedFile(Uri uri) {
        String[] column = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, column, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column[0])) : null;
        // The cursor is closed before returning, on both the found and the not-found paths.
        cursor.close();
        return path == null ? null : new File(path);
    }

    /** Uploads the licence picture like the profile picture; the reply names its URL. */
    private class LicenceUpload extends AsyncTask<File, Void, String> {
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected String doInBackground(File... files) {
            // UploadPic sends the file to the picture upload address and keeps the reply text that
            // is returned here.
            UploadPic uploadPic = new UploadPic(Constants.picUploadUrl);
            uploadPic.uploadUserPhoto(files[0]);
            return uploadPic.getResponse();
        }

        @Override
        protected void onPostExecute(String response) {
            progressDialog.dismiss();
            try {
                // A null reply makes JSONObject throw a NullPointerException, caught below like a
                // malformed reply. In either case licencePicUrl keeps its earlier value.
                licencePicUrl = new JSONObject(response).getString("pic_url");
                showLicence();
            } catch (JSONException | NullPointerException e) {
                Toast.makeText(CarDetails.this, "Error Uploading Image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    final void save() {
        User user = new User();
        user.setEmail(preferences.getString("email", ""));
        user.setCar_number(carNumberET.getText().toString().trim());
        user.setCar_maker(carMakerET.getText().toString().trim());
        user.setCar_model(carModelET.getText().toString().trim());
        user.setDriver_licence(licenceNumberET.getText().toString().trim());
        // A picture field is sent only when there is a picture.
        user.setLicence_pic_url(licencePicUrl.length() > 1 ? licencePicUrl : null);

        // Stored before the request, so Create_new_ride sees these values even if the send below
        // fails.
        preferences.edit().putString("car_number", user.getCar_number())
                .putString("car_maker", user.getCar_maker())
                .putString("car_model", user.getCar_model())
                .putString("driver_licence", user.getDriver_licence())
                .putString("licence_pic_url", licencePicUrl).commit();

        progressDialog.show();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.createUserUrl, new Gson().toJson(user),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        // optBoolean gives false when the reply lacks the field, so a missing flag
                        // counts as not verified.
                        preferences.edit().putBoolean("licence_verified", response.optBoolean("licence_verified")).commit();
                        if ("login".equals(caller)) {
                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                            // With CLEAR_TOP, any screens above an existing HomeActivity in the
                            // task are closed.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        // Runs for every caller, so a "fragment" caller simply returns to the
                        // screen that opened this one.
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // The form stays open with its values, so Done can be pressed again.
                Toast.makeText(getApplicationContext(), "Some Error occurred", Toast.LENGTH_SHORT).show();
            }
        });
        // The first timeout is 15 s, with two retries and a multiplier of 1. Volley adds timeout ×
        // multiplier on each retry, so the three attempts wait 15, 30 and 60 s.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1f));
        AppController.getInstance().addToRequestQueue(request);
    }
}
