/*
 * Shows the signed-in user's past orders. onCreate sets the toolbar and a vertical list. When
 * Config reports a connection, it runs GetOrderHistory with the user_id read from shared
 * preferences. The task posts that id as a form-encoded body and collects the reply on a worker
 * thread. On the UI thread it turns the JSON "orders" array into string maps with camel-case keys
 * that OrderHistoryAdapter reads. An empty array shows a toast; network and parsing failures are
 * only logged.
 */
package com.fenrino.hungere;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderHistory extends AppCompatActivity {

    Toolbar toolbar;
    ProgressDialog pd;
    RecyclerView orderHistoryList;
    OrderHistoryAdapter adapter;
    /**
     * Filled by GetOrderHistory and stored by OrderHistoryAdapter as the same instance, which
     * reads its keys on each bind.
     */
    ArrayList<HashMap<String,String>> list=new ArrayList<HashMap<String, String>>();
    RadioGroup payRadioGroup;
    RadioButton codRadioBtn,payOnlineRadioBtn;
    Button feedbackBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);

        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Order History");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        orderHistoryList=findViewById(R.id.orderHistoryList);
        // The layout manager is set before any adapter exists, so once data arrives only the
        // adapter has to be attached.
        orderHistoryList.setLayoutManager(new LinearLayoutManager(this));

        // This user id arrives as strings[0] in doInBackground; without a connection nothing is
        // requested and the internet alert is shown instead.
        if(Config.isConnectingToInternet(OrderHistory.this))
            new GetOrderHistory().execute(Config.getSharedPreferences(OrderHistory.this,"user_id"));
        else
            Config.showAlertForInternet(OrderHistory.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_home_toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home starts MainActivity1 with the old task cleared; any other item, including the up
        // arrow, acts as Back.
        if (item.getItemId() == R.id.ic_home)
        {
            Intent intent = new Intent(OrderHistory.this, MainActivity1.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        else
            onBackPressed();
        return true;

    }

    class GetOrderHistory extends AsyncTask<String,Void,String>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(OrderHistory.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            // Blocks the screen until onPostExecute dismisses it, on success and failure alike.
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            String response="";
            try
            {
                String link="https://www.orderhub.example/orderhub/api/getmyorders.php";

                URL url=new URL(link);
                Log.e("URL","GetOrderHistoryTask URL is : "+url.toString());
                HttpURLConnection conn=(HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                // Form-encodes the id; for example, user id 42 becomes the body user_id=42, with
                // special characters percent-encoded by Uri.Builder.
                Uri.Builder builder=new Uri.Builder().appendQueryParameter("user_id",strings[0]);

                String query=builder.build().getEncodedQuery();
                Log.e("Query","GetOrderHistoryTask Query is : "+query);
                OutputStream os=conn.getOutputStream();
                BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
                // The body is written as UTF-8 and the streams are closed before getResponseCode
                // reads the reply.
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                // Only a 200 reply is read; any other status leaves response empty, so parsing
                // fails in onPostExecute.
                if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while((line=br.readLine())!=null)
                    {
                        response=response+line;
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
                // A reply without an orders array throws here and is only logged, with no toast.
                JSONArray historyArray=new JSONObject(result).getJSONArray("orders");

                if(historyArray.length()>0)
                {
                    for (int i=0;i<historyArray.length();i++)
                    {
                        JSONObject historyRow=(JSONObject)historyArray.get(i);
                        HashMap<String,String> map=new HashMap<String, String>();
                        // Server keys are renamed to the camel-case keys OrderHistoryAdapter uses;
                        // each getString throws if its key is missing, which stops the loop before
                        // the adapter is set, so nothing is shown.
                        map.put("orderId",historyRow.getString("order_id"));
                        map.put("orderStatus",historyRow.getString("order_status"));
                        map.put("orderType",historyRow.getString("order_type"));
                        map.put("orderDate",historyRow.getString("order_date"));
                        map.put("orderTime",historyRow.getString("order_time"));
                        map.put("totalPrice",historyRow.getString("total_price"));

                        // restaurant_list and item_list are optional and default to an empty
                        // string, so the adapter's split always gets a string.
                        if(historyRow.has("restaurant_list"))
                        map.put("restList",historyRow.getString("restaurant_list"));
                        else
                            map.put("restList","");

                        if(historyRow.has("item_list"))
                        map.put("itemsList",historyRow.getString("item_list"));
                        else
                            map.put("itemsList","");

                        map.put("isPaid",historyRow.getString("isPaid"));
                        map.put("isCancel",historyRow.getString("isCancel"));

                        list.add(map);
                    }

                    if(!list.isEmpty())
                    {
                        adapter=new OrderHistoryAdapter(OrderHistory.this,list);
                        orderHistoryList.setAdapter(adapter);
                    }
                }
                else
                {
                    // Shown only when the server returned an empty orders array, not when the
                    // request or parsing failed.
                    Toast.makeText(OrderHistory.this, "No Order History is available", Toast.LENGTH_SHORT).show();
                }

            }
            catch (Exception jx)
            {
                Log.e("JSON Exception","GetOrderHistoryTask Message : "+jx.getMessage());
            }
        }
    }

}
