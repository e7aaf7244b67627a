/*
 * Robolectric tests check HomeActivity's navigation drawer: the header showing the stored user,
 * and each menu row's label and target. setUp seeds user id 42, a name and an email into the
 * user-details preferences. It then builds HomeActivity and idles the main looper so the drawer is
 * filled before tests read it. eachRowOpensItsScreen walks labels and expected screens in parallel
 * arrays; a null screen means the row opens a web page through ACTION_VIEW instead of an activity.
 * The last test opens Profile alone and expects the stored name even though no picture is stored.
 */
package co.beltefen.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.beltefen.R;
import co.beltefen.TestSupport;
import co.beltefen.Utils.Constants;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Home's drawer (NavigationFragment, MenuAdapter): the user's header and each row's screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private HomeActivity home;

    @Before
    public void setUp() {
        TestSupport.resetAll();
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.userDetails, 0).edit()
                .putLong("user_id", 42).putString("name", "Asha").putString("email", "asha@example.com").commit();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drawer content is set up through posted work, so the looper is drained before
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headerShowsTheUserAndOpensTheOwnProfile() {
        assertEquals("Asha", ((TextView) home.findViewById(R.id.username)).getText().toString());
        assertEquals("asha@example.com", ((TextView) home.findViewById(R.id.userEmailId)).getText().toString());
        home.findViewById(R.id.userProfileLayout).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(UsersProfileActivity.class.getName(), intent.getComponent().getClassName());
        // The long id 42 reaches the profile screen as the string "42", together with a "history"
        // extra.
        assertEquals("42", intent.getStringExtra("driver_id"));
        assertEquals("history", intent.getStringExtra("history"));
    }

    @Test
    public void eachRowOpensItsScreen() {
        ListView menu = (ListView) home.findViewById(R.id.menuList);
        String[] labels = {"History", "My Car", "Wallet", "How It Works", "Frequently Asked Questions", "About us", "Contact us"};
        Class<?>[] screens = {History.class, CarDetails.class, WalletActivity.class, HowItWork.class,
                FAQActivity.class, about_us.class, null};
        // The arrays line up by index with the menu rows, and comparing lengths makes an extra or
        // missing row fail.
        assertEquals(labels.length, menu.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            // A null convertView makes the adapter build a fresh row, whose label is then read.
            TextView label = (TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.menu_name);
            assertEquals(labels[i], label.getText().toString());
            menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
            Intent intent = shadowOf(home).getNextStartedActivity();
            if (screens[i] != null) {
                // The label is the failure message, so a mismatch names the row that opened the
                // wrong screen.
                assertEquals(labels[i], screens[i].getName(), intent.getComponent().getClassName());
            } else {
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertEquals("http://www.beltefen.co/contact-us.html", intent.getDataString());
            }
        }
        // Row 1, "My Car", is clicked again to check it opens CarDetails with the "fragment"
        // caller.
        menu.performItemClick(null, 1, 1);
        assertEquals("fragment", shadowOf(home).getNextStartedActivity().getStringExtra("caller"));
    }

    @Test
    public void ownProfileOpensWithoutAStoredPicture() {
        // Built with the preferences from setUp, which hold no picUrl.
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        assertEquals("Asha", ((TextView) profile.findViewById(R.id.userNameTV)).getText().toString());
    }
}
