/*
 * Shows the payment layout with no logic of its own, and ignores the back key because
 * onBackPressed does not call super.
 */
package co.beltefen.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import co.beltefen.R;

public class PaymentActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymentlayout);
    }

    @Override
    public void onBackPressed() {

    }
}
