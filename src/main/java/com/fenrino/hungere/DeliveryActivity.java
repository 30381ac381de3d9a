/*
 * Drives the delivery step of checkout: it reads the order draft, payment type, price and a flag
 * from the launching intent, loads the user's saved addresses from the server, and collects
 * order-now or pre-order timing plus an address. On submit it completes the checkout JSON and
 * posts it through InsertOrderTask. On a success code it clears coupon and redeem preferences and
 * the local cart. It then either opens order history or, for online payment, asks the server for a
 * PayUmoney hash and starts the SDK. onActivityResult sends the user to a success or failure
 * screen.
 */
package com.fenrino.hungere;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.payUMoney.sdk.PayUmoneySdkInitilizer;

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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryActivity extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * Both AsyncTasks store their loading dialog in this one field and dismiss whatever it holds
     * when they finish.
     */
    ProgressDialog pd;
    DatePickerDialog dateDialog;
    TimePickerDialog timeDialog;
    EditText addressEt;
    TextView dateTv, timeTv;
    RadioGroup orderRadioGroup;
    CheckBox swipeCb;
    LinearLayout swipeLayout, preOrderLayout, orLayout;
    View swipeSeparator;
    RadioButton preOrderRadioBtn, orderNowRadioBtn;
    TextView selectAddressTv;
    RecyclerView addressList;
    Button submitBtn;
    AddressListAdapter adapter;
    /**
     * Rows for the address RecyclerView; GetAddressList puts the "Add New Address" placeholder
     * (addressId "0") first and then the server rows, and never clears the list.
     */
    ArrayList<HashMap<String,String>> list = new ArrayList<>();
    /**
     * 0 blocks submission with "Must select address"; 1 while addressEt is visible requires typed
     * text, which becomes the "address" key. Any other value passes the check without this screen
     * writing an address.
     */
    int isSelectAddress = 0; //1-EditText
    /**
     * Reset to true on every submit tap; the validation steps only set it to false.
     */
    Boolean isValid;
    String paymentType = "";
    /**
     * Taken from the intent with -1 as default; when it is 0 the time picker only accepts hours
     * from 20 up to 23 and from 0 to 3.
     */
    int flag = -1;
    /**
     * Kept as a string; makePayment parses it with Double.parseDouble, and the failure screens
     * receive it unchanged.
     */
    String price  = "";
    /**
     * Order draft received as a JSON string; submit adds userId, isSwipe, orderType, optional
     * orderDate, orderTime and address before sending it.
     */
    JSONObject jsonCheckout;
    DAL dal;
    /**
     * Read from the local DB; the keys "cartItems" and "isPreOrder" decide which order-type radio
     * button starts checked.
     */
    HashMap<String, String> mapOrderType;
    /**
     * Set from the checkout response only on the online-payment path, before makePayment uses it
     * as the transaction id.
     */
    int order_id;
    HashMap<String,String> params = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery);

        // All of paymentType, flag, price and jsonCheckout come from these extras; a missing
        // string extra leaves the matching field null.
        Intent intent = getIntent();
        if(intent != null){
            paymentType = intent.getStringExtra("paymentType");
            flag = intent.getIntExtra("flag",-1);
            price = intent.getStringExtra("price");
            Log.e("Flag","Flag : "+flag);
            try {
                // If the extra is not valid JSON, the exception is only logged and jsonCheckout
                // stays null.
                jsonCheckout = new JSONObject(intent.getStringExtra("jsonCheckout"));

            }catch (JSONException je){
                Log.e("In DeliveryActivity","JSON Getting Msg Value : "+je.getMessage());
            }
        }
        Log.e("In DeliveryActivity","Checkout JSON : "+jsonCheckout);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Delivery Address");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addressList = findViewById(R.id.addressList);
        addressList.setLayoutManager(new LinearLayoutManager(this));

        swipeLayout = findViewById(R.id.swipeLayout);
        swipeCb = findViewById(R.id.swipeCb);
        swipeSeparator = findViewById(R.id.swipeSeparator);
        orderRadioGroup = findViewById(R.id.orderRadioGroup);
        preOrderRadioBtn = findViewById(R.id.preOrderRadioBtn);
        orderNowRadioBtn = findViewById(R.id.orderNowRadioBtn);
        preOrderLayout = findViewById(R.id.preOrderLayout);
        orLayout = findViewById(R.id.orLayout);
        selectAddressTv = findViewById(R.id.selectAddressTv);
        dateTv = findViewById(R.id.dateTv);
        timeTv = findViewById(R.id.timeTv);
        addressEt = findViewById(R.id.addressEt);
        submitBtn = findViewById(R.id.submitBtn);

        // The DB is opened only long enough to read the cart's order type and is closed right
        // after.
        dal = new DAL(this);
        dal.openDB();
        mapOrderType = dal.getCartItemOrderType();
        dal.closeDB();

        Log.e("In DeliveryActivity","GetCartItemOrderType map : "+mapOrderType);

        // With "0" cart items neither branch runs, so the radio buttons keep their layout
        // defaults.
        if(!mapOrderType.get("cartItems").equals("0")){
            // "true" or "mixed" forces pre-order: the button is checked and both buttons are made
            // non-clickable, so the user cannot switch to order now.
            if(mapOrderType.get("isPreOrder").equals("true") || mapOrderType.get("isPreOrder").equals("mixed")){
                Log.e("In DeliveryActivity","In If isPreOrder Map Value : "+mapOrderType.get("isPreOrder"));
                preOrderRadioBtn.setChecked(true);
                preOrderRadioBtn.setClickable(false);
                orderNowRadioBtn.setClickable(false);
                preOrderLayout.setVisibility(View.VISIBLE);
            }else {
                Log.e("In DeliveryActivity", "In Else isPreOrder Map Value : " + mapOrderType.get("isPreOrder"));
                // For other values order now is preselected, the pre-order date and time row is
                // hidden, and both buttons stay selectable.
                orderNowRadioBtn.setChecked(true);
                preOrderRadioBtn.setClickable(true);
                orderNowRadioBtn.setClickable(true);
                preOrderLayout.setVisibility(View.GONE);
            }
        }


        // The address list only loads when online; otherwise only the alert is shown and the list
        // stays empty.
        if(Config.isConnectingToInternet(DeliveryActivity.this)){
            new GetAddressList().execute(Config.getSharedPreferences(DeliveryActivity.this,"user_id"));
        }else {
            Config.showAlertForInternet(DeliveryActivity.this);
        }


        // Only toggles the date and time row; the chosen button is read again at submit time to
        // set orderType.
        orderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.orderNowRadioBtn){
                    preOrderLayout.setVisibility(View.GONE);

                }else if(checkedId == R.id.preOrderRadioBtn){
                    preOrderLayout.setVisibility(View.VISIBLE);

                }
            }
        });


        // Captured once when onCreate runs, so "now" in both pickers means the moment the screen
        // was created, and the pickers open at that date and time.
        final Calendar c = Calendar.getInstance();
        dateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateDialog = new DatePickerDialog(DeliveryActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        try {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                            // monthOfYear is zero-based, so 1 is added; picker index 0 becomes
                            // "1", which the lenient dd/MM parse accepts without a leading zero.
                            Date selectedDate = dateFormat.parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            // Formatting and reparsing drops the time of day, so both dates are
                            // midnight and today compares as equal.
                            Date currentDate = dateFormat.parse(dateFormat.format(c.getTime()));
                            Log.e("In DeliveryActivity", "On DatePickerDialog Current Date n Selected Date : " + currentDate + " n " + selectedDate);
                            // compareTo >= 0 accepts today and later days; an earlier day clears
                            // the field and shows a snackbar.
                            if (selectedDate.compareTo(currentDate) >= 0) {
                                dateTv.setText(dateFormat.format(selectedDate));
                            } else {
                                dateTv.setText("");
                                Config.showSnackBar(DeliveryActivity.this,"Must enter date after current date");
                            }
                        }catch (ParseException pe){
                            Log.e("In DeliveryActivity","On DatePickerDialog Date Parse Excp : "+pe.getMessage());
                        }
                    }
                },c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
                dateDialog.show();
            }
        });

        timeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last constructor argument false opens the picker in 12-hour mode, but the
                // check below works on the 24-hour hourOfDay.
                timeDialog = new TimePickerDialog(DeliveryActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        try {
                            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                            // Parsing only hours and minutes places the time on a fixed base day,
                            // so it can be compared with currentTime parsed the same way.
                            Date selectedDate = timeFormat.parse(hourOfDay + ":" + minute);
                            Date currentDate = timeFormat.parse(timeFormat.format(c.getTime()));
                            Log.e("In DeliveryActivity", "On TimePickerDialog Current Time n Selected Time : " + currentDate + " n " + selectedDate);
                            // The date must be picked first, because the "later than now" rule
                            // applies only when the chosen date is today.
                            if(!dateTv.getText().toString().equalsIgnoreCase("")){
                                String curDate = new SimpleDateFormat("dd MMM, yy").format(Calendar.getInstance().getTime());
                                Date selectedDate1 = new SimpleDateFormat("dd/MM/yyyy").parse(dateTv.getText().toString());
                                Date currentDate1 = new SimpleDateFormat("dd MMM, yy").parse(curDate);
                                // Both strings parse to midnight of their day, so equality means
                                // the chosen date is today.
                                if(selectedDate1.compareTo(currentDate1) == 0){
                                    String curTime = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime());
                                    Date currentTime = new SimpleDateFormat("HH:mm").parse(curTime);
                                    // The millisecond gap is divided by one hour and truncated, so
                                    // only a gap of at least one full hour passes. Example: now
                                    // 14:30, picked 15:20 gives 50 minutes, so 0 and rejected;
                                    // picked 15:30 gives 1 and accepted.
                                    long res = ((selectedDate.getTime() - currentTime.getTime()) / (60*60*1000));
                                    if(res > 0){
                                            if(flag == 0){
                                                // With flag 0 the accepted window wraps midnight:
                                                // hour 22 or 2 passes, hour 19 or 4 shows the closed
                                                // message and leaves the old text.
                                                if(hourOfDay >= 20 || hourOfDay < 4){
                                                    timeTv.setText(new SimpleDateFormat("hh:mm a").format(selectedDate));
                                                }else {
                                                    Config.showSnackBar(DeliveryActivity.this,"We are closed at the selected time");
                                                }
                                            }else {
                                                timeTv.setText(new SimpleDateFormat("hh:mm a").format(selectedDate));
                                            }

                                    }else {
                                        isValid = false;
                                        Config.showSnackBar(DeliveryActivity.this,"Must select time after the current time");
                                    }
                                }else {
                                    // For a later day there is no "after now" check; only the flag
                                    // 0 hour window applies.
                                    if(flag == 0){
                                        if(hourOfDay >= 20 || hourOfDay < 4){
                                            timeTv.setText(new SimpleDateFormat("hh:mm a").format(selectedDate));
                                        }else {
                                            Config.showSnackBar(DeliveryActivity.this,"We are closed at the selected time");
                                        }
                                    }else {
                                        timeTv.setText(new SimpleDateFormat("hh:mm a").format(selectedDate));
                                    }
                                }
                            }else {
                                timeTv.setText("");
                                Config.showSnackBar(DeliveryActivity.this,"Must select date first");
                            }
                        }catch (ParseException pe){
                            Log.e("In DeliveryActivity","On TimePickerDialog Date Parse Excp : "+pe.getMessage());
                        }
                    }
                },c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE),false);
                timeDialog.show();
            }
        });


        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every check below runs even after one fails, so several snackbars may be queued
                // in one tap.
                isValid = true;
                try {
                    // jsonCheckout is the same object on every tap, so keys written by an earlier
                    // tap, such as orderDate, stay in it.
                    jsonCheckout.put("userId",Config.getSharedPreferences(DeliveryActivity.this,"user_id"));
                    Log.e("In DeliveryActivity","On SubmitBtn userId : "+Config.getSharedPreferences(DeliveryActivity.this,"user_id"));
                    if(swipeCb.isChecked()){
                        jsonCheckout.put("isSwipe", "1");
                    }else {
                        jsonCheckout.put("isSwipe", "0");
                    }
                    // Pre-order stores orderType "1" with the displayed date ("dd/MM/yyyy") and
                    // time ("hh:mm a") strings; order now stores "0".
                    if(orderRadioGroup.getCheckedRadioButtonId() == R.id.preOrderRadioBtn){
                        if(dateTv.getText().toString().equalsIgnoreCase("")){
                            isValid = false;
                            Config.showSnackBar(DeliveryActivity.this,"Must select date");
                        }
                        if(timeTv.getText().toString().equalsIgnoreCase("")){
                            isValid = false;
                            Config.showSnackBar(DeliveryActivity.this,"Must select time");
                        }
                        jsonCheckout.put("orderType","1");
                        jsonCheckout.put("orderDate",dateTv.getText().toString());
                        jsonCheckout.put("orderTime",timeTv.getText().toString());
                    }else if(orderRadioGroup.getCheckedRadioButtonId() == R.id.orderNowRadioBtn){
                        jsonCheckout.put("orderType","0");
                    }
                    // Saved addresses other than the typed one are not written here; only the
                    // typed address field adds the "address" key.
                    if(isSelectAddress == 0){
                        isValid = false;
                        Config.showSnackBar(DeliveryActivity.this,"Must select address");
                    }else if(isSelectAddress == 1 && addressEt.getVisibility() == View.VISIBLE){
                        if(addressEt.getText().toString().equalsIgnoreCase("")){
                            isValid = false;
                            Config.showSnackBar(DeliveryActivity.this,"Must enter new address");
                        }else {
                            jsonCheckout.put("address",addressEt.getText().toString());
                        }

                    }
                    // The request is sent only when every check passed and the device is online.
                    if(isValid){
                        if(Config.isConnectingToInternet(DeliveryActivity.this)){
                            Log.e("In DeliveryActivity","On SubmitBtn CheckOutJSON Value : "+jsonCheckout.toString());
                            // The first argument becomes the "flag" form field and the second the
                            // "details" field holding the whole checkout JSON.
                            new InsertOrderTask().execute("0",jsonCheckout.toString());
                        }else {
                            Config.showAlertForInternet(DeliveryActivity.this);
                        }

                    }
                }catch (JSONException je){
                    Log.e("In DeliveryActivity","On SubmitBtn JSON Excp Msg : "+je.getMessage());
                }
            }
        });
    }







    //Payment Gateway

    public void makePayment(){

        // Builds the PayUmoney payment parameters from stored profile and merchant values, then
        // passes them on for a server-side hash before the SDK starts.
        String phone = Config.getSharedPreferences(DeliveryActivity.this,"contactNumber");
        String productName = "Hungere Order";
        String firstName = Config.getSharedPreferences(DeliveryActivity.this,"fullName");
        // order_id must already be set from the checkout response, or the transaction id is its
        // default "0".
        String txnId = ""+order_id;
        String email = Config.getSharedPreferences(DeliveryActivity.this,"email");
        String sUrl = "https://test.payumoney.com/mobileapp/payumoney/success.php";
        String fUrl = "https://test.payumoney.com/mobileapp/payumoney/failure.php";
        String udf1 = "";
        String udf2 = "";
        String udf3 = "";
        String udf4 = "";
        String udf5 = "";
        // false selects the SDK's production environment, per the builder comment below.
        boolean isDebug = false;
        String key = Config.getSharedPreferences(DeliveryActivity.this,"merchant_key");
        String merchantId = Config.getSharedPreferences(DeliveryActivity.this,"merchant_id");

        PayUmoneySdkInitilizer.PaymentParam.Builder builder = new PayUmoneySdkInitilizer.PaymentParam.Builder();

        // price must be a numeric string; a non-numeric value throws NumberFormatException and a
        // null one throws NullPointerException before any request is made.
        builder.setAmount(Double.parseDouble(price))                          // Payment amount
                .setTnxId(txnId)                        // Transaction ID
                .setPhone(phone)                                         // User Phone number
                .setProductName(productName)                   // Product Name or description
                .setFirstName(firstName)                              // User First name
                .setEmail(email)                  // User Email ID
                .setsUrl(sUrl)                    // Success URL (surl)
                .setfUrl(fUrl)                     //Failure URL (furl)
                .setUdf1(udf1)
                .setUdf2(udf2)
                .setUdf3(udf3)
                .setUdf4(udf4)
                .setUdf5(udf5)
                .setIsDebug(isDebug)                              // Integration environment - true (Debug)/ false(Production)
                .setKey(key)                        // Merchant key
                .setMerchantId(merchantId);

        PayUmoneySdkInitilizer.PaymentParam paymentParam = builder.build();

        // The payment only starts after the hash request succeeds.
        calculateServerSideHashAndInitiatePayment(paymentParam);
    }

    /**
     * Posts the payment parameters as form fields to the hash endpoint, attaches the returned hash
     * to the same paymentParam and launches the SDK payment activity for a result.
     */
    private void calculateServerSideHashAndInitiatePayment(final PayUmoneySdkInitilizer.PaymentParam paymentParam) {

        String url = "https://www.orders-backend.example/app/api/moneyhash.php";
        // Volley delivers onResponse and onErrorResponse on the main thread, so the toasts and the
        // activity start can run directly.
        StringRequest hashRequest = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Parsing coming response
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    //Check success status
                    if (jsonObject.has("status")) {
                        // Only status "1" is success; any other value shows the server's "result"
                        // text, and a reply without "status" does nothing.
                        String status = jsonObject.optString("status");
                        if(status==null || !status.equals("1")){
                            Toast.makeText(DeliveryActivity.this, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
                        }else {
                            // If success
                            String hash = jsonObject.getString("result");
                            Log.i("app_activity", "Server calculated Hash :  " + hash);
                            // The hash must be set before startPaymentActivityForResult, because
                            // the SDK reads it from paymentParam.
                            paymentParam.setMerchantHash(hash);
                            PayUmoneySdkInitilizer.startPaymentActivityForResult(DeliveryActivity.this, paymentParam);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }}, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {


                //Check if user got any error
                if (error instanceof NoConnectionError) {
                    // A missing connection gets the app's own string; any other error shows
                    // Volley's message.
                    Toast.makeText(DeliveryActivity.this, getString(R.string.connect_to_internet), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(DeliveryActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The body is exactly the SDK parameter map, so the server hashes the same values
                // that the SDK sends.
                return paymentParam.getParams();
            }
        };
        //Adding the hash request to the request queue
        RequestQueue requestQueue = Volley.newRequestQueue(DeliveryActivity.this);
        // A new request queue is created on every call and holds only this request.
        requestQueue.add(hashRequest);
    }

    //PayU Result Action
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Result Code is -1 send from Payumoney activity
        if (requestCode == PayUmoneySdkInitilizer.PAYU_SDK_PAYMENT_REQUEST_CODE) {
            // The result is handled only for the SDK's request code; other request codes fall
            // through untouched.
            if (resultCode == RESULT_OK) {
                // The SDK's payment id is forwarded with the order id to the success screen.
                String merchantResponse = data.getStringExtra("paymentId");

                Intent successI = new Intent(DeliveryActivity.this, PaymentSuccess.class);
                successI.putExtra("paymentId", merchantResponse);
                successI.putExtra("orderId",""+order_id);
                // CLEAR_TOP removes activities above the target if it is already in the back
                // stack.
                successI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(successI);

            } else if(resultCode == RESULT_CANCELED){
                // The dialog is shown and the failure screen is started right after, without
                // waiting for OK.
                showDialogMessage("cancelled");
                Intent cancelI = new Intent(DeliveryActivity.this, PaymentFailed.class);
                cancelI.putExtra("orderId",""+order_id);
                cancelI.putExtra("price",price);
                cancelI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(cancelI);

            } else if (resultCode == 90) {
                // Result code 90 with no data does nothing; with data, either "result" value leads
                // to the same failure screen with order id and price.
                if (data != null) {
                    if (data.getStringExtra("result").equals("cancel")) {
                        Intent failedI = new Intent(DeliveryActivity.this, PaymentFailed.class);
                        failedI.putExtra("orderId",""+order_id);
                        failedI.putExtra("price",price);
                        failedI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(failedI);

                    } else {
                        Intent failedI = new Intent(DeliveryActivity.this, PaymentFailed.class);
                        failedI.putExtra("orderId",""+order_id);
                        failedI.putExtra("price",price);
                        failedI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(failedI);
                    }

                }
            } else if (resultCode == 8) {
                // Result code 8 also leads to the failure screen; any other result code leaves the
                // user on this screen.
                Intent failedI = new Intent(DeliveryActivity.this, PaymentFailed.class);
                failedI.putExtra("orderId",""+order_id);
                failedI.putExtra("price",price);
                failedI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(failedI);
            }
        }
    }

    /**
     * Simple OK-only alert used for the cancelled case in onActivityResult.
     */
    private void showDialogMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DeliveryActivity.this);
        builder.setTitle("HungerE");
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }






    /**
     * Sends the checkout as a form POST on a background thread and, on the main thread, acts on
     * the JSON reply's "code": 100 finalizes the order locally, anything else shows the server
     * message.
     */
    class InsertOrderTask extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user cannot leave or resubmit while the request is running.
            pd = new ProgressDialog(DeliveryActivity.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            try {
                String link = "https://www.orders-backend.example/app/api/checkout.php";
                URL url = new URL(link);
                Log.e("URL","InsertOrderTask URL is : "+url.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                // Output must be enabled before getOutputStream, which is where the form body is
                // written.
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                // Uri.Builder is used only to URL-encode the fields into a "flag=...&details=..."
                // body.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("flag", strings[0])
                        .appendQueryParameter("details", strings[1]);

                String query = builder.build().getEncodedQuery();
                Log.e("Query","InsertOrderTask Query is : "+query);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                // Only HTTP 200 returns a body; every other status and any exception leave the
                // result empty.
                int responseCode = conn.getResponseCode();
                String line;
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                }else {
                    result = "";
                }
            } catch (Exception e) {
                // Exceptions are only logged, and the empty result makes the JSON parse in
                // onPostExecute fail.
                Log.e("Exception ","Message is : "+e.getMessage());
            }
            Log.e("Response","Value is : "+result);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            try{
                // An empty or non-JSON reply throws here and is only logged, so the screen stays
                // open with the dialog gone.
                JSONObject json = new JSONObject(s);
                if(json.getInt("code") == 100){
                    Config.showSnackBar(DeliveryActivity.this,json.getString("message"));
                    // After a successful order the coupon and redeem preferences are cleared so
                    // they do not carry over to the next cart.
                    Config.saveSharedPreferences(DeliveryActivity.this,"isCouponApplied",null);
                    Config.saveSharedPreferences(DeliveryActivity.this,"discountInRs",null);
                    Config.saveSharedPreferences(DeliveryActivity.this,"discountInPer",null);
                    Config.saveSharedPreferences(DeliveryActivity.this,"isRedeem",null);
                    Config.saveSharedPreferences(DeliveryActivity.this,"redeemAmt",null);

                    Log.e("Payment Type","Payment Type : "+paymentType);

                    // The cart is deleted before the online payment starts, so it is gone even if
                    // the payment is later cancelled.
                    DAL dal = new DAL(DeliveryActivity.this);
                    dal.openDB();
                    dal.deleteCart();
                    dal.closeDB();


                    // Any other payment type closes this screen and opens order history.
                    if(paymentType.equalsIgnoreCase("online")){
                        // The order id must be read before makePayment, which uses it as the
                        // transaction id.
                        order_id = json.getInt("order_id");
                        makePayment();
                    }else {
                        // finish() only marks the activity to close; the startActivity after it
                        // still runs.
                        finish();
                        Intent intent = new Intent(DeliveryActivity.this, OrderHistory.class);
                        startActivity(intent);
                    }


                }else {
                    Config.showSnackBar(DeliveryActivity.this,json.getString("message"));
                }
            }catch (Exception e){
                Log.e("JSON Exception","InsertOrderTask Message : "+e.getMessage());
            }
        }
    }



    /**
     * Loads the user's saved addresses by user id and fills the address list, always offering "Add
     * New Address" first.
     */
    class GetAddressList extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(DeliveryActivity.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            try {
                String link = "https://www.orders-backend.example/app/api/getuseraddress.php";
                URL url = new URL(link);
                Log.e("URL","GetAddressListTask URL is : "+url.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                // The only form field is user_id, taken from the task's first argument.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", strings[0]);

                String query = builder.build().getEncodedQuery();
                Log.e("Query","GetAddressListTask Query is : "+query);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                String line;
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                }else {
                    result = "";
                }
            } catch (Exception e) {
                Log.e("Exception ","Message is : "+e.getMessage());
            }
            Log.e("Response","Value is : "+result);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            try{
                // If the reply is empty or not JSON, parsing fails before the placeholder is
                // added, so no list or heading is shown.
                JSONObject json = new JSONObject(s);

                // The placeholder uses addressId "0" to tell it apart from server addresses.
                HashMap<String,String> map = new HashMap<>();
                map.put("addressId","0");
                map.put("addressName","Add New Address");
                map.put("address","Add New Address");
                list.add(map);

                // With any code other than 100 only the placeholder row is shown; a missing "code"
                // key throws after the placeholder was already added, and no adapter is set.
                if(json.getInt("code") == 100){
                    JSONArray addressArray = json.getJSONArray("address");
                    for(int i=0;i<addressArray.length();i++){
                        JSONObject addressRow = (JSONObject) addressArray.get(i);
                        HashMap<String,String> map1 = new HashMap<>();
                        map1.put("addressId",addressRow.getString("address_id"));
                        map1.put("addressName",addressRow.getString("name"));
                        map1.put("address",addressRow.getString("address"));
                        list.add(map1);

                    }



                }

                // Once the placeholder has been added the list is never empty, so this shows the
                // heading and adapter whenever the reply parses and "code" is read.
                if(!list.isEmpty()) {
                    selectAddressTv.setVisibility(View.VISIBLE);
                    adapter = new AddressListAdapter(DeliveryActivity.this, list, DeliveryActivity.this);
                    addressList.setAdapter(adapter);
                }

            }catch (Exception e){
                Log.e("JSON Exception","GetAddressListTask Message : "+e.getMessage());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar up arrow, acts as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

}
