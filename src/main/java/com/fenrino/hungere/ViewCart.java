/*
 * Builds the order summary screen from the cart stored through DAL, which onCreate reads once.
 * onCreate flattens the nested per-restaurant item and option JSON into a list of string maps for
 * ViewCartListAdapter. While doing so it sums the item total and a per-restaurant delivery fee
 * into the two price views. The payment radio group switches which discount buttons are visible.
 * The promo button, once the device is online and a user_id is stored, runs PromoCodeTask. That
 * task POSTs the user id and stores the returned value in discountInRs or discountInPer. The
 * progress dialog field pd is shared between the task's onPreExecute and onPostExecute.
 */
package com.fenrino.hungere;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewCart extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView itemList;
    ViewCartListAdapter adapter;
    EditText remarksEt;
    TextView deliveryFeeTv, deliveryFeePriceTv;
    RadioGroup payRadioGroup;
    RadioButton payOnlineRadioBtn, codRadioBtn;
    Button promoCodeBtn, redeemBtn;
    TextView checkoutTv, totalPriceTv;

    DAL dal = new DAL(this);
    /**
     * Starts empty so the parsing loop runs zero times when the stored cart has no usable
     * itemArray.
     */
    JSONArray itemArray = new JSONArray();
    JSONObject jsonCartItems;
    String jsonCartItemsString = "";
    /**
     * One map per cart row, all values as strings. The first row of each restaurant group carries
     * isRest "1" plus restName so the adapter can draw a group header.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<>();
    /**
     * totalPrice and deliveryPrice are accumulated once in onCreate. discountInRs and
     * discountInPer are written only by PromoCodeTask.onPostExecute.
     */
    int itemSize = 0, totalPrice = 0, deliveryPrice = 0, discountInRs = 0, discountInPer = 0;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_cart);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Order Summary");

        itemList = findViewById(R.id.itemList);
        itemList.setLayoutManager(new LinearLayoutManager(this));
        remarksEt = findViewById(R.id.remarksEt);
        deliveryFeeTv = findViewById(R.id.deliveryFeeTv);
        deliveryFeePriceTv = findViewById(R.id.deliveryFeePriceTv);
        payRadioGroup = findViewById(R.id.payRadioGroup);
        payOnlineRadioBtn = findViewById(R.id.payOnlineRadioBtn);
        codRadioBtn = findViewById(R.id.codRadioBtn);
        promoCodeBtn = findViewById(R.id.promoCodeBtn);
        redeemBtn = findViewById(R.id.redeemBtn);
        checkoutTv = findViewById(R.id.checkoutTv);
        totalPriceTv = findViewById(R.id.totalPriceTv);

        // The database is opened just for this single read and closed straight after it.
        dal.openDB();
        jsonCartItems = dal.getCartItems();
        dal.closeDB();

        Log.e("In ViewCart", "GetCartItems JSONObject : " + jsonCartItems);

        try {
            // itemArray is assigned only when the stored result code is 100; otherwise it stays
            // empty and the cart shows as empty.
            if (jsonCartItems.getInt("code") == 100) {
                itemArray = jsonCartItems.getJSONArray("itemArray");
            }

            // Each element of itemArray is itself an array holding the rows of one restaurant.
            for (int i =0; i<itemArray.length(); i++) {

                // The first restaurant adds no fee and each further one adds 40. For example,
                // three restaurant groups give 0 + 40 + 40 = 80.
                if (i>0) {
                    deliveryPrice = deliveryPrice + 40;
                }

                JSONArray restArray = itemArray.getJSONArray(i);
                for (int j=0; j<restArray.length(); j++) {

                    HashMap<String, String> map = new HashMap<>();
                    JSONObject restRow = restArray.getJSONObject(j);

                    // Only the first row of a group gets the restaurant name; later rows are
                    // marked as plain items.
                    if (j == 0) {
                        map.put("isRest", "1");
                        map.put("restName", restRow.getString("restName"));
                    } else {
                        map.put("isRest", "0");
                    }

                    map.put("restId", restRow.getInt("restId") + "");
                    map.put("restImage", restRow.getString("restImage"));
                    map.put("cartId", restRow.getInt("cartId") + "");
                    map.put("itemId", restRow.getInt("itemId") + "");
                    map.put("itemPrice", restRow.getInt("itemPrice") + "");
                    map.put("itemQty", restRow.getInt("itemQty") + "");
                    map.put("itemName", restRow.getString("itemName"));
                    map.put("hasOptions", restRow.getInt("hasOptions") + "");

                    // Option names and prices are reset for every row, so they never carry over to
                    // the next item.
                    String optionsName = "";
                    int optionPrice = 0;
                    if (restRow.has("optionsArray")) {
                        map.put("isOptions", "1");

                        JSONArray optionsArray = restRow.getJSONArray("optionsArray");
                        for (int k=0; k<optionsArray.length(); k++) {

                            JSONObject optionsRow = optionsArray.getJSONObject(k);
                            // Each chosen option adds one line "- choiceTitle : optionTitle" to
                            // the text shown under the item.
                            optionsName = optionsName + "- " + optionsRow.getString("choiceTitle")
                                    + " : " + optionsRow.getString("optionTitle") + "\n";

                            optionPrice = optionPrice + (optionsRow.getInt("optionPrice"));
                        }
                        map.put("optionsName", optionsName);
                    } else {
                        map.put("isOptions", "0");
                    }

                    // Option prices are per unit and multiplied by quantity. For example,
                    // itemPrice 120, options 30 and 20, qty 2 give basePrice 170 and itemPrice
                    // 340.
                    int itemPrice = (restRow.getInt("itemPrice") + optionPrice) * restRow.getInt("itemQty");
                    int basePrice = (restRow.getInt("itemPrice") + optionPrice);

                    // totalPrice holds only item costs; deliveryPrice is kept and shown
                    // separately.
                    totalPrice = totalPrice + itemPrice;
                    map.put("itemTotalPrice", itemPrice + "");
                    map.put("itemOptionPrice", basePrice + "");
                    list.add(map);
                }
            }
        } catch (JSONException je) {
            // Parsing stops at the first missing or mistyped field. Rows already added stay in
            // list and the totals stay partial.
            Log.e("In ViewCart", "JSON Decoding Excp Msg : " + je.getMessage());
        }

        Log.e("In ViewCart", "ArrayList n TotalPrice n DeliveryFee Value : " + list + " & "
                + totalPrice + " & " + deliveryPrice);

        totalPriceTv.setText(getString(R.string.rupee) + " " + totalPrice);
        deliveryFeePriceTv.setText(getString(R.string.rupee) + " " + deliveryPrice);

        // No adapter is set when the cart is empty, so the list stays blank and only the snackbar
        // appears.
        if (list.size() > 0) {
            adapter = new ViewCartListAdapter(this, list, totalPrice, this);
            itemList.setAdapter(adapter);
        } else {
            Config.showSnackBar(this, "Cart is empty!!!");
        }

        //-----------------------Listeners---------------------------------
        payRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Online payment shows only the promo button; cash on delivery shows both the
                // promo and redeem buttons.
                if (checkedId == R.id.payOnlineRadioBtn) {
                    promoCodeBtn.setVisibility(View.VISIBLE);
                    redeemBtn.setVisibility(View.GONE);
                } else if (checkedId == R.id.codRadioBtn) {
                    promoCodeBtn.setVisibility(View.VISIBLE);
                    redeemBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        promoCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before login, so an offline user sees the internet alert
                // even when logged out.
                if (Config.isConnectingToInternet(ViewCart.this)) {
                    if (Config.getSharedPreferences(ViewCart.this, "user_id") != null) {
                        // The stored user_id reaches doInBackground as strings[0].
                        new PromoCodeTask().execute(Config.getSharedPreferences(ViewCart.this, "user_id"));
                    } else {
                        Config.showSnackBar(ViewCart.this, "Must login first to apply promo code");
                    }
                } else {
                    Config.showAlertForInternet(ViewCart.this);
                }
            }
        });

        redeemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        checkoutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Runs the coupon check off the main thread. The dialog appears first, then the POST runs, and
     * finally the JSON reply is parsed on the main thread.
     */
    class PromoCodeTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pd is stored in the activity field so onPostExecute can dismiss it. Being
            // non-cancelable, it blocks the screen until the reply is handled.
            pd = new ProgressDialog(ViewCart.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            String result = "";
            try {
                String link = "https://www.orderfood.example/orderfood/api/checkcoupon.php";
                URL url = new URL(link);
                Log.e("URL", "PromoCodeTask URL is : " + url.toString());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // The request method and doOutput must be set before connect(), because
                // HttpURLConnection rejects those changes once connected.
                conn.connect();

                // The body is form-encoded as user_id=<value>, with the value percent-encoded by
                // Uri.Builder.
                final Uri.Builder builder = new Uri.Builder().appendQueryParameter("user_id", strings[0]);

                String query = builder.build().getEncodedQuery();
                Log.e("Query", "PromoCodeTask Query is : " + query);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);

                writer.flush();
                writer.close();

                os.close();

                // Any status other than 200 returns an empty string instead of reading the error
                // stream.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line;
                    while ((line = br.readLine()) != null) {
                        // Lines are joined without separators, which is fine for JSON but drops
                        // the newlines.
                        result = result + line;
                    }
                } else {
                    result = "";
                }

            } catch (Exception e) {
                // On any exception result keeps whatever was read so far, usually "", and the task
                // still returns it.
                Log.e("Exception ", "Message is : " + e.getMessage());
            }
            Log.e("Response", "Value is : " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The dialog is dismissed before parsing, so it closes even when the reply is empty or
            // malformed.
            pd.dismiss();

            try {
                // An empty or non-JSON reply throws here and is caught below, so the user sees
                // nothing beyond the log.
                JSONObject json = new JSONObject(s);
                int code =  json.getInt("code");

                // Code 100 stores value in discountInRs, 101 stores it in discountInPer, and 102
                // shows the server's message. Any other code is ignored, and each reply overwrites
                // only one of the two fields, leaving the other unchanged.
                if (code == 100) {
                    discountInRs = json.getInt("value");
                } else if (code == 101) {
                    discountInPer = json.getInt("value");
                } else if (code == 102) {
                    String message = json.getString("message");
                    Config.showSnackBar(ViewCart.this, message);
                }

            } catch (Exception e) {
                Log.e("JSON Exception", "LoginTask Message : " + e.getMessage());
            }
        }
    }
}
