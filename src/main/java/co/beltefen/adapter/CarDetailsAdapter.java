/*
 * Binds a list of CarDetails ride participants into rows that show name, age and gender, rating,
 * addresses and picture, and wires three row actions: dialing the participant, opening a reviews
 * dialog filled by a POST to the user-by-id URL, and confirming a driver-initiated drop that posts
 * a request and reports the fare. The row's is_driver and is_initiated flags, plus the
 * isFromInitiate constructor flag, decide whether the call icon and the drop button stay visible.
 * Both network calls reuse the current user id that getView reads from shared preferences, so a
 * row must have been bound before either request runs. A successful drop is handed to the
 * UpdateCarDetails listener, which has to be set through setUpdateCarDetailsListener before a drop
 * response arrives.
 */
package co.beltefen.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.beltefen.R;
import co.beltefen.Utils.Constants;
import co.beltefen.Utils.CustomDialog;
import co.beltefen.Utils.DisplayMessages;
import co.beltefen.controller.AppController;
import co.beltefen.customview.CircularImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import welrator.models.CarDetails;
import welrator.models.Request;
import welrator.models.Review;
import welrator.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class CarDetailsAdapter extends BaseAdapter {

    /**
     * Backing list held by reference, so later changes to the caller's list show up after
     * notifyDataSetChanged.
     */
    ArrayList<CarDetails> carDetailsesData;
    /**
     * Adapter of the reviews dialog that was answered most recently; userAndReview replaces it on
     * every response.
     */
    public ReviewAdapter adapter;
    UpdateCarDetails updateCarDetailsListener;
    /**
     * List of the last reviews dialog opened; all rows share this one field.
     */
    ListView userReviewListView;
    /**
     * When true, every row hides both the call icon and the drop button, whatever the row's role.
     */
    boolean isFromInitiate = false;
    /**
     * Signed-in user id as text, refreshed on each bind; "-1" when preferences hold no user_id.
     */
    String currentUserID = "";
    public CarDetailsAdapter(boolean isFromInitiate, ArrayList<CarDetails> carDetailsesData) {
        this.carDetailsesData = carDetailsesData;
        this.isFromInitiate=isFromInitiate;
    }

    @Override
    public int getCount() {
            return carDetailsesData.size();
    }

    @Override
    public Object getItem(int position) {
        return carDetailsesData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View view=convertView;

        // Any exception while binding is printed and the view is returned as it stands, so one
        // failing row does not stop the list from drawing.
        try {
            if(view==null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_car_details, null);
            }
            TextView nameTv = (TextView) view.findViewById(R.id.driverNameTv);
            CircularImageView userImageIV = (CircularImageView) view.findViewById(R.id.profileIV);
            TextView rate_this_user1 = (TextView) view.findViewById(R.id.rate_this_user_tv1);
            ImageView user_iv = (ImageView) view.findViewById(R.id.user_iv);
            TextView fromTv = (TextView) view.findViewById(R.id.from_tv);
            TextView toTv = (TextView) view.findViewById(R.id.to_tv);
            LinearLayout peopleRelatedViewsLL = (LinearLayout) view.findViewById(R.id.pickupAndFareLL);
            LinearLayout fareLL = (LinearLayout) view.findViewById(R.id.payFareLL);
            // The pickup and fare sections never show in this list; every bind hides both.
            peopleRelatedViewsLL.setVisibility(View.GONE);
            fareLL.setVisibility(View.GONE);
            final Button unBook = (Button) view.findViewById(R.id.unBook);

            // Because this is read on every bind, a change of signed-in user takes effect at the
            // next getView; with no stored id, getLong's -1 becomes "-1", which Long.parseLong in
            // the drop request accepts.
            currentUserID = parent.getContext().getSharedPreferences(Constants.userDetails, Context.MODE_PRIVATE).getLong("user_id", -1) + "";
            final CarDetails details = carDetailsesData.get(position);
            Picasso.with(parent.getContext())
                    .load(details.getUser_pic_url())
                    .fit()
                    .into(userImageIV);

            // Opens the dialer prefilled with "tel:" plus the phone number; the call itself is not
            // placed.
            user_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone = details.getPhone();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phone));
                    parent.getContext().startActivity(intent);
                }
            });
            // For example, user_name "A", age 30 and gender "F" show as "A - 30/F ".
            String nameAndAge = details.getUser_name() + " - " +details.getAge()+"/"+details.getGender()+" ";
            nameTv.setText(nameAndAge);
            // A recycled row may come from another participant, so the icon and both controls
            // start from the layout's state before this row's role hides them.
            nameTv.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            unBook.setVisibility(View.VISIBLE);
            user_iv.setVisibility(View.VISIBLE);


            // These rules run in order, so later ones win: the drop button ends up visible only on
            // a non-driver, initiated row outside the initiate screen, and the call icon only on a
            // non-driver, non-initiated row outside it.
            if (details.getIs_driver()) {
                nameTv.setCompoundDrawablesWithIntrinsicBounds(0,0,co.beltefen.R.drawable.driving_wheel,0);
                unBook.setVisibility(View.GONE);
                user_iv.setVisibility(View.GONE);
            }
            if (details.getIs_initiated()) {
                user_iv.setVisibility(View.GONE);
            } else {
                unBook.setVisibility(View.GONE);
            }
            if (isFromInitiate) {

                unBook.setVisibility(View.GONE);
                user_iv.setVisibility(View.GONE);
            }
            // A rating of 4 shows as "4/ 5".
            rate_this_user1.setText(details.getRating() + "/ 5");
            fromTv.setText(details.getFrom_address());
            toTv.setText(details.getTo_address());

            // userReviewListView is overwritten on each tap; each request keeps the list of the
            // dialog it was sent for.
            userImageIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = new Dialog(parent.getContext());
                    dialog.setTitle("Reviews");
                    dialog.setContentView(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_user_review_home_page, null));
                    // The list is found on the dialog after setContentView; the request goes out
                    // before show and fills this list when its answer arrives.
                    userReviewListView = (ListView) dialog.findViewById(R.id.userReviewListview);
                    infoAndReviewRequest(details, parent.getContext());
                    dialog.show();
                }
            });


            unBook.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // "No" only closes the dialog. "Yes" sends the drop and dismisses at once, so
                    // the listener later receives a dialog that is already closed.
                    View dialogView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_dialog, null);
                    final Dialog dialog = CustomDialog.showDialog(parent.getContext(), dialogView);
                    final Button yes = (Button) dialog.findViewById(R.id.yes);
                    TextView textView = (TextView) dialog.findViewById(R.id.text_txt);
                    textView.setText("Drop " + details.getUser_name() + "? The fare calculation will stop now.");

                    Button no = (Button) dialog.findViewById(R.id.no);
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            makeDropRequestDropByDriver(details, parent.getContext(), dialog);
                            dialog.dismiss();
                        }
                    });


                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Posts the row user's id and the current user's id; on success the response is parsed into
     * that user's reviews and shown in the dialog list captured here.
     */
    final void infoAndReviewRequest(final CarDetails details, final Context context) {

        String getuserbyIdurl = Constants.getuserbyIdurl;
        final ListView reviewList = userReviewListView;
        StringRequest infoAndReviewRequest = new StringRequest(com.android.volley.Request.Method.POST, getuserbyIdurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // userAndReview reads the field, so the list captured at send time is put back
                // first; otherwise a dialog opened in the meantime would receive these reviews.
                userReviewListView = reviewList;
                userAndReview(response, context);
                // Notifies the adapter that userAndReview has just created and attached.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> info = new HashMap<String, String>();
                info.put("user_id", "" + details.getUser_id());
                info.put("current_user_id", currentUserID);
                return info;
            }
        };
        // 15 s timeout, 2 retries, backoff multiplier 1, so the attempts wait 15 s, 30 s and 60 s.
        infoAndReviewRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(infoAndReviewRequest);
    }

    /**
     * Builds a DROP_INITIATED_BY_DRIVER request from the current user to the row's user for the
     * row's ride and addresses, serialises it with Gson and posts the JSON to /request/create.
     */
    final void makeDropRequestDropByDriver(final CarDetails details, final Context context, final Dialog d) {

        String url = Constants.url + "/request/create";
        context.getSharedPreferences(Constants.userDetails, Context.MODE_PRIVATE);
        Request request = new Request();
        Gson gson = new Gson();
        // Ids go through text and then Long.parseLong; text that is not a number throws
        // NumberFormatException in the click handler before anything is sent.
        request.setTo_user_id(Long.parseLong(details.getUser_id() + ""));
        request.setRide_id(Long.parseLong(details.getRide_id() + ""));
        request.setRequest_type("DROP_INITIATED_BY_DRIVER");
        request.setFrom_address(details.getFrom_address());
        request.setTo_address(details.getTo_address());
        request.setFrom_user_id(Long.parseLong(currentUserID));
        String json = gson.toJson(request);
        DisplayMessages.showLog("Drop Request Parameter", json);

        DisplayMessages.showLog("Drop By Driver Params", json);
        JsonObjectRequest postRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DisplayMessages.showLog("Drop By Driver Response", response.toString());

                try {
                    // A status of "fail" or "fail2", in any case, toasts the server's reason; any
                    // other status counts as success. A missing status, reason, amount or distance
                    // key throws JSONException, which is printed, and nothing is shown.
                    if (response.getString("status").equalsIgnoreCase("fail")) {
                        Toast.makeText(context, response.getString("reason") + " ", Toast.LENGTH_LONG).show();

                    } else if (response.getString("status").equalsIgnoreCase("fail2")) {
                        Toast.makeText(context, response.getString("reason") + " ", Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            // For example, amount "120" and distance "8" toast "A will pay approx
                            // Rs. 120 for 8K.M.", and the listener is then told the user id.
                            Toast.makeText(context, details.getUser_name() + " will pay approx Rs. " + response.getString("amount") + " for " + response.getString("distance") + "K.M.", Toast.LENGTH_LONG).show();
                            updateCarDetailsListener.updateCarInformation(details.getUser_id() + "", d);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        postRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Parses the whole response as a User, takes its reviews, and attaches a new ReviewAdapter to
     * userReviewListView, replacing the public adapter field. The cast needs the reviews list to
     * be an ArrayList, which is what Gson builds for a List field.
     */
    final void userAndReview(String response, Context context) {
        Gson gson = new Gson();
        User user = gson.fromJson(response, User.class);
        ArrayList<Review> reviewArrayList = (ArrayList<Review>) user.getReviews();
        adapter = new ReviewAdapter(context, reviewArrayList, true);
        userReviewListView.setAdapter(adapter);
    }

    public void setUpdateCarDetailsListener(UpdateCarDetails updateCarDetailsListener) {
        this.updateCarDetailsListener = updateCarDetailsListener;
    }

    /**
     * Callback after a successful driver drop; it receives the dropped user's id as text and the
     * confirmation dialog.
     */
    public interface UpdateCarDetails {
        void updateCarInformation(String userIdForRequest, Dialog dialog);
    }

}
