/*
 * Lists ride participants in the initiate_items layout, showing name with age and gender,
 * destination, rating and picture, with the phone icon always hidden. Tapping a picture opens a
 * dialog and posts a Volley request for that user, sending the user id and the signed-in user's id
 * from shared preferences. Gson parses the response into a User, and its reviews fill the dialog's
 * list through a new ReviewAdapter kept in the adapter field. userReviewListView must be set
 * before infoAndReviewRequest runs, because the request captures it.
 */
package co.beltefen.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.beltefen.R;
import co.beltefen.Utils.Constants;
import co.beltefen.controller.AppController;
import co.beltefen.customview.CircularImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import welrator.models.CarDetails;
import welrator.models.Review;
import welrator.models.User;

public class RideDetailsAdapter extends BaseAdapter {
    /**
     * Replaced on every successful response, so it refers to the reviews of the most recently
     * answered request.
     */
    public ReviewAdapter adapter ;

    ArrayList<CarDetails> carData;
    boolean isFromInitiate=false;
    ListView userReviewListView ;

    public RideDetailsAdapter(ArrayList<CarDetails> carData) {
        this.carData = carData;

    }

    @Override
    public int getCount() {
        return carData.size();
    }

    @Override
    public Object getItem(int i) {
        return carData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, final ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.initiate_items, null);
        }
        final CarDetails item = carData.get(i);
        TextView add_Name = (TextView) view.findViewById(R.id.initiate_name);
        TextView add_rating = (TextView) view.findViewById(R.id.initiate_rating);
        TextView add_desc = (TextView) view.findViewById(R.id.user_toaddress);
        CircularImageView UserImage = (CircularImageView) view.findViewById(R.id.initiate_userpic);
        ImageView phone_icon = (ImageView) view.findViewById(R.id.user_phone);

        // Name, age and gender are joined into one string; a 30-year-old with gender "F" shows the
        // name followed by " 30/F ".
        add_Name.setText(item.getUser_name()+" "+item.getAge()+"/"+item.getGender()+" ");
        add_desc.setText(item.getTo_address());
        if(item.getIs_driver()) {
            add_Name.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.driver_icon,0);
        }
        else{
            add_Name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        add_rating.setText(item.getRating() + "/5");
        Picasso.with(viewGroup.getContext()).
                load(item.getUser_pic_url()).fit().into(UserImage);

        SharedPreferences pref = viewGroup.getContext().getSharedPreferences(Constants.userDetails, Context.MODE_PRIVATE);
        // Read on every bind; if no user_id was saved, the default -1 makes this "-1". The field
        // is read again when the request's parameters are built.
        currentUserID = ""+pref.getLong("user_id",-1 );
        // Hidden for every row regardless of the driver flag.
        phone_icon.setVisibility(View.GONE);

        // Each tap creates and shows a new dialog for this row's item.
        UserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(viewGroup.getContext());
                dialog.setTitle("Reviews");
                LayoutInflater inflater= LayoutInflater.from(viewGroup.getContext());
                View  dialog_view = inflater.inflate(R.layout.reviews_dialog,null);
                dialog.setContentView(dialog_view);
                // Must be set before the request is sent. The request keeps the list it was sent
                // for, so each answer fills its own dialog.
                userReviewListView=(ListView)dialog.findViewById(R.id.user_reviews);
                infoAndReviewRequest(item,viewGroup.getContext());
                dialog.show();

            }
        });

        return view;
    }

    String currentUserID = "";
    final void infoAndReviewRequest(final CarDetails initiate_pojo , final Context ctx) {
        // onResponse writes this captured list back into the field first, because userAndReview
        // sets the adapter on userReviewListView, not on the local.
        final ListView reviewList = userReviewListView;
        StringRequest req = new StringRequest(Request.Method.POST, Constants.getuserbyIdurl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                //DECODING GSON

                userReviewListView = reviewList;
                userAndReview(response, ctx);
                // Called on the ReviewAdapter that userAndReview has just created and stored in
                // the field.
                adapter.notifyDataSetChanged();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only printed; the dialog stays open with no adapter on its list.
                error.printStackTrace();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // getParams runs when Volley builds the request body, so current_user_id carries
                // whatever currentUserID holds at that moment, possibly from a later bind.
                String user_id = initiate_pojo.getUser_id() +"";
                Map<String, String> parmas = new HashMap<>();
                parmas.put("user_id", user_id );
                parmas.put("current_user_id" , currentUserID);
                Log.e("param", parmas.toString());
                return parmas;
            }
        };

        // 15000 ms initial timeout and up to 2 retries, with Volley's default backoff multiplier
        // growing the timeout between attempts.
        req.setRetryPolicy(new DefaultRetryPolicy(15000,
                2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Adding the request to the queue
        AppController.getInstance().addToRequestQueue(req);

    }
    final void userAndReview(final String response,Context ctx ) {
// PARSING USER AND REVIEWS
        Gson gson = new Gson();
        User obj = gson.fromJson(response, User.class);
        // The cast needs getReviews to return an ArrayList. Passing true to ReviewAdapter hides
        // the rating bar in each review row.
        ArrayList<Review> userReview = (ArrayList<Review>) obj.getReviews();
        adapter = new ReviewAdapter(ctx, userReview, true);
        userReviewListView.setAdapter(adapter);

    }
}
