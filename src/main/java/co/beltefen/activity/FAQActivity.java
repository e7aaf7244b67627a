/*
 * Shows the FAQ entries supplied by FAQAdapter in an expandable list, under a toolbar with white
 * title text and an up button.
 */
package co.beltefen.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ExpandableListView;

import co.beltefen.R;
import co.beltefen.adapter.FAQAdapter;

public class FAQActivity extends ActionBarActivity {
    ExpandableListView expandableListView;
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        expandableListView = (ExpandableListView)findViewById(R.id.faqList);
         toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
       // getSupportActionBar returns the toolbar here only because setSupportActionBar ran first.
       getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FAQAdapter adapter = new FAQAdapter(getApplicationContext());
        expandableListView.setAdapter(adapter);
    }
}
