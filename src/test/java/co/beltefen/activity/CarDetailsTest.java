/*
 * Robolectric tests drive the car-details screen through the two paths chosen by its "caller"
 * extra: "login" after sign-up and "fragment" from the drawer. Each test creates a user in the
 * test backend and seeds the user-details preferences. It then launches the screen, fills its
 * fields and taps Done. Results are checked both in the preferences and in the user record fetched
 * back through savedUser. The "login" path must start HomeActivity and finish; the "fragment" path
 * only finishes.
 */
package co.beltefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import co.beltefen.Gallery;
import co.beltefen.R;
import co.beltefen.Utils.Constants;

import static co.beltefen.TestSupport.createUser;
import static co.beltefen.TestSupport.idleUntil;
import static co.beltefen.TestSupport.post;
import static co.beltefen.TestSupport.resetAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarDetailsTest {

    /**
     * Set by start; each test works on the screen built there.
     */
    private CarDetails activity;
    /**
     * Backend id of the user created in setUp, which savedUser uses to fetch the stored record.
     */
    private long id;

    @Before
    public void setUp() {
        // Runs before createUser so the new user is made after the reset instead of being removed
        // by it.
        resetAll();
        id = createUser("Ravi Kumar", "ravi@example.com", "gcm-2");
    }

    private SharedPreferences preferences() {
        // Mode 0 is MODE_PRIVATE; this is the same Constants.userDetails file the screen reads and
        // writes, so tests can seed it and then inspect it.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.userDetails, 0);
    }

    private void start(String caller) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // field() looks them up.
        activity = Robolectric.buildActivity(CarDetails.class,
                new Intent(RuntimeEnvironment.getApplication(), CarDetails.class).putExtra("caller", caller)).setup().get();
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    private JsonObject savedUser() {
        // The id is sent as a string form value; the JSON reply is parsed so single fields can be
        // asserted.
        return JsonParser.parseString(post("/user/id", "user_id", "" + id)).getAsJsonObject();
    }

    @Test
    public void afterSignUpSavesTheCarAndLicenceThenOpensHome() {
        // Written before start so the value is already stored when the screen is created.
        preferences().edit().putString("email", "ravi@example.com").commit();
        start("login");
        field(R.id.CarNumberET).setText("KA01AB1234");
        field(R.id.carmakerET).setText("Maruti");
        field(R.id.carmodelET).setText("Swift");
        field(R.id.licenseNumberET).setText("DL-0420110012345");
        // The licence button starts a picker, and the test answers that same intent with RESULT_OK
        // and a picture URI, as the gallery would.
        activity.findViewById(R.id.pickLicenseBtn).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.picture()));
        // Waits for the dialog opened after the picture result to close; tapping Done earlier
        // would race the licence work whose URL is asserted below.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.DoneBTN).performClick();

        // peek does not consume the intent, so the get on the next line still finds it.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("Swift", preferences().getString("car_model", ""));
        assertTrue(preferences().getString("licence_pic_url", "").startsWith(Constants.url + "/pic/"));
        assertTrue(preferences().getBoolean("licence_verified", false));
        JsonObject user = savedUser();
        assertEquals("KA01AB1234", user.get("car_number").getAsString());
        assertEquals("Maruti", user.get("car_maker").getAsString());
        // The name was never on this screen, so it being intact shows the save kept the other user
        // fields.
        assertEquals("Ravi Kumar", user.get("name").getAsString());
        assertTrue(user.get("licence_verified").getAsBoolean());
    }

    @Test
    public void fromTheDrawerShowsTheSavedCarAndReturns() {
        preferences().edit().putString("email", "ravi@example.com").putString("car_number", "KA01AB1234")
                .putString("car_maker", "Maruti").putString("car_model", "Swift").commit();
        start("fragment");
        // The seeded preference values fill the fields when the screen opens from the drawer.
        assertEquals("KA01AB1234", field(R.id.CarNumberET).getText().toString());
        field(R.id.carmodelET).setText("Dzire");
        activity.findViewById(R.id.DoneBTN).performClick();

        // This path starts no activity, so finishing is the only signal that the save completed.
        idleUntil(activity::isFinishing);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Dzire", savedUser().get("car_model").getAsString());
        // No licence picture was picked on this path, so the stored flag stays false.
        assertFalse(savedUser().get("licence_verified").getAsBoolean());
    }
}
