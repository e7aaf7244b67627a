/*
 * Shows one user's profile and the reviews written about them, and lets the viewer review someone
 * else. onCreate reads the target id from the "driver_id" extra. initViews compares that id with
 * the logged-in id from preferences to choose own-profile or other-profile mode.
 * infoAndReviewRequest then fetches the profile, and its reply flows through userAndReview, which
 * sets the fields and the review list and finally fills the views. The review dialog stores the
 * chosen rating in a field that reviewSubmission later posts as JSON.
 */
package co.beltefen.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import co.beltefen.R;
import co.beltefen.Utils.Constants;
import co.beltefen.Utils.DisplayMessages;
import co.beltefen.adapter.ReviewAdapter;
import co.beltefen.controller.AppController;
import co.beltefen.customview.CircularImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

import welrator.models.Review;
import welrator.models.User;

public class UsersProfileActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView nameTV, ageTv, genderTV, mobileTV, ratingTV;
    private String name, gender, mobile, pic_url;
    private int age, review_rating;
    private double rating;
    private CircularImageView userpic;
    /**
     * Shared by the profile rating bar and the review dialog's bar; each use reassigns it before
     * tinting.
     */
    private Drawable progressDrawable;
    private ListView userReviewListView;
    private List<Review> reviewList = new ArrayList<>();
    public ReviewAdapter adapter;
    private RatingBar ratingBar, review_ratingBar;
    private EditText reviewET;
    private Button submitBTN;
    private ImageView reviewBTN, close_review;
    TextView review_ratingTV;
    LinearLayout phoneLayout;

    /**
     * Both ids are boxed Longs, so initViews compares them with equals rather than ==.
     */
    Long clicked_user_id, current_user_id;

    FrameLayout frameLayout;

    private SharedPreferences preferences;
    private AlertDialog dialog;
    private View view;
    /**
     * True when viewing someone else's profile; onCreateOptionsMenu reads it to hide the edit item
     * and the phone row.
     */
    Boolean history = false;

    Toolbar toolbar;

    private void fillUserInfo() {

        nameTV.setText(name);
        ageTv.setText(age + " yrs |");
        genderTV.setText(" " + gender);
        mobileTV.setText(mobile);
        ratingTV.setText(rating + " / 5");
        // String.valueOf turns a rating of 4.5 into "4.5". Appending "f" gives "4.5f", which
        // Float.parseFloat accepts as a float suffix and returns as 4.5.
        String s = String.valueOf(rating);
        ratingBar.setRating(Float.parseFloat(s + "f"));

        // An empty or one-character URL counts as no picture and shows the bundled placeholder;
        // otherwise Picasso loads the image and scales it to the view's size.
        if (pic_url.length() > 1) {
            Picasso.with(getApplicationContext()).load(pic_url).fit().into(userpic);
        } else {
            userpic.setImageResource(R.drawable.ic_user_profile_final);
        }
    }

    private void infoAndReviewRequest() {
        // Posts form fields rather than JSON; the reply is User JSON that userAndReview parses.
        StringRequest request = new StringRequest(Request.Method.POST, Constants.getuserbyIdurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("Info Request", s + "");
                userAndReview(s);

                // adapter is still null when the reply had no reviews and none were shown before,
                // hence the check.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DisplayMessages.showToast(getApplicationContext(), "Some Error occurred");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", clicked_user_id + "");
                params.put("current_user_id", current_user_id.toString());
                Log.e("Ids", params.toString());
                return params;
            }
        };

        // Volley grows the timeout by timeout times the multiplier on each retry. With 15000 ms,
        // two retries and a multiplier of 1, the attempts wait 15 s, 30 s and 60 s before the
        // error listener shows a toast.
        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                2, 1f));
        AppController.getInstance().addToRequestQueue(request);
    }

    private void initViews() {

        preferences = getSharedPreferences(Constants.userDetails, Context.MODE_PRIVATE);
        current_user_id = preferences.getLong("user_id", -1L);

        reviewBTN = (ImageView) findViewById(R.id.review_btn_profile_activity);
        nameTV = (TextView) findViewById(R.id.name);
        ageTv = (TextView) findViewById(R.id.age);
        genderTV = (TextView) findViewById(R.id.gender);
        mobileTV = (TextView) findViewById(R.id.mobile);
        ratingTV = (TextView) findViewById(R.id.rating_text_tv);
        userpic = (CircularImageView) findViewById(R.id.profile_image_preview);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);

        progressDrawable = ratingBar.getProgressDrawable();

        DrawableCompat.setTint(progressDrawable, Color.parseColor("#233961"));

        // On one's own profile the review button is hidden and the phone row shown; on another
        // user's profile it is the reverse. invalidateOptionsMenu rebuilds the menu so
        // onCreateOptionsMenu sees the new history value.
        if (clicked_user_id.equals(current_user_id)) {
            reviewBTN.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
            history = false;
            invalidateOptionsMenu();
        } else {
            reviewBTN.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.GONE);
            history = true;
            invalidateOptionsMenu();
        }

    }

    private void reviewBOX() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated fresh on every open, so reviewET, the rating bar and submitBTN always refer to
        // the dialog now showing.
        view = inflater.inflate(R.layout.review_box, null);

        reviewET = (EditText) view.findViewById(R.id.review_box_et);
        review_ratingBar = (RatingBar) view.findViewById(R.id.review_box_ratingbar);
        review_ratingTV = (TextView) view.findViewById(R.id.review_rating_text);
        submitBTN = (Button) view.findViewById(R.id.review_submit_btn);

        progressDrawable = review_ratingBar.getProgressDrawable();

        DrawableCompat.setTint(progressDrawable, Color.parseColor("#233961"));

        builder.setView(view);
        dialog = builder.create();
        dialog.show();

        submitBTN.setOnClickListener(this);

        // Keeps only the whole-star part of the rating, so 3.5 stars stores 3. If the bar is never
        // touched, review_rating keeps its last value, which is 0 in a fresh activity.
        review_ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                review_ratingTV.setText(v + "");
                review_rating = (int) v;
            }
        });
    }

    private void reviewSubmission() {
        // The text and rating are read here, before onClick dismisses the dialog.
        Review review = new Review();
        review.setRating(review_rating);
        review.setText(reviewET.getText().toString());
        review.setReviewer_id(current_user_id);
        review.setUser_id(clicked_user_id);

        Gson gson = new Gson();
        // Gson turns the Review's fields into the JSON string that JsonObjectRequest sends as the
        // request body.
        String params = gson.toJson(review);
        Log.e("params", params.toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.submitReviewUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.e("review submit", jsonObject.toString());
                // A successful submit returns to HomeActivity; CLEAR_TOP removes any screens above
                // an existing HomeActivity in the stack.
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                DisplayMessages.showToast(getApplicationContext(), "Review not submitted, please try again");
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1.0f));
        AppController.getInstance().addToRequestQueue(request);

    }

    final void userAndReview(String result) {
        // Gson maps the reply onto User. Gender arrives as a code: "0" is shown as Male, "1" as
        // Female, and any other value is shown unchanged.
        User user = new Gson().fromJson(result, User.class);

        name = user.getName();
        age = user.getAge();
        gender = user.getGender();
        if(gender.equalsIgnoreCase("0"))
            gender = "Male";
        else if(gender.equalsIgnoreCase("1"))
            gender = "Female";
        mobile = user.getPhone();
        rating = user.getRating();
        pic_url = user.getPic_url();

        // The cast relies on Gson building an ArrayList for a List field.
        reviewList = (ArrayList<Review>) user.getReviews();
        // An empty list shows the no-reviews frame and leaves any earlier adapter in place;
        // otherwise a new adapter over the list replaces the old one.
        if (reviewList.size() <= 0) {
            frameLayout.setVisibility(View.VISIBLE);
        } else {
            frameLayout.setVisibility(View.GONE);
            adapter = new ReviewAdapter(UsersProfileActivity.this, (ArrayList<Review>) reviewList, false);
            userReviewListView.setAdapter(adapter);
        }
        // The views are filled last, once every field above has been set from the same reply.
        fillUserInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.review_btn_profile_activity:
                reviewBOX();
                break;
            // reviewSubmission only queues the request, so the dialog closes at once, and the
            // result arrives later as a move to HomeActivity or a toast.
            case R.id.review_submit_btn:
                reviewSubmission();
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_profile);

        userReviewListView = (ListView) findViewById(R.id.profile_review_list);
        phoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
        phoneLayout.setVisibility(View.VISIBLE);

        toolbar = (Toolbar) findViewById(R.id.profile_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // The id arrives as a string and is parsed to a Long. The "history" extra sets history
        // here, but initViews, called below, sets it again from the id comparison.
        if (intent != null) {
            if (intent.getStringExtra("driver_id") != null)
                clicked_user_id = Long.parseLong(intent.getStringExtra("driver_id"));
            if (intent.getStringExtra("history") != null)
                history = true;
        }

        // Looked up before the request is sent, because userAndReview toggles this frame when the
        // reply arrives.
        frameLayout = (FrameLayout) findViewById(R.id.no_user_review_frame);

        initViews();
        infoAndReviewRequest();

        reviewBTN.setOnClickListener(this);
        userReviewListView.setOnItemClickListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_edit_menu, menu);

        // Runs again after each invalidateOptionsMenu, so the edit item and phone row follow the
        // mode initViews chose.
        if (history) {
            MenuItem item = menu.findItem(R.id.edit_profile);
            item.setVisible(false);
            phoneLayout.setVisibility(View.GONE);
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(getApplicationContext(), UsersProfileActivity.class);
        // The reviewer id is sent as a string because onCreate reads driver_id with
        // getStringExtra. Finishing this screen keeps the back stack from growing as the user
        // moves from profile to profile.
        intent.putExtra("driver_id", reviewList.get(i).getReviewer_id() + "");
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, handled or not, returns true, so none reach the default menu handling.
        if (item.getItemId() == R.id.edit_profile) {
            Intent intent = new Intent(getApplicationContext(), CreateUSerProfileActivity.class);
            intent.putExtra("from", "menu");
            startActivity(intent);
            finish();
        } else if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        return true;
    }
}
