/*
 * Compares the typed code with the one passed in the intent, with no network call. On a match it
 * stores the verified flag and the number that the launcher and later screens read, then restarts
 * home in a new task. An empty entry or a mismatch only shows a snackbar and leaves the screen
 * open for another try.
 */
package com.fenrino.hungere;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Checks the one-time code that InsertContactNumber got for the number ("otp" and
 * "contactNumber" extras). The right code marks the user verified and opens home.
 */
public class OtpActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView contactNumberTv;
    EditText otpEt;
    Button submitBtn;
    /**
     * These defaults are replaced by getStringExtra, which gives null for a missing extra.
     */
    String otp = "", contactNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Verify Number");

        Intent i = getIntent();
        if (i != null) {
            otp = i.getStringExtra("otp");
            contactNumber = i.getStringExtra("contactNumber");
        }

        contactNumberTv = findViewById(R.id.contactNumberTv);
        otpEt = findViewById(R.id.otpEt);
        submitBtn = findViewById(R.id.submitBtn);
        contactNumberTv.setText("Enter the code sent to " + contactNumber);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String enteredOtp = otpEt.getText().toString().trim();
                // Empty input is checked first so it gets its own message rather than "Invalid
                // OTP".
                if (enteredOtp.equalsIgnoreCase("")) {
                    Config.showSnackBar(OtpActivity.this, "Must enter OTP");
                } else if (!enteredOtp.equals(otp)) {
                    Config.showSnackBar(OtpActivity.this, "Invalid OTP");
                } else {
                    Config.saveSharedPreferences(OtpActivity.this, "isVerified", "1");
                    Config.saveSharedPreferences(OtpActivity.this, "contactNumber", contactNumber);

                    // Clearing the task removes the sign-in, number and code screens from the back
                    // stack.
                    finish();
                    Intent intent = new Intent(OtpActivity.this, MainActivity1.class);
                    intent.putExtra("type", "login");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        });
    }
}
