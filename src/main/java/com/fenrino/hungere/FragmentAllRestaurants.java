/*
 * Fetches the full restaurant list when the fragment's view is built and shows it in a vertical
 * RecyclerView. A missing connection shows the internet alert instead, and the list stays empty.
 * GetAllRestaurants posts with no body and returns the response text, or an empty string on
 * failure. onPostExecute turns each JSON entry into a map of camel-case keys, keeping only matches
 * for a searchText extra from the host activity's intent when there is one, and hands the maps to
 * a new AllRestaurantListAdapter. The list field is shared between fetches and cleared before each
 * refill.
 */
package com.fenrino.hungere;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAllRestaurants extends Fragment {
    Toolbar toolbar;
    TextView toolbarTitleTv;
    RecyclerView restaurantList;
    AllRestaurantListAdapter adapter;
    ProgressDialog pd;
    /**
     * Owned by this fragment and reused across fetches; the adapter receives this same list
     * object.
     */
    ArrayList<HashMap<String,String>> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_all_restaurants,container,false);
        // The fragment adds no items of its own to the options menu.
        setHasOptionsMenu(false);

        toolbar = rootView.findViewById(R.id.toolbar);
        // The title view is looked up inside the fragment's own toolbar, not in the activity's
        // layout.
        toolbarTitleTv = toolbar.findViewById(R.id.toolbarTitleTv);
        toolbarTitleTv.setText("Restaurants");

        restaurantList = rootView.findViewById(R.id.restaurantList);
        restaurantList.setLayoutManager(new LinearLayoutManager(getActivity()));

        if (Config.isConnectingToInternet(getContext())){
            new GetAllRestaurants().execute();
        }else{
            Config.showAlertForInternet(getActivity());
        }

        return rootView;
    }

    class GetAllRestaurants extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is built on the host activity; pd is the field onPostExecute later
            // dismisses.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String response = "";
            String line;
            try {
                /** Creating a URL object using the String representation of URL **/
                String link = "https://www.mealsite.example/mealsite/api/getallrestaurants.php";
                URL url = new URL(link);
                Log.e("URL","GetAllRestaurantsTask URL is : "+url.toString());

                /** Initializing the connection object and setting different parameters **/
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Sent as POST although no body is written; the reply does not depend on any
                // parameter.
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                // A non-200 reply leaves response empty, and the JSON parse in onPostExecute then
                // fails and is only logged.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    /** Reading the response from the server using buffered reader **/
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                }

            } catch (Exception e) {
                Log.e("Exception ", "Message is : " + e.getMessage());
            }

            Log.e("Response", "Value is : " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Left while loading: the screen and its dialog's window are gone.
            if (getActivity() == null)
                return;
            pd.dismiss();

            try {
                // An empty or non-JSON response throws here; the catch only logs it, so no list
                // and no message appear.
                JSONObject json = new JSONObject(result);
                // A reply without a "restaurants" array also throws and is handled the same way.
                JSONArray restArray = json.getJSONArray("restaurants");

                // The "none available" message covers only an empty server array; entries that are
                // all filtered out by the search show nothing and no message.
                if (restArray.length() > 0){
                    // Started from home's search box, the list keeps only the restaurants whose
                    // name or cuisines hold the text.
                    String searchText = getActivity().getIntent().getStringExtra("searchText");
                    // A view made again fetches again, so the list starts empty each time.
                    list.clear();
                    for (int i = 0; i < restArray.length(); i++){
                        JSONObject c = (JSONObject) restArray.get(i);
                        // Matching ignores case: searchText "PIZ" keeps an entry whose cuisines
                        // are "pizza, pasta" even if its name has no match. A null searchText
                        // keeps every entry, and an empty one also does, since every string
                        // contains "".
                        if (searchText != null && !c.getString("name").toLowerCase().contains(searchText.toLowerCase())
                                && !c.getString("cuisines").toLowerCase().contains(searchText.toLowerCase()))
                            continue;
                        // Each getString throws if its key is missing from an entry, which stops
                        // the loop and skips setting the adapter, so nothing is shown.
                        HashMap<String, String> hp = new HashMap<String, String>();
                        hp.put("restId", c.getString("rest_id"));
                        hp.put("restName", c.getString("name"));
                        hp.put("restImage",c.getString("logo"));
                        hp.put("address",c.getString("address"));
                        hp.put("area",c.getString("area"));
                        hp.put("contactNumber",c.getString("contact_number"));
                        hp.put("isVeg",c.getString("is_veg"));
                        hp.put("openingTime",c.getString("opening_time"));
                        hp.put("closingTime",c.getString("closing_time"));
                        hp.put("rating",c.getString("rating"));
                        hp.put("cuisines",c.getString("cuisines"));
                        hp.put("review",c.getString("review"));
                        hp.put("status",c.getString("status"));
                        hp.put("wholeTime",c.getString("whole_time"));
                        list.add(hp);
                    }

                    if (!list.isEmpty()) {
                        // A new adapter is built on each successful fetch, always over the shared
                        // list object.
                        adapter = new AllRestaurantListAdapter(getActivity(),list,"MainActivity",0);
                        restaurantList.setAdapter(adapter);
                    }
                }else{
                    Config.showSnackBar(getActivity(),"None of the restaurants are available yet...");
                }
            } catch (Exception e) {
                // Any parse failure is only logged; the user sees no list and no message.
                Log.e("JSON Exception", "LoginTask Message : " + e.getMessage());
            }
        }
    }

}
