/*
 * Drives the login screen under Robolectric through its email-code, Facebook and Google sign-in
 * paths, and checks which screen opens next and what user details are saved. Every test starts
 * from resetAll. It may then register device accounts through start, and it clicks views. askCode
 * and enterCode work the email dialog, mailedCode reads the sent code back from the backend, and
 * next waits for the screen the login starts. Saved details are read through user from the
 * Constants.userDetails preferences, and most tests read them only after next has idled until an
 * activity started.
 */
package co.beltefen.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.beltefen.R;
import co.beltefen.Utils.Constants;

import static co.beltefen.TestSupport.backend;
import static co.beltefen.TestSupport.createUser;
import static co.beltefen.TestSupport.idleUntil;
import static co.beltefen.TestSupport.resetAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Set by start, and read by every helper below, so start must run before any of them.
     */
    private LoginActivity activity;

    @Before
    public void setUp() {
        // Runs before every test, so users, mails and pushes seen through TestSupport belong to
        // the current test only.
        resetAll();
    }

    private void start(String... accountNamesAndTypes) {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        for (int i = 0; i < accountNamesAndTypes.length; i += 2) {
            shadowOf(accounts).addAccount(new Account(accountNamesAndTypes[i], accountNamesAndTypes[i + 1]));
        }
        // The accounts are added before the activity is built, so they already exist when setup()
        // takes it through create, start and resume.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private Intent next() {
        // The next screen may be started only after background work, so this idles until
        // Robolectric has recorded a started intent. getNextStartedActivity then removes that
        // intent, so a later call sees only the one after it.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private SharedPreferences user() {
        // Mode 0 is MODE_PRIVATE. This file holds the keys the tests check: user_id, name, email,
        // picUrl and is_logged_in.
        return activity.getSharedPreferences(Constants.userDetails, 0);
    }

    /** Opens the email dialog, asks for a code for this address and waits until it is mailed. */
    private Dialog askCode(String email) {
        // Clicking tv_belteFen opens the email dialog, which is then fetched as the latest dialog.
        activity.findViewById(R.id.tv_belteFen).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.emailET)).setText(email);
        dialog.findViewById(R.id.btnVerify).performClick();
        // Returns only when the dialog's message view has text, and the tests take this as the
        // sign that the code has been sent and mailedCode can read it.
        idleUntil(() -> ((TextView) dialog.findViewById(R.id.message)).length() > 0);
        return dialog;
    }

    private void enterCode(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.otpET)).setText(code);
        dialog.findViewById(R.id.btnDone).performClick();
    }

    private String mailedCode(String email) {
        // Drops every non-digit from the last message to this address, so a mail reading "Your
        // code is 4821" yields "4821".
        return backend().lastMessageTo(email).replaceAll("\\D", "");
    }

    @Test
    public void emailCodeSignsAKnownUserInAndOpensHome() {
        long id = createUser("Asha Rao", "asha@example.com", "gcm-1");
        start();
        Dialog dialog = askCode("asha@example.com");
        enterCode(dialog, mailedCode("asha@example.com"));

        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        // The default of -1 makes a missing user_id fail against the id createUser returned.
        assertEquals(id, user().getLong("user_id", -1));
        assertEquals("Asha Rao", user().getString("name", ""));
        assertTrue(user().getBoolean("is_logged_in", false));
    }

    @Test
    public void emailCodeTakesANewUserToProfileCreation() {
        start();
        Dialog dialog = askCode("new@example.com");
        enterCode(dialog, mailedCode("new@example.com"));

        // An address with no backend user goes to CreateUSerProfileActivity, with the address
        // saved and the login screen finishing.
        assertEquals(CreateUSerProfileActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("new@example.com", user().getString("email", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesAnInvalidEmailAndAWrongCode() {
        start();
        activity.findViewById(R.id.tv_belteFen).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.emailET)).setText("asha@");
        dialog.findViewById(R.id.btnVerify).performClick();
        // The malformed address is rejected with a toast before any code is sent, so the code
        // field stays GONE.
        assertEquals("Please enter valid email address", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, dialog.findViewById(R.id.otpLayout).getVisibility());

        dialog = askCode("asha@example.com");
        // Enters a code certain to differ from the mailed one: 1111 if the mail held 0000, and
        // otherwise 0000.
        enterCode(dialog, mailedCode("asha@example.com").equals("0000") ? "1111" : "0000");
        assertEquals("Invalid code", ShadowToast.getTextOfLatestToast());
        // A wrong code starts no activity, so nothing is queued.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void facebookSignsInTheDeviceAccount() {
        start("asha.rao@example.com", "com.facebook.auth.login");
        activity.findViewById(R.id.fb_button).performClick();

        assertEquals(CreateUSerProfileActivity.class.getName(), next().getComponent().getClassName());
        // The expected name "asha rao" is the account name's part before the @, with the dot
        // turned into a space.
        assertEquals("asha rao", user().getString("name", ""));
        assertEquals("asha.rao@example.com", user().getString("email", ""));
        assertTrue(user().getString("picUrl", "").startsWith("https://graph.facebook.com/"));
    }

    @Test
    public void facebookWithoutAnEmailAsksToUseThePhonesEmail() {
        // Two accounts: a Facebook one whose name holds no email, and one of another type whose
        // name is an email. Tapping btnOK5 in the dialog takes the name from the first and the
        // email from the second.
        start("Asha Rao", "com.facebook.auth.login", "asha.rao@example.com", "com.example");
        activity.findViewById(R.id.fb_button).performClick();
        idleUntil(() -> "Email not found".equals(ShadowToast.getTextOfLatestToast()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnOK5).performClick();

        assertEquals(CreateUSerProfileActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("asha.rao@example.com", user().getString("email", ""));
        assertEquals("Asha Rao", user().getString("name", ""));
    }

    @Test
    public void googlePlusSignsInTheDeviceAccountFromItsButton() {
        long id = createUser("Asha Rao", "asha.rao@example.com", "gcm-1");
        start("asha.rao@example.com", "com.google");
        // Runs all pending main-looper work to show that having a Google account does not sign in
        // by itself. Only the button click below does.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.google_button).performClick();
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(id, user().getLong("user_id", -1));
    }

    @Test
    public void withoutADeviceAccountNeitherSignsIn() {
        start();
        activity.findViewById(R.id.google_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With no account, the Google button shows no alert dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.findViewById(R.id.fb_button).performClick();
        // Facebook ends with a "Cancelled" toast instead of starting a screen.
        idleUntil(() -> "Cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void googlePlusSignsInAOneWordName() {
        // The account name has no dot before the @, so the expected name is the single word
        // "asha".
        start("asha@example.com", "com.google");
        activity.findViewById(R.id.google_button).performClick();
        assertEquals(CreateUSerProfileActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("asha", user().getString("name", ""));
    }
}
