/*
 * Collects the user's contact number, address, gender, date of birth and an optional referral code
 * and alternate number, then posts them with the stored user id to the phone endpoint. A contact
 * number passed in the launching intent is filled in and locked; otherwise the field stays
 * editable. The date picker writes dd/MM/yyyy text into dobTv, and that text is both what
 * validation checks and what is sent; the gender radio group stores "Male" or "Female" in the
 * gender field. On code 100 InsertContactTask closes this screen and opens OtpActivity with the
 * otp from the server and the number from the field. Other codes show the server message and leave
 * the form open.
 */
package com.fenrino.hungere;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class InsertContactNumber extends AppCompatActivity {
    Toolbar toolbar;
    EditText contactNumberEt, addressEt, referralCodeEt, alternateContactNumberEt;
    RadioGroup genderRadioGroup;
    RadioButton maleRadioBtn, femaleRadioBtn;
    DatePickerDialog dateDialog;
    TextView submitBtn, dobTv;
    Button backBtn;
    Boolean isValid;
    ProgressDialog pd;
    /**
     * gender stays empty until a radio button is chosen; referralCode and alternateContactNumber
     * are set again from their fields on each submit.
     */
    String contactNumber = "", gender = "", dob = "", referralCode = "", alternateContactNumber = "";
    Calendar c = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_contact_number);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Verify Number");

        contactNumberEt = findViewById(R.id.contactNumberEt);
        addressEt = findViewById(R.id.addressEt);
        dobTv = findViewById(R.id.dobTv);
        referralCodeEt = findViewById(R.id.referralCodeEt);
        alternateContactNumberEt = findViewById(R.id.alternateContactNumberEt);
        genderRadioGroup = findViewById(R.id.genderRadioGroup);
        maleRadioBtn = findViewById(R.id.maleRadioBtn);
        femaleRadioBtn = findViewById(R.id.femaleRadioBtn);
        submitBtn = findViewById(R.id.submitBtn);

        // AllCaps turns typed letters into capitals, so the address and referral code are sent in
        // upper case; setFilters replaces any filters the layout set on these fields.
        addressEt.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        referralCodeEt.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        Intent i = getIntent();
        if (i != null){
            contactNumber = i.getStringExtra("contactNumber");
            // A non-empty number from the launcher is shown and locked so it cannot be edited; an
            // empty one leaves the field open for typing.
            if (!contactNumber.equalsIgnoreCase("")){
                contactNumberEt.setText(contactNumber);
                contactNumberEt.setEnabled(false);
            }else{
                contactNumberEt.setEnabled(true);
            }
        }

        dobTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar newCalendar = Calendar.getInstance();

                // The dialog is built with today's date, but the picker is moved to 1 January 1993
                // before it is shown.
                dateDialog = new DatePickerDialog(InsertContactNumber.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        Calendar newDate = Calendar.getInstance();
                        // monthOfYear is zero-based like Calendar's months, so picking year 1995,
                        // month index 4, day 9 formats below as "09/05/1995".
                        newDate.set(year, monthOfYear, dayOfMonth);
                        // The pattern fixes day, month, year order with zero padding, which is the
                        // exact text later sent as dob.
                        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
                        dobTv.setText(dateFormatter.format(newDate.getTime()));
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

                Calendar calendar = Calendar.getInstance();
                calendar.set(1993, Calendar.JANUARY, 1);
                // The picker opens at 1 January 1993 each time, not at a date picked earlier.
                dateDialog.getDatePicker().updateDate(1993, Calendar.JANUARY, 1);
                // An empty title keeps the dialog from showing its default date title.
                dateDialog.setTitle("");
                dateDialog.show();
            }
        });

        genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int itemId) {
                // Checks the chosen id against both buttons; any other id leaves gender as it was.
                if (itemId == R.id.maleRadioBtn) {
                    gender = "Male";
                } else if (itemId == R.id.femaleRadioBtn) {
                    gender = "Female";
                }
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset on each click; every check still runs, so several messages can be raised
                // at once.
                isValid = true;

                if (contactNumberEt.getText().toString().equalsIgnoreCase("")) {
                    isValid = false;
                    Config.showSnackBar(InsertContactNumber.this, "Must enter contact number");
                }

                if (addressEt.getText().toString().equalsIgnoreCase("")) {
                    isValid = false;
                    Config.showSnackBar(InsertContactNumber.this, "Must enter address");
                }

                // -1 is the id RadioGroup returns when no button is checked.
                if (genderRadioGroup.getCheckedRadioButtonId() == -1) {
                    isValid = false;
                    Config.showSnackBar(InsertContactNumber.this, "Must select gender type");
                }

                // Date of birth counts as missing while dobTv's text is empty, which it stays
                // until a date is picked.
                if (dobTv.getText().toString().equalsIgnoreCase("")) {
                    isValid = false;
                    Config.showSnackBar(InsertContactNumber.this, "Must select date of birth");
                }

                if (referralCodeEt.getText().toString().equalsIgnoreCase("")){
                    // An empty referral code is still sent, as an empty parameter, not left out.
                    referralCode = "";
                }else{
                    referralCode = referralCodeEt.getText().toString();
                }

                // The alternate number is optional and not checked; it may be sent empty.
                alternateContactNumber = alternateContactNumberEt.getText().toString();

                if (isValid) {
                    if (Config.isConnectingToInternet(InsertContactNumber.this)) {
                        // Argument order must match strings[0] to strings[6] in doInBackground:
                        // user id, number, address, gender, date of birth, referral code,
                        // alternate number.
                        new InsertContactTask().execute(Config.getSharedPreferences(InsertContactNumber.this, "user_id"),
                                contactNumberEt.getText().toString(),
                                addressEt.getText().toString(),
                                gender,
                                dobTv.getText().toString(),
                                referralCode,
                                alternateContactNumber);
                    } else {
                        Config.showAlertForInternet(InsertContactNumber.this);
                    }
                }
            }
        });
    }

    class InsertContactTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the activity field pd so that onPostExecute can dismiss this same dialog.
            pd = new ProgressDialog(InsertContactNumber.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stays empty on a non-200 reply or any exception, which makes parsing in
            // onPostExecute fail.
            String response = "";
            String line;
            try {
                /** Creating a URL object using the String representation of URL **/
                String link = "https://www.mealsite.example/mealsite/api/insertphone.php";
                URL url = new URL(link);

                /** Initializing the connection object and setting different parameters **/
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                /** Append the parameters with proper key-value pair **/
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", strings[0])
                        .appendQueryParameter("contact_number", strings[1])
                        .appendQueryParameter("address", strings[2])
                        .appendQueryParameter("gender", strings[3])
                        .appendQueryParameter("dob", strings[4])
                        .appendQueryParameter("referralCode", strings[5])
                        .appendQueryParameter("alternate_contact_number", strings[6]);
                // Gives a form body such as
                // user_id=7&contact_number=9876543210&address=MAIN%20ROAD&gender=Male&dob=09%2F05%2F1995&referralCode=&alternate_contact_number=,
                // with each value percent-encoded.
                String query = builder.build().getEncodedQuery();

                Log.e("Query", "InsertContactTask Query is : " + query);

                /** Creating an output stream object to write the parameters into the request body **/
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                // Closing the writer also closes os.
                writer.close();
                os.close();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    /** Reading the response from the server using buffered reader **/
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    // Lines are joined without their line breaks before being parsed as JSON.
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                }

            } catch (Exception e) {
                Log.e("Exception ", "Message is : " + e.getMessage());
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog closes before parsing, so it is gone whatever the outcome.
            pd.dismiss();

            try {
                JSONObject json = new JSONObject(result);
                // getInt and getString throw when a key is missing; the catch only logs, leaving
                // the form open with no message.
                int resultCode = json.getInt("code");
                String message = json.getString("message");
                if (resultCode == 100) {
                    Config.showSnackBar(InsertContactNumber.this, message);
                    // Read before finish, so a success reply without "otp" throws here and the
                    // form stays open.
                    String otp = json.getString("otp");

                    // finish comes first so this form is no longer on the back stack;
                    // startActivity still works while the activity is finishing.
                    finish();
                    Intent i = new Intent(InsertContactNumber.this, OtpActivity.class);
                    i.putExtra("otp", otp);
                    // The number is taken from the field, so a number the user typed is used even
                    // when the intent gave none.
                    i.putExtra("contactNumber", contactNumberEt.getText().toString());
                    startActivity(i);
                } else {
                    // Any code other than 100 keeps the form so the user can correct it and submit
                    // again.
                    Config.showSnackBar(InsertContactNumber.this, message);
                }
            } catch (Exception e) {
                Log.e("JSON Exception", "InsertContactTask Message : " + e.getMessage());
            }
        }
    }
}
