package com.fenrino.hungere;

import android.content.Intent;

/**
 * The online payment's outcome when it was cancelled or failed: the order number and the amount
 * left unpaid ("orderId" and "price" extras).
 */
public class PaymentFailed extends PaymentSuccess {

    @Override
    void showResult(Intent intent) {
        resultTv.setText("Payment failed");
        detailsTv.setText("Amount " + getString(R.string.rupee) + " " + intent.getStringExtra("price") + " was not paid");
    }
}
