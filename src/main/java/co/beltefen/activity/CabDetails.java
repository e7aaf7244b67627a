package co.beltefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import co.beltefen.R;
import co.beltefen.Utils.DisplayMessages;

/**
 * The cab to share: its type and number. Home's "Share my cab" opens it (extra is_cab true); Next
 * hands both on to Create_new_ride, which sends them with the cab ride.
 */
public class CabDetails extends AppCompatActivity implements View.OnClickListener {

    EditText cabType, cabNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_cab);
        setTitle("Share My Cab");
        cabType = (EditText) findViewById(R.id.cab_type);
        cabNumber = (EditText) findViewById(R.id.cab_num);
        findViewById(R.id.createRide).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String type = cabType.getText().toString().trim();
        String number = cabNumber.getText().toString().trim();
        if (type.isEmpty() || number.isEmpty()) {
            DisplayMessages.showToast(getApplicationContext(), "Please enter the cab type and number");
            return;
        }
        Intent intent = new Intent(getApplicationContext(), Create_new_ride.class);
        intent.putExtra("is_cab", getIntent().getBooleanExtra("is_cab", true));
        intent.putExtra("cab_type", type);
        intent.putExtra("car_number", number);
        startActivity(intent);
    }
}
