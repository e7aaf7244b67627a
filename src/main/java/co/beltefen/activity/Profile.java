/*
 * Shows the signed-in user's profile as a read-only screen. onCreate inflates the layout and calls
 * initViews, which binds the views and fills them from the userDetails preferences without any
 * network call. The review button is hidden, so the only action left is the toolbar's up arrow.
 */
package co.beltefen.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import co.beltefen.R;
import co.beltefen.Utils.Constants;
import co.beltefen.customview.CircularImageView;

import com.squareup.picasso.Picasso;

public class Profile extends AppCompatActivity {
    private CircularImageView userPicIV;
    private ImageView reviewBTN;
    private TextView nameTV,ageTV,genderTV,phoneTV,ratingTV;
    private RatingBar ratingbar;
    private String picUrl,rating;
    private int age;
    private Long user_id;
    SharedPreferences preferences;
    Toolbar toolbar;
    /**
     * Must run after setContentView, because every findViewById here searches the user_profile
     * layout.
     */
    private void initViews() {

        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        nameTV=(TextView)findViewById(R.id.userNameTV);
        ageTV=(TextView)findViewById(R.id.ageTV);
        genderTV=(TextView)findViewById(R.id.genderTV);
        phoneTV=(TextView)findViewById(R.id.mobileTV);
        userPicIV=(CircularImageView)findViewById(R.id.userProfileIV);
        ratingbar=(RatingBar)findViewById(R.id.ratingBarProfile);
        reviewBTN=(ImageView)findViewById(R.id.reviewBTN);
        ratingTV=(TextView)findViewById(R.id.ratingTv);
        DrawableCompat.setTint(ratingbar.getProgressDrawable(), Color.parseColor("#233961"));
        reviewBTN.setVisibility(View.GONE);
        preferences=getSharedPreferences(Constants.userDetails,Context.MODE_PRIVATE);

        nameTV.setText(preferences.getString("name",""));
        // Age is stored as an int, and with nothing stored it defaults to 0, so the label reads "0
        // | ".
        age=preferences.getInt("age",0);
        ageTV.setText(age+" | ");
        genderTV.setText(preferences.getString("gender","gender"));
        phoneTV.setText(preferences.getString("mobile","mobile"));
        // The rating is stored as a string and parsed for the bar. For example, "4.5" sets the bar
        // to 4.5 and the label to "4.5/5", and with nothing stored both show 0.
        rating=preferences.getString("rating","0");
        ratingbar.setRating(Float.parseFloat(rating));
        ratingTV.setText(rating +"/5");
        picUrl=preferences.getString("picUrl","");
        // Picasso refuses an empty address, so without a stored picture the layout's default stays.
        if (picUrl.length() > 0)
            Picasso.with(getApplicationContext())
                    .load(picUrl)
                    .into(userPicIV);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);
        // initViews depends on the content view set just above.
        initViews();

    }
}
