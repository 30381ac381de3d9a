/*
 * Stand-in for the online payment SDK, which can't be had: only the members that the app calls.
 * Its payment screen takes no payment and answers unpaid (RESULT_CANCELED); only test code may
 * set it to answer paid. For tests and tries, not for a shipped app.
 */
package com.payUMoney.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The builder's setters put each value into one string map under a fixed key, with null stored as
 * an empty string, and startPaymentActivityForResult copies that map into the intent that opens
 * the payment screen. That screen reads the amount and product back from the map, and when paid is
 * set, it returns a payment id made from "PAY" and the transaction id.
 */
public class PayUmoneySdkInitilizer {
    public static final int PAYU_SDK_PAYMENT_REQUEST_CODE = 1001;

    /** Set by test code alone: the payment screen then answers paid. */
    static boolean paid = false;

    public static void startPaymentActivityForResult(Activity activity, PaymentParam paymentParam) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("params", new HashMap<>(paymentParam.getParams()));
        activity.startActivityForResult(intent, PAYU_SDK_PAYMENT_REQUEST_CODE);
    }

    public static class PaymentParam {
        private final Map<String, String> params = new HashMap<>();

        public void setMerchantHash(String hash) {
            params.put("hash", hash);
        }

        public Map<String, String> getParams() {
            return params;
        }

        public static class Builder {
            private final PaymentParam paymentParam = new PaymentParam();

            private Builder set(String key, String value) {
                paymentParam.params.put(key, value == null ? "" : value);
                return this;
            }

            public Builder setAmount(double amount) { return set("amount", String.valueOf(amount)); }
            public Builder setTnxId(String txnId) { return set("txnid", txnId); }
            public Builder setPhone(String phone) { return set("phone", phone); }
            public Builder setProductName(String productName) { return set("productinfo", productName); }
            public Builder setFirstName(String firstName) { return set("firstname", firstName); }
            public Builder setEmail(String email) { return set("email", email); }
            public Builder setsUrl(String sUrl) { return set("surl", sUrl); }
            public Builder setfUrl(String fUrl) { return set("furl", fUrl); }
            public Builder setUdf1(String udf) { return set("udf1", udf); }
            public Builder setUdf2(String udf) { return set("udf2", udf); }
            public Builder setUdf3(String udf) { return set("udf3", udf); }
            public Builder setUdf4(String udf) { return set("udf4", udf); }
            public Builder setUdf5(String udf) { return set("udf5", udf); }
            public Builder setIsDebug(boolean isDebug) { return set("isDebug", String.valueOf(isDebug)); }
            public Builder setKey(String key) { return set("key", key); }
            public Builder setMerchantId(String merchantId) { return set("merchantId", merchantId); }

            public PaymentParam build() {
                return paymentParam;
            }
        }
    }

    /** The payment screen: the amount and a Pay button, which takes no payment. */
    public static class PaymentActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            @SuppressWarnings("unchecked")
            final Map<String, String> params = (Map<String, String>) getIntent().getSerializableExtra("params");

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView amountTv = new TextView(this);
            amountTv.setText("Pay " + params.get("amount") + " for " + params.get("productinfo"));
            Button payBtn = new Button(this);
            payBtn.setText("Pay");
            payBtn.setId(android.R.id.button1);
            layout.addView(amountTv);
            layout.addView(payBtn);
            setContentView(layout);

            setResult(RESULT_CANCELED);
            payBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (paid)
                        setResult(RESULT_OK, new Intent().putExtra("paymentId", "PAY" + params.get("txnid")));
                    finish();
                }
            });
        }
    }
}
