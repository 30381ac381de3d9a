/*
 * Shows the list of coupon offers fetched from the server. onCreate sets up the toolbar and list.
 * Only when Config reports a connection does it start GetOffersList; otherwise it shows Config's
 * internet alert and the list stays empty. The task shows a blocking progress dialog and posts to
 * the offers endpoint on a worker thread. Back on the UI thread, it turns the JSON "coupons" array
 * into string maps in the list field and hands them to OffersAdapter. Network and parsing failures
 * are only logged.
 */
package com.fenrino.hungere;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OffersActivity extends AppCompatActivity
{
    Toolbar toolbar;
    ProgressDialog pd;
    RecyclerView offersList;
    OffersAdapter adapter;
    /**
     * Rows built by GetOffersList; this same instance is stored by OffersAdapter, so the adapter
     * reads these maps directly.
     */
    ArrayList<HashMap<String,String>> list=new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);

        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Offers");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        offersList=findViewById(R.id.offersList);

        // Without a connection no task is started, so the progress dialog never appears and the
        // RecyclerView gets no adapter.
        if(Config.isConnectingToInternet(OffersActivity.this))
            new GetOffersList().execute();
        else
            Config.showAlertForInternet(OffersActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_home_toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home icon starts MainActivity1 with NEW_TASK and CLEAR_TASK, which discards the
        // existing back stack so MainActivity1 becomes the task root; every other item, including
        // the toolbar's up arrow, behaves like Back.
        if (item.getItemId() == R.id.ic_home)
        {
            Intent intent = new Intent(OffersActivity.this, MainActivity1.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        else
            onBackPressed();
        return true;
    }

    /**
     * Works on the activity's fields: onPreExecute creates pd, and onPostExecute dismisses it and
     * fills list, both on the UI thread; only doInBackground runs off it.
     */
    class GetOffersList extends AsyncTask<String,Void,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(OffersActivity.this);
            pd.setMessage("Loading...");
            // Not cancelable, so the user waits until onPostExecute dismisses it, whether or not
            // the request succeeded.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Stays empty when the connection throws or the status is not 200, and onPostExecute
            // then cannot parse it as JSON.
            String response="";
            try
            {
                String link="https://www.orderhub.example/orderhub/api/getoffers.php";

                URL url=new URL(link);
                Log.e("URL","GetAddressListTask URL is : "+url.toString());
                HttpURLConnection conn=(HttpURLConnection) url.openConnection();
                // A POST with no body: the endpoint is sent no parameters.
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while((line=br.readLine())!=null)
                    {
                        // Lines are joined without their line breaks, which does not change how
                        // the JSON parses.
                        response+=line;
                    }
                }
            }
            catch (Exception ex)
            {
                Log.e("Exception ","Message is : "+ex.getMessage());
            }

            Log.e("Response","Value is : "+response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            try{
                // Each coupon must have all five keys; getString throws on a missing one, the
                // catch ends the loop, and because the adapter is only set after the loop, no
                // offers are shown.
                JSONArray couponArray=new JSONObject(result).getJSONArray("coupons");

                for (int i=0;i<couponArray.length();i++)
                {
                    JSONObject couponRow=(JSONObject)couponArray.get(i);
                    HashMap<String,String> map=new HashMap<String, String>();
                    map.put("coupon_code",couponRow.getString("coupon_code"));
                    map.put("validity",couponRow.getString("validity"));
                    map.put("coupon_title",couponRow.getString("coupon_title"));
                    map.put("coupon_description",couponRow.getString("coupon_description"));
                    map.put("is_valid",couponRow.getString("is_valid"));
                    list.add(map);
                }

                // An empty coupons array leaves the RecyclerView without an adapter or layout
                // manager and shows no message.
                if(!list.isEmpty())
                {
                    adapter=new OffersAdapter(OffersActivity.this,list);
                    offersList.setAdapter(adapter);
                    offersList.setLayoutManager(new LinearLayoutManager(OffersActivity.this));
                }
            }
            catch (Exception jx)
            {
                Log.e("JSON Exception","GetAddressListTask Message : "+jx.getMessage());
            }
        }
    }
}
