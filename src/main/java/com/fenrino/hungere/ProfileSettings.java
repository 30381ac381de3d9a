/*
 * Offers three settings entries. The activity is the single click listener for all of them and
 * maps each view id to the screen it opens. Any options item, including the up arrow, goes back.
 */
package com.fenrino.hungere;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * The signed-in user's settings: entries that open the order history, the offers and the form
 * that adds a delivery address.
 */
public class ProfileSettings extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    TextView myOrdersTv, offersTv, addAddressTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        myOrdersTv = findViewById(R.id.myOrdersTv);
        offersTv = findViewById(R.id.offersTv);
        addAddressTv = findViewById(R.id.addAddressTv);
        myOrdersTv.setOnClickListener(this);
        offersTv.setOnClickListener(this);
        addAddressTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any id not matched above falls to the last branch, so only the three entries registered
        // in onCreate may use this listener; a new entry needs its own branch before the else.
        if (v.getId() == R.id.myOrdersTv)
            startActivity(new Intent(ProfileSettings.this, OrderHistory.class));
        else if (v.getId() == R.id.offersTv)
            startActivity(new Intent(ProfileSettings.this, OffersActivity.class));
        else
            startActivity(new Intent(ProfileSettings.this, AddAdress.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item acts as back; in practice that is the up arrow enabled in onCreate.
        onBackPressed();
        return true;
    }
}
