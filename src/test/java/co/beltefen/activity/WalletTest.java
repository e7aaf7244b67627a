/*
 * Drives WalletActivity under Robolectric against the backend. It checks the balance and top-up
 * shown, that clicking a recharge without a payment result credits nothing, that a paid result
 * does, that a second redeem is refused, and that CustomProgressBar leaves nothing scheduled once
 * destroyed. Each test starts from reset state with one signed-in user whose details sit in the
 * userDetails preferences. recharge() credits the backend directly, and wallet() opens the screen
 * and waits for a given balance label before a test reads views or backendBalance().
 */
package co.beltefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.payu.custombrowser.CustomProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import co.beltefen.R;
import co.beltefen.TestSupport;
import co.beltefen.Utils.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet: balance and top-up, recharge through PayUMoney (unpaid unless a test pays), redeem. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private long userId;

    @Before
    public void setUp() {
        TestSupport.resetAll();
        userId = TestSupport.createUser("Asha", "asha@example.com", "gcm-asha");
        // commit() writes synchronously, so these details are stored before any test creates the
        // activity.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.userDetails, 0).edit()
                .putLong("user_id", userId).putString("name", "Asha").putString("email", "asha@example.com")
                .putString("mobile", "+919876543210").commit();
    }

    private void recharge(String amount) {
        TestSupport.post("/user/recharge", "user_id", "" + userId, "amount", amount);
    }

    /**
     * Reads the wallet field of the reply as a double. Backend's exchange strips the trailing
     * slash before routing the call to /user/wallet.
     */
    private double backendBalance() {
        return JsonParser.parseString(TestSupport.post("/user/wallet/", "user_id", "" + userId))
                .getAsJsonObject().get("wallet").getAsDouble();
    }

    private WalletActivity wallet(String balanceShown) {
        WalletActivity wallet = Robolectric.setupActivity(WalletActivity.class);
        // setupActivity only runs the lifecycle, so the helper idles until the balance label shows
        // the expected text before the checks that follow read any views.
        TestSupport.idleUntil(() -> balanceShown.equals(text(wallet, R.id.wallet_balance)));
        return wallet;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheBalanceAndTheTopUpToTheMinimum() {
        recharge("50.0");
        WalletActivity wallet = wallet("Rs.50");
        assertEquals("Asha", text(wallet, R.id.name));
        // The top-up is what is missing to reach the minimum: with Backend's default recMoney of
        // 200 and Rs.50 in the wallet, 200 − 50 gives Rs. 150.
        assertEquals("Rs. 150", text(wallet, R.id.recharge2000));
        // Backend counts a wallet as redeemable only above recMoney with no redeem pending; 50 is
        // not above 200, so the button stays disabled.
        assertFalse(wallet.findViewById(R.id.redeemButton).isEnabled());
        assertEquals(50, RuntimeEnvironment.getApplication().getSharedPreferences(Constants.userDetails, 0)
                .getInt("balance", 0));
    }

    @Test
    public void anUnpaidRechargeCreditsNothing() {
        WalletActivity wallet = wallet("Rs.0");
        wallet.findViewById(R.id.recharge100).performClick();
        // Leaves a second of simulated time for any request the click started, so a credit made
        // without payment would show in both checks below.
        TestSupport.idleFor(1000);
        assertEquals(0, backendBalance(), 0);
        assertEquals("Rs.0", text(wallet, R.id.wallet_balance));
    }

    @Test
    public void aPaidRechargeCreditsTheWallet() {
        WalletActivity wallet = wallet("Rs.0");
        wallet.findViewById(R.id.recharge500).performClick();
        TestSupport.idleFor(300);
        // PayUMoney's answer for a payment made, delivered by the test alone.
        wallet.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("paymentId", "pay-1").putExtra("result", "success"));
        // Waits for the label to reach Rs.500 before asking the backend, so the UI and the backend
        // are both checked after the credit.
        TestSupport.idleUntil(() -> "Rs.500".equals(text(wallet, R.id.wallet_balance)));
        assertEquals(500, backendBalance(), 0);
        // 500 is above the 200 minimum and no redeem is pending, so the button is enabled.
        assertTrue(wallet.findViewById(R.id.redeemButton).isEnabled());
    }

    @Test
    public void redeemIsAcceptedOnceThenRefused() {
        recharge("500.0");
        WalletActivity wallet = wallet("Rs.500");
        Button redeem = (Button) wallet.findViewById(R.id.redeemButton);
        assertTrue(redeem.isEnabled());
        redeem.performClick();
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You will be contacted soon by our support team", ShadowToast.getTextOfLatestToast());
        // Without the reset, the wait below would end at once on the first toast instead of
        // waiting for the second.
        ShadowToast.reset();
        // Backend set is_redeeming on the first redeem, so this one is refused with the
        // in-progress reason.
        redeem.performClick();
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The expected text ends in a space, and assertEquals compares it exactly.
        assertEquals("A redeem is already in progress ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theProgressScreenStopsItsAnimationOnceClosed() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        Robolectric.buildActivity(CustomProgressBar.class).setup().pause().stop().destroy();
        main.idleFor(Duration.ofSeconds(2));
        // Duration.ZERO means the main looper has nothing left scheduled, so a callback still
        // repeating after destroy would fail this check.
        assertEquals(Duration.ZERO, main.getNextScheduledTaskTime());
    }
}
