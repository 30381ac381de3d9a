/*
 * Shows the outcome of an online payment. onCreate fills in the order number that both outcomes
 * share, then calls showResult, which subclasses override with their own wording, as PaymentFailed
 * does. The toolbar's home item restarts home in a new task; any other item goes back.
 */
package com.fenrino.hungere;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * The online payment's outcome when it went through: the order number and the payment id
 * ("orderId" and "paymentId" extras).
 */
public class PaymentSuccess extends AppCompatActivity {
    Toolbar toolbar;
    TextView resultTv, orderIdTv, detailsTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Payment");

        resultTv = findViewById(R.id.resultTv);
        orderIdTv = findViewById(R.id.orderIdTv);
        detailsTv = findViewById(R.id.detailsTv);
        orderIdTv.setText("Order No. " + getIntent().getStringExtra("orderId"));
        // Called last, after all three views are bound, because overrides write to them.
        showResult(getIntent());
    }

    void showResult(Intent intent) {
        resultTv.setText("Payment successful");
        detailsTv.setText("Payment id " + intent.getStringExtra("paymentId"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_home_toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The clear-task flags drop the payment screens, so back from home cannot return here.
        if (item.getItemId() == R.id.ic_home) {
            Intent intent = new Intent(PaymentSuccess.this, MainActivity1.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else
            onBackPressed();
        return true;
    }
}
