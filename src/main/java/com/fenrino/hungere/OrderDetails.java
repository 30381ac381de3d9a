/*
 * Shows one past order fetched by its id and can copy its items back into the local cart. onCreate
 * reads the id and starts GetOrderDetailsTask, which posts the id to the server in the background
 * and then, on the UI thread, fills the price views, the item list and the tax and delivery
 * dialogs. The toolbar's reorder item starts GetReOrderDetailsTask, which writes each returned
 * item through DAL. It asks a yes/no question when the item's preorder state, from
 * getPreOrderFromRestTimings, differs from the cart's. reorderQuestions and reorderAdded, updated
 * by reorderAnswered, decide when the cart screen opens, and the "userAnswer" preference carries
 * the last answer between items.
 */
package com.fenrino.hungere;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below belong to one shown instance. onRestart replaces that instance with a new one,
 * so the item rows, the reorder counters and the loaded views start empty each time the screen
 * comes back from being stopped.
 */
public class OrderDetails extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * Set from the "orderId" extra in onCreate. getStringExtra gives null when the extra is
     * absent, and that value is then used as is by the request, the invoice path and both buttons.
     */
    String orderId = "";
    RecyclerView orderDetailsList;
    /**
     * Rows for OrderDetailsAdapter, one map per ordered item with the keys restImage, itemName,
     * itemQty, itemPrice, itemTotalPrice and itemOptions, all kept as the server's strings.
     * GetOrderDetailsTask appends to it, and a fresh instance from onRestart starts with an empty
     * list.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    /**
     * Shared by both tasks. Each onPreExecute replaces it with a new non-cancelable dialog, and
     * the matching onPostExecute dismisses it before parsing, so the user cannot touch the screen
     * while a request is in flight.
     */
    ProgressDialog pd;
    OrderDetailsAdapter adapter;
    /**
     * Used by the tax dialog to inflate one row layout per restaurant entry of the reply.
     */
    LayoutInflater inflater;
    /**
     * Filled from the order reply in GetOrderDetailsTask. Any view that parsing does not reach
     * keeps the text its layout gave it.
     */
    TextView payTypeValueTv, discountValueTv, totalPriceValueTv, deliveryInfoTv, deliveryFeeTv, taxInfoTv, taxAmountTv;
    Button viewInvoiceBtn, feedbackBtn;
    String url = "";
    /**
     * dal is replaced by a new DAL for each reorder item and closed at the end of that item. The
     * Yes handler of the options branch reads this field at click time. dal1 is created only
     * inside the Yes handler of the branch without options.
     */
    DAL dal, dal1;

    /**
     * The reorder questions still open, and whether anything of this reorder went into the cart.
     * The cart opens once the last question is answered (see reorderAnswered).
     */
    int reorderQuestions = 0;
    boolean reorderAdded = false;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;

    /**
     * Order of steps: the order id is read before the request starts and before the button
     * listeners are set, because all three use it. The toolbar is installed with
     * setSupportActionBar before getSupportActionBar is called, so that the title and up arrow are
     * applied to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        Intent intent = getIntent();
        if (intent != null) {
            orderId = intent.getStringExtra("orderId");
        }
        url = "https://www.orders.example/app/pdf/" + orderId;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Order Details");
        // Shows the up arrow. Its selection reaches onOptionsItemSelected and falls through to
        // onBackPressed there.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        orderDetailsList = findViewById(R.id.orderDetailsList);
        // A RecyclerView lays out nothing until it has a layout manager. This gives a vertical
        // list for the item rows that the task attaches later.
        orderDetailsList.setLayoutManager(new LinearLayoutManager(OrderDetails.this));
        payTypeValueTv = findViewById(R.id.payTypeValueTv);
        discountValueTv = findViewById(R.id.discountValueTv);
        totalPriceValueTv = findViewById(R.id.totalPriceValueTv);
        deliveryInfoTv = findViewById(R.id.deliveryInfoTv);
        deliveryFeeTv = findViewById(R.id.deliveryFeeTv);
        taxInfoTv = findViewById(R.id.taxInfoTv);
        taxAmountTv = findViewById(R.id.taxAmountTv);
        viewInvoiceBtn = findViewById(R.id.viewInvoiceBtn);
        feedbackBtn = findViewById(R.id.feedbackBtn);
        // Without a connection no request is sent. The alert is shown and the views keep their
        // layout text, while the buttons below are still wired and still pass orderId on.
        if(Config.isConnectingToInternet(OrderDetails.this)){
            new GetOrderDetailsTask().execute(orderId);
        }else{
            Config.showAlertForInternet(OrderDetails.this);
        }
        // Both buttons hand the same orderId to the next screen under the "orderId" key. When that
        // screen is closed, onRestart rebuilds this one, so the order is loaded again from the
        // server.
        viewInvoiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDetails.this, ViewInvoiceActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
            }
        });
        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDetails.this, Feedback.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
            }
        });

    }

    /**
     * Takes the order id as its one parameter and yields the raw response body. It yields an empty
     * string when the status is not 200 or the request throws before anything is read, and
     * onPostExecute treats that empty string as a parse failure.
     */
    class GetOrderDetailsTask extends AsyncTask<String, Void, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog for each run, dismissed in onPostExecute. setCancelable(false) keeps
            // Back from dismissing it while the request runs.
            pd = new ProgressDialog(OrderDetails.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Starts empty so that a failure before any read still returns a string. new
            // JSONObject("") then throws JSONException in onPostExecute, and the catch there logs
            // it.
            String result = "";
            try{
                String link = "https://www.orders.example/app/api/getorderdetails.php";
                URL url = new URL(link);
                Log.e("URL","GetOrderDetailsTask URL is : "+url.toString());
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                // POST with a form-encoded body. setDoOutput(true) is needed before
                // getOutputStream can be used to send that body.
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();
                // Uri.Builder percent-encodes the value. For an id of "42" the body is
                // order_id=42, and getEncodedQuery returns just that part, without a leading
                // question mark.
                Uri.Builder builder = new Uri.Builder().appendQueryParameter("order_id",strings[0]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query","GetOrderDetailsTask Query is : "+query);
                // The writer and the stream are closed after the flush, so the body is complete
                // before getResponseCode, which waits for the server's reply.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                // Only a 200 reply has its body read. Any other status yields an empty result, and
                // the error body is not read.
                int responseCode=conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    // Lines are joined without their line breaks. For a JSON body this drops only
                    // the whitespace between tokens.
                    BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line=br.readLine()) != null) {
                        result+=line;
                    }
                }
                else {
                    result="";
                }
            }catch(Exception e) {
                Log.e("Exception ", "Message is : " + e.getMessage());
            }
            Log.e("Response","Value is : "+result);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before parsing, so a malformed reply, caught below, does not leave the
            // blocking dialog on screen.
            pd.dismiss();
            try{
                // Final because the tax dialog listener reads it again at click time, long after
                // this method has returned.
                final JSONObject json = new JSONObject(s);
                // The payment type is matched without regard to case. "cod" and "online" give
                // fixed labels, and any other value leaves the label as the layout set it. A
                // missing key throws here and skips every step after this one.
                if(json.getString("payment_type").equalsIgnoreCase("cod")){
                    payTypeValueTv.setText("COD");
                }else if(json.getString("payment_type").equalsIgnoreCase("online")){
                    payTypeValueTv.setText("ONLINE");
                }
                // Amounts are shown as the server sent them, after the rupee string resource, with
                // no arithmetic. For example, a discount of "50" reads as "- ", then the rupee
                // text, a space and "50".
                totalPriceValueTv.setText(getString(R.string.rupee)+" "+json.getString("paidamount"));
                discountValueTv.setText("- "+getString(R.string.rupee)+" "+json.getString("discount"));
                deliveryFeeTv.setText("+ "+getString(R.string.rupee)+" "+json.getString("delivery_fee"));
                taxAmountTv.setText("+ "+getString(R.string.rupee)+" "+json.getString("total_tax"));
                // The tax row becomes clickable only when the reply has a "tax" key. Without that
                // key no listener is set, and taps on the row do nothing.
                if(json.has("tax")){
                    taxInfoTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                // A new dialog is built on each tap, so its rows are never left
                                // over from an earlier tap.
                                final Dialog dialog = new Dialog(OrderDetails.this);
                                dialog.setContentView(R.layout.dialog_layout);
                                LinearLayout taxLayout = dialog.findViewById(R.id.taxLayout);
                                taxLayout.setVisibility(View.VISIBLE);
                                JSONArray tax = json.getJSONArray("tax");
                                // One row per tax entry, with restaurant_tax shown as a
                                // percentage. An entry with name "A", restaurant_tax "5" and
                                // tax_amt "12" gives the texts "A (5%)" and the rupee text
                                // followed by " 12".
                                for(int i = 0;i<tax.length();i++){
                                    JSONObject jsonObject = tax.getJSONObject(i);
                                    View view = inflater.inflate(R.layout.tax_layout,null,false);
                                    LinearLayout restaurantLayout = view.findViewById(R.id.restaurantLayout);
                                    restaurantLayout.setVisibility(View.VISIBLE);
                                    TextView restaurantNameTv = restaurantLayout.findViewById(R.id.restaurantNameTv);
                                    TextView restaurantTaxTv = restaurantLayout.findViewById(R.id.restaurantTaxTv);
                                    restaurantNameTv.setText(jsonObject.getString("restaurant_name")+" ("+jsonObject.getString("restaurant_tax")+"%)");
                                    restaurantTaxTv.setText(getString(R.string.rupee)+" "+jsonObject.getString("tax_amt"));
                                    taxLayout.addView(restaurantLayout);
                                }
                                // The shared dialog layout is reused for the title here: its text
                                // view becomes a centred heading above the tax rows.
                                TextView text = dialog.findViewById(R.id.text);
                                text.setGravity(Gravity.CENTER);
                                text.setTextSize(20);
                                text.setText("Tax Details");
                                text.setTextColor(Color.parseColor("#eb6623"));
                                // The OK button only dismisses the dialog. Nothing is saved or
                                // changed by it.
                                Button dialogButton = dialog.findViewById(R.id.dialogButtonOK);
                                dialogButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                // The window size follows the number of tax entries. Width is 6/7
                                // of the screen; height is 4/9 for one entry, 4/8 for two and 4/7
                                // for more. Multiplying before dividing keeps integer precision: a
                                // 1080 x 1920 screen gives width 925 and heights 853, 960 and
                                // 1097. An empty array matches no branch, and the dialog keeps its
                                // own size.
                                DisplayMetrics metrics = getResources().getDisplayMetrics();
                                int width = metrics.widthPixels;
                                int height = metrics.heightPixels;
                                if(tax.length() == 1){
                                    dialog.getWindow().setLayout(6*width/7,4*height/9);
                                }else if(tax.length() == 2){
                                    dialog.getWindow().setLayout(6*width/7,4*height/8);
                                }else if(tax.length() > 2){
                                    dialog.getWindow().setLayout(6*width/7,4*height/7);
                                }
                                dialog.show();
                            }catch (Exception ex){
                                Log.e("JSON Exception","JSON EXCEPTION : "+ex.getMessage());
                            }
                        }
                    });
                }
                // Set on every parse that gets this far, with or without tax data. The text is
                // fixed in the app and is not taken from the reply.
                deliveryInfoTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Built anew on each tap from the same dialog layout as the tax dialog.
                        // Its text view holds the fixed delivery rules.
                        final Dialog dialog = new Dialog(OrderDetails.this);
                        dialog.setContentView(R.layout.dialog_layout);
                        String message = "1st restaurant :\n\n>> Above 300 - FREE\n\n>> Below 300 - 40rs Flat anywhere in surat*\n\nMore than 1 restaurant :\n\n>> First Restaurant - Free above 300\n\n>> Every new restaurant - 40rs flat per restaurant added\n\nFoodHub Night Kitchen : Free above 300 anywhere in surat*\n\nFor more details visit FAQ\n *Subject to T&C";
                        TextView text = dialog.findViewById(R.id.text);
                        text.setText(message);
                        Button dialogButton = dialog.findViewById(R.id.dialogButtonOK);
                        dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
                // The feedback button shows only when is_feedback is "0". Any other value hides
                // it.
                if(json.getString("is_feedback").equalsIgnoreCase("0")){
                    feedbackBtn.setVisibility(View.VISIBLE);
                }else{
                    feedbackBtn.setVisibility(View.GONE);
                }
                // Read after all the header views are set, so a reply whose items are malformed
                // still shows its totals.
                JSONArray itemArray = json.getJSONArray("items");
                if(itemArray.length() > 0){
                    for(int i = 0;i<itemArray.length();i++){
                        // Each element must be a JSON object, or the cast throws. Because the
                        // adapter is attached only after the loop, such a failure leaves the list
                        // empty, even for rows already built.
                        JSONObject orderRow = (JSONObject) itemArray.get(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        // Values are copied as strings, so the adapter receives quantities and
                        // prices exactly as the server wrote them. The "string" key's option text
                        // is stored as is under itemOptions.
                        map.put("restImage",orderRow.getString("restaurant_logo"));
                        map.put("itemName",orderRow.getString("name"));
                        map.put("itemQty",orderRow.getString("qty"));
                        map.put("itemPrice",orderRow.getString("baseprice"));
                        map.put("itemTotalPrice",orderRow.getString("total"));
                        map.put("itemOptions",orderRow.getString("string"));
                        list.add(map);
                    }
                    // The adapter is attached once, after the loop, so it receives every row at
                    // the same time.
                    if (!list.isEmpty()) {
                        adapter = new OrderDetailsAdapter(OrderDetails.this, list);
                        orderDetailsList.setAdapter(adapter);
                    }
                }else{
                    // An empty item array shows a snackbar and leaves the list without an adapter.
                    Config.showSnackBar(OrderDetails.this,"None of the orders are placed yet...");
                }
            }catch (Exception e){
                Log.e("JSON Exception","GetOrderDetailsTask Message : "+e.getMessage());
            }
        }
    }
    /**
     * Works out whether an item ordered now counts as a preorder. It returns 0 when the current
     * time falls inside the opening window, 1 when it falls outside, and -1 when either time
     * string fails to parse. Both inputs must be 12-hour times with an English AM/PM marker, such
     * as "11:00 AM". Times are compared in minutes of the day, so a "10:30 AM" opening counts as
     * open from 10:30.
     */
    private int getPreOrderFromRestTimings(String openingTime, String closingTime){
        int isPreOrder = -1;
        // Only ParseException is caught here. Any other exception thrown in this block reaches the
        // caller, whose own catch ends the reorder loop.
        try{
            Calendar c = Calendar.getInstance();
            // The current time is read in 24-hour form so that it can be compared with the
            // converted opening and closing times. For example, "12:30 AM" becomes 00:30, minute
            // 30 of the day, and "12:15 PM" becomes 12:15, minute 735.
            String curTime = new SimpleDateFormat("HH:mm").format(c.getTime());
            // Locale.ENGLISH lets the AM/PM marker parse the same way on devices set to other
            // languages. The date part of the parsed value is dropped by the HH:mm format on the
            // next line.
            Date openTime = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(openingTime);
            // Formatting back to HH:mm turns the 12-hour value into 24-hour text, so "6:00 PM"
            // becomes "18:00".
            String openTimeStr = new SimpleDateFormat("HH:mm").format(openTime);
            Date closeTime = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(closingTime);
            String closeTimeStr = new SimpleDateFormat("HH:mm").format(closeTime);
            Log.e("In RestDetails","CurTime String Value : "+curTime+" n "+openTime+" n "+openTimeStr+" n "+closeTime+" n "+closeTimeStr);
            int index = curTime.indexOf(":");
            // Minutes since midnight: "14:05" gives 14 * 60 + 5 = 845. The open and close strings
            // below are split the same way.
            int curMinutes = Integer.parseInt(curTime.substring(0,index))*60+Integer.parseInt(curTime.substring(index+1));
            int indexOpen = openTimeStr.indexOf(":");
            int openMinutes = Integer.parseInt(openTimeStr.substring(0,indexOpen))*60+Integer.parseInt(openTimeStr.substring(indexOpen+1));
            int indexClose = closeTimeStr.indexOf(":");
            int closeMinutes = Integer.parseInt(closeTimeStr.substring(0,indexClose))*60+Integer.parseInt(closeTimeStr.substring(indexClose+1));
            // Example of a same-day window: "11:00 AM" to "11:00 PM" gives openMinutes 660 and
            // closeMinutes 1380. At 22:59 the result is 0. At 23:05 or 10:59 the result is 1. Any
            // pair whose close time is not later than the open time takes the overnight branch
            // below.
            if(openMinutes < closeMinutes){
                if(curMinutes >= openMinutes && curMinutes < closeMinutes){
                    isPreOrder = 0;
                }else{
                    isPreOrder = 1;
                }
            }else{
                // Example of an overnight window: "6:00 PM" to "2:00 AM" gives 1080 and 120. At
                // 23:00 and at 01:00 the result is 0, and at 10:00 it is 1. If both times are
                // equal, this test can never hold, so the result is always 0.
                if(curMinutes < openMinutes && curMinutes >= closeMinutes){
                    isPreOrder = 1;
                }else{
                    isPreOrder = 0;
                }
            }
            Log.e("In OrderDetails","isPreOrder value : "+isPreOrder);
        }catch (ParseException pe){
            Log.e("In RestDetails","Date Parse Excp Msg : "+pe.getMessage());
        }
        return isPreOrder;
    }

    /**
     * Called once per answered reorder question. When none is left open and anything of this
     * reorder went into the cart, this screen closes before opening the cart, so Back from the
     * cart does not return to these order details.
     */
    void reorderAnswered(boolean added) {
        // Once any answer adds something, the flag stays true for the rest of this reorder, even
        // if later answers are No.
        reorderAdded = reorderAdded || added;
        // Pre-decrement: with two open questions, the first answer takes the count to 1 and does
        // nothing, and the second takes it to 0 and acts. If every answer was No and nothing else
        // went in, the count reaches 0 and the screen simply stays.
        if (--reorderQuestions == 0 && reorderAdded) {
            finish();
            startActivity(new Intent(OrderDetails.this, ViewCartDynamic.class));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
        startActivity(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The toolbar menu supplies the home and reorder items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.activity_home_reorder_toolbar_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Every path returns true, so the selection is never passed on. Any item other than home
        // and reorder, including the toolbar's up arrow, acts as Back.
        int id = item.getItemId();
        if(id == R.id.ic_home){
            Intent intent = new Intent(OrderDetails.this,MainActivity1.class);
            // NEW_TASK with CLEAR_TASK removes every activity of this task, this one included, so
            // Back from the home screen does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }else if(id == R.id.ic_reorder){
            Log.e("In OrderDetails","Reorder Clicked");
            if(Config.isConnectingToInternet(OrderDetails.this)){
                // The reorder request reuses the orderId read in onCreate.
                new GetReOrderDetailsTask().execute(orderId);
            }else{
                Config.showAlertForInternet(OrderDetails.this);
            }
        }else{
            onBackPressed();
        }
        return true;
    }

    /**
     * Posts the order id to the reorder endpoint and then, on the UI thread, copies each returned
     * item into the cart through DAL. Its request and its failure handling match
     * GetOrderDetailsTask.
     */
    class GetReOrderDetailsTask extends AsyncTask<String,Void,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Blocks the screen until the reply is parsed, which also keeps a second reorder tap
            // from starting another task in the meantime.
            pd = new ProgressDialog(OrderDetails.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stays empty on a non-200 status or an early exception. The JSONObject in
            // onPostExecute then throws, and nothing is added to the cart.
            String result = "";
            try{
                String link = "https://www.orders.example/app/api/reorder.php";
                URL url = new URL(link);
                Log.e("URL","GetReOrderDetails URL is : "+url.toString());
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();
                // The same form body as the details request: order_id with the percent-encoded id.
                Uri.Builder builder = new Uri.Builder().appendQueryParameter("order_id",strings[0]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query","GetReOrderDetails Query is : "+query);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                // getResponseCode sends the request and waits. Only a 200 reply body is read.
                int responseCode=conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line=br.readLine()) != null) {
                        result+=line;
                    }
                }
                else {
                    result="";
                }
            }catch(Exception e) {
                Log.e("Exception ", "Message is : " + e.getMessage());
            }
            Log.e("Response","Value is : "+result);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed first, so the confirmation dialogs shown below are not covered and a parse
            // failure does not leave the screen blocked.
            pd.dismiss();
            try{
                JSONObject jsonResponse = new JSONObject(s);
                // A reply without an items array throws here, and nothing is added to the cart.
                JSONArray itemsArray = jsonResponse.getJSONArray("items");
                if(itemsArray.length() > 0){
                    for(int i = 0;i<itemsArray.length();i++){
                        JSONObject itemsRow = (JSONObject) itemsArray.get(i);
                        // Locals of this loop pass, so the dialog handlers below, clicked after the
                        // loop has finished, write this item with its own values.
                        String restId = itemsRow.getString("restaurant_id");
                        String restName = itemsRow.getString("restaurant_name");
                        String restImage = itemsRow.getString("restaurant_logo_image_url");
                        String tax_amt = itemsRow.getString("tax_amt");
                        // Each item gets its own preorder state from its restaurant's hours at the
                        // moment of parsing. A -1 from a bad time string is compared below like
                        // any other value, so it matches only a cart whose state also maps to -1.
                        int isPreOrder = getPreOrderFromRestTimings(itemsRow.getString("opening_time"),itemsRow.getString("closing_time"));
                        int hasOptions;
                        // hasOptions marks that the item offers choices at all, whether or not any
                        // were picked in the old order.
                        if(itemsRow.getJSONArray("choices").length() > 0){
                            hasOptions =1;
                        }else{
                            hasOptions = 0;
                        }
                        JSONArray selectedChoicesArray = itemsRow.getJSONArray("selected_choices");
                        // Items with picked options take this branch, which matches the options
                        // against the cart. Items without picked options take the else branch,
                        // which matches on the item alone.
                        if(selectedChoicesArray.length() > 0){
                            // Built per item and captured, together with selectedChoicesArray and
                            // the map below, by this item's Yes handler.
                            ArrayList<Integer> selectedOptions = new ArrayList<>();
                            // Option ids from every picked choice go into one flat list: choice A
                            // with options 3 and 7 and choice B with option 12 give [3, 7, 12]. A
                            // non-numeric option_id throws and ends the whole loop.
                            for(int j = 0;j<selectedChoicesArray.length();j++){
                                JSONObject selectedChoicesRow = (JSONObject) selectedChoicesArray.get(j);
                                JSONArray optionsArray = selectedChoicesRow.getJSONArray("options");
                                for(int k = 0;k<optionsArray.length();k++){
                                    JSONObject optionsRow = optionsArray.getJSONObject(k);
                                    selectedOptions.add(Integer.parseInt(optionsRow.getString("option_id")));
                                }
                            }
                            Log.e("In OrderDetails","SelectedOptions Size : "+selectedOptions.size());
                            // A new DAL per item is stored in the field, so after the loop the
                            // field holds the last item's instance.
                            dal = new DAL(OrderDetails.this);
                            dal.openDB();
                            // Only the keys of the returned map are used. "item" and "options" are
                            // compared with the strings "true" and "false", and "cart_id" is
                            // parsed as the cart row to update. This options branch passes true,
                            // and the branch without options passes false.
                            HashMap<String, String> map = dal.matchListOfOptionsFromItemId(Integer.parseInt(itemsRow.getString("rest_item_id")), selectedOptions,true);
                            // The cart state: "cartItems" is compared with "0" here, and
                            // "isPreOrder" is compared with "true" and "false" further down.
                            HashMap<String, String> mapOrderType = dal.getCartItemOrderType();
                            Log.e("In OrderDetails","MatchListOfOptionsFromDB Map : "+map);
                            // With "cartItems" equal to "0" there is nothing to conflict with, so
                            // the item is written without a question.
                            if(mapOrderType.get("cartItems").equals("0")){
                                Log.e("In OrderDetails","In If GetCartItemOrderType map : "+mapOrderType);
                                // Resets the stored answer, so later items, which will find a
                                // non-empty cart, are compared and may be questioned again.
                                Config.saveSharedPreferences(OrderDetails.this, "userAnswer", "no");
                                // Three outcomes decide the write. "item" false inserts a new cart
                                // row. "item" and "options" both true add one to that cart row.
                                // "item" true with "options" false inserts a separate row. A map
                                // value that matches none of these writes nothing.
                                if (map.get("item").equals("false")) {
                                    // The insert passes 0, the item id, added_quantity,
                                    // item_price, the name, the restaurant data, hasOptions,
                                    // isPreOrder and tax_amt. Each parsed field must be a
                                    // whole-number string: "12.50" as item_price throws
                                    // NumberFormatException and stops the loop.
                                    long insertCartId = dal.insertIntoCart(0, Integer.parseInt(itemsRow.getString("rest_item_id")), Integer.parseInt(itemsRow.getString("added_quantity")), Integer.parseInt(itemsRow.getString("item_price")), itemsRow.getString("item_name"), Integer.parseInt(restId), restName, restImage, hasOptions,isPreOrder,tax_amt);
                                    Toast.makeText(OrderDetails.this, itemsRow.getString("item_name") + " has been added to cart", Toast.LENGTH_SHORT).show();
                                    Log.e("In OrderDetails","Reorder Inserted CartId : "+insertCartId);
                                    if(selectedOptions.size() > 0){
                                        // Writes one option row per match between an option in the
                                        // reply and an id in selectedOptions, tied to the new cart
                                        // row by insertCartId cast to int. Ids are compared as
                                        // text after the round trip through parseInt, so an
                                        // option_id of "7" matches while "07" does not. An id
                                        // listed twice is written twice.
                                        for(int l =0;l<selectedChoicesArray.length();l++){
                                            JSONObject selectedChoicesRow = selectedChoicesArray.getJSONObject(l);
                                            String choiceId = selectedChoicesRow.getString("choice_id");
                                            JSONArray optionsArray = selectedChoicesRow.getJSONArray("options");
                                            for(int j = 0;j<optionsArray.length();j++){
                                                JSONObject optionsRow = optionsArray.getJSONObject(j);
                                                for(int k = 0;k<selectedOptions.size();k++){
                                                    if(optionsRow.getString("option_id").equals(selectedOptions.get(k)+"")){
                                                        long insertOptionsId = dal.insertIntoSelectedOptions((int) insertCartId,Integer.parseInt(choiceId),selectedChoicesRow.getString("title"),selectedChoicesRow.getString("alias"),Integer.parseInt(optionsRow.getString("option_id")),Integer.parseInt(optionsRow.getString("price")),optionsRow.getString("title"));
                                                        Log.e("In OrderDetails","Reorder Inserted selectedOptionsId : "+insertOptionsId);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (map.get("item").equals("true") && map.get("options").equals("true")) {
                                    // Adds one to the existing row's quantity, whatever
                                    // added_quantity says, so a cart row of 2 becomes 3. Unlike
                                    // the inserts, this path shows no toast.
                                    int cartId = Integer.parseInt(map.get("cart_id"));
                                    int quantity = dal.getCartItemQty(cartId);
                                    quantity++;
                                    long updatedCartId = dal.updateCart(cartId, quantity);
                                    Log.e("In OrderDetails","Reorder Updated CartId : "+updatedCartId);
                                }else if (map.get("item").equals("true") && map.get("options").equals("false")) {
                                    // A separate row for the same item when the match reports that
                                    // its options differ from the cart row's. It is followed by
                                    // the same option writes as the first insert.
                                    long insertCartId = dal.insertIntoCart(0, Integer.parseInt(itemsRow.getString("rest_item_id")), Integer.parseInt(itemsRow.getString("added_quantity")), Integer.parseInt(itemsRow.getString("item_price")), itemsRow.getString("item_name"), Integer.parseInt(restId), restName, restImage, hasOptions,isPreOrder,tax_amt);
                                    Toast.makeText(OrderDetails.this, itemsRow.getString("item_name") + " has been added to cart", Toast.LENGTH_SHORT).show();
                                    Log.e("In OrderDetails","Reorder Inserted CartId : "+insertCartId);
                                    if(selectedOptions.size() > 0){
                                        for(int l =0;l<selectedChoicesArray.length();l++){
                                            JSONObject selectedChoicesRow = selectedChoicesArray.getJSONObject(l);
                                            String choiceId = selectedChoicesRow.getString("choice_id");
                                            JSONArray optionsArray = selectedChoicesRow.getJSONArray("options");
                                            for(int j = 0;j<optionsArray.length();j++){
                                                JSONObject optionsRow = optionsArray.getJSONObject(j);
                                                for(int k = 0;k<selectedOptions.size();k++){
                                                    if(optionsRow.getString("option_id").equals(selectedOptions.get(k)+"")){
                                                        long insertOptionsId = dal.insertIntoSelectedOptions((int) insertCartId,Integer.parseInt(choiceId),selectedChoicesRow.getString("title"),selectedChoicesRow.getString("alias"),Integer.parseInt(optionsRow.getString("option_id")),Integer.parseInt(optionsRow.getString("price")),optionsRow.getString("title"));
                                                        Log.e("In OrderDetails","Reorder Inserted selectedOptionsId : "+insertOptionsId);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }else{
                                // The cart already holds items, so the stored answer decides
                                // whether this item's preorder state is checked.
                                Log.e("In OrderDetails","In Else GetCartItemOrderType map : "+mapOrderType);
                                // When the stored answer reads as null, nothing is done for this
                                // item: it is neither added nor questioned.
                                if (Config.getSharedPreferences(OrderDetails.this, "userAnswer") != null) {
                                    Log.e("In OrderDetails", "In Else -> If userAnswer : " + Config.getSharedPreferences(OrderDetails.this, "userAnswer"));
                                    // Only "no" leads to the comparison. Any other stored value,
                                    // such as "yes" from an earlier Yes, adds the item without a
                                    // question. After one Yes, later items skip the question until
                                    // an empty cart or a No sets "no" again.
                                    if (Config.getSharedPreferences(OrderDetails.this, "userAnswer").equalsIgnoreCase("no")) {
                                        // Maps the cart's "isPreOrder" string onto the same scale
                                        // as isPreOrder: "true" gives 1, "false" gives 0, and
                                        // anything else gives -1.
                                        int isCartPreOrder = -1;
                                        if (mapOrderType.get("isPreOrder").equalsIgnoreCase("true")) {
                                            isCartPreOrder = 1;
                                        } else if (mapOrderType.get("isPreOrder").equalsIgnoreCase("false")) {
                                            isCartPreOrder = 0;
                                        }
                                        // A question is asked only on a mismatch. A cart of
                                        // preorder items (1) and an item from an open restaurant
                                        // (0) differ, so the dialog appears.
                                        if (isPreOrder != isCartPreOrder) {
                                            Log.e("In OrderDetails","CartPreOrder and isPreOrder Value : " + isCartPreOrder + " n " + isPreOrder);
                                            String message;
                                            // The message names the cart's current kind, so the
                                            // user knows which way the order will be counted after
                                            // a Yes.
                                            if(isCartPreOrder == 1) {
                                                message = "Your cart contains items of preorder. If you add this item, this item will also be considered as preorder. Do you want to continue ? ";
                                            }else{
                                                message = "Your cart contains items of normal order. If you add this item your whole order will be considered as preorder. Do you want to continue ? ";
                                            }
                                            // show() does not block. The loop carries on with the
                                            // next item, and the cart screen opens only once every
                                            // question is answered. This item is written to the
                                            // cart only from the Yes handler.
                                            reorderQuestions++;
                                            new AlertDialog.Builder(OrderDetails.this)
                                                    .setMessage(message)
                                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,int which){
                                                            // By the time of the click the loop has finished, so
                                                            // saving "yes" affects only later reorders and other
                                                            // readers of this preference. Items of this reorder
                                                            // that are waiting on their own dialogs are still
                                                            // asked.
                                                            Config.saveSharedPreferences(OrderDetails.this, "userAnswer", "yes");
                                                            try{
                                                                // The loop closed dal after this item, so it is opened
                                                                // again for the click.
                                                                dal.openDB();
                                                                // Runs the same three outcomes as the path without a
                                                                // question, but through the dal field as it stands
                                                                // at click time.
                                                                if (map.get("item").equals("false")) {
                                                                    long insertCartId = dal.insertIntoCart(0, Integer.parseInt(itemsRow.getString("rest_item_id")), Integer.parseInt(itemsRow.getString("added_quantity")), Integer.parseInt(itemsRow.getString("item_price")), itemsRow.getString("item_name"), Integer.parseInt(restId), restName, restImage, hasOptions,isPreOrder,tax_amt);
                                                                    Toast.makeText(OrderDetails.this, itemsRow.getString("item_name") + " has been added to cart", Toast.LENGTH_SHORT).show();
                                                                    Log.e("In OrderDetails","Reorder Inserted CartId : "+insertCartId);
                                                                    if(selectedOptions.size() > 0){
                                                                        for(int l =0;l<selectedChoicesArray.length();l++){
                                                                            JSONObject selectedChoicesRow = selectedChoicesArray.getJSONObject(l);
                                                                            String choiceId = selectedChoicesRow.getString("choice_id");
                                                                            JSONArray optionsArray = selectedChoicesRow.getJSONArray("options");
                                                                            for(int j = 0;j<optionsArray.length();j++){
                                                                                JSONObject optionsRow = optionsArray.getJSONObject(j);
                                                                                for(int k = 0;k<selectedOptions.size();k++){
                                                                                    if(optionsRow.getString("option_id").equals(selectedOptions.get(k)+"")){
                                                                                        long insertOptionsId = dal.insertIntoSelectedOptions((int) insertCartId,Integer.parseInt(choiceId),selectedChoicesRow.getString("title"),selectedChoicesRow.getString("alias"),Integer.parseInt(optionsRow.getString("option_id")),Integer.parseInt(optionsRow.getString("price")),optionsRow.getString("title"));
                                                                                        Log.e("In OrderDetails","Reorder Inserted selectedOptionsId : "+insertOptionsId);
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                } else if (map.get("item").equals("true") && map.get("options").equals("true")) {
                                                                    int cartId = Integer.parseInt(map.get("cart_id"));
                                                                    int quantity = dal.getCartItemQty(cartId);
                                                                    quantity++;
                                                                    long updatedCartId = dal.updateCart(cartId, quantity);
                                                                    Log.e("In OrderDetails","Reorder Updated CartId : "+updatedCartId);
                                                                }else if (map.get("item").equals("true") && map.get("options").equals("false")) {
                                                                    long insertCartId = dal.insertIntoCart(0, Integer.parseInt(itemsRow.getString("rest_item_id")), Integer.parseInt(itemsRow.getString("added_quantity")), Integer.parseInt(itemsRow.getString("item_price")), itemsRow.getString("item_name"), Integer.parseInt(restId), restName, restImage, hasOptions,isPreOrder,tax_amt);
                                                                    Toast.makeText(OrderDetails.this, itemsRow.getString("item_name") + " has been added to cart", Toast.LENGTH_SHORT).show();
                                                                    Log.e("In OrderDetails","Reorder Inserted CartId : "+insertCartId);
                                                                    if(selectedOptions.size() > 0){
                                                                        for(int l =0;l<selectedChoicesArray.length();l++){
                                                                            JSONObject selectedChoicesRow = selectedChoicesArray.getJSONObject(l);
                                                                            String choiceId = selectedChoicesRow.getString("choice_id");
                                                                            JSONArray optionsArray = selectedChoicesRow.getJSONArray("options");
                                                                            for(int j = 0;j<optionsArray.length();j++){
                                                                                JSONObject optionsRow = optionsArray.getJSONObject(j);
                                                                                for(int k = 0;k<selectedOptions.size();k++){
                                                                                    if(optionsRow.getString("option_id").equals(selectedOptions.get(k)+"")){
                                                                                        long insertOptionsId = dal.insertIntoSelectedOptions((int) insertCartId,Integer.parseInt(choiceId),selectedChoicesRow.getString("title"),selectedChoicesRow.getString("alias"),Integer.parseInt(optionsRow.getString("option_id")),Integer.parseInt(optionsRow.getString("price")),optionsRow.getString("title"));
                                                                                        Log.e("In OrderDetails","Reorder Inserted selectedOptionsId : "+insertOptionsId);
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                // After the write, the database is closed again and
                                                                // the dialog dismissed. The answer is then counted
                                                                // as one that added something.
                                                                dal.closeDB();
                                                                dialog.dismiss();
                                                                reorderAnswered(true);
                                                            }catch(JSONException je){
                                                                Log.e("In RestDetails", "OnChildClick In Dialog Exception Msg : " + je.getMessage());
                                                            }
                                                        }
                                                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,int which){
                                                    // A No stores "no", so the next item checked against
                                                    // this cart is compared again. This item stays out
                                                    // of the cart.
                                                    Config.saveSharedPreferences(OrderDetails.this, "userAnswer", "no");
                                                    dialog.dismiss();
                                                    // Counts the question as answered without an
                                                    // addition. If it was the last one and nothing else
                                                    // went in, the screen stays.
                                                    reorderAnswered(false);
                                                }
                                            }).show();
                                        } else {
                                            Log.e("In OrderDetails","CartPreOrder and isPreOrder Value : " + isCartPreOrder + " n " + isPreOrder);
                                            // The states match, so the item is written at once,
                                            // with the same three outcomes as the empty-cart path.
                                            if (map.get("item").equals("false")) {
                                                long insertCartId = dal.insertIntoCart(0, Integer.parseInt(itemsRow.getString("rest_item_id")), Integer.parseInt(itemsRow.getString("added_quantity")), Integer.parseInt(itemsRow.getString("item_price")), itemsRow.getString("item_name"), Integer.parseInt(restId), restName, restImage, hasOptions,isPreOrder,tax_amt);
                                                Toast.makeText(OrderDetails.this, itemsRow.getString("item_name") + " has been added to cart", Toast.LENGTH_SHORT).show();
                                                Log.e("In OrderDetails","Reorder Inserted CartId : "+insertCartId);
                                                if(selectedOptions.size() > 0){
                                                    for(int l =0;l<selectedChoicesArray.length();l++){
                                                        JSONObject selectedChoicesRow = selectedChoicesArray.getJSONObject(l);
                                                        String choiceId = selectedChoicesRow.getString("choice_id");
                                                        JSONArray optionsArray = selectedChoicesRow.getJSONArray("options");
                                                        for(int j = 0;j<optionsArray.length();j++){
                                                            JSONObject optionsRow = optionsArray.getJSONObject(j);
                                                            for(int k = 0;k<selectedOptions.size();k++){
                                                                if(optionsRow.getString("option_id").equals(selectedOptions.get(k)+"")){
                                                                    long insertOptionsId = dal.insertIntoSelectedOptions((int) insertCartId,Integer.parseInt(choiceId),selectedChoicesRow.getString("title"),selectedChoicesRow.getString("alias"),Integer.parseInt(optionsRow.getString("option_id")),Integer.parseInt(optionsRow.getString("price")),optionsRow.getString("title"));
                                                                    Log.e("In OrderDetails","Reorder Inserted selectedOptionsId : "+insertOptionsId);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if (map.get("item").equals("true") && map.get("options").equals("true")) {
                                                int cartId = Integer.parseInt(map.get("cart_id"));
                                                int quantity = dal.getCartItemQty(cartId);
                                                quantity++;
                                                long updatedCartId = dal.updateCart(cartId, quantity);
                                                Log.e("In OrderDetails","Reorder Updated CartId : "+updatedCartId);
                                            }else if (map.get("item").equals("true") && map.get("options").equals("false")) {
                                                long insertCartId = dal.insertIntoCart(0, Integer.parseInt(itemsRow.getString("rest_item_id")), Integer.parseInt(itemsRow.getString("added_quantity")), Integer.parseInt(itemsRow.getString("item_price")), itemsRow.getString("item_name"), Integer.parseInt(restId), restName, restImage, hasOptions,isPreOrder,tax_amt);
                                                Toast.makeText(OrderDetails.this, itemsRow.getString("item_name") + " has been added to cart", Toast.LENGTH_SHORT).show();
                                                Log.e("In OrderDetails","Reorder Inserted CartId : "+insertCartId);
                                                if(selectedOptions.size() > 0){
                                                    for(int l =0;l<selectedChoicesArray.length();l++){
                                                        JSONObject selectedChoicesRow = selectedChoicesArray.getJSONObject(l);
                                                        String choiceId = selectedChoicesRow.getString("choice_id");
                                                        JSONArray optionsArray = selectedChoicesRow.getJSONArray("options");
                                                        for(int j = 0;j<optionsArray.length();j++){
                                                            JSONObject optionsRow = optionsArray.getJSONObject(j);
                                                            for(int k = 0;k<selectedOptions.size();k++){
                                                                if(optionsRow.getString("option_id").equals(selectedOptions.get(k)+"")){
                                                                    long insertOptionsId = dal.insertIntoSelectedOptions((int) insertCartId,Integer.parseInt(choiceId),selectedChoicesRow.getString("title"),selectedChoicesRow.getString("alias"),Integer.parseInt(optionsRow.getString("option_id")),Integer.parseInt(optionsRow.getString("price")),optionsRow.getString("title"));
                                                                    Log.e("In OrderDetails","Reorder Inserted selectedOptionsId : "+insertOptionsId);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }else{
                                        // A stored answer other than "no" writes the item without
                                        // comparing preorder states.
                                        Log.e("In RestDetailsAct","In Else -> If userAnswer : " + Config.getSharedPreferences(OrderDetails.this, "userAnswer"));
                                        if (map.get("item").equals("false")) {
                                            long insertCartId = dal.insertIntoCart(0, Integer.parseInt(itemsRow.getString("rest_item_id")), Integer.parseInt(itemsRow.getString("added_quantity")), Integer.parseInt(itemsRow.getString("item_price")), itemsRow.getString("item_name"), Integer.parseInt(restId), restName, restImage, hasOptions,isPreOrder,tax_amt);
                                            Toast.makeText(OrderDetails.this, itemsRow.getString("item_name") + " has been added to cart", Toast.LENGTH_SHORT).show();
                                            Log.e("In OrderDetails","Reorder Inserted CartId : "+insertCartId);
                                            if(selectedOptions.size() > 0){
                                                for(int l =0;l<selectedChoicesArray.length();l++){
                                                    JSONObject selectedChoicesRow = selectedChoicesArray.getJSONObject(l);
                                                    String choiceId = selectedChoicesRow.getString("choice_id");
                                                    JSONArray optionsArray = selectedChoicesRow.getJSONArray("options");
                                                    for(int j = 0;j<optionsArray.length();j++){
                                                        JSONObject optionsRow = optionsArray.getJSONObject(j);
                                                        for(int k = 0;k<selectedOptions.size();k++){
                                                            if(optionsRow.getString("option_id").equals(selectedOptions.get(k)+"")){
                                                                long insertOptionsId = dal.insertIntoSelectedOptions((int) insertCartId,Integer.parseInt(choiceId),selectedChoicesRow.getString("title"),selectedChoicesRow.getString("alias"),Integer.parseInt(optionsRow.getString("option_id")),Integer.parseInt(optionsRow.getString("price")),optionsRow.getString("title"));
                                                                Log.e("In OrderDetails","Reorder Inserted selectedOptionsId : "+insertOptionsId);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (map.get("item").equals("true") && map.get("options").equals("true")) {
                                            int cartId = Integer.parseInt(map.get("cart_id"));
                                            int quantity = dal.getCartItemQty(cartId);
                                            quantity++;
                                            long updatedCartId = dal.updateCart(cartId, quantity);
                                            Log.e("In OrderDetails","Reorder Updated CartId : "+updatedCartId);
                                        }else if (map.get("item").equals("true") && map.get("options").equals("false")) {
                                            long insertCartId = dal.insertIntoCart(0, Integer.parseInt(itemsRow.getString("rest_item_id")), Integer.parseInt(itemsRow.getString("added_quantity")), Integer.parseInt(itemsRow.getString("item_price")), itemsRow.getString("item_name"), Integer.parseInt(restId), restName, restImage, hasOptions,isPreOrder,tax_amt);
                                            Toast.makeText(OrderDetails.this, itemsRow.getString("item_name") + " has been added to cart", Toast.LENGTH_SHORT).show();
                                            Log.e("In OrderDetails","Reorder Inserted CartId : "+insertCartId);
                                            if(selectedOptions.size() > 0){
                                                for(int l =0;l<selectedChoicesArray.length();l++){
                                                    JSONObject selectedChoicesRow = selectedChoicesArray.getJSONObject(l);
                                                    String choiceId = selectedChoicesRow.getString("choice_id");
                                                    JSONArray optionsArray = selectedChoicesRow.getJSONArray("options");
                                                    for(int j = 0;j<optionsArray.length();j++){
                                                        JSONObject optionsRow = optionsArray.getJSONObject(j);
                                                        for(int k = 0;k<selectedOptions.size();k++){
                                                            if(optionsRow.getString("option_id").equals(selectedOptions.get(k)+"")){
                                                                long insertOptionsId = dal.insertIntoSelectedOptions((int) insertCartId,Integer.parseInt(choiceId),selectedChoicesRow.getString("title"),selectedChoicesRow.getString("alias"),Integer.parseInt(optionsRow.getString("option_id")),Integer.parseInt(optionsRow.getString("price")),optionsRow.getString("title"));
                                                                Log.e("In OrderDetails","Reorder Inserted selectedOptionsId : "+insertOptionsId);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Closed as soon as this item's synchronous work ends. A confirmation
                            // dialog shown above may still be open at this point; its Yes handler
                            // opens the database again.
                            dal.closeDB();
                        }else{
                            // An empty option list and the false flag make the match work on the
                            // item alone.
                            ArrayList<Integer> selectedOptions = new ArrayList<>();
                            dal = new DAL(OrderDetails.this);
                            dal.openDB();
                            HashMap<String, String> map = dal.matchListOfOptionsFromItemId(Integer.parseInt(itemsRow.getString("rest_item_id")), selectedOptions,false);
                            HashMap<String, String> mapOrderType = dal.getCartItemOrderType();
                            Log.e("In Order Details","MatchListOfOptionsFromDB map : "+map);
                            // The same empty-cart rule as the options branch: the item is written
                            // at once, and the stored answer is reset to "no".
                            if(mapOrderType.get("cartItems").equals("0")){
                                Log.e("In Order Details","In If GetCartItemOrderType map : "+mapOrderType);
                                Config.saveSharedPreferences(OrderDetails.this, "userAnswer", "no");
                                // Here only "item" matters. false inserts a new row, and true adds
                                // one to the matched row and, unlike the options branch, shows a
                                // toast too.
                                if (map.get("item").equals("false")) {
                                    long insertCartId = dal.insertIntoCart(0, Integer.parseInt(itemsRow.getString("rest_item_id")), Integer.parseInt(itemsRow.getString("added_quantity")), Integer.parseInt(itemsRow.getString("item_price")), itemsRow.getString("item_name"), Integer.parseInt(restId), restName, restImage, hasOptions,isPreOrder,tax_amt);
                                    Toast.makeText(OrderDetails.this, itemsRow.getString("item_name") + " has been added to cart", Toast.LENGTH_SHORT).show();
                                    Log.e("In Order Details","Reorder Inserted CartId : "+insertCartId);
                                } else if (map.get("item").equals("true")) {
                                    // The matched row's quantity grows by one, whatever
                                    // added_quantity the old order had.
                                    int cartId = Integer.parseInt(map.get("cart_id"));
                                    int quantity = dal.getCartItemQty(cartId);
                                    quantity++;
                                    long updatedCartId = dal.updateCart(cartId, quantity);
                                    Toast.makeText(OrderDetails.this, itemsRow.getString("item_name") + " has been added to cart", Toast.LENGTH_SHORT).show();
                                    Log.e("In Order Details","Reorder Updated CartId : "+updatedCartId);
                                }
                            }else{
                                Log.e("In Order Details","In Else GetCartItemOrderType map : "+mapOrderType);
                                if (Config.getSharedPreferences(OrderDetails.this, "userAnswer") != null) {
                                    Log.e("In Order Details", "In Else -> If userAnswer : " + Config.getSharedPreferences(OrderDetails.this, "userAnswer"));
                                    if (Config.getSharedPreferences(OrderDetails.this, "userAnswer").equalsIgnoreCase("no")) {
                                        int isCartPreOrder = -1;
                                        if (mapOrderType.get("isPreOrder").equalsIgnoreCase("true")) {
                                            isCartPreOrder = 1;
                                        } else if (mapOrderType.get("isPreOrder").equalsIgnoreCase("false")) {
                                            isCartPreOrder = 0;
                                        }
                                        if (isPreOrder != isCartPreOrder) {
                                            Log.e("In Order Details","CartPreOrder and isPreOrder Value : " + isCartPreOrder + " n " + isPreOrder);
                                            String message;
                                            if(isCartPreOrder == 1) {
                                                message = "Your cart contains items of preorder. If you add this item, this item will also be considered as preorder. Do you want to continue ? ";
                                            }else{
                                                message = "Your cart contains items of normal order. If you add this item your whole order will be considered as preorder. Do you want to continue ? ";
                                            }
                                            // Counted before show() so the number of open
                                            // questions is complete before any answer can arrive,
                                            // since click handlers run only after this method
                                            // returns.
                                            reorderQuestions++;
                                            new AlertDialog.Builder(OrderDetails.this)
                                                    .setMessage(message)
                                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,int which){
                                                            Config.saveSharedPreferences(OrderDetails.this, "userAnswer", "yes");
                                                            try{
                                                                // A new DAL made at click time, separate from the
                                                                // dal field, which later items in the loop replaced
                                                                // and closed.
                                                                dal1 = new DAL(OrderDetails.this);
                                                                dal1.openDB();
                                                                if (map.get("item").equals("false")) {
                                                                    long insertCartId = dal1.insertIntoCart(0, Integer.parseInt(itemsRow.getString("rest_item_id")), Integer.parseInt(itemsRow.getString("added_quantity")), Integer.parseInt(itemsRow.getString("item_price")), itemsRow.getString("item_name"), Integer.parseInt(restId), restName, restImage, hasOptions,isPreOrder,tax_amt);
                                                                    Toast.makeText(OrderDetails.this, itemsRow.getString("item_name") + " has been added to cart", Toast.LENGTH_SHORT).show();
                                                                    Log.e("In Order Details","Reorder Inserted CartId : "+insertCartId);
                                                                } else if (map.get("item").equals("true")) {
                                                                    int cartId = Integer.parseInt(map.get("cart_id"));
                                                                    int quantity = dal1.getCartItemQty(cartId);
                                                                    quantity++;
                                                                    long updatedCartId = dal1.updateCart(cartId, quantity);
                                                                    Toast.makeText(OrderDetails.this, itemsRow.getString("item_name") + " has been added to cart", Toast.LENGTH_SHORT).show();
                                                                    Log.e("In Order Details","Reorder Updated CartId : "+updatedCartId);
                                                                }
                                                                dal1.closeDB();
                                                                dialog.dismiss();
                                                                // Counted as an answer that added something,
                                                                // whichever of the two writes ran.
                                                                reorderAnswered(true);
                                                            }catch(JSONException je){
                                                                Log.e("In RestDetails", "OnChildClick In Dialog Exception Msg : " + je.getMessage());
                                                            }
                                                        }
                                                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,int which){
                                                    Config.saveSharedPreferences(OrderDetails.this, "userAnswer", "no");
                                                    dialog.dismiss();
                                                    reorderAnswered(false);
                                                }
                                            }).show();
                                        } else {
                                            // The states match, so the item is written at once
                                            // through this item's own dal.
                                            Log.e("In Order Details","CartPreOrder and isPreOrder Value : " + isCartPreOrder + " n " + isPreOrder);
                                            if (map.get("item").equals("false")) {
                                                long insertCartId = dal.insertIntoCart(0, Integer.parseInt(itemsRow.getString("rest_item_id")), Integer.parseInt(itemsRow.getString("added_quantity")), Integer.parseInt(itemsRow.getString("item_price")), itemsRow.getString("item_name"), Integer.parseInt(restId), restName, restImage, hasOptions,isPreOrder,tax_amt);
                                                Toast.makeText(OrderDetails.this, itemsRow.getString("item_name") + " has been added to cart", Toast.LENGTH_SHORT).show();
                                                Log.e("In Order Details","Reorder Inserted CartId : "+insertCartId);
                                            } else if (map.get("item").equals("true")) {
                                                int cartId = Integer.parseInt(map.get("cart_id"));
                                                int quantity = dal.getCartItemQty(cartId);
                                                quantity++;
                                                long updatedCartId = dal.updateCart(cartId, quantity);
                                                Toast.makeText(OrderDetails.this, itemsRow.getString("item_name") + " has been added to cart", Toast.LENGTH_SHORT).show();
                                                Log.e("In Order Details","Reorder Updated CartId : "+updatedCartId);
                                            }
                                        }
                                    }else{
                                        // Any stored answer other than "no" writes the item
                                        // without asking.
                                        Log.e("In Order Details","In Else -> If userAnswer : " + Config.getSharedPreferences(OrderDetails.this, "userAnswer"));
                                        if (map.get("item").equals("false")) {
                                            long insertCartId = dal.insertIntoCart(0, Integer.parseInt(itemsRow.getString("rest_item_id")), Integer.parseInt(itemsRow.getString("added_quantity")), Integer.parseInt(itemsRow.getString("item_price")), itemsRow.getString("item_name"), Integer.parseInt(restId), restName, restImage, hasOptions,isPreOrder,tax_amt);
                                            Toast.makeText(OrderDetails.this, itemsRow.getString("item_name") + " has been added to cart", Toast.LENGTH_SHORT).show();
                                            Log.e("In Order Details","Reorder Inserted CartId : "+insertCartId);
                                        } else if (map.get("item").equals("true")) {
                                            int cartId = Integer.parseInt(map.get("cart_id"));
                                            int quantity = dal.getCartItemQty(cartId);
                                            quantity++;
                                            long updatedCartId = dal.updateCart(cartId, quantity);
                                            Toast.makeText(OrderDetails.this, itemsRow.getString("item_name") + " has been added to cart", Toast.LENGTH_SHORT).show();
                                            Log.e("In Order Details","Reorder Updated CartId : "+updatedCartId);
                                        }
                                    }
                                }
                            }
                            // Closes this item's DAL. A Yes handler of this branch opens its own
                            // instance instead.
                            dal.closeDB();
                        }
                    }
                    // Reached only when every item was processed without an exception. With no
                    // question asked, this activity stays underneath, so Back returns to the
                    // order details. Else the items that needed no question are in the cart, and
                    // the last answer opens it.
                    if (reorderQuestions == 0) {
                        Intent intent = new Intent(OrderDetails.this,ViewCartDynamic.class);
                        startActivity(intent);
                    } else {
                        // Runs before any answer arrives, since the dialogs' handlers run on the
                        // UI thread after this method returns. Items that needed no question count
                        // as added. With 3 items and 1 question the flag is true, so even a No
                        // then opens the cart. With 1 item and 1 question it is false, so a No
                        // leaves this screen in place.
                        reorderAdded = itemsArray.length() > reorderQuestions;
                    }
                }else{
                    // An empty items array writes nothing and opens no cart.
                    Config.showSnackBar(OrderDetails.this,"None of the items for the reorder are available yet...");
                }

            }catch(Exception e){
                // Closes the DAL of an item that failed to parse midway.
                if(dal != null)
                    dal.closeDB();
                Log.e("JSON Exception","GetReOrderDetails Message : "+e.getMessage());
            }
        }
    }
}
