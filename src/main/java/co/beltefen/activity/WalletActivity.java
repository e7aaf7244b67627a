/*
 * Shows the user's wallet balance and lets them top it up or ask to redeem it. onCreate reads the
 * stored name, email, phone and user id from preferences, binds the buttons to onClick and asks
 * the server for the current balance. A recharge button hashes the payment fields with SHA-512 and
 * opens the payment SDK's checkout. When onActivityResult gets request code 3 with RESULT_OK,
 * walletRechare posts the amount to the server, and its reply updates the balance text and the
 * redeem button. The field amount carries the chosen sum across the payment screen, and the cached
 * balance is kept in preferences under "balance".
 */
package co.beltefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import co.beltefen.R;
import co.beltefen.Utils.Constants;
import co.beltefen.Utils.DisplayMessages;
import co.beltefen.controller.AppController;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.payUMoney.sdk.Session;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class WalletActivity extends ActionBarActivity implements View.OnClickListener{
    Toolbar toolbar;
    Button  recharge100,recharge200,recharge500,recharge1000,recharge2000,redeem;
    TextView walletBalance,name;
    SharedPreferences preferences;
    String user_name;
    String user_email;
    String user_phone;
    long user_id;
    /**
     * Last balance parsed from the server; onClick uses it to size the recharge2000 top-up, and it
     * stays 0 until getWalletBalance's reply arrives.
     */
    double wallet_amount;
    /**
     * Set by rechargeWallet and read back in onActivityResult, so the server is credited with the
     * sum that was picked before the payment screen opened.
     */
    double amount;
    /**
     * Default target balance, replaced by the server's rec_money value once the balance reply is
     * parsed.
     */
    int minimumAmount=200;
    /**
     * One payment map kept for the whole activity; each recharge overwrites the same keys.
     */
    HashMap<String,String> params=new HashMap<>();
    /**
     * Posts user_id to the wallet endpoint. The reply updates the balance text, the recharge2000
     * label, the redeem button and the cached balance, and it arrives asynchronously, after
     * onCreate has shown the cached value.
     */
    private void getWalletBalance()
    {
        String url=Constants.url+"/user/wallet/";
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("wallet balance response",response);
                try {
                    JSONObject object=new JSONObject(response);
                    wallet_amount=object.getDouble("wallet");
                    minimumAmount=object.getInt("rec_money");
                    // The int cast truncates, so 150.75 shows as Rs.150.
                    walletBalance.setText("Rs."+(int) wallet_amount);

                    String redeemStatus=object.getString("redeem");

                    // The label shows the sum that lifts the balance to minimumAmount: with
                    // minimum 200, a balance of -50 reads Rs. 250 and a balance of 120 reads Rs.
                    // 80.
                    if(wallet_amount<0)
                    {
                        recharge2000.setText("Rs. "+(minimumAmount-((int) wallet_amount)));
                    } else
                    if(wallet_amount==0)
                    {
                        recharge2000.setText("Rs. "+minimumAmount);
                    }else
                    if(wallet_amount>0 && wallet_amount<minimumAmount)
                    {
                        recharge2000.setText("Rs. "+(minimumAmount-(int) wallet_amount));
                    }
                    else {
                        // At or above the minimum no top-up is needed, so the button reads Rs. 0
                        // and is disabled; the redeem state and colour set here are replaced by
                        // the redeemStatus check below.
                        redeem.setEnabled(false);
                        recharge2000.setText("Rs. 0");
                        recharge2000.setEnabled(false);
                        redeem.setTextColor(Color.WHITE);
                        redeem.setBackgroundColor(getResources().getColor(R.color.red_700));
                    }
                    // Only the server's redeem flag decides whether redemption is offered: "e", in
                    // any case, enables it in green, and anything else disables it in red.
                    if(redeemStatus.equalsIgnoreCase("e")){
                        redeem.setEnabled(true);
                        redeem.setBackgroundColor(getResources().getColor(R.color.green));
                    }else{
                        redeem.setEnabled(false);
                        redeem.setTextColor(Color.WHITE);
                        redeem.setBackgroundColor(getResources().getColor(R.color.red_700));
                    }
                    // Caches the truncated balance so onCreate can show it at once on the next
                    // visit.
                    SharedPreferences.Editor editor=preferences.edit();
                    editor.putInt("balance", (int) wallet_amount);
                    editor.commit();

                } catch (JSONException e) {
                    // A malformed reply or a missing key stops the updates part way, so views set
                    // before that point keep their new values and the cache is left unchanged.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            // Network failures are only logged, and the cached balance stays on screen.
            error.printStackTrace();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params=new HashMap<String,String>();
                params.put("user_id",user_id+"");
                return params;
            }
        };
        // 15-second initial timeout with up to two retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000,2,1));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Returns the lowercase hex digest of str under the named algorithm, two characters per byte,
     * so SHA-512 gives 128 characters; an unknown algorithm name gives an empty string instead of
     * an exception.
     */
    public static String hashCal(String type,String str){
        // Uses the platform default charset, so non-ASCII names are hashed as that encoding
        // represents them.
        byte[] hashseq=str.getBytes();
        StringBuffer hexString = new StringBuffer();
        try{
            MessageDigest algorithm = MessageDigest.getInstance(type);
            algorithm.reset();
            algorithm.update(hashseq);
            byte messageDigest[] = algorithm.digest();

            for (int i=0;i<messageDigest.length;i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, shown as "ff"; a
                // value under 16, such as 10, gives "a" and gets a leading zero to make "0a".
                String hex=Integer.toHexString(0xFF & messageDigest[i]);
                if(hex.length()==1) hexString.append("0");
                hexString.append(hex);
            }

        }catch(NoSuchAlgorithmException nsae){ }

        return hexString.toString();
    }

    /**
     * Stores the chosen sum for onActivityResult, hashes the pipe-joined fields, then fills params
     * and opens the payment SDK's checkout.
     */
    private  void rechargeWallet(int pamount){
        amount=pamount;
        // The field order and the run of six pipes fix the hash input. amount is a double, so 100
        // appears as "100.0" both here and in the Amount field.
        String hashString =  Constants.MERCHANT_KEY
                + "|" + "0nf7"
                + "|" + amount
                + "|" + "Share_A_Car"
                + "|" + user_name
                + "|" +user_email
                + "||||||" + Constants.SALT_KEY;

        String hash = hashCal("SHA-512", hashString);
        Log.e("hash", hash);

        params.put("TxnId", "0nf7");
        params.put("MerchantId", Constants.MERCHANT_ID);
        params.put("SURL", "https://payumoney.com/mobileapp/payumoney/success.php");
        params.put("FURL", "https://payumoney.com/mobileapp/payumoney/failure.php");
        params.put("ProductInfo", "Share_A_Car");
        params.put("firstName", user_name);
        params.put("Email", user_email);
        // Keeps the last ten characters of the stored mobile number, which drops any country
        // prefix; a value shorter than ten characters, including the empty default, throws
        // StringIndexOutOfBoundsException.
        params.put("Phone", user_phone.substring(user_phone.length()-10));
        params.put("Amount", amount + "");

        params.put("hash", hash);
        params.put("key", Constants.MERCHANT_KEY);

        // onActivityResult treats request code 3 as this payment's outcome.
        Session.startPaymentProcess(WalletActivity.this, params);
    }

/**
 * Posts user_id to the redeem endpoint and shows a toast: a fixed confirmation when status is
 * "success" in any case, and otherwise the server's reason.
 */
private void redeemAmount(){
    String url= Constants.url+"/user/wallet/redeem";
    StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.e("Redeem Response",response);
            try {
                JSONObject object=new JSONObject(response);
                if(object.getString("status").equalsIgnoreCase("success"))
                    Toast.makeText(getApplicationContext(),"You will be contacted soon by our support team", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getApplicationContext(),object.getString("reason")+" ",Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        }
    })
    {
        @Override
        protected Map<String, String> getParams() {
            Map<String,String> params=new HashMap<String, String>();
            params.put("user_id",""+user_id);
            Log.e("Redeem params",""+params);
                return params;
        }
    };
    stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000,2,1));
    AppController.getInstance().addToRequestQueue(stringRequest);
}
    /**
     * Credits the server wallet with pamount after a successful payment, then refreshes the cached
     * and shown balance from the reply's wallet value; pamount is final so that getParams can read
     * it.
     */
    private void walletRechare(final double pamount){
        amount=pamount;
        String url=Constants.url+"/user/recharge";
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw reply is shown as a toast before it is parsed.
                DisplayMessages.showToast(getApplicationContext(),response);
                DisplayMessages.showLog("Response",response);

                try {
                    JSONObject jsonObject=new JSONObject(response);
                    SharedPreferences.Editor editor=preferences.edit();
                    editor.putInt("balance", (int) jsonObject.getDouble("wallet"));
                    // Here redeem is enabled only when the new balance is above 200, not by the
                    // server's redeem flag.
                    if(jsonObject.getDouble("wallet")>200){
                        redeem.setEnabled(true);
                        redeem.setBackgroundColor(getResources().getColor(R.color.green));
                    }else{
                        redeem.setEnabled(false);
                        redeem.setTextColor(Color.WHITE);
                        redeem.setBackgroundColor(getResources().getColor(R.color.red_700));
                    }
                    // The commit must happen before the balance is read back, otherwise the text
                    // would show the old value; a wallet of 350.5 then displays Rs.350.
                    editor.commit();
                    walletBalance.setText("Rs."+preferences.getInt("balance",0));


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params=new HashMap<String, String>();
                params.put("user_id",""+user_id);
                params.put("amount",""+pamount);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000,2,1));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A successful result that carries data credits the server with the stored amount; a
        // result of 0 is only logged.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                Log.i("app_activity", "success");

                if (data != null) {
                    String paymentId = data.getStringExtra("paymentId");
                    Log.i("paymentID",paymentId);
                    Log.i("Sucess",data.getStringExtra("result"));
                    walletRechare(amount);
                }
            }
            // activity returns without any action.
            if (resultCode == 0) {
                // Result code 0 is Activity.RESULT_CANCELED; it is logged as a failure only when
                // the result extra is not "cancel".
                Log.i("app_activity", "failure");
                if (data != null) {
                    if (!data.getStringExtra("result").equals("cancel"))
                        Log.i("fAIL","Request Failed");
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        // The fixed buttons charge their face value, and recharge2000 charges the shortfall up to
        // minimumAmount.
        switch (v.getId())
        {

            case R.id.recharge100:rechargeWallet(100);
                break;
            case R.id.recharge200:rechargeWallet(200);
                break;
            case R.id.recharge500:rechargeWallet(500);
                break;
            case R.id.recharge1000:rechargeWallet(1000);
                break;
            case R.id.recharge2000:

                    // Follows the label logic in getWalletBalance: with minimum 200 and a balance
                    // of 75 it charges 125. Before the balance reply arrives, wallet_amount is 0,
                    // so this charges the default 200.
                    if(wallet_amount<0){
                        rechargeWallet(minimumAmount - (int) wallet_amount);
                    }else if(wallet_amount==0){
                        rechargeWallet(minimumAmount);
                    }else if(wallet_amount>0){
                        rechargeWallet(minimumAmount-(int) wallet_amount);
                    }
                break;
            case R.id.redeemButton:redeemAmount();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences and views are bound before getWalletBalance is queued, because its reply
        // writes to walletBalance, recharge2000 and redeem, and its getParams reads user_id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_activity);
        toolbar=(Toolbar)findViewById(R.id.toolbar_test);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       preferences=getSharedPreferences(Constants.userDetails, MODE_PRIVATE);
         user_name=preferences.getString("name","");
        user_email=preferences.getString("email","");
        user_phone=preferences.getString("mobile","");
        walletBalance=(TextView)findViewById(R.id.wallet_balance);
        recharge100=(Button)findViewById(R.id.recharge100);
        recharge200=(Button)findViewById(R.id.recharge200);
        recharge500=(Button)findViewById(R.id.recharge500);
        recharge1000=(Button)findViewById(R.id.recharge1000);
        recharge2000=(Button)findViewById(R.id.recharge2000);
        redeem=(Button)findViewById(R.id.redeemButton);
        name=(TextView)findViewById(R.id.name);
        // user_id is loaded only when a name is stored; otherwise it stays 0, and that is the
        // value posted to the server.
        if(preferences.contains("name")){
            name.setText(preferences.getString("name",""));
            user_id=preferences.getLong("user_id",-1);
        }
        getWalletBalance();

        // Shows the cached balance at once; the server's reply replaces it when it arrives.
        if(preferences.contains("balance")){
            walletBalance.setText("Rs. "+preferences.getInt("balance",0));
        }else{
            walletBalance.setText("Rs. 0");
        }

        recharge100.setOnClickListener(this);
        recharge200.setOnClickListener(this);
        recharge500.setOnClickListener(this);
        recharge1000.setOnClickListener(this);
        recharge2000.setOnClickListener(this);
        redeem.setOnClickListener(this);
    }
}
