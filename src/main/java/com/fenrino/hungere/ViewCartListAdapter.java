/*
 * Backs a RecyclerView of cart rows, each a string map with keys such as cartId, itemQty,
 * itemTotalPrice and itemOptionPrice, and keeps a running cart total that it writes into the
 * owning ViewCart screen's total view. Plus and minus clicks recompute one row's price from its
 * per-unit option price and new quantity, save the quantity through DAL, and patch the row and
 * total views in place. Delete asks for confirmation, removes the cart row from the database and
 * restarts ViewCart. Update fetches restaurant details in a background task, finds the matching
 * menu item and opens OptionsActivity with its choices and the row's saved options, finishing the
 * current screen first. The update click stores the row's ids, quantity and price in fields that
 * the later lookup reads, so those fields must be set before the task runs.
 */
package com.fenrino.hungere;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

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

public class ViewCartListAdapter extends RecyclerView.Adapter<ViewCartListAdapter.MyViewHolder> {
    JSONArray itemArray= new JSONArray();
    private ArrayList<HashMap<String,String>> itemList=new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Running cart total in whole units, seeded by the constructor and adjusted on each quantity
     * change by subtracting a row's old total and adding its new one.
     */
    private int totalPrice;
    private ViewCart vc;
    DAL dal;
    private JSONObject jsonObject;
    private String from;
    private String basePrice;
    /**
     * Filled partly by the update click (ids, quantity, cart price) and partly by the restaurant
     * lookup (name, image), then copied into the OptionsActivity intent.
     */
    private String restId, itemId, itemQty, itemCartPrice, restName,restImage;
    private JSONArray choicesArray;
    private int cartId;

    /**
     * The list is kept by reference, so edits the click handlers make to its maps also change the
     * caller's maps; total should equal the sum of the rows' itemTotalPrice values for the
     * subtract-and-add updates to stay correct.
     */
    public ViewCartListAdapter(Context ctx,ArrayList<HashMap<String,String>> list,int total,ViewCart vc) {
        context=ctx;
        inflater=LayoutInflater.from(ctx);
        itemList=list;
        this.totalPrice=total;
        this.vc=vc;
        dal=new DAL(ctx);
    }

    /**
     * Notifies only this removal, so later rows shift down by one; for example delete(2) on five
     * rows leaves four. totalPrice is not changed here.
     */
    public void delete(int position) { //removes the row
        itemList.remove(position);
        notifyItemRemoved(position);
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Listeners are attached once per holder and look up the row through getAdapterPosition at
        // click time, so a recycled holder acts on whichever row it currently shows.
        final View view=inflater.inflate(R.layout.row_view_cart_items_test,parent,false);
        final MyViewHolder holder=new MyViewHolder(view);

        holder.plusIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long updatedId;
                int position = holder.getAdapterPosition();
                HashMap<String,String> map = itemList.get(position);

                // The quantity comes from the displayed text, which onBindViewHolder set from
                // itemQty; non-numeric text would make parseInt throw.
                int qty = Integer.parseInt(holder.qtyTv.getText().toString());
                int initItemTotalPrice = Integer.parseInt(map.get("itemTotalPrice"));
                int optionsPrice = Integer.parseInt(map.get("itemOptionPrice"));

                // Example: total 500, row total 150 at option price 50 and qty 3; subtracting
                // gives 350, qty becomes 4, adding 50 * 4 = 200 gives 550.
                totalPrice = totalPrice - initItemTotalPrice;

                qty++;

                dal.openDB();
                // The cart row is addressed by its cartId; the returned value is only logged.
                updatedId = dal.updateCart(Integer.parseInt(map.get("cartId")), qty);
                dal.closeDB();

                totalPrice = totalPrice + (optionsPrice * qty);

                // Both keys are replaced so a later rebind of this row shows the new quantity and
                // price rather than the values it was first bound with.
                map.remove("itemTotalPrice");
                map.remove("itemQty");
                map.put("itemTotalPrice", "" + (optionsPrice * qty));
                map.put("itemQty", "" + qty);

                holder.qtyTv.setText(qty + "");

                holder.itemPriceTv.setText(context.getString(R.string.rupee) + " " + map.get("itemTotalPrice"));

                vc.totalPriceTv.setText(context.getString(R.string.rupee) + " " + totalPrice);    //vc-> viewcart object

                Log.e("In ViewCartListAdapter", "PlusBtn Map n UpdatedId Value : " + map + " & " + updatedId);
            }
        });

        holder.minusIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long updatedId = 0;
                int position = holder.getAdapterPosition();
                HashMap<String,String> map = itemList.get(position);

                int qty = Integer.parseInt(holder.qtyTv.getText().toString());
                int initItemTotalPrice = Integer.parseInt(map.get("itemTotalPrice"));
                int optionsPrice = Integer.parseInt(map.get("itemOptionPrice"));

                // Quantity never drops below 1 here: at qty 1 nothing changes in the database or
                // views. Example: qty 2 at 40 with total 300 gives 300 - 80 = 220, qty 1, then 220
                // + 40 = 260.
                if(qty>1) {
                    totalPrice = totalPrice - initItemTotalPrice;

                    qty--;

                    dal.openDB();
                    updatedId = dal.updateCart(Integer.parseInt(map.get("cartId")), qty);
                    dal.closeDB();

                    totalPrice = totalPrice + (optionsPrice * qty);

                    map.remove("itemTotalPrice");
                    map.remove("itemQty");
                    map.put("itemTotalPrice", "" + (optionsPrice * qty));
                    map.put("itemQty", "" + qty);

                    holder.qtyTv.setText(qty + "");

                    holder.itemPriceTv.setText(context.getString(R.string.rupee) + " " + map.get("itemTotalPrice"));

                    vc.totalPriceTv.setText(context.getString(R.string.rupee) + " " + totalPrice);
                }

                Log.e("In ViewCartListAdapter","MinusBtn Map n UpdatedId Value : "+map +" & "+updatedId);
            }
        });

        holder.updateIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                HashMap<String,String> map = itemList.get(position);

                Log.e("In ViewCartListAdapter","UpdateBtn HasOptions Value : "+map.get("hasOptions"));

                // These fields are read only after the background task finishes, so a second
                // update click before then overwrites what the first lookup will use.
                restId = map.get("restId");
                itemId = map.get("itemId");
                cartId = Integer.parseInt(map.get("cartId"));
                itemCartPrice = map.get("itemTotalPrice"); // pricePerItem * qty
                itemQty = map.get("itemQty"); // qty

                // Without a connection only an alert is shown; the context must be an Activity for
                // the cast here and in the other handlers.
                if(Config.isConnectingToInternet(context)) {
                    new GetRestaurantDetails().execute(restId);
                }else {
                    Config.showAlertForInternet((Activity) context);
                }
            }
        });

        holder.deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // The map is captured as final so the Yes handler deletes the row that was tapped,
                // even if positions change while the dialog is open.
                final HashMap<String,String> map = itemList.get(position);

                new AlertDialog.Builder(context)
                        .setMessage("Are you sure you want to delete this item ? ")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dal.openDB();
                                // Deletion happens only on Yes and is keyed by the row's cartId;
                                // the adapter's own list is not edited here.
                                long deletedId = dal.deleteCartItem(Integer.parseInt(map.get("cartId")));

                                Log.e("In ViewCartListAdapter", "DeleteBtn Value : " + deletedId);

                                dal.closeDB();

                                // Restart the cart screen so it reloads from the database
                                ((Activity) context).finish();
                                // The current screen is finished before the new ViewCart starts,
                                // so only the freshly loaded instance remains.
                                Intent i = new Intent(context, ViewCart.class);
                                context.startActivity(i);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HashMap<String,String> map = itemList.get(position);
        // Picasso loads the restImage value and fit() scales it to the ImageView's measured size.
        Picasso.with(context).load(map.get("restImage")).fit().into(holder.restImageIv);

        // Each row map must carry hasOptions and isOptions, since equals is called on their
        // values; only "1" shows the update icon, and any other value hides it.
        if( map.get("hasOptions").equals("1")){
            holder.updateIv.setVisibility(View.VISIBLE);
        }else{
            holder.updateIv.setVisibility(View.GONE);
        }

        holder.itemNameTv.setText(map.get("itemName"));
        holder.itemPriceTv.setText(context.getString(R.string.rupee) + " " + map.get("itemTotalPrice"));
        holder.qtyTv.setText(map.get("itemQty"));

        // In the else branch the text is cleared so a recycled view does not keep the previous
        // row's option names.
        if(map.get("isOptions").equals("1")){
            holder.optionsNameTv.setVisibility(View.VISIBLE);
            holder.optionsNameTv.setText(map.get("optionsName"));
        }else {
            holder.optionsNameTv.setVisibility(View.VISIBLE);
            holder.optionsNameTv.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Caches the row views by id once per inflated row_view_cart_items_test layout so binding and
     * clicks avoid repeated lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView restImageIv, minusIv, plusIv, updateIv, deleteIv;
        TextView itemNameTv,qtyTv,itemPriceTv, minusTv, plusTv, optionsNameTv, restNameTv;

        public MyViewHolder(View itemView) {
            super(itemView);
            restImageIv = itemView.findViewById(R.id.restImageIv);
            itemNameTv=itemView.findViewById(R.id.itemNameTv);
            minusIv = itemView.findViewById(R.id.minusIv);
            plusIv = itemView.findViewById(R.id.plusIv);
            qtyTv=itemView.findViewById(R.id.qtyTv);
            itemPriceTv=itemView.findViewById(R.id.itemPriceTv);
            optionsNameTv = itemView.findViewById(R.id.optionsNameTv);
            updateIv = itemView.findViewById(R.id.updateIv);
            deleteIv = itemView.findViewById(R.id.deleteIv);
        }

        public void getData() {
        }
    }

    /**
     * Reads restaurant JSON stored in shared preferences under jsonHungerEResponse and runs the
     * same menu search that onPostExecute runs on a fresh server response.
     */
    private void getHungerEKitchenDetails() {
        JSONObject jsonHungerEResponse = null;
        try {
            jsonHungerEResponse = new JSONObject(Config.getSharedPreferences(context, "jsonHungerEResponse"));

            restImage = jsonHungerEResponse.getString("background");
            restName = jsonHungerEResponse.getString("name");

            // Every menu section and every item in it are scanned; the loops do not stop at a
            // match, so each item whose rest_item_id equals itemId triggers the finish-and-launch
            // steps below.
            JSONArray menuArray = jsonHungerEResponse.getJSONArray("menu");
            if (menuArray.length() > 0) {
                for (int m = 0; m < menuArray.length(); m++) {
                    JSONObject menuRow = (JSONObject) menuArray.get(m);
                    JSONArray itemsArray = menuRow.getJSONArray("items");
                    if (itemsArray.length() > 0) {
                        for (int j = 0; j < itemsArray.length(); j++) {
                            JSONObject itemsRow = (JSONObject) itemsArray.get(j);

                            if (itemsRow.getString("rest_item_id").equals(itemId)){
                                basePrice = itemsRow.getString("item_price");
                                choicesArray = itemsRow.getJSONArray("choices");

                                dal.openDB();
                                // The saved option ids for this cart row come from the database
                                // and are passed on so OptionsActivity can preselect them.
                                ArrayList<Integer> selectedOptions = dal.getCartItemsOptions(cartId);
                                dal.closeDB();

                                ((Activity)context).finish();

                                Intent i = new Intent(context, OptionsActivity.class);
                                i.putExtra("from", "ViewCart");
                                i.putExtra("restItemId", itemId);
                                i.putExtra("itemPrice", basePrice);
                                i.putExtra("itemName", itemsRow.getString("item_name"));
                                i.putExtra("restId", restId);
                                i.putExtra("restName", restName);
                                i.putExtra("restImage", restImage);
                                i.putExtra("choicesArray", choicesArray.toString());
                                // An ArrayList<Integer> matches putExtra's Serializable overload,
                                // so the receiver must read it back as a Serializable.
                                i.putExtra("selectedOptionsOfCart", selectedOptions);
                                // cartId travels as a string, while the other values keep the
                                // string form they had in the row map or JSON.
                                i.putExtra("cartId", cartId + "");
                                i.putExtra("itemQty", itemQty);
                                i.putExtra("itemCartPrice", itemCartPrice);

                                context.startActivity(i);
                            }
                        }
                    }
                }
            }
        } catch (JSONException je) {
            // A missing or malformed cache, or a missing key, is only logged; no screen is opened
            // in that case.
            Log.e("In ViewCartAdapter", "In GetHungerEKitchenDetails JSON Excp Msg : " + je.getMessage());
        }
    }

    /**
     * Fetches a restaurant's details with a POST on a background thread, then searches the menu
     * and launches OptionsActivity on the UI thread in onPostExecute, where touching the Activity
     * is allowed.
     */
    class GetRestaurantDetails extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            String response = "";

            try {
                String link;
                link = "https://www.foodorders.example/api/getrestaurantdetails.php";

                URL url = new URL(link);
                Log.e("URL", "GetRestaurantDetails URL is : " + url.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                // The restaurant id is sent as a form-encoded body; getEncodedQuery yields the
                // percent-encoded "rest_id=<id>" pair.
                Uri.Builder builder = new Uri.Builder().appendQueryParameter("rest_id", args[0]);

                String query = builder.build().getEncodedQuery();
                Log.e("Query", "GetRestaurantDetails Query is : " + query);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                // Only HTTP 200 reads a body; any other status leaves the response empty.
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    // Lines are concatenated without separators, which is enough for a JSON body.
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                } else {
                    response = "";
                }
            } catch (Exception e) {
                // Any network or stream failure is logged, and the response keeps whatever was
                // read before it, often nothing.
                Log.e("Exception ", "Message is : " + e.getMessage());
            }
            Log.e("Response", "Value is : " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // An empty or partial response makes this constructor throw, which the catch below
                // logs, so a failed request leaves the cart screen unchanged.
                JSONObject jsonResponse = new JSONObject(s);

                restImage = jsonResponse.getString("background");
                restName = jsonResponse.getString("name");

                JSONArray menuArray = jsonResponse.getJSONArray("menu");
                if (menuArray.length() > 0) {
                    for (int m = 0; m < menuArray.length(); m++) {
                        JSONObject menuRow = (JSONObject) menuArray.get(m);
                        JSONArray itemsArray = menuRow.getJSONArray("items");
                        if (itemsArray.length() > 0) {
                            for (int j = 0; j < itemsArray.length(); j++) {
                                JSONObject itemsRow = (JSONObject) itemsArray.get(j);

                                // itemId is compared as a string with the item's rest_item_id, so
                                // both must use the same textual form.
                                if (itemsRow.getString("rest_item_id").equals(itemId)) {
                                    basePrice = itemsRow.getString("item_price");
                                    choicesArray = itemsRow.getJSONArray("choices");

                                    dal.openDB();
                                    ArrayList<Integer> selectedOptions = dal.getCartItemsOptions(cartId);
                                    dal.closeDB();

                                    ((Activity) context).finish();

                                    Intent i = new Intent(context, OptionsActivity.class);
                                    i.putExtra("from", "ViewCart");
                                    i.putExtra("restItemId", itemId);
                                    i.putExtra("itemPrice", basePrice);
                                    i.putExtra("itemName", itemsRow.getString("item_name"));
                                    i.putExtra("restId", restId);
                                    i.putExtra("restName", restName);
                                    i.putExtra("restImage", restImage);
                                    i.putExtra("choicesArray", choicesArray.toString());
                                    i.putExtra("selectedOptionsOfCart", selectedOptions);
                                    i.putExtra("cartId", cartId + "");
                                    i.putExtra("itemQty", itemQty);
                                    i.putExtra("itemCartPrice", itemCartPrice);

                                    context.startActivity(i);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("JSON Exception", "In ViewCartListAdapter Message : " + e.getMessage());
            }
        }
    }
}
