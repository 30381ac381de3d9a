/*
 * Serves as the home screen: one server call fills a horizontal strip of most-ordered restaurants,
 * the search suggestions and three payment settings, and taps lead to restaurant lists, a
 * kitchen's details, the cart, the profile or the login screen. onCreate starts
 * GetMostOrderedRest, whose onPostExecute fills the list and suggestItems fields. The search view
 * is built later in onCreateOptionsMenu and filters suggestItems on each keystroke. The current
 * hour decides whether the food tile offers ordering now or pre-order. The isPreOrder field set by
 * a tile's click is read afterwards by GetHungereKitchenTask when it opens RestaurantDetails.
 * Network calls run on AsyncTask background threads, and parsing and view updates run back on the
 * main thread.
 */
package com.fenrino.hungere;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity1 extends AppCompatActivity{
    MenuItem settingsItem, loginItem;
    SearchView searchView;
    Toolbar toolbar;
    SimpleCursorAdapter searchAdapter;
    /**
     * Suggestion strings filled by GetMostOrderedRest; the array stays null until that response
     * has been parsed, which is why onQueryTextChange checks for null before matching.
     */
    String suggestItems[];
    JSONArray suggestArray;
    DAL dal;
    RecyclerView mostOrderedRestList;
    MostOrderedRestListAdapter adapter;
    /**
     * Rows for the most-ordered strip; GetMostOrderedRest appends to it, and the adapter is handed
     * this same list object rather than a copy.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<>();
    RelativeLayout selectRestaurant, selectFood, selectRestaurantPreorder, selectFoodPreorder;
    TextView mostOrderedTv, restTimeTv, restTimePreOrderTv, foodTimeTv, foodTimePreOrderTv;
    ProgressDialog pd;
    /**
     * Holds 0 for order now and 1 for pre-order; a tile's click sets it before a screen or task
     * starts, and it is passed on as the isPreOrder int extra. -1 means no tile has been tapped
     * yet.
     */
    int isPreOrder = -1;
    /**
     * Sent as the isUpdate form field of the most-ordered request.
     */
    String isUpdate = "1";
    /**
     * The type extra from the launching intent; when it is absent the up arrow is shown.
     */
    String type;

    /**
     * DAL gets the activity as its context here, so it exists before onCreateOptionsMenu opens the
     * database to read the cart count.
     */
    public MainActivity1() {
        this.dal = new DAL(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);

        Intent intent = getIntent();
        if(intent != null){
            type = intent.getStringExtra("type");
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("HungerE");

        // Only launches without a type extra get the up arrow; tapping it falls into the default
        // branch of onOptionsItemSelected, which calls onBackPressed.
        if(type == null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mostOrderedRestList = findViewById(R.id.mostOrderedRestList);
        // Horizontal and not reversed, so the most-ordered restaurants scroll sideways from the
        // first row.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(MainActivity1.this, LinearLayoutManager.HORIZONTAL, false);
        mostOrderedRestList.setLayoutManager(horizontalLayoutManager);

        selectRestaurant = findViewById(R.id.selectRestaurant);
        selectRestaurantPreorder = findViewById(R.id.selectRestaurantPreorder);
        selectFood = findViewById(R.id.selectFood);
        selectFoodPreorder = findViewById(R.id.selectFoodPreorder);
        mostOrderedTv = findViewById(R.id.mostOrderedTv);
        restTimeTv = findViewById(R.id.restTimeTv);
        restTimePreOrderTv = findViewById(R.id.restTimePreOrderTv);
        foodTimeTv = findViewById(R.id.foodTimeTv);
        foodTimePreOrderTv = findViewById(R.id.foodTimePreOrderTv);

        // These hour labels are display text only; which tiles are visible is decided by the hour
        // check further down.
        restTimeTv.setText("11:00 AM to 11:00 PM");
        restTimePreOrderTv.setText("11:00 AM to 11:00 PM");
        foodTimeTv.setText("08:00 PM to 04:00 AM");
        foodTimePreOrderTv.setText("08:00 PM to 04:00 AM");

        // The most-ordered request is sent only when a connection is reported; otherwise an alert
        // is shown, and the strip and the suggestions stay empty for this launch.
        if(Config.isConnectingToInternet(MainActivity1.this)){
            new GetMostOrderedRest().execute(isUpdate);
        } else {
            Config.showAlertForInternet(MainActivity1.this);
        }

        Calendar calendar = Calendar.getInstance();
        Date curDate = calendar.getTime();
        Log.e("In MainAct1", "CurTime Date Value : " + curDate);

        // HH gives a 24-hour clock, so 21:15 yields curHour 21 and 09:05 yields 9; only the part
        // before the colon is used.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        String curTime = format.format(curDate);
        Log.e("In MainAct1", "CurTime String Value : " + curTime);

        int colonIndex = curTime.indexOf(":");
        int curHour = Integer.parseInt(curTime.substring(0, colonIndex));

        // The order-now restaurant tile is shown unconditionally, and its pre-order twin stays
        // hidden whatever the hour.
        selectRestaurant.setVisibility(View.VISIBLE);
        selectRestaurantPreorder.setVisibility(View.GONE);

        // From 04:00 to 19:59 food can only be pre-ordered
        if(curHour < 20 && curHour >= 4){
            selectFood.setVisibility(View.GONE);
            selectFoodPreorder.setVisibility(View.VISIBLE);
        } else {
            // Hours 20 to 23 and 0 to 3 land here; for example 02:30 gives curHour 2, so food can
            // be ordered at once.
            selectFood.setVisibility(View.VISIBLE);
            selectFoodPreorder.setVisibility(View.GONE);
        }

        selectRestaurant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order-now path: AllRestaurants opens with isPreOrder 0 and from set to
                // MainActivity.
                isPreOrder = 0;
                Intent intent = new Intent(MainActivity1.this, AllRestaurants.class);
                intent.putExtra("from", "MainActivity");
                intent.putExtra("isPreOrder", isPreOrder);
                startActivity(intent);
            }
        });


        selectRestaurantPreorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPreOrder = 1;
                Intent intent = new Intent(MainActivity1.this, AllRestaurants.class);
                intent.putExtra("from", "MainActivity");
                intent.putExtra("isPreOrder", isPreOrder);
                startActivity(intent);
            }
        });

        selectFood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the task starts because onPostExecute reads the field
                // only after the response arrives, and it forwards this tile's choice.
                isPreOrder = 0;
                if(Config.isConnectingToInternet(MainActivity1.this)){
                    new GetHungereKitchenTask().execute();
                } else {
                    Config.showAlertForInternet(MainActivity1.this);
                }
            }
        });

        selectFoodPreorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPreOrder = 1;
                if(Config.isConnectingToInternet(MainActivity1.this)){
                    new GetHungereKitchenTask().execute();
                } else {
                    Config.showAlertForInternet(MainActivity1.this);
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main_menu, menu);
        settingsItem = menu.findItem(R.id.settings);
        loginItem = menu.findItem(R.id.login);
        MenuItem cartItem = menu.findItem(R.id.view_cart);
        LayerDrawable icon = (LayerDrawable) cartItem.getIcon();
        // The cart count comes from the local database each time the menu is built; the database
        // is opened and closed around that one query.
        dal.openDB();
        HashMap<String, String> cartQtyMap = dal.getCartQuantity();
        dal.closeDB();

        // A quantity of "0" hides the whole cart icon; any other value is drawn as a badge on it.
        if(cartQtyMap.get("qty").equals("0")){
            icon.setVisible(false, true);
        } else {
            icon.setVisible(true, true);
            MainActivity1.setBadgeCount(this, icon, cartQtyMap.get("qty"));
        }

        MenuItem item = menu.findItem(R.id.search);
        searchView = (SearchView) item.getActionView();
        ImageView searchIcon = searchView.findViewById(R.id.search_button);
        searchIcon.setImageResource(R.drawable.ic_action_search);

        // The suggestion adapter maps the fishName column of each cursor row into the single text
        // view of the dropdown row.
        final String[] from = new String[]{"fishName"};
        final int[] to = new int[]{android.R.id.text1};

        // Starts with a null cursor; onQueryTextChange swaps in a fresh MatrixCursor each time the
        // query text changes.
        searchAdapter = new SimpleCursorAdapter(MainActivity1.this,
                android.R.layout.simple_spinner_dropdown_item,
                null,
                from,
                to,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        searchView.setSuggestionsAdapter(searchAdapter);

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position){
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                CursorAdapter adapter = searchView.getSuggestionsAdapter();
                Cursor cursor = adapter.getCursor();
                cursor.moveToPosition(position);
                Log.e("In MainAct1", "OnSuggestClick : " + cursor.getString(cursor.getColumnIndex("fishName")));
                searchView.setQuery(cursor.getString(cursor.getColumnIndex("fishName")), false);
                Intent intent = new Intent(MainActivity1.this, AllRestaurants.class);
                intent.putExtra("searchText", cursor.getString(cursor.getColumnIndex("fishName")));
                intent.putExtra("from", "MainActivity");
                startActivity(intent);
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.e("In MainAct1", "OnQueryTextSubmit : " + query);
                Intent intent = new Intent(MainActivity1.this, AllRestaurants.class);
                intent.putExtra("searchText", query);
                intent.putExtra("from", "MainActivity");
                startActivity(intent);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Matching is a case-insensitive substring test, and each row's _ID is the item's
                // index in suggestItems; for example typing "ch" matches both "Chicken Roll" and
                // "Lunch Box".
                final MatrixCursor c = new MatrixCursor(new String[]{ BaseColumns._ID, "fishName" });
                // Suggestions are only there once the server has answered
                if (suggestItems != null) {
                    for (int i = 0; i < suggestItems.length; i++) {
                        if (suggestItems[i].toLowerCase().contains(newText.toLowerCase()))
                            c.addRow(new Object[] {i, suggestItems[i]});
                    }
                }

                // changeCursor closes the previous cursor, so each keystroke's result replaces the
                // last one.
                searchAdapter.changeCursor(c);
                return false;
            }
        });

        return true;
    }

    /**
     * Reuses a BadgeDrawable already in the ic_badge layer or creates one, sets its count text and
     * puts it back into that layer. mutate() runs before the layer is replaced, so the change
     * stays on this icon and does not spread to others built from the same drawable resource.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {
        BadgeDrawable badge;

        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        badge.setCount(count);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(Config.getSharedPreferences(MainActivity1.this, "isVerified") != null
                && Config.getSharedPreferences(MainActivity1.this, "isVerified").equalsIgnoreCase("1")){
            settingsItem.setVisible(true);
            loginItem.setVisible(false);
        } else {
            settingsItem.setVisible(false);
            loginItem.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Searching is handled by the item's action view, so this selection does nothing here.
            case R.id.search:
                break;
            case R.id.view_cart:
                Intent intent = new Intent(MainActivity1.this, ViewCartDynamic.class);
                startActivity(intent);
                break;

            case R.id.settings:
                Intent intent1 = new Intent(MainActivity1.this, ProfileSettings.class);
                startActivity(intent1);
                break;

            case R.id.login:
                // Login finishes this screen and starts Authority in a cleared task, so pressing
                // back does not return here.
                finish();
                Intent intent2 = new Intent(MainActivity1.this, Authority.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent2);
                break;

            default:
                // Reached by the up arrow enabled in onCreate.
                onBackPressed();
        }
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
        startActivity(getIntent());
    }

    /**
     * Posts isUpdate to the most-ordered endpoint and returns the response lines joined without
     * line breaks. The result is an empty string on a non-200 status or on any exception.
     */
    class GetMostOrderedRest extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            try {
                String link = "https://www.foodorders.example/app/api/mostordered.php";
                URL url = new URL(link);
                Log.e("URL", "GetMostOrderedRest URL is : " + url.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                // The body is the form-encoded query, for example isUpdate=1 for the default
                // params[0].
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("isUpdate", params[0]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query", "GetMostOrderedRest Query is : " + query);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                // Closing the writer and the stream finishes the request body before
                // getResponseCode waits for the reply.
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line = "";
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                } else {
                    result = "";
                }
            } catch (Exception e) {
                Log.e("Exception", "Message is : " + e.getMessage());
            }

            // The response carries merchant credentials, so only its length is logged
            Log.e("Response", "Length is : " + result.length());
            return result;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("code");
                String message = jsonObject.getString("message");

                // Code 101 shows a dialog that cannot be cancelled, with the server's message;
                // parsing carries on below, so the list and the suggestions are still filled.
                if(code == 101){
                    LayoutInflater li = LayoutInflater.from(MainActivity1.this);
                    View updateAppView = li.inflate(R.layout.update_app_layout, null);
                    AlertDialog alertDialog = new AlertDialog.Builder(MainActivity1.this).create();
                    alertDialog.setView(updateAppView);
                    alertDialog.setCancelable(false);
                    TextView msgTv = updateAppView.findViewById(R.id.msgTv);
                    msgTv.setText(message);
                    alertDialog.show();
                }

                // An empty most_ordered array hides both the heading and the strip; otherwise each
                // row is copied into a string map under the keys the adapter reads.
                JSONArray restArray = jsonObject.getJSONArray("most_ordered");
                if(!(restArray.length() > 0)){
                    mostOrderedTv.setVisibility(View.GONE);
                    mostOrderedRestList.setVisibility(View.GONE);
                } else {
                    for (int i = 0; i < restArray.length(); i++) {
                        JSONObject restRow = (JSONObject) restArray.get(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("restId", restRow.getString("rest_id"));
                        map.put("restName", restRow.getString("name"));
                        map.put("restImage", restRow.getString("logo"));
                        map.put("address", restRow.getString("address"));
                        map.put("area", restRow.getString("area"));
                        map.put("contactNumber", restRow.getString("contact_number"));
                        map.put("isVeg", restRow.getString("is_veg"));
                        map.put("openingTime", restRow.getString("opening_time"));
                        map.put("closingTime", restRow.getString("closing_time"));
                        map.put("rating", restRow.getString("rating"));
                        map.put("cuisines", restRow.getString("cuisines"));
                        list.add(map);
                    }

                    // The adapter is created only when rows were added, and it receives the list
                    // field itself.
                    if (!list.isEmpty()) {
                        mostOrderedTv.setVisibility(View.VISIBLE);
                        adapter = new MostOrderedRestListAdapter(MainActivity1.this, list);
                        mostOrderedRestList.setAdapter(adapter);
                    }
                }


                // These reads come after the list is built, so a missing suggestions or merchant
                // field leaves the strip shown but suggestItems null, and search offers no
                // suggestions.
                suggestArray = jsonObject.getJSONArray("suggestions");

                String merchant_id = jsonObject.getString("merchant_id");
                String merchant_key = jsonObject.getString("merchant_key");
                String link = jsonObject.getString("link");
                // The three values are saved in shared preferences under their own names.
                Config.saveSharedPreferences(MainActivity1.this, "merchant_id", merchant_id);
                Config.saveSharedPreferences(MainActivity1.this, "merchant_key", merchant_key);
                Config.saveSharedPreferences(MainActivity1.this, "link", link);

                // Each suggestion object gives its value string, kept in the order the server sent
                // them.
                suggestItems = new String[suggestArray.length()];
                for (int i = 0; i < suggestArray.length(); i++) {
                    JSONObject sugestRow = (JSONObject) suggestArray.get(i);
                    suggestItems[i] = sugestRow.getString("value");
                }
                Log.e("In MainAct", "Suggest Items Value : " + suggestItems);

            } catch (Exception e) {
                Log.e("JSON Exception", "GetMostOrderedRest Message : " + e.getMessage());
            }
        }

    }


    /**
     * Posts with no body to the kitchen endpoint and returns the response text, or an empty string
     * on a non-200 status or any exception.
     */
    class GetHungereKitchenTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            try {
                String link = "https://www.foodorders.example/app/api/getkitchen.php";
                URL url = new URL(link);
                Log.e("URL", "GetHungereKitchenTask URL is : " + url.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line = "";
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
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            try {
                // The response is one object: its id, passed on as a string, and its opening and
                // closing times open RestaurantDetails with a blank image and name, along with the
                // isPreOrder set by the tapped food tile. An empty or malformed response throws
                // and is only logged, so the tap opens nothing.
                JSONObject jsonObject = new JSONObject(result);

                Intent intent = new Intent(MainActivity1.this, RestaurantDetails.class);
                intent.putExtra("from", "MainActivity");
                intent.putExtra("isPreOrder", isPreOrder);
                intent.putExtra("restId", "" + jsonObject.getInt("id"));
                intent.putExtra("restImage", "");
                intent.putExtra("restName", "");
                intent.putExtra("openingTime", jsonObject.getString("opening_time"));
                intent.putExtra("closingTime", jsonObject.getString("closing_time"));
                startActivity(intent);


            } catch (Exception e){
                Log.e("JSON Exception", "GetHungereKitchenTask Message : " + e.getMessage());
            }
        }
    }

}
