/*
 * Shows Review objects in the reviews layout: reviewer name, star rating, text, a formatted date
 * and the reviewer's picture loaded with Picasso. The constructor's fromCarDetails flag hides the
 * rating bar. RideDetailsAdapter passes true for it when it fills its reviews dialog.
 */
package co.beltefen.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import co.beltefen.R;
import co.beltefen.customview.CircularImageView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import welrator.models.Review;

public class ReviewAdapter extends BaseAdapter {
    ArrayList<Review> list;
    Context context;
    boolean fromCarDetails = false;


    /**
     * These view fields are reassigned on every getView call, so between calls they point at
     * whichever row was bound last.
     */
    CircularImageView userPic;
    TextView UserName;
    RatingBar userRating;
    TextView UserDescription;
    Drawable progressDrawable;
    TextView date;


    public ReviewAdapter(Context ctx , ArrayList<Review> reviews, boolean fromCarDetails) {
        context = ctx; list = reviews; this.fromCarDetails = fromCarDetails;


    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, final ViewGroup viewGroup) {
        Review obj = list.get(i);
        View row = null;
        if (view == null) {
            LayoutInflater inflator = LayoutInflater.from(viewGroup.getContext());
            row = inflator.inflate(R.layout.reviews, null);

        } else {
            row = view;
        }
        FrameLayout layout = (FrameLayout) row.findViewById(R.id.no_reviews_layout);
        userPic = (CircularImageView) row.findViewById(R.id.user_pic);
        UserName = (TextView) row.findViewById(R.id.review_user_name);
        userRating = (RatingBar) row.findViewById(R.id.review_rating);
        UserDescription = (TextView) row.findViewById(R.id.review_desctiption);
        date = (TextView) row.findViewById(R.id.review_date);

        this.progressDrawable = userRating.getProgressDrawable(); //Gets drawable of ratingbar
        if (fromCarDetails)
            userRating.setVisibility(View.GONE);
        else
            userRating.setVisibility(View.VISIBLE);

        // Layer 0 of the rating bar's drawable is tinted for empty stars and layer 2 for filled
        // ones. The cast needs the progress drawable to be a LayerDrawable with at least three
        // layers.
        LayerDrawable stars = (LayerDrawable) userRating.getProgressDrawable();
        stars.getDrawable(0).setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP); // for empty stars
        stars.getDrawable(2).setColorFilter(Color.parseColor("#233961"), PorterDuff.Mode.SRC_ATOP); // for filled stars

        UserName.setText(obj.getReviewer_name());
        // intValue drops any fractional part, so a rating of 3.7 would fill 3 stars.
        userRating.setRating(obj.getRating().intValue());
        UserDescription.setText(obj.getText());
        obj.setTime(obj.getTime());
        // The stored time is read as epoch milliseconds and printed in the zone with ID "IST". The
        // output gives day, short month name and year, then a 12-hour clock with AM/PM.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy hh:mm a");
        sdf.setTimeZone(TimeZone.getTimeZone("IST"));
        Date netDate = new Date(obj.getTime());
        date.setText(sdf.format(netDate).toString());

        Picasso.with(viewGroup.getContext()).
                load(obj.getPic_url()).fit().into(userPic);
        if (list.size() <= 0){
            layout.setVisibility(View.VISIBLE);
        }else{
            layout.setVisibility(View.GONE);
        }

        return row;
    }
}
