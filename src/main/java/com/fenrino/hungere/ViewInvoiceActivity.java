/*
 * Builds the invoice URL from the order id and fetches the page as text on a background thread. It
 * loads the page into the WebView with that URL as the base, so relative links and images resolve
 * against it. The fetch runs only when online; otherwise an alert is shown and the view stays
 * empty. An empty result, from a status other than 200 or from an exception, shows a snackbar
 * instead.
 */
package com.fenrino.hungere;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the invoice page of the order given by the "orderId" extra, fetched from the backend and
 * shown in a WebView.
 */
public class ViewInvoiceActivity extends AppCompatActivity {
    Toolbar toolbar;
    WebView invoiceWv;
    ProgressDialog pd;
    /**
     * Kept as a field because onPostExecute reuses it as the base URL.
     */
    String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_invoice);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Invoice");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        invoiceWv = findViewById(R.id.invoiceWv);
        // A missing extra gives null, which string concatenation turns into "null" in the path.
        url = "https://www.orders.example/app/pdf/" + getIntent().getStringExtra("orderId");

        if (Config.isConnectingToInternet(ViewInvoiceActivity.this))
            new GetInvoiceTask().execute(url);
        else
            Config.showAlertForInternet(ViewInvoiceActivity.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    class GetInvoiceTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ViewInvoiceActivity.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                URL url = new URL(params[0]);
                Log.e("URL", "GetInvoiceTask URL is : " + url.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // A GET by default. Only a 200 body is read, so any other status yields an empty
                // string.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = br.readLine()) != null) {
                        // readLine strips line ends, so the newline is added back to keep the
                        // page's line breaks.
                        response += line + "\n";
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
            pd.dismiss();
            // An empty result means nothing was fetched, whatever the cause.
            if (result.equals(""))
                Config.showSnackBar(ViewInvoiceActivity.this, "The invoice is not available yet...");
            else
                invoiceWv.loadDataWithBaseURL(url, result, "text/html", "UTF-8", null);
        }
    }
}
