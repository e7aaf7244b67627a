/*
 * Robolectric tests cover the profile-creation screen: first sign-up, the order of validation
 * errors, editing from the menu and a failing OTP request, plus UserInfo file storage and the
 * RobotoMediumEditText view. start seeds the user-details preferences as sign-in would and
 * launches the screen with a "from" extra. verifyPhone reads the OTP the test backend texted and
 * types it, or a deliberately different code. done taps the menu's done item, and proceed confirms
 * the follow-up dialog and returns the intent started next. hadCopy records whether the gallery's
 * sdcard copy existed beforehand so tearDown can restore that state.
 */
package co.beltefen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.beltefen.Gallery;
import co.beltefen.R;
import co.beltefen.Utils.Constants;
import co.beltefen.customview.RobotoMediumEditText;
import co.beltefen.data.UserInfo;

import static co.beltefen.TestSupport.backend;
import static co.beltefen.TestSupport.createUser;
import static co.beltefen.TestSupport.get;
import static co.beltefen.TestSupport.idleUntil;
import static co.beltefen.TestSupport.offline;
import static co.beltefen.TestSupport.post;
import static co.beltefen.TestSupport.resetAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateUSerProfileActivityTest {

    /**
     * Evaluated when JUnit builds the instance, which happens fresh for each test, so it captures
     * the state before that test runs.
     */
    private final boolean hadCopy = Gallery.SDCARD_COPY.exists();
    private CreateUSerProfileActivity activity;

    @Before
    public void setUp() {
        resetAll();
    }

    @After
    public void tearDown() {
        // Passes the earlier state so a copy made during the test is removed only if it did not
        // exist before.
        Gallery.removeSdcardCopy(hadCopy);
    }

    /** The preferences as sign-in leaves them, then the screen. */
    private void start(String from, String... keysAndValues) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences(Constants.userDetails, 0).edit();
        // Arguments come in key/value pairs; ("name", "Asha Rao", "email", ...) stores name then
        // email. An odd count throws ArrayIndexOutOfBoundsException at i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // commit writes synchronously, so the values are in place before the activity is created
        // on the next line.
        editor.commit();
        activity = Robolectric.buildActivity(CreateUSerProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateUSerProfileActivity.class).putExtra("from", from))
                .setup().get();
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    private Button verifyButton() {
        return (Button) activity.findViewById(R.id.sa_profile_verify_Button);
    }

    /** Asks for the phone's OTP and enters the one texted, or a wrong one; returns the OTP dialog. */
    private Dialog verifyPhone(String phone, boolean right) {
        field(R.id.cm_profile_primmobopin_phoneNoHintEditTV).setText(phone);
        verifyButton().performClick();
        // The OTP dialog appears after the request completes, so the test waits until the latest
        // dialog holds its done button.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mobile_otp_doneButton) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Non-digits are stripped from the last text sent to this phone, leaving just the code.
        String otp = backend().lastMessageTo(phone).replaceAll("\\D", "");
        ((EditText) dialog.findViewById(R.id.dialog_mobile_otp_enterEditTV)).setText(right ? otp : otp.equals("0000") ? "1111" : "0000");
        // The wrong code typed above is "0000", or "1111" when the real OTP is itself "0000", so
        // it never matches.
        dialog.findViewById(R.id.dialog_mobile_otp_doneButton).performClick();
        return dialog;
    }

    private void done() {
        // Done is a menu item rather than a view, so it is clicked through the activity shadow.
        shadowOf(activity).clickMenuItem(R.id.cm_profile_done);
    }

    private Intent proceed() {
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The message is checked before the positive button is pressed, so the test fails if the
        // dialog changes.
        assertEquals("Have you entered correct details?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saving happens before the next screen starts, so the test waits for that start.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void createsAProfileWithPictureCountryAndPhone() {
        // An empty picUrl makes the first done refuse with the picture toast.
        start(null, "name", "Asha Rao", "email", "asha@example.com", "picUrl", "", "gender", "Female");
        assertEquals("Asha Rao", field(R.id.usernameTV).getText().toString());
        assertEquals("Female", ((TextView) activity.findViewById(R.id.cm_profile_gender_spinnerContainerTV)).getText().toString());
        done();
        assertEquals("Please select profile pic", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.changeProfilePicButton).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.picture()));
        // The screen's picUrl changes from empty to a backend /pic/ URL once the picked picture is
        // handled.
        idleUntil(() -> activity.picUrl.startsWith(Constants.url + "/pic/"));

        activity.findViewById(R.id.cm_profile_countrySpinnerContainerTV).performClick();
        // Idling the main looper lets the country picker dialog show before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter countries = picker.getListView().getAdapter();
        // Linear search for "India" in the picker list; if it were absent, getItem would run past
        // the end and throw.
        int india = 0;
        while (!"India".equals(countries.getItem(india))) {
            india++;
        }
        shadowOf(picker).clickOnItem(india);
        // Choosing India fills the dialing code field with 91.
        assertEquals("91", field(R.id.cm_profile_primmobopin_countryContainerTV).getText().toString());

        verifyPhone("9876543210", true);
        assertEquals("Verified", verifyButton().getText().toString());
        // Once verified, the button is disabled so the number cannot be verified again.
        assertFalse(verifyButton().isEnabled());
        field(R.id.cm_profile_ageHintEditTV).setText("29");
        activity.findViewById(R.id.profile_term_condition).performClick();
        done();

        Intent next = proceed();
        assertEquals(CarDetails.class.getName(), next.getComponent().getClassName());
        // "login" is the caller that CarDetails treats as the sign-up path.
        assertEquals("login", next.getStringExtra("caller"));
        long id = activity.getSharedPreferences(Constants.userDetails, 0).getLong("user_id", -1);
        JsonObject user = JsonParser.parseString(post("/user/id", "user_id", "" + id)).getAsJsonObject();
        // The stored phone joins "+", the code 91 and the entered number: "+91" + "9876543210".
        assertEquals("+919876543210", user.get("phone").getAsString());
        assertEquals("India", user.get("country").getAsString());
        assertEquals(29, user.get("age").getAsInt());
        assertEquals(activity.picUrl, user.get("pic_url").getAsString());
    }

    @Test
    public void validateRefusesEachMissingDetailInItsOrder() {
        // The name is empty, but an external picture URL counts as a picture, so the first refusal
        // is the unverified phone.
        start(null, "name", "", "email", "asha@example.com", "gender", "Male",
                "picUrl", "https://graph.facebook.com/1/picture?type=large");
        done();
        assertEquals("Please validate your number first", ShadowToast.getTextOfLatestToast());

        // A wrong OTP sets an error on the OTP field and leaves the button reading "Verify".
        Dialog otp = verifyPhone("9876543210", false);
        assertEquals("Please enter valid OTP", ((EditText) otp.findViewById(R.id.dialog_mobile_otp_enterEditTV)).getError());
        assertEquals("Verify", verifyButton().getText().toString());
        // Dismissed so the next verifyPhone finds its own new dialog as the latest one.
        otp.dismiss();
        verifyPhone("9876543210", true);
        done();
        assertEquals("Please accept Terms & Conditions before proceeding.", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.terms_condition).performClick();
        // The terms link opens a view intent whose path is fetched from the test backend to check
        // the page heading.
        assertTrue(get(shadowOf(activity).getNextStartedActivity().getData().getPath()).contains("<h2>Terms &amp; Conditions</h2>"));

        // From here each fix reveals the next refusal in order: terms, name, age, email and then
        // country code.
        activity.findViewById(R.id.profile_term_condition).performClick();
        done();
        assertEquals("Please enter Your name", field(R.id.usernameTV).getError());
        field(R.id.usernameTV).setText("Asha Rao");
        done();
        assertEquals("Please enter your age", field(R.id.cm_profile_ageHintEditTV).getError());
        field(R.id.cm_profile_ageHintEditTV).setText("29");
        // "asha@" has no domain, so the email check rejects it.
        field(R.id.emailTV).setText("asha@");
        done();
        assertEquals("Please enter your email ID", field(R.id.emailTV).getError());
        field(R.id.emailTV).setText("asha@example.com");
        field(R.id.cm_profile_primmobopin_countryContainerTV).setText("");
        done();
        assertEquals("Please select appropriate Country and enter respective telephone code",
                field(R.id.cm_profile_primmobopin_countryContainerTV).getError());
        // After all the refusals nothing has been started.
        assertTrue(shadowOf(activity).peekNextStartedActivity() == null);
    }

    @Test
    public void editFromTheMenuSavesAndReturnsToTheOwnProfile() {
        long id = createUser("Asha Rao", "asha@example.com", "gcm-1");
        // A preset user_id, age 30 and isPhoneVerified let the screen open as an already verified
        // profile.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.userDetails, 0).edit()
                .putLong("user_id", id).putInt("age", 30).putBoolean("isPhoneVerified", true).commit();
        start("menu", "name", "Asha Rao", "email", "asha@example.com", "gender", "Female", "mobile", "+919876543210",
                "country_name", "India", "picUrl", Constants.url + "/pic/asha.png");
        // The stored "+919876543210" is shown without the "+91" prefix because the country is
        // India.
        assertEquals("9876543210", field(R.id.cm_profile_primmobopin_phoneNoHintEditTV).getText().toString());
        assertEquals("Verified", verifyButton().getText().toString());
        field(R.id.usernameTV).setText("Asha R");
        done();

        Intent next = proceed();
        assertEquals(UsersProfileActivity.class.getName(), next.getComponent().getClassName());
        // The numeric user id is passed on as a string.
        assertEquals("" + id, next.getStringExtra("driver_id"));
        assertEquals("Asha R", JsonParser.parseString(post("/user/id", "user_id", "" + id)).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void opensWithAShortStoredMobileAndFreesTheScreenWhenVerifyingFails() {
        // Age is an int preference, so it is stored here apart from start's string pairs.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.userDetails, 0).edit().putInt("age", 30).commit();
        start(null, "name", "Asha Rao", "email", "asha@example.com", "mobile", "98765");
        // A five-digit stored mobile is not shown; the field opens empty.
        assertEquals("", field(R.id.cm_profile_primmobopin_phoneNoHintEditTV).getText().toString());
        field(R.id.cm_profile_primmobopin_phoneNoHintEditTV).setText("9876543210");
        assertEquals("Verify", verifyButton().getText().toString());

        // With the backend offline, the verify request fails; the toast appears and the progress
        // dialog must not stay on screen.
        offline();
        verifyButton().performClick();
        idleUntil(() -> "Some Error occurred".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void profileValuesSavedToTheFileReadBackAndSaveAgain() {
        // The copy read back from storage can itself be edited and committed, and a later read
        // through the first instance sees that change.
        UserInfo info = UserInfo.getsInstance(RuntimeEnvironment.getApplication());
        info.setUserName("Asha Rao");
        info.commit();
        UserInfo stored = info.readObject();
        assertEquals("Asha Rao", stored.getUserName());
        stored.setUserName("Asha R");
        stored.commit();
        assertEquals("Asha R", info.readObject().getUserName());
    }

    @Test
    public void aMediumEditTextTakesTheEditTextStyle() {
        // A plain Activity supplies the context the custom view needs.
        Activity screen = Robolectric.setupActivity(Activity.class);
        RobotoMediumEditText medium = new RobotoMediumEditText(screen);
        assertTrue(medium.isFocusableInTouchMode());
        assertTrue(medium.getBackground() != null);
    }
}
