/*
 * Binds a list of CarDetails rows into the initiate_items layout, showing each person's name,
 * rating out of 5, picture and destination address. The constructor's isInitiated flag and each
 * item's driver flag together decide whether the phone icon shows. Tapping the icon opens the
 * dialer with the item's number. Rows are recycled, so getView sets every changing state on each
 * call.
 */
package co.beltefen.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.beltefen.R;
import co.beltefen.customview.CircularImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import welrator.models.CarDetails;

public class InitiateAdapter extends BaseAdapter {

    ArrayList<CarDetails> carDetailsesData;
    /**
     * Set once by the constructor; when true the phone icon is hidden even for drivers.
     */
    boolean isInitiated=false;

    public InitiateAdapter(ArrayList<CarDetails> carDetailsData, boolean isInitiated) {
        this.carDetailsesData = carDetailsData;
        this.isInitiated = isInitiated;

    }

    @Override
    public int getCount() {
        return carDetailsesData.size();
    }

    @Override
    public Object getItem(int i) {
        return carDetailsesData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int potision, View view, final ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.initiate_items, null);
        }
        TextView user_add = (TextView) view.findViewById(R.id.initiate_name);
        TextView user_rating = (TextView) view.findViewById(R.id.initiate_rating);
        CircularImageView UserImage = (CircularImageView) view.findViewById(R.id.initiate_userpic);
        ImageView phone_icon = (ImageView) view.findViewById(R.id.user_phone);
        TextView toaddress = (TextView) view.findViewById(R.id.user_toaddress);

        // Final so the click listener below can read the item bound to this row.
        final CarDetails item = carDetailsesData.get(potision);

        user_add.setText(item.getUser_name());
        // The rating is shown as a fraction of 5, so a rating of 4 reads "4/5".
        user_rating.setText(item.getRating()+"/5");

        Picasso.with(viewGroup.getContext())
                .load(item.getUser_pic_url())
                .fit()
                .into(UserImage);
        // Concatenating with an empty string turns a null address into the text "null" instead of
        // passing null to setText.
        toaddress.setText("" + item.getTo_address());
        // Both branches set visibility and the right-hand drawable because a recycled row may
        // still hold the previous item's state.
        if(item.getIs_driver()) {
            if(!isInitiated)
                phone_icon.setVisibility(View.VISIBLE);
            else
                phone_icon.setVisibility(View.GONE);
            user_add.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.driver_icon,0);
        }
        else{
            phone_icon.setVisibility(View.GONE);
            user_add.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // A new listener is attached on every bind so a recycled row dials the current item's
        // number. ACTION_DIAL only opens the dialer prefilled with "tel:" plus the number.
        phone_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = item.getPhone();
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + phone));
                viewGroup.getContext().startActivity(callIntent);
            }
        });
        return view;
    }
}
