/*
 * Signs a user in by name and email against the backend and sends them on according to the reply.
 * onCreate reads the "from" extra first, because goOn uses it to choose between opening home and
 * just finishing back to the cart. goOn runs either at once, when a stored verified flag exists,
 * or after a successful LoginTask. The login button checks both fields and the network, then runs
 * LoginTask. LoginTask shows a modal progress dialog, posts a form-encoded body off the main
 * thread, and turns the JSON reply into stored settings back on the main thread; the pd field
 * links the task's start and end.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The launcher: a sign-in form (full name and email). A verified user goes on to home, or back to
 * the cart when started with from "ViewCart"; an unverified one goes to InsertContactNumber. Skip
 * opens home without signing in, and a user who is already verified skips the form.
 */
public class Authority extends AppCompatActivity {
    Toolbar toolbar;
    EditText fullNameEt, emailEt;
    Button loginBtn, skipBtn;
    ProgressDialog pd;
    /**
     * Set to true on each click and cleared by any empty field, so each empty field shows its
     * message and either one withholds the request.
     */
    Boolean isValid;
    /**
     * Empty rather than null so goOn can call equalsIgnoreCase on it when no extra was passed.
     */
    String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The field keeps its empty default unless the extra is present.
        if (intent != null && intent.getStringExtra("from") != null)
            from = intent.getStringExtra("from");

        // An unset key returns null, hence the null check before comparing. A stored "1" calls
        // goOn before setContentView, so the layout is never inflated and no view field is
        // assigned.
        if (Config.getSharedPreferences(Authority.this, "isVerified") != null
                && Config.getSharedPreferences(Authority.this, "isVerified").equalsIgnoreCase("1")) {
            goOn();
            // Returning here keeps the rest of onCreate from looking up views that were never
            // inflated.
            return;
        }

        setContentView(R.layout.activity_authority);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Sign In");

        fullNameEt = findViewById(R.id.fullNameEt);
        emailEt = findViewById(R.id.emailEt);
        loginBtn = findViewById(R.id.loginBtn);
        skipBtn = findViewById(R.id.skipBtn);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isValid = true;

                // The text is trimmed, so a name of only spaces counts as empty.
                if (fullNameEt.getText().toString().trim().equalsIgnoreCase("")) {
                    isValid = false;
                    Config.showSnackBar(Authority.this, "Must enter full name");
                }

                if (emailEt.getText().toString().trim().equalsIgnoreCase("")) {
                    isValid = false;
                    Config.showSnackBar(Authority.this, "Must enter email");
                }

                if (isValid) {
                    if (Config.isConnectingToInternet(Authority.this)) {
                        // Passes the trimmed name as strings[0] and the trimmed email as
                        // strings[1], the order doInBackground puts them into the query.
                        new LoginTask().execute(fullNameEt.getText().toString().trim(), emailEt.getText().toString().trim());
                    } else {
                        Config.showAlertForInternet(Authority.this);
                    }
                }
            }
        });

        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this screen before opening home with type "skip", so back from home
                // does not return to the form.
                finish();
                Intent intent = new Intent(Authority.this, MainActivity1.class);
                intent.putExtra("type", "skip");
                startActivity(intent);
            }
        });
    }

    /**
     * Back to the cart that asked for the sign-in, or on to home as the only screen.
     */
    void goOn() {
        // finish() runs in both cases. For "ViewCart" nothing else is started, so the screen
        // beneath this one is shown again.
        finish();
        if (!from.equalsIgnoreCase("ViewCart")) {
            Intent intent = new Intent(Authority.this, MainActivity1.class);
            intent.putExtra("type", "login");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    class LoginTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pd is the activity field so onPostExecute can dismiss this same dialog; because it
            // is not cancelable, back does not close it while the request runs.
            pd = new ProgressDialog(Authority.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String response = "";
            String line;
            try {
                String link = "https://www.mealsite.example/mealsite/api/login.php";
                URL url = new URL(link);
                Log.e("URL", "LoginTask URL is : " + url.toString());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                // Builds a full_name=...&email=... body; getEncodedQuery percent-encodes the
                // values, so a space becomes %20.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("full_name", strings[0])
                        .appendQueryParameter("email", strings[1]);
                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                // Any status other than 200 leaves response empty, as does an exception caught
                // below; onPostExecute then fails to parse "" and only logs it, leaving the form
                // on screen.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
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
            // Dismissed before parsing, so the dialog closes even when the reply is not JSON.
            pd.dismiss();

            try {
                JSONObject json = new JSONObject(result);
                int resultCode = json.getInt("code");
                String message = json.getString("message");
                // Code 100 means success; any other code shows the server's message as a snackbar.
                if (resultCode == 100) {
                    Config.saveSharedPreferences(Authority.this, "user_id", json.getString("user_id"));
                    // Name and email are read back from the form rather than the reply, so the
                    // trimmed values that were sent are what gets stored.
                    Config.saveSharedPreferences(Authority.this, "fullName", fullNameEt.getText().toString().trim());
                    Config.saveSharedPreferences(Authority.this, "email", emailEt.getText().toString().trim());
                    Config.saveSharedPreferences(Authority.this, "balance", json.getString("balance"));

                    // A verified account is flagged, so later launches skip the form. Otherwise
                    // the reply's contact number goes on as the contactNumber extra, and this
                    // screen stays in the back stack.
                    if (json.getString("is_verified").equalsIgnoreCase("1")) {
                        Config.saveSharedPreferences(Authority.this, "isVerified", "1");
                        Config.saveSharedPreferences(Authority.this, "contactNumber", json.getString("contact_number"));
                        goOn();
                    } else {
                        Intent intent = new Intent(Authority.this, InsertContactNumber.class);
                        intent.putExtra("contactNumber", json.getString("contact_number"));
                        startActivity(intent);
                    }
                } else {
                    Config.showSnackBar(Authority.this, message);
                }
            } catch (Exception e) {
                Log.e("JSON Exception", "LoginTask Message : " + e.getMessage());
            }
        }
    }
}
