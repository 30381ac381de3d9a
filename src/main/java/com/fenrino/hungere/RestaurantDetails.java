/*
 * Shows one restaurant's menu as an expandable list under a scrolling header, with a cart footer
 * and a pre-order banner. onCreate reads the restaurant from the launching intent and shows cart
 * totals from the local database. It then decides from the opening and closing times whether the
 * restaurant is closed right now, in which case pre-order applies, and starts a background POST
 * for the menu. When the response arrives, the nested task fills the header image and name, builds
 * the category and item lists, and hands them with isPreOrder and tax to ExpandListAdapter. Back
 * navigation opens a screen chosen by the "from" extra.
 */
package com.fenrino.hungere;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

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
import org.json.JSONObject;

public class RestaurantDetails extends AppCompatActivity {

    /*Intent Details*/
    String restId = "", restImage = "", restName = "", from = "";
    /**
     * Expected as 12-hour "hh:mm a" strings from the intent and parsed in onCreate to decide
     * pre-order.
     */
    String openingTime = "", closingTime = "";

    /**
     * The footer shows only when the cart quantity isn't "0". It is refreshed in both onCreate and
     * onRestart.
     */
    LinearLayout footer;
    TextView qtyTv, totalPriceTv, viewCartTv;

    /**
     * Group position of the category last expanded, so that expanding another one collapses it.
     */
    int lastExpandedPosition;

    ExpandListAdapter adapter;
    ExpandableListView expandListView;

    /* JSON Objects */
    JSONObject jsonResponse, jsonCartItems, jsonHungerEResponse;

    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it stays up for the whole
     * request.
     */
    ProgressDialog pd;

    /*Array lists*/
    ArrayList<String> listDataHeader;
    /**
     * Maps each category name to its item maps. Categories whose items array is empty get a header
     * but no entry here. A repeated category name keeps only the last category's items, while its
     * header is listed twice.
     */
    HashMap<String, ArrayList<HashMap<String, String>>> listDataChild;

    /*DB*/
    DAL dal, dal1;
    /**
     * Holds the keys "qty" and "price" as strings, read from DAL.getCartQuantity.
     */
    HashMap<String, String> cartMap;

    /**
     * Inflated once and added as the list's first row. It holds the hero image, close button, name
     * and pre-order layout, so those views are looked up in it rather than in the activity layout.
     */
    View listHeader;

    LinearLayout restDetailsLayout, restPreOrderLayout;
    ImageView heroImageView, closeIv;
    TextView restNameTv;

    /**
     * Tax string from the menu response, passed on to the adapter.
     */
    String tax_amt = "";
    /**
     * -1 means not yet known, 0 means open now and 1 means closed, so pre-order. The time check in
     * onCreate overwrites any value from the intent unless parsing fails.
     */
    int isPreOrder = -1;
    View stickyViewPreorder, stickyViewSpacer;

    ArrayList<Integer> selectedOptions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_details_test);

        Intent intent = getIntent();
        if (intent != null) {
            restId = intent.getStringExtra("restId");
            restImage = intent.getStringExtra("restImage");
            restName = intent.getStringExtra("restName");
            openingTime = intent.getStringExtra("openingTime");
            closingTime = intent.getStringExtra("closingTime");
            from = intent.getStringExtra("from");

            // Only these two origins pass isPreOrder. For any other origin it stays -1 until the
            // time check below.
            if (from.equalsIgnoreCase("MostOrdered") || from.equalsIgnoreCase("MainActivity"))
                isPreOrder = intent.getIntExtra("isPreOrder", -1);

            Log.e("In RestDetails", "RestId Value : " + restId);
            Log.e("In RestDetails", "From and isPreOrder value : " + from + " and " + isPreOrder);
            Log.e("In RestDetails", "Open n CLose Time Value : " + openingTime + " and " + closingTime);
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        listHeader = inflater.inflate(R.layout.expand_list_header_test, null);

        expandListView = findViewById(R.id.expandListView);
        // Added before onPostExecute sets the adapter, so the header is part of the list from the
        // start.
        expandListView.addHeaderView(listHeader);

        heroImageView = listHeader.findViewById(R.id.heroImageView);
        closeIv = listHeader.findViewById(R.id.closeIv);
        restNameTv = listHeader.findViewById(R.id.restNameTv);

        restDetailsLayout = listHeader.findViewById(R.id.restDetailsLayout);
        restPreOrderLayout = listHeader.findViewById(R.id.restPreOrderLayout);         //Pre-Order

        footer = findViewById(R.id.footer);
        qtyTv = findViewById(R.id.qtyTv);
        totalPriceTv = findViewById(R.id.totalPriceTv);
        viewCartTv = findViewById(R.id.viewCartTv);

        // Opens the database only around the single cart query.
        dal = new DAL(this);
        dal.openDB();
        cartMap = dal.getCartQuantity();
        dal.closeDB();
        // Compares the quantity as the string "0", so an empty cart hides the footer entirely.
        if (cartMap.get("qty").equals("0"))
            footer.setVisibility(View.GONE);
        else {
            footer.setVisibility(View.VISIBLE);

            qtyTv.setText(cartMap.get("qty"));
            totalPriceTv.setText(getString(R.string.rupee) + " " + cartMap.get("price"));
        }

        // Raises the close button above its overlapping siblings in the header so it stays
        // tappable.
        closeIv.bringToFront();

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("In RestDetails", "In Close Btn onClick");
                // Routes through onBackPressed so the close button navigates exactly like the
                // system back key.
                onBackPressed();
            }
        });

        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RestaurantDetails.this, ViewCartDynamic.class);
                startActivity(intent);
            }
        });

        /*PreOrder*/
        try {
            //Get Current Time in 24 Hr Format
            Calendar c = Calendar.getInstance();
            // Times are compared in minutes of the day. For example, "10:30 AM" to "11:00 PM"
            // gives openMinutes 630 and closeMinutes 1380, so 10:15 doesn't count as open yet.
            String curTime = new SimpleDateFormat("HH:mm").format(c.getTime());
            // Opening and closing times must be 12-hour strings such as "07:00 PM", with the
            // English AM/PM markers whatever the device's language. On a parse failure,
            // isPreOrder and the banner keep their previous state.
            Date openTime = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(openingTime);
            // Reformatting to "HH:mm" gives a 24-hour string, so "07:00 PM" becomes "19:00" before
            // it is split into minutes.
            String openTimeStr = new SimpleDateFormat("HH:mm").format(openTime);
            Date closeTime = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(closingTime);
            String closeTimeStr = new SimpleDateFormat("HH:mm").format(closeTime);

            Log.e("In RestDetails", "CurTime String Value : " + curTime + " n " + openTime + " n " + openTimeStr + " n " + closeTime + " n " + closeTimeStr);

            int index = curTime.indexOf(":");
            // Splits at the colon. For example, "09:05" gives index 2 and 9 * 60 + 5 = 545.
            int curMinutes = Integer.parseInt(curTime.substring(0, index)) * 60 + Integer.parseInt(curTime.substring(index + 1));
            int indexOpen = openTimeStr.indexOf(":");
            int openMinutes = Integer.parseInt(openTimeStr.substring(0, indexOpen)) * 60 + Integer.parseInt(openTimeStr.substring(indexOpen + 1));
            int indexClose = closeTimeStr.indexOf(":");
            int closeMinutes = Integer.parseInt(closeTimeStr.substring(0, indexClose)) * 60 + Integer.parseInt(closeTimeStr.substring(indexClose + 1));

            // Same-day window, open when openMinutes <= curMinutes < closeMinutes.
            if (openMinutes < closeMinutes) {
                // The close minute itself counts as closed, so at exactly closeMinutes the banner
                // shows.
                if (curMinutes >= openMinutes && curMinutes < closeMinutes) {
                    restPreOrderLayout.setVisibility(View.GONE);
                    isPreOrder = 0;
                } else {
                    restPreOrderLayout.setVisibility(View.VISIBLE);
                    isPreOrder = 1;
                }
            } else {
                // Opening hours span midnight
                if (curMinutes < openMinutes && curMinutes >= closeMinutes) {
                    restPreOrderLayout.setVisibility(View.VISIBLE);
                    isPreOrder = 1;
                } else {
                    restPreOrderLayout.setVisibility(View.GONE);
                    isPreOrder = 0;
                }
            }

            Log.e("In RestDetails", "From and isPreOrder value : " + from + " and " + isPreOrder);
        } catch (ParseException pe) {
            Log.e("In RestDetails", "Date Parse Excp Msg : " + pe.getMessage());
        }

        expandListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Top of the hero image's visible part at the previous scroll callback, kept per
            // listener.
            int lastTopValue = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Gives a parallax effect. As the header scrolls off the top, rect.top grows, and
                // the image is shifted down by half of it. For example, a top of 200 gives setY
                // 100.
                Rect rect = new Rect();
                heroImageView.getLocalVisibleRect(rect);
                // Repositions only when the clipped top changed, so plain scrolling further down
                // the list doesn't call setY again.
                if (lastTopValue != rect.top) {
                    lastTopValue = rect.top;
                    heroImageView.setY((float) (rect.top / 2.0));
                }
            }
        });

        // The menu is fetched only when a connection exists. Otherwise an alert shows and the list
        // holds just the header.
        if (Config.isConnectingToInternet(this))
            new GetRestaurantDetails().execute(restId);
        else
            Config.showAlertForInternet(this);

        expandListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

                // Collapses the previously expanded category so at most one stays open at a time.
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    expandListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

        expandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning false leaves the click unconsumed, so child rows get the list's
                // default handling.
                return false;
            }
        });

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Re-reads cart totals when the user comes back from another screen, such as the cart, so
        // the footer matches any changes made there.
        dal = new DAL(this);
        dal.openDB();
        cartMap = dal.getCartQuantity();
        dal.closeDB();
        if (cartMap.get("qty").equals("0"))
            footer.setVisibility(View.GONE);
        else {
            footer.setVisibility(View.VISIBLE);
            qtyTv.setText(cartMap.get("qty"));
            totalPriceTv.setText(getString(R.string.rupee) + " " + cartMap.get("price"));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.e("In RestDetails", "On BackPressed From : " + from);
        // super.onBackPressed has already finished this activity. For these two origins, a new
        // task is then started on the given screen and the old back stack is cleared. Any other
        // origin simply finishes.
        if (from.equalsIgnoreCase("MostOrdered")) {
            Intent intent = new Intent(RestaurantDetails.this, MainActivity1.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (from.equalsIgnoreCase("MainActivity")) {
            Intent intent = new Intent(RestaurantDetails.this, AllRestaurants.class);
            intent.putExtra("from", "MainActivity");
            // Sends back the pre-order state computed here, not the one received.
            intent.putExtra("isPreOrder", isPreOrder);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    // AsyncTask to get Restaurant Details
    class GetRestaurantDetails extends AsyncTask<String, Void, String> {
        /**
         * Takes the restaurant id as its first argument and returns the raw response body. The
         * body is empty on a non-200 status or on an exception before reading.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable, so the user can't interact until the response is handled.
            pd = new ProgressDialog(RestaurantDetails.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            try {
                String link = "https://www.restaurant-api.example/api/getrestaurantdetails.php";
                URL url = new URL(link);
                Log.e("URL", "GetRestaurantDetails URL is : " + url.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                // Builds a form-encoded body "rest_id=<id>". The builder percent-encodes the
                // value.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("rest_id", strings[0]);
                String query = builder.build().getEncodedQuery();

                Log.e("Query", "GetRestaurantDetails Query is : " + query);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer1 = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer1.write(query);
                writer1.flush();
                writer1.close();
                os.close();
                // Only a 200 response has its body read. Any other status yields an empty result.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));

                    String strCurrentLine;
                    // Lines are joined without separators, which leaves JSON content intact.
                    while ((strCurrentLine = br.readLine()) != null)
                        result = result + strCurrentLine;

                } else
                    result = "";
            } catch (Exception e) {
                // Any network or stream failure is only logged. The result keeps whatever had been
                // appended so far.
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
                // An empty or partial body makes the JSONObject constructor throw. That is caught
                // below, so a failed request leaves the list without an adapter and only logs.
                jsonResponse = new JSONObject(s);
                // Server values replace the image and name from the intent. These are then shown
                // and passed to the adapter.
                restImage = jsonResponse.getString("background");
                restName = jsonResponse.getString("name");
                tax_amt = jsonResponse.getString("tax_amt");

                Picasso.with(RestaurantDetails.this)
                        .load(restImage)
                        .into(heroImageView);
                restNameTv.setText(restName);

                JSONArray menuArray = jsonResponse.getJSONArray("menu");

                // An empty menu array shows a snackbar instead of building an adapter.
                if (menuArray.length() > 0) {

                    listDataHeader = new ArrayList<String>();
                    listDataChild = new HashMap<String, ArrayList<HashMap<String, String>>>();
                    for (int i = 0; i < menuArray.length(); i++) {
                        JSONObject menuRow = (JSONObject) menuArray.get(i);

                        listDataHeader.add(menuRow.getString("category_name"));

                        JSONArray itemsArray = menuRow.getJSONArray("items");

                        if (itemsArray.length() > 0) {
                            ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
                            for (int j = 0; j < itemsArray.length(); j++) {
                                JSONObject itemsRow = (JSONObject) itemsArray.get(j);

                                // Only whether choices exist is stored, as the "hasOptions" flag
                                // "1" or "0". The choices themselves remain in jsonResponse, which
                                // goes to the adapter.
                                JSONArray choicesArray = itemsRow.getJSONArray("choices");
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("restItemId", itemsRow.getString("rest_item_id"));
                                map.put("itemName", itemsRow.getString("item_name"));
                                map.put("itemPrice", itemsRow.getString("item_price"));
                                map.put("itemDesc", itemsRow.getString("description"));
                                map.put("isJain", itemsRow.getString("is_jain"));
                                map.put("isNonVeg", itemsRow.getString("is_nonveg"));
                                if (choicesArray.length() > 0)
                                    map.put("hasOptions", "1");
                                else
                                    map.put("hasOptions", "0");

                                array.add(map);

                            }
                            // listDataHeader.get(i) matches menu row i because exactly one header
                            // is added per row.
                            listDataChild.put(listDataHeader.get(i), array);// Header, Child data
                        }
                    }

                    if (listDataHeader.size() > 0) {
                        // The adapter gets isPreOrder as computed in onCreate, along with the full
                        // JSON response and tax.
                        adapter = new ExpandListAdapter(RestaurantDetails.this, listDataHeader, listDataChild, jsonResponse, restId, restName, restImage, openingTime, closingTime, isPreOrder, RestaurantDetails.this, tax_amt, from);
                        expandListView.setAdapter(adapter);
                    }
                } else
                    Config.showSnackBar(RestaurantDetails.this, "None of the items for the restaurant are available yet...");
            } catch (Exception e) {
                // A missing key stops parsing at that point. If it happens before setAdapter, the
                // list shows no menu.
                Log.e("JSON Exception", "GetRestDetailsTask Message : " + e.getMessage());
            }
        }
    }
}
