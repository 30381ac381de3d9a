/*
 * Builds the two-level menu list for one restaurant: each group is a category title from
 * _listDataHeader, and each child is an item map found in _listDataChild under that title. Each
 * child row has an action label whose click looks the item up by id in the "menu" array of
 * jsonResponse. An item with a non-empty "choices" array opens OptionsActivity. Any other item
 * adds one unit to the local cart through DAL, after a Yes/No dialog when the cart's preorder type
 * differs from isPreOrder. The cart totals are then written into the footer views of rd. The
 * "userAnswer" shared preference carries the dialog answer from one click to the next.
 */
package com.fenrino.hungere;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for an ExpandableListView. Rows come from the header list and child map, while cart
 * actions use the raw JSON response and the restaurant fields kept below.
 */
public class ExpandListAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate rows, read string resources, build DAL objects, read and write preferences,
     * show toasts and the dialog, and start OptionsActivity. The intent carries no new-task flag
     * and the dialog is built on this context, so it needs to be an Activity.
     */
    private Context _context;
    private List<String> _listDataHeader; // header titles
    // child item maps keyed by header title
    private HashMap<String, ArrayList<HashMap<String, String>>> _listDataChild;
    /**
     * Only the click handler reads this. It walks "menu", then each entry's "items", and reads
     * "rest_item_id", "choices", "item_price" and "item_name" from each item.
     */
    private JSONObject jsonResponse;
    /**
     * Restaurant details forwarded to OptionsActivity as extras. restId, restName and restImage
     * are also stored with every cart row inserted here.
     */
    private String restId, restName, restImage, openingTime, closingTime;
    /**
     * Passed to matchListOfOptionsFromItemId when an item with no choices is added. Nothing in
     * this class adds to it, so the lookup always gets an empty option list.
     */
    ArrayList<Integer> selectedOptions = new ArrayList<>();
    /**
     * Order type of this screen, compared with the cart's type turned into 0 or 1 (cartPreOrder).
     * It is also stored on inserted rows and forwarded to OptionsActivity.
     */
    private int isPreOrder;
    /**
     * dal serves the direct add path and is closed before the click handler returns. dal1 is
     * replaced by a fresh DAL inside the dialog's Yes callback, because that callback runs after
     * dal has been closed.
     */
    private DAL dal, dal1;
    /**
     * Screen whose footer, qtyTv and totalPriceTv are updated with cart totals after each direct
     * add.
     */
    private RestaurantDetails rd;
    /**
     * Kept as a string and passed unchanged to OptionsActivity and insertIntoCart.
     */
    private String tax_amt;
    /**
     * Latest result of getCartQuantity. Its "qty" and "price" values drive the footer.
     */
    private HashMap<String, String> cartMap;
    /**
     * Forwarded only as the "from" extra of OptionsActivity.
     */
    private String from;

    /**
     * Stores the given references and builds two DAL objects without opening a database. Both list
     * structures and jsonResponse must be non-null for the getters and the click handler to work.
     */
    public ExpandListAdapter(Context context, List<String> listDataHeader,
                             HashMap<String, ArrayList<HashMap<String, String>>> listChildData, JSONObject jsonResponse,
                             String restId, String restName, String restImage, String openingTime, String closingTime, int isPreOrder,
                             RestaurantDetails rd, String tax_amt, String from) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.jsonResponse = jsonResponse;
        this.restId = restId;
        this.restName = restName;
        this.restImage = restImage;
        this.openingTime = openingTime;
        this.closingTime = closingTime;
        this.isPreOrder = isPreOrder;
        this.rd = rd;
        this.tax_amt = tax_amt;
        this.from = from;
        dal = new DAL(_context);
        dal1 = new DAL(_context);

    }

    /**
     * Copies four fields of the backing child map into a new map. "restItemId" is not copied,
     * which is why the click handler reads the id from _listDataChild directly. A key missing from
     * the backing map ends up as a null value here.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("itemName", this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon).get("itemName"));
        map.put("itemPrice", this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon).get("itemPrice"));
        map.put("itemDesc", this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon).get("itemDesc"));
        map.put("hasOptions", this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon).get("hasOptions"));
        return map;
    }

    /**
     * Returns only the position, so ids repeat across groups. This matches hasStableIds returning
     * false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Binds one item row. Views are recycled through ChildViewHolder, so every field is set again
     * on each call. A new listener is attached each time so that it captures the current
     * groupPosition and childPosition rather than those of the row the view last showed.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // A fresh copy built by getChild, so changes to it do not reach the backing data.
        final HashMap<String, String> map = (HashMap<String, String>) getChild(groupPosition, childPosition);

        ChildViewHolder childViewHolder;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.row_expand_list_item, null);

            childViewHolder = new ChildViewHolder();
            childViewHolder.listChildNameTv = convertView.findViewById(R.id.listItemNameTv);
            childViewHolder.listChildPriceTv = convertView.findViewById(R.id.listItemPriceTv);
            childViewHolder.listChildViewDetailsTv = convertView.findViewById(R.id.listItemViewDetailsTv);
            childViewHolder.listChildDescTv = convertView.findViewById(R.id.listItemDescTv);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        childViewHolder.listChildNameTv.setText(map.get("itemName"));
        // Shows the R.string.rupee text, a space, then the raw price string. For example,
        // itemPrice "120" shows as that symbol followed by " 120".
        childViewHolder.listChildPriceTv.setText(_context.getString(R.string.rupee) + " " + map.get("itemPrice"));
        // itemDesc must not be null. An empty description uses GONE, so the row collapses with no
        // blank space.
        if (!map.get("itemDesc").equals("")) {
            childViewHolder.listChildDescTv.setVisibility(View.VISIBLE);
            childViewHolder.listChildDescTv.setText(map.get("itemDesc"));
        } else {
            childViewHolder.listChildDescTv.setVisibility(View.GONE);
        }
        // Only the exact value "0" gives "Add", and any other value gives "View Details". The
        // click handler does not use this flag; it decides from the length of the item's JSON
        // "choices" array.
        if (map.get("hasOptions").equals("0")) {
            childViewHolder.listChildViewDetailsTv.setText("Add");
        } else {
            childViewHolder.listChildViewDetailsTv.setText("View Details");
        }

        childViewHolder.listChildViewDetailsTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("In Expand Adapter", "On Click");
                // Read from the backing map because the copy from getChild has no "restItemId".
                String selectedItemId = _listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosition).get("restItemId");
                Log.e("In Expand Adapter", "In onChildClick Id : 16842960 RestItemId : " + selectedItemId);

                try {
                    // A missing "menu" or "items" key throws JSONException, which is caught at the
                    // end and only logged, so the click has no visible effect.
                    JSONArray menu = jsonResponse.getJSONArray("menu");
                    JSONObject eachRow;

                    if (menu.length() > 0) {
                        for (int i = 0; i < menu.length(); i++) {
                            eachRow = (JSONObject) menu.get(i);
                            JSONArray itemsArray = eachRow.getJSONArray("items");

                            if (itemsArray.length() > 0) {
                                // The scan stops at the first match, so an id listed under two
                                // categories opens one screen or adds one unit.
                                for (int j = 0; j < itemsArray.length(); j++) {
                                    final JSONObject itemObj = (JSONObject) itemsArray.get(j);
                                    if (itemObj.getString("rest_item_id").equals(selectedItemId)) {
                                        // Every item scanned up to the match must have a "choices"
                                        // array, or JSONException ends the click.
                                        JSONArray choicesArray = itemObj.getJSONArray("choices");
                                        Intent intent;
                                        // Items with choices go to the options screen with the
                                        // whole array sent as a JSON string. The cart and footer
                                        // are not touched on this path.
                                        if (choicesArray.length() > 0) {
                                            intent = new Intent(_context, OptionsActivity.class);
                                            intent.putExtra("from", from);
                                            intent.putExtra("restItemId", itemObj.getString("rest_item_id"));
                                            intent.putExtra("itemPrice", itemObj.getString("item_price"));
                                            intent.putExtra("itemName", itemObj.getString("item_name"));
                                            intent.putExtra("restId", restId);
                                            intent.putExtra("restName", restName);
                                            intent.putExtra("restImage", restImage);
                                            intent.putExtra("openingTime", openingTime);
                                            intent.putExtra("closingTime", closingTime);
                                            intent.putExtra("choicesArray", choicesArray.toString());
                                            intent.putExtra("isPreOrder", isPreOrder);
                                            intent.putExtra("tax_amt", tax_amt);
                                            _context.startActivity(intent);
                                        } else {
                                            // No choices, so one unit is added directly, either as
                                            // a new row or by raising the quantity of the matching
                                            // row.
                                            long cartId;
                                            // Opened here and closed after the footer totals are
                                            // read below. Every branch, including the one that
                                            // only shows the dialog, passes through that close.
                                            dal.openDB();
                                            // Returns "item" as "true" or "false", plus "cart_id"
                                            // when it is "true". It is final so the Yes callback
                                            // can read it later.
                                            final HashMap<String, String> matchMap = dal.matchListOfOptionsFromItemId(Integer.parseInt(selectedItemId), selectedOptions, false);
                                            // Supplies "cartItems", compared with "0" for an empty
                                            // cart, and "isPreOrder" as "true" or "false" for the
                                            // type already in the cart.
                                            HashMap<String, String> mapOrderType = dal.getCartItemOrderType();

                                            Log.e("In Expand Adapter", "MatchListOfOptionsFromDB map : " + matchMap);

                                            // With an empty cart, nothing can be mixed. Storing
                                            // "no" makes the next add into a non-empty cart of the
                                            // other type ask again.
                                            if (mapOrderType.get("cartItems").equals("0")) {
                                                Log.e("In Expand Adapter", "In If GetCartItemOrderType map : " + mapOrderType);
                                                Config.saveSharedPreferences(_context, "userAnswer", "no");
                                                // Price and ids go through Integer.parseInt, so they
                                                // must be whole-number strings. A value such as
                                                // "120.50" throws NumberFormatException, which the
                                                // JSONException handler does not catch.
                                                if (matchMap.get("item").equals("false")) {
                                                    cartId = dal.insertIntoCart(0, Integer.parseInt(itemObj.getString("rest_item_id")), 1,
                                                            Integer.parseInt(itemObj.getString("item_price")), itemObj.getString("item_name"),
                                                            Integer.parseInt(restId), restName, restImage, 0, isPreOrder, tax_amt);
                                                    Toast.makeText(_context, itemObj.getString("item_name") + " has been added to cart", Toast.LENGTH_SHORT).show();
                                                    Log.e("In Expand Adapter", "AddBtn Inserted CartId : " + cartId);
                                                } else if (matchMap.get("item").equals("true")) {
                                                    // Existing row: read its quantity, add one and write
                                                    // it back. A quantity of 2 becomes 3.
                                                    int cartId1 = Integer.parseInt(matchMap.get("cart_id"));
                                                    int quantityInt = dal.getCartItemQty(cartId1);
                                                    quantityInt += 1;
                                                    cartId = dal.updateCart(cartId1, quantityInt);
                                                    Toast.makeText(_context, itemObj.getString("item_name") + " has been added to cart", Toast.LENGTH_SHORT).show();
                                                    Log.e("In Expand Adapter", "AddBtn Updated CartId : " + cartId);

                                                }
                                            } else {

                                                // Stays -1 if the cart flag is neither "true" nor
                                                // "false". -1 differs from both 0 and 1, so the
                                                // dialog then appears with the normal-order message.
                                                int cartPreOrder = -1;
                                                Log.e("In Expand Adapter", "In Else GetCartItemOrderType map : " + mapOrderType);

                                                // Only a stored answer leads to an add. If this
                                                // returns null, neither branch runs and the click
                                                // just refreshes the footer.
                                                if (Config.getSharedPreferences(_context, "userAnswer") != null) {
                                                    Log.e("In Expand Adapter", "In Else -> If userAnswer : " + Config.getSharedPreferences(_context, "userAnswer"));
                                                    // "no" means the user has not agreed to mixing, so
                                                    // the types are compared. Any other stored value,
                                                    // such as "yes" after an earlier Yes, adds the item
                                                    // without asking.
                                                    if (Config.getSharedPreferences(_context, "userAnswer").equalsIgnoreCase("no")) {

                                                        if (mapOrderType.get("isPreOrder").equalsIgnoreCase("true")) {
                                                            cartPreOrder = 1;
                                                        } else if (mapOrderType.get("isPreOrder").equalsIgnoreCase("false")) {
                                                            cartPreOrder = 0;
                                                        }

                                                        // Example: the cart flag "true" gives cartPreOrder
                                                        // 1, and on a screen with isPreOrder 0 the two
                                                        // differ, so the dialog is shown.
                                                        if (isPreOrder != cartPreOrder) {
                                                            Log.e("In Expand Adapter", "CartPreOrder and isPreOrder Value : " + cartPreOrder + " n " + isPreOrder);

                                                            // cartPreOrder is the order type already in the
                                                            // cart. Only when it is 1 does the message say the
                                                            // new item turns into a preorder.
                                                            String message = "";
                                                            // Ask before mixing preorder and normal order items in the cart
                                                            if (cartPreOrder == 1) {
                                                                message = "Your cart contains items of preorder. If you add this item, this item will also be considered as preorder. Do you want to continue ? ";
                                                            } else {
                                                                message = "Your cart contains items of normal order. If you add this item your whole order will be considered as preorder. Do you want to continue ? ";
                                                            }

                                                            // show() does not block. The handler goes on to read
                                                            // totals and close dal before the user answers, so
                                                            // the Yes callback repeats the add and the footer
                                                            // update on its own connection.
                                                            new AlertDialog.Builder(_context).setMessage(message).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // Stored "yes" lets later adds of the other type
                                                                    // skip the dialog. That lasts until an add into an
                                                                    // empty cart sets the answer back to "no".
                                                                    Config.saveSharedPreferences(_context, "userAnswer", "yes");
                                                                    try {
                                                                        // A new DAL is needed because dal was already closed
                                                                        // when the dialog first appeared.
                                                                        dal1 = new DAL(_context);
                                                                        long addCartId;
                                                                        dal1.openDB();

                                                                        if (matchMap.get("item").equals("false")) {
                                                                            addCartId = dal1.insertIntoCart(0, Integer.parseInt(itemObj.getString("rest_item_id")), 1,
                                                                                    Integer.parseInt(itemObj.getString("item_price")), itemObj.getString("item_name"),
                                                                                    Integer.parseInt(restId), restName, restImage, 0, isPreOrder, tax_amt);

                                                                            Toast.makeText(_context, itemObj.getString("item_name") + " has been added to cart", Toast.LENGTH_SHORT).show();
                                                                            Log.e("In Expand Adapter", "AddBtn Inserted CartId : " + addCartId);
                                                                        } else if (matchMap.get("item").equals("true")) {

                                                                            int cartId1 = Integer.parseInt(matchMap.get("cart_id"));
                                                                            int quantityInt = dal1.getCartItemQty(cartId1);
                                                                            quantityInt += 1;
                                                                            addCartId = dal1.updateCart(cartId1, quantityInt);
                                                                            Toast.makeText(_context, itemObj.getString("item_name") + " has been added to cart", Toast.LENGTH_SHORT).show();
                                                                            Log.e("In Expand Adapter", "AddBtn Updated CartId : " + addCartId);
                                                                        }
                                                                        // Refreshed again here because the footer update
                                                                        // after the dialog ran before this insert or update.
                                                                        cartMap = dal1.getCartQuantity();


                                                                        if (cartMap.get("qty").equals("0")) {
                                                                            rd.footer.setVisibility(View.GONE);
                                                                        } else {
                                                                            rd.footer.setVisibility(View.VISIBLE);
                                                                            rd.qtyTv.setText(cartMap.get("qty"));
                                                                            rd.totalPriceTv.setText(_context.getString(R.string.rupee) + " " + cartMap.get("price"));
                                                                        }
                                                                        dal1.closeDB();
                                                                    } catch (JSONException je) {
                                                                        Log.e("In RestDetails", "OnChildClick In Dialog Exception Msg : " + je.getMessage());
                                                                    }
                                                                }
                                                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // The cart is left as it was. The answer stays "no",
                                                                    // so the next add of the other type asks again.
                                                                    Config.saveSharedPreferences(_context, "userAnswer", "no");
                                                                    dialog.dismiss();
                                                                }
                                                            }).show();
                                                        } else {
                                                            // Same order type as the cart, so the item is added
                                                            // with no dialog.
                                                            Log.e("In Expand Adapter", "CartPreOrder and isPreOrder Value : " + cartPreOrder + " n " + isPreOrder);
                                                            if (matchMap.get("item").equals("false")) {
                                                                cartId = dal.insertIntoCart(0, Integer.parseInt(itemObj.getString("rest_item_id")), 1,
                                                                        Integer.parseInt(itemObj.getString("item_price")), itemObj.getString("item_name"),
                                                                        Integer.parseInt(restId), restName, restImage, 0, isPreOrder, tax_amt);
                                                                Toast.makeText(_context, itemObj.getString("item_name") + " has been added to cart", Toast.LENGTH_SHORT).show();
                                                                Log.e("In Expand Adapter", "AddBtn Inserted CartId : " + cartId);
                                                            } else if (matchMap.get("item").equals("true")) {
                                                                int cartId1 = Integer.parseInt(matchMap.get("cart_id"));
                                                                int quantityInt = dal.getCartItemQty(cartId1);
                                                                quantityInt += 1;
                                                                cartId = dal.updateCart(cartId1, quantityInt);
                                                                Toast.makeText(_context, itemObj.getString("item_name") + " has been added to cart", Toast.LENGTH_SHORT).show();
                                                                Log.e("In Expand Adapter", "AddBtn Updated CartId : " + cartId);

                                                            }
                                                        }
                                                    } else {
                                                        // The stored answer is not "no", so the item is
                                                        // added whatever the order types are.
                                                        Log.e("In Expand Adapter", "In Else -> If userAnswer : " + Config.getSharedPreferences(_context, "userAnswer"));
                                                        if (matchMap.get("item").equals("false")) {
                                                            cartId = dal.insertIntoCart(0, Integer.parseInt(itemObj.getString("rest_item_id")), 1,
                                                                    Integer.parseInt(itemObj.getString("item_price")), itemObj.getString("item_name"),
                                                                    Integer.parseInt(restId), restName, restImage, 0, isPreOrder, tax_amt);
                                                            Toast.makeText(_context, itemObj.getString("item_name") + " has been added to cart", Toast.LENGTH_SHORT).show();
                                                            Log.e("In Expand Adapter", "AddBtn Inserted CartId : " + cartId);
                                                        } else if (matchMap.get("item").equals("true")) {
                                                            int cartId1 = Integer.parseInt(matchMap.get("cart_id"));
                                                            int quantityInt = dal.getCartItemQty(cartId1);
                                                            quantityInt += 1;
                                                            cartId = dal.updateCart(cartId1, quantityInt);
                                                            Toast.makeText(_context, itemObj.getString("item_name") + " has been added to cart", Toast.LENGTH_SHORT).show();
                                                            Log.e("In Expand Adapter", "AddBtn Updated CartId : " + cartId);

                                                        }
                                                    }
                                                }
                                            }
                                            // Read after any change on the direct path. A "qty" of
                                            // "0" hides the footer, and otherwise the count and
                                            // the price are shown.
                                            cartMap = dal.getCartQuantity();
                                            dal.closeDB();

                                            if (cartMap.get("qty").equals("0")) {
                                                rd.footer.setVisibility(View.GONE);
                                            } else {
                                                rd.footer.setVisibility(View.VISIBLE);
                                                rd.qtyTv.setText(cartMap.get("qty"));
                                                rd.totalPriceTv.setText(_context.getString(R.string.rupee) + " " + cartMap.get("price"));
                                            }
                                        }
                                        // Leaves onClick once the first matching item is handled,
                                        // whichever path was taken.
                                        return;
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException je) {
                    // Only JSON errors are caught here. They are logged, and the cart and footer
                    // are left unchanged.
                    Log.e("In Expand Adapter", "OnChildClick Exception Msg : " + je.getMessage());
                }
            }
        });
        return convertView;
    }

    /**
     * Returns 0 when either structure is null or the header has no entry in the child map, so that
     * group shows no rows.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (this._listDataChild != null && this._listDataHeader != null && this._listDataChild.get(this._listDataHeader.get(groupPosition)) != null)
            return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
        else
            return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // getGroupView casts this to String, so headers must be strings.
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Position only, in line with hasStableIds returning false.
        return groupPosition;
    }

    /**
     * Binds a category header and swaps the indicator image by expansion state. There is no
     * holder, so the views are looked up again on every call.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.row_expand_list_parent, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        ImageView groupIndicatorIv = convertView.findViewById(R.id.groupIndicatorIv);
        lblListHeader.setText(headerTitle);

        if (isExpanded)
            groupIndicatorIv.setImageResource(R.drawable.ic_group_expand);
        else
            groupIndicatorIv.setImageResource(R.drawable.ic_group_expand_right);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they can change when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows can be selected, but the cart action is driven by the listener on the action label,
        // not by a child-click callback.
        return true;
    }

    /**
     * Caches the four row views so recycled rows skip findViewById.
     */
    static class ChildViewHolder {
        TextView listChildNameTv;
        TextView listChildDescTv;
        TextView listChildPriceTv;
        TextView listChildViewDetailsTv;
    }
}
