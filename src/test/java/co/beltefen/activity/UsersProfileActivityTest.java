/*
 * Robolectric tests of UsersProfileActivity, which shows the profile named by the driver_id string
 * extra to the viewer whose id is stored as user_id in userDetails. setUp creates two backend
 * users, a viewer and a driver, and show starts the screen for one of them and waits until the
 * name field is filled. The tests check which controls depend on whether the profile is the
 * viewer's own, that a review row opens the reviewer's profile, and that a submitted review
 * reaches the backend and leads to HomeActivity. They also check the User model's average rating.
 */
package co.beltefen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.beltefen.R;
import co.beltefen.Utils.Constants;

import java.util.ArrayList;

import welrator.models.Review;
import welrator.models.User;

import static co.beltefen.TestSupport.offline;
import static co.beltefen.TestSupport.idleUntil;
import static co.beltefen.TestSupport.post;
import static co.beltefen.TestSupport.postJson;
import static co.beltefen.TestSupport.resetAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UsersProfileActivityTest {

    private UsersProfileActivity activity;
    /**
     * Backend ids returned by user(), reassigned in every setUp.
     */
    private long viewer, driver;

    @Before
    public void setUp() {
        resetAll();
        viewer = user("Asha Rao", "asha@example.com");
        driver = user("Ravi Kumar", "ravi@example.com");
    }

    private static long user(String name, String email) {
        // The JSON is built by concatenation, so names and emails must not contain quotes; both
        // users get the same age 34 and phone number.
        String reply = postJson("/user/create", "{\"email\":\"" + email + "\",\"name\":\"" + name + "\",\"gender\":\"Male\","
                + "\"age\":34,\"phone\":\"+919812345678\",\"pic_url\":\"" + Constants.url + "/pic/" + email + ".png\"}");
        return JsonParser.parseString(reply).getAsJsonObject().get("user_id").getAsLong();
    }

    private void show(long id) {
        // commit() writes the viewer id before the activity starts and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.userDetails, 0).edit()
                .putLong("user_id", viewer).commit();
        // The id is passed as a string extra under driver_id, whichever user is shown.
        activity = Robolectric.buildActivity(UsersProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UsersProfileActivity.class).putExtra("driver_id", "" + id))
                .setup().get();
        // The profile fills in asynchronously; a non-empty name marks the load as done.
        idleUntil(() -> text(R.id.name).length() > 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent next() {
        // Peeking waits without consuming the intent, then getNextStartedActivity consumes it so
        // later checks see only newer starts.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsAnotherUsersProfileAndReviews() {
        // The viewer gives the driver one 4-star review, so the average shows as "4.0 / 5".
        postJson("/review/submit", "{\"rating\":4,\"text\":\"Drives safely\",\"reviewer_id\":" + viewer + ",\"user_id\":" + driver + "}");
        show(driver);

        assertEquals("Ravi Kumar", text(R.id.name));
        assertEquals("34 yrs |", text(R.id.age));
        assertEquals("4.0 / 5", text(R.id.rating_text_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.review_btn_profile_activity).getVisibility());
        // On another user's profile the phone row and the edit menu item are hidden, while the
        // review button is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.phone_layout).getVisibility());
        assertFalse(((Toolbar) activity.findViewById(R.id.profile_toolbar)).getMenu().findItem(R.id.edit_profile).isVisible());

        ListView reviews = (ListView) activity.findViewById(R.id.profile_review_list);
        // populateItems lays out the list rows, so getChildAt(0) returns a row instead of null.
        shadowOf(reviews).populateItems();
        View row = reviews.getChildAt(0);
        assertEquals("Asha Rao", ((TextView) row.findViewById(R.id.review_user_name)).getText().toString());
        assertEquals("Drives safely", ((TextView) row.findViewById(R.id.review_desctiption)).getText().toString());
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.review_rating)).getRating(), 0f);

        shadowOf(reviews).performItemClick(0);
        Intent reviewer = next();
        assertEquals(UsersProfileActivity.class.getName(), reviewer.getComponent().getClassName());
        // Clicking a review opens the reviewer's profile, passing the reviewer's id as driver_id.
        assertEquals("" + viewer, reviewer.getStringExtra("driver_id"));
    }

    @Test
    public void ownProfileWithoutReviewsShowsThePhoneAndOpensTheEditor() {
        show(viewer);

        // On the viewer's own profile with no reviews, the empty-reviews frame and the phone show,
        // and the viewer cannot review themselves.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_user_review_frame).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.phone_layout).getVisibility());
        assertEquals("+919812345678", text(R.id.mobile));
        assertEquals(View.GONE, activity.findViewById(R.id.review_btn_profile_activity).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.edit_profile);
        Intent edit = next();
        assertEquals(CreateUSerProfileActivity.class.getName(), edit.getComponent().getClassName());
        // The editor is told through the "from" extra that it was opened from the menu.
        assertEquals("menu", edit.getStringExtra("from"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reviewingAUserStoresTheReviewAndGoesHome() {
        show(driver);
        activity.findViewById(R.id.review_btn_profile_activity).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        ((RatingBar) box.findViewById(R.id.review_box_ratingbar)).setRating(3);
        // Idling lets the rating listener run and write the picked value into the text view.
        shadowOf(Looper.getMainLooper()).idle();
        TextView picked = (TextView) box.findViewById(R.id.review_rating_text);
        assertEquals("3.0", picked.getText().toString());
        // The picked value "3.0" must fit on one line of the box.
        assertEquals(1, picked.getLineCount());
        ((EditText) box.findViewById(R.id.review_box_et)).setText("On time");
        box.findViewById(R.id.review_submit_btn).performClick();

        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(box.isShowing());
        // Querying with the viewer as current_user_id makes has_current_user_rated refer to the
        // viewer.
        JsonObject rated = JsonParser.parseString(post("/user/id", "user_id", "" + driver, "current_user_id", "" + viewer))
                .getAsJsonObject();
        // A single 3-star review averages to 3.0.
        assertEquals(3.0, rated.get("rating").getAsDouble(), 0);
        assertTrue(rated.get("has_current_user_rated").getAsBoolean());
        assertEquals("On time", rated.getAsJsonArray("reviews").get(0).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void aReviewThatCantBeSentSaysSo() {
        show(driver);
        activity.findViewById(R.id.review_btn_profile_activity).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.review_box_et)).setText("On time");
        // The network goes down only after the text is typed, so only the submit fails; it shows
        // the toast and starts no screen.
        offline();
        box.findViewById(R.id.review_submit_btn).performClick();
        idleUntil(() -> "Review not submitted, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aUsersReviewsSetItsAverageRating() {
        ArrayList<Review> reviews = new ArrayList<>();
        // Ratings 4 and 2 average to (4 + 2) / 2 = 3.0.
        for (int stars : new int[] {4, 2}) {
            Review review = new Review();
            review.setRating(stars);
            reviews.add(review);
        }
        User user = new User();
        user.setReviews(reviews);
        assertEquals(3.0, user.getRating(), 0);
    }
}
