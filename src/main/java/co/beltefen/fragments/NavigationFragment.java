/*
 * Drawer panel showing the signed-in user's picture, name and email above a menu list that opens
 * other screens. onCreateView inflates the layout and finds its views; onActivityCreated then
 * fills the header from the preferences store named by Constants.userDetails and wires the click
 * listeners, so it relies on those views already being found. Tapping the header opens the user's
 * profile, and tapping a menu row starts the screen matched to that row's id. The host activity
 * calls setUp after the view exists to tie the drawer to the toolbar toggle.
 */
package co.beltefen.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.beltefen.R;
import co.beltefen.Utils.Constants;
import co.beltefen.activity.CarDetails;
import co.beltefen.activity.FAQActivity;
import co.beltefen.activity.History;
import co.beltefen.activity.HowItWork;
import co.beltefen.activity.UsersProfileActivity;
import co.beltefen.activity.WalletActivity;
import co.beltefen.activity.about_us;
import co.beltefen.adapter.MenuAdapter;
import co.beltefen.customview.CircularImageView;

import com.squareup.picasso.Picasso;

public class NavigationFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Holds the inflated root until setUp replaces it with a child found by id.
     */
    View view;

    TextView username, emailId;
    CircularImageView userPic;
    private MenuAdapter menuAdapter;
    ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView menuList;
    private LinearLayout profileLayout;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Mode 0 is Context.MODE_PRIVATE; onClick reads the same store again.
        SharedPreferences preferences = getActivity().getSharedPreferences(Constants.userDetails, 0);
        // A missing or empty picUrl shows the plus placeholder; otherwise Picasso loads the URL
        // scaled to fit the view.
        if(preferences.contains("picUrl")&&!preferences.getString("picUrl","").equals(""))
            Picasso.with(getActivity()).load(preferences.getString("picUrl","")).fit().into(userPic);
        else
            userPic.setImageResource(R.drawable.plus_profile_pic);

        // A missing name or email shows empty text.
        username.setText(preferences.getString("name",""));
        emailId.setText(preferences.getString("email",""));

        menuAdapter = new MenuAdapter();
        menuList.setAdapter(menuAdapter);

        menuList.setOnItemClickListener(this);

        profileLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userProfileLayout:
                SharedPreferences preferences = getActivity().getSharedPreferences(Constants.userDetails, 0);
                Intent profile = new Intent(getActivity(), UsersProfileActivity.class);
                // The stored long id is sent as text under driver_id: with no user_id saved, the
                // default gives "-1", and an id of 42 gives "42".
                profile.putExtra("driver_id",""+preferences.getLong("user_id",-1));
                profile.putExtra("history", "history");
                startActivity(profile);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout is not attached here; the fragment manager adds
        // the returned view.
        view  = inflater.inflate(R.layout.fragment_navigation_drawer, null);
        username = (TextView) view.findViewById(R.id.username);
        emailId = (TextView) view.findViewById(R.id.userEmailId);
        userPic = (CircularImageView) view.findViewById(R.id.userPic);
        profileLayout = (LinearLayout) view.findViewById(R.id.userProfileLayout);
        menuList = (ListView) view.findViewById(R.id.menuList);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Branches on the row id that MenuAdapter reports, not on position; ids other than 0 to 6
        // do nothing.
        if (id == 0) {
            Intent history = new Intent(getActivity(), History.class);
            startActivity(history);
        } else if (id == 1)
        {
            Intent editCar=new Intent(getActivity(),CarDetails.class);
            // Marks the caller as "fragment" for the car details screen.
            editCar.putExtra("caller", "fragment");
            startActivity(editCar);
        }
        else if(id==2)
        {
            Intent wallet=new Intent(getActivity(),WalletActivity.class);
            getActivity().startActivity(wallet);
        }
        else if(id==3)
        {
            Intent intent = new Intent(getActivity(), HowItWork.class);
            startActivity(intent);
        }
        else if(id==4)
        {
            Intent intent = new Intent(getActivity(), FAQActivity.class);
            startActivity(intent);
        }
        else if(id==5)
        {
            Intent intent = new Intent(getActivity(), about_us.class);
            startActivity(intent);
        }
        else if(id == 6)
        {
            // Opens the contact page in whichever installed app handles web links; with none
            // installed, startActivity throws ActivityNotFoundException.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.beltefen.co/contact-us.html"));
            startActivity(intent);
        }


    }

    /**
     * Must run after onCreateView, since getView() is used here; id picks a child of this
     * fragment's view.
     */
    public void setUp(int id, DrawerLayout mDrawerLayout, Toolbar toolbar) {
        view = getView().findViewById(id);
        this.mDrawerLayout = mDrawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Rebuilds the options menu so it can differ between the drawer's open and closed
                // states.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }
        };
        this.mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is posted so it runs on a later pass of the UI thread, after this setup
        // returns, setting the toggle icon to the drawer's current state.
        this.mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

    }
}
