/*
 * Collects an address name and an address in a form and saves them for the current user through a
 * POST request. On submit, both fields must be non-empty and the device must be online; then
 * InsertAddressTask runs with the stored user id, name and address. The task shows a blocking
 * progress dialog, sends the three values as a form-encoded body and reads the reply on a
 * background thread. Back on the UI thread it parses the reply as JSON: code 100 shows the message
 * as a toast and closes the screen, and any other code shows it in a snackbar. The dialog lives in
 * the shared field pd, created before the request and dismissed after it.
 */
package com.fenrino.hungere;

import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class AddAdress extends AppCompatActivity {
    Toolbar toolbar;

    EditText addressNameEt, addressEt;
    Button submitBtn;
    ProgressDialog pd;

    String address = "", addressName = "", addressId = "";

    /**
     * Set to true again at the start of every submit, so a failed earlier attempt does not block a
     * later valid one.
     */
    Boolean isValid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_adress);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Add Address");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addressEt = findViewById(R.id.addressEt);
        addressNameEt = findViewById(R.id.addressNameEt);
        submitBtn = findViewById(R.id.submitBtn);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isValid = true;
                // Both checks always run, so with both fields empty each message is shown and
                // neither check hides the other.
                if (addressNameEt.getText().toString().equalsIgnoreCase("")) {
                    isValid = false;
                    Config.showSnackBar(AddAdress.this, "Must enter address name");
                }
                if (addressEt.getText().toString().equalsIgnoreCase("")) {
                    isValid = false;
                    Config.showSnackBar(AddAdress.this, "Must enter address");
                }
                if (isValid) {
                    if (Config.isConnectingToInternet(AddAdress.this)) {
                        // The arguments arrive in doInBackground in this order: strings[0] is the
                        // user id, strings[1] the name and strings[2] the address.
                        new InsertAddressTask().execute(Config.getSharedPreferences(AddAdress.this, "user_id"), addressNameEt.getText().toString(), addressEt.getText().toString());
                    } else {
                        Config.showAlertForInternet(AddAdress.this);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_home_toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item opens MainActivity1 with the back stack cleared. Any other item, including
        // the up arrow enabled in onCreate, behaves like the back button.
        if (item.getItemId() == R.id.ic_home) {
            Intent intent = new Intent(this, MainActivity1.class);
            // Start the home screen in a fresh task
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            onBackPressed();
        }
        return true;
    }

    class InsertAddressTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable, so the user cannot touch the form while the request runs.
            // onPostExecute dismisses it whatever the outcome.
            pd = new ProgressDialog(AddAdress.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stays empty on any exception or non-200 status. Parsing "" in onPostExecute then
            // throws, and the error is only logged, so the dialog closes without a message.
            String result = "";
            try {
                String link = "https://www.foodorders.example/app/api/insertuseraddress.php";
                URL url = new URL(link);
                Log.e("URL", "InsertAddressTask URL is : " + url.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                // Uri.Builder is used only to percent-encode the values into a form body. For
                // example, name "Home Office" becomes user_id=7&name=Home%20Office&address=...,
                // and a user id of 7 gives the first pair.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", strings[0])
                        .appendQueryParameter("name", strings[1])
                        .appendQueryParameter("address", strings[2]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query", "InsertAddressTask Query is : " + query);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                // Asking for the status sends the request body written above and waits for the
                // server's reply.
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    // Lines are joined without separators, which is harmless for a JSON body.
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                } else {
                    result = "";
                }
            } catch (Exception e) {
                Log.e("Exception ", "Message is : " + e.getMessage());
            }
            Log.e("Response", "Value is : " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                // getInt and getString throw if a key is missing; that case lands in the catch
                // below and only logs.
                if (jsonObject.getInt("code") == 100) {
                    // A toast is used here because it stays visible after finish() closes this
                    // screen.
                    Toast.makeText(AddAdress.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Config.showSnackBar(AddAdress.this, jsonObject.getString("message"));
                }
            } catch (Exception e) {
                Log.e("JSON Exception", "InsertAddressTask Message : " + e.getMessage());
            }
        }
    }
}
