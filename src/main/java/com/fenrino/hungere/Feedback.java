/*
 * Lets the user rate an order with stars and written feedback, then posts both with the stored
 * user id to the feedback endpoint on a background task. The order id comes from the launching
 * intent, and the rating listener keeps the current stars as text in appRating, which the submit
 * handler passes on. InsertFeedbackTask shows a progress dialog the user cannot dismiss, sends a
 * form-encoded POST, and returns the response body, or an empty string on any failure.
 * onPostExecute closes the dialog, then closes the screen on code 100, shows the server message on
 * other codes, or shows the internet alert when the answer cannot be parsed.
 */
package com.fenrino.hungere;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Feedback extends AppCompatActivity {
    Toolbar toolbar;
    ProgressDialog pd;
    RatingBar rateBar;
    EditText feedbackEt;
    Button submitBtn;
    /**
     * Set only by the rating listener, as the float's text, so 3.5 stars becomes "3.5"; it stays
     * empty until the stars first change.
     */
    String appRating = "";
    String orderId;
    /**
     * Reset to true on each click; each failed check clears it, and all checks run, so both
     * messages can be raised on one click.
     */
    Boolean isValid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        Intent i = getIntent();
        if (i != null){
            // getStringExtra returns null when the extra is absent, and orderId is then passed on
            // as it is.
            orderId = i.getStringExtra("orderId");
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Feedback");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rateBar = findViewById(R.id.rateBar);
        feedbackEt = findViewById(R.id.feedbackEt);
        submitBtn = findViewById(R.id.submitBtn);

        // Assumes the bar's progress drawable is a LayerDrawable; any other type makes this cast
        // throw in onCreate.
        LayerDrawable appStars = (LayerDrawable) rateBar.getProgressDrawable();
        // Layers 2 and 1 (progress and secondary progress) get the same tint so full and partial
        // stars match; layer 0, the empty-star background, gets its own.
        appStars.getDrawable(2).setColorFilter(Color.parseColor("#eb6623"), PorterDuff.Mode.SRC_ATOP);
        appStars.getDrawable(1).setColorFilter(Color.parseColor("#eb6623"), PorterDuff.Mode.SRC_ATOP);
        appStars.getDrawable(0).setColorFilter(Color.parseColor("#d7d7d7"), PorterDuff.Mode.SRC_ATOP);

        rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
        {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser)
            {

                // Reads the bar rather than the rating argument; both hold the same value when the
                // listener fires.
                appRating = String.valueOf(rateBar.getRating());

                Log.e("In Feedback","App Rate : "+appRating);

            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isValid = true;

                // A rating of 0 is the bar's untouched state, so it counts as not rated.
                if (rateBar.getRating() == 0){
                    isValid = false;
                    Config.showSnackBar(Feedback.this,"Must rate the app");
                }

                // Only an empty field fails here; text made only of spaces passes.
                if (feedbackEt.getText().toString().equalsIgnoreCase("")){
                    isValid = false;
                    Config.showSnackBar(Feedback.this,"Must enter feedback");
                }

                if (isValid){
                    if (Config.isConnectingToInternet(Feedback.this)) {
                        // The argument order must match strings[0] to strings[3] in
                        // doInBackground: user id, order id, rating, description.
                        new InsertFeedbackTask().execute(Config.getSharedPreferences(Feedback.this, "user_id"), orderId, appRating, feedbackEt.getText().toString());
                    } else {
                        Config.showAlertForInternet(Feedback.this);
                    }
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_home_toolbar_menu, menu);
        // Returning true makes the inflated menu show in the toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.ic_home) {
            // The home item opens MainActivity1 as the root of a fresh task, clearing every screen
            // under it; any other item, including the toolbar's up arrow, acts as back.
            Intent i = new Intent(Feedback.this, MainActivity1.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }else {
            onBackPressed();
        }

        return true;
    }

    class InsertFeedbackTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the activity field pd so that onPostExecute can dismiss the same dialog.
            pd = new ProgressDialog(Feedback.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stays empty on a non-200 reply or on any exception, which onPostExecute then treats
            // as a failed request.
            String response = "";
            String line;
            try {
                /** Creating a URL object using the String representation of URL **/
                String link = "https://www.mealsite.example/mealsite/api/insert_feedback.php";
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
                        .appendQueryParameter("order_id", strings[1])
                        .appendQueryParameter("rating", strings[2])
                        .appendQueryParameter("description", strings[3]);
                // Yields a form body such as
                // user_id=7&order_id=12&rating=4.0&description=Good%20food, with each value
                // percent-encoded.
                String query = builder.build().getEncodedQuery();

                Log.e("Query","InsertFeedbackTask Query is : "+query);

                /** Creating an output stream object to write the parameters into the request body **/
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                // Closing the writer also closes the underlying stream os.
                writer.close();
                os.close();

                // Only a 200 body is read; any other status leaves response empty.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    /** Reading the response from the server using buffered reader **/
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        // readLine drops line breaks, so a reply spread over several lines is
                        // joined into one string before parsing.
                        response += line;
                    }
                }

            } catch (Exception e) {
                Log.e("Exception ", "Message is : " + e.getMessage());
            }

            Log.e("Response", "Value is : " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before parsing, so the dialog closes whatever the outcome.
            pd.dismiss();

            try {
                JSONObject json = new JSONObject(result);
                if (json.getInt("code") == 100) {
                    Toast.makeText(Feedback.this,json.getString("message"), Toast.LENGTH_LONG).show();
                    // Code 100 means success; the toast still shows after finish closes this
                    // screen.
                    finish();
                } else {
                    // Any other code keeps the screen and its input open so the user can try
                    // again.
                    Config.showSnackBar(Feedback.this, json.getString("message"));
                }
            } catch (Exception e) {
                // An empty or broken answer: the request failed, so the feedback was not sent.
                Log.e("JSON Exception", "InsertFeedbackTask Message : " + e.getMessage());
                Config.showAlertForInternet(Feedback.this);
            }
        }
    }
}
