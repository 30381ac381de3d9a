/*
 * Keeps a local SQLite store for two separate sets of data: a shopping cart whose lines can carry
 * chosen options, and lead-tracking records (leads, staff, each lead's activity history, exchange
 * vehicles, a vehicle catalog and branches). A caller builds a DAL with a Context, calls openDB to
 * set the shared handle myDB, runs any number of query or update methods, then calls closeDB; each
 * query or update method goes through myDB, so none can run before openDB. Cart methods read cart
 * rows and look up each line's selected_options rows by cart_id in code, to work out totals, tax
 * and JSON for display. Most lead list methods choose their scope from the "is_manager" shared
 * preference: for a manager, leads in the branch tied to staff whose manager_id or staff_id is the
 * given id; for sales staff, leads whose assign_id is the given id. A lead's stage is read from
 * its newest history row, ignoring rows with activity_id 13.
 */
package com.fenrino.hungere;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no database connection until openDB runs; all later calls share the one handle kept in
 * myDB.
 */
public class DAL {
    /**
     * Used by openDB to build the open helper, and by the lead methods to read the "is_manager"
     * preference through Config.getSharedPreferences.
     */
    Context context=null;
    /**
     * Null until openDB runs. closeDB closes it but keeps the reference, so any query made after
     * closeDB reaches a closed SQLiteDatabase, which throws IllegalStateException, until openDB is
     * called again.
     */
    SQLiteDatabase myDB = null;
    /**
     * Only stores the context; no database work is done until openDB.
     */
    public DAL(Context context) {
        this.context = context;
    }
    /**
     * Each call builds a new helper and asks it for a writable handle. On first use the helper's
     * onCreate creates the cart and selected_options tables and the lead tables.
     * getWritableDatabase throws SQLiteException if the file cannot be opened for writing.
     */
    public void openDB()
    {
        Dbhelper dbhelper = new Dbhelper(context);
        myDB = dbhelper.getWritableDatabase();
    }
    /**
     * Throws NullPointerException if openDB has not run, because myDB is still null.
     */
    public void closeDB()
    {
        myDB.close();
    }
    /**
     * Adds one cart line and returns the new cart_id, which SQLite assigns through AUTOINCREMENT,
     * or -1 if the insert fails. That id is the value insertIntoSelectedOptions expects as cartId.
     * tax_amt is kept as text but totalTax and getCartTax parse it with Double.parseDouble, so it
     * must hold a numeric string such as "5" or "12.5". No check is made for an existing line with
     * the same item_id; matchListOfOptionsFromItemId is the lookup for that.
     */
    public long insertIntoCart(int userId, int itemId, int qty, int price, String itemName, int restId, String restName, String restImage, int hasOptions,int isPreorder,String tax_amt)
    {
        ContentValues value = new ContentValues();
        value.put("user_id", userId);
        value.put("item_id", itemId);
        value.put("quantity", qty);
        value.put("price", price);
        value.put("item_name",itemName);
        value.put("rest_id",restId);
        value.put("rest_name",restName);
        value.put("rest_image",restImage);
        value.put("has_options",hasOptions);
        value.put("is_preorder",isPreorder); //to check there is any preOrder
        // Stored as text; a value that does not parse as a double makes totalTax and getCartTax
        // throw NumberFormatException later.
        value.put("tax_amt",tax_amt);

        // SQLiteDatabase.insert logs and returns -1 on a failed insert rather than throwing, so
        // callers must check for -1.
        return myDB.insert("cart", null, value);
    }
    /**
     * Adds one chosen option to an existing cart line; call it once per option, after
     * insertIntoCart has returned the cartId. option_price is a per-unit extra: the total and tax
     * methods add it to the line's price before multiplying by quantity. Nothing here checks that
     * cartId matches a cart row.
     */
    public long insertIntoSelectedOptions(int cartId,int choiceId,String choiceTitle,String choiceAlias,int optionId, int optionPrice, String optionTitle)
    {
        ContentValues value = new ContentValues();
        value.put("cart_id",cartId);
        value.put("choice_id", choiceId);
        value.put("choice_title",choiceTitle);
        value.put("choice_alias",choiceAlias);
        value.put("option_id", optionId);
        value.put("option_title",optionTitle);
        value.put("option_price",optionPrice);

        return myDB.insert("selected_options", null, value);
    }
    /**
     * Sets the line's quantity to the given value rather than adding to it, and returns the number
     * of rows changed: 1 when cartId exists, 0 otherwise. Its option rows are left as they are.
     */
    public long updateCart(int cartId,int quantity)
    {
        ContentValues values = new ContentValues();
        values.put("quantity",quantity);
        return myDB.update("cart",values,"cart_id = "+cartId,null);
    }
    /**
     * Removes every option row of the line first, then sets its quantity. The caller must add the
     * new option set again through insertIntoSelectedOptions. The returned count covers only the
     * cart update, not the deleted options.
     */
    public long updateCartItemsOptions(int cartId,int quantity)
    {
        myDB.delete("selected_options","cart_id = "+cartId,null);
        ContentValues values = new ContentValues();
        values.put("quantity",quantity);
        return myDB.update("cart",values,"cart_id = "+cartId,null);
    }
    /**
     * True when any cart line has this item_id, whatever options it carries; the cursor is never
     * moved, only its count is read.
     */
    public boolean addedToCart(int itemId)
    {
        String query = "select * from cart where item_id = "+itemId;
        Cursor cursor = myDB.rawQuery(query,null);
        if(cursor.getCount() > 0)
            return true;
        else
            return false;
    }

    /**
     * Tax for the whole cart. Each line is taxed at its own rate as (price + sum of its option
     * prices) × quantity × tax_amt / 100, and the results are summed. Example: price 100, options
     * 20 and 10, quantity 2, tax_amt "5" gives 130 × 2 = 260, then 260 × 5 / 100 = 13.0. An empty
     * cart gives 0.
     */
    public double totalTax()
    {
        double tax_amount=0;
        Cursor cursor=myDB.rawQuery("select * from cart",null);
        if(cursor.getCount()>0)
        {
            while (cursor.moveToNext()){
                int qty=cursor.getInt(cursor.getColumnIndex("quantity"));
                int itemPrice=cursor.getInt(cursor.getColumnIndex("price"));
                // Throws NumberFormatException for non-numeric text and NullPointerException when
                // tax_amt is null, since parseDouble does not accept null.
                double tax_amt=Double.parseDouble(cursor.getString(cursor.getColumnIndex("tax_amt")));

                // One query per cart line, keyed by that line's cart_id, gathers its option rows.
                Cursor cursor1=myDB.rawQuery("select * from selected_options where cart_id = "+cursor.getInt(cursor.getColumnIndex("cart_id")),null);
                if(cursor1.getCount() > 0)
                {
                    while (cursor1!=null && cursor1.moveToNext())
                    {
                        // Option prices are added to the unit price before the quantity is
                        // applied, so each option is charged once per unit.
                        itemPrice += cursor1.getInt(cursor1.getColumnIndex("option_price"));
                    }
                }
                cursor1.close();
                // Integer product of the unit price with options and the quantity, then widened to
                // double for the percentage step.
                double calculation = itemPrice*qty;

                // tax_amt is a percentage: 260 at "5" adds 13.0.
                tax_amount +=  tax_amt*calculation/100;
            }

        }
        cursor.close();
        return tax_amount;
    }

    /**
     * Returns a code for which restaurants are in the cart, tested against rest_id 7. It returns 1
     * when no line has rest_id 7, including an empty cart; 0 when every line has rest_id 7; and 2
     * when lines with rest_id 7 and lines with other rest_ids are both present. Example: rest_ids
     * {7, 3} give 0 after the first query and 2 after the second.
     */
    public int getFlag()
    {
        int confirm=-1;
        Cursor c1 = myDB.rawQuery("select distinct rest_id from cart where rest_id = 7",null);
        if(c1.moveToNext())
        {
            confirm=0;
        }
        // Runs whether or not the first query found rest_id 7; its result is only read when it
        // did.
        Cursor c2 = myDB.rawQuery("select distinct rest_id from cart where rest_id != 7",null);
        // With no rest_id 7 line, the answer is 1 whatever the second query found.
        if(confirm==0)
        {
            if(c2.moveToNext())
                confirm=2;

        }
        else
            confirm=1;
        c1.close();
        c2.close();
        return confirm;
    }
    /**
     * Looks for a cart line with this item and exactly this option set, so the caller can raise
     * that line's quantity instead of adding a duplicate line. The map holds "item"
     * ("true"/"false") and, when the item is present, "cart_id"; with hasOptions it also holds
     * "options", which is "true" only when a line's option ids equal selectedOptions as a set of
     * the same size. Without hasOptions, any line with the item is enough and "cart_id" is that of
     * the last matching row.
     */
    public HashMap<String,String> matchListOfOptionsFromItemId(int itemId, ArrayList<Integer> selectedOptions,boolean hasOptions)
    {
        HashMap<String,String> hmap = new HashMap<>();
        if(hasOptions)
        {
            // match and flag both become 1 only once a line matches. After that the loop body is
            // skipped, so "cart_id" stays on the matching line.
            int flag = 0, match = 0;
            ArrayList<Integer> cartOptions = new ArrayList<>();
            Cursor cursor1 = myDB.rawQuery("select * from cart where item_id = "+itemId,null);
            // An item with no cart line gives only "item":"false", with no "cart_id" or "options".
            if(cursor1.getCount() > 0)
            {
                hmap.put("item","true");
                while (cursor1 != null && cursor1.moveToNext())
                {
                    if(match == 0 && flag ==0) {
                        // Written before the comparison, so a line that fails is replaced by the
                        // next one. When no line matches, "cart_id" and "options" describe the
                        // last line checked.
                        hmap.put("cart_id",""+cursor1.getInt(cursor1.getColumnIndex("cart_id")));
                        // Opened only to see whether selected_options holds any rows at all.
                        Cursor cursor2 = myDB.rawQuery("select * from selected_options",null);
                        // When selected_options is empty, cartOptions stays empty. A request with
                        // no options then counts as a match for the first line.
                        if(cursor2.getCount() > 0)
                        {
                            // Gathers the option ids of this one line.
                            Cursor cursor3 = myDB.rawQuery("select * from selected_options where cart_id = " + cursor1.getInt(cursor1.getColumnIndex("cart_id")), null);
                            Log.e("In DAL","In MatchOptions OptionCursor Count : "+cursor3.getCount());
                            // Cleared for each line so the ids of the line before do not carry
                            // over.
                            cartOptions.clear();
                            if (cursor3.getCount() > 0)
                            {
                                while (cursor3 != null && cursor3.moveToNext())
                                {
                                            cartOptions.add(cursor3.getInt(cursor3.getColumnIndex("option_id")));
                                }
                            }
                            cursor3.close();
                        }//If OPtions
                        cursor2.close();
                            // Equal sizes are checked first; this is also what keeps res, sized by
                            // cartOptions, in range for the loop indexed by selectedOptions.
                            if (cartOptions.size() == selectedOptions.size()) {
                                Log.e("In DAL", "In MatchOptions CartOptions Size Value : " + cartOptions.size() + " & SelectedOptions Size : " + selectedOptions.size());
                                match=1;
                                flag =1;
                                hmap.put("options","true");
                                if (cartOptions.size() > 0) {
                                    // res[i] records whether the i-th requested option is among
                                    // this line's options.
                                    int[] res = new int[cartOptions.size()];
                                    for(int i=0;i<selectedOptions.size();i++)
                                    {
                                        // contains compares Integer values, so order does not
                                        // matter: selected [6, 5] against cart [5, 6] gives res
                                        // [1, 1] and a match.
                                        if (cartOptions.contains(selectedOptions.get(i))) {
                                            res[i] = 1;
                                            Log.e("In DAL","In MatchOptions Flag Value : "+flag);
                                        }
                                        else
                                            res[i] = 0;
                                    }
                                    // Any 0 in res clears flag, so this line fails and the loop
                                    // goes on to the next line for the same item.
                                    for (int j=0;j<res.length;j++)
                                    {
                                        if(res[j] == 0)
                                            flag=0;
                                    }
                                    if(flag!=0) {
                                        hmap.put("options", "true");
                                    }
                                    else {
                                        // Resetting match lets the next cart line be compared.
                                        match=0;
                                        hmap.put("options", "false");
                                    }
                                }
                                Log.e("In Dal","In MatchOptions Size same : Flag n Match : "+flag+" n "+match);
                            } else {
                                hmap.put("options","false");
                                Log.e("In Dal","In MatchOptions Size diff : Flag n Match : "+flag+" n "+match);
                            }
                    }
                }

            }
            else
                hmap.put("item","false");
            cursor1.close();
        }
        else
        {
            // Without options, every cart line for the item counts, and the last row read decides
            // "cart_id".
            Cursor cursor1 = myDB.rawQuery("select * from cart where item_id = "+itemId,null);
            if(cursor1.getCount() > 0)
            {
                while (cursor1 != null && cursor1.moveToNext())
                {
                    hmap.put("item","true");
                    hmap.put("cart_id",""+cursor1.getInt(cursor1.getColumnIndex("cart_id")));
                }
            }
            else
                hmap.put("item","false");
            cursor1.close();
        }
        return hmap;
    }
    /**
     * Cart summary: "qty" is the number of cart lines, not the sum of their quantities, and
     * "price" is the sum of (price + option prices) × quantity. Example: a line at 100 with a 20
     * option and quantity 2, plus a line at 50 with quantity 1, gives qty "2" and price "290". An
     * empty cart gives only qty "0", with no "price" key.
     */
    public HashMap<String,String> getCartQuantity()
    {
        HashMap<String,String> hmap = new HashMap<>();
        int quantity = 0, item_price = 0, quantity_price = 0;
        String sql = "select * from cart";
        Cursor cursor = myDB.rawQuery(sql,null);
        if(cursor.getCount() > 0) {
            hmap.put("qty",""+cursor.getCount());
            while (cursor != null && cursor.moveToNext()) {
                item_price = cursor.getInt(cursor.getColumnIndex("price"));
                quantity = cursor.getInt(cursor.getColumnIndex("quantity"));
                // Checks whether any option rows exist before querying this line's own rows; when
                // the table is empty the line is priced from its base price alone.
                Cursor cursor2 = myDB.rawQuery("select * from selected_options", null);
                if (cursor2.getCount() > 0) {
                    Cursor cursor3 = myDB.rawQuery("select * from selected_options where cart_id = " + cursor.getInt(cursor.getColumnIndex("cart_id")), null);
                    int option_price = 0;
                    if (cursor3.getCount() > 0) {
                        while (cursor3 != null && cursor3.moveToNext()) {
                            option_price += cursor3.getInt(cursor3.getColumnIndex("option_price"));
                        }
                        // Options are added per unit: (100 + 20) × 2 = 240.
                        quantity_price += (item_price + option_price) * quantity;

                    }
                    else
                    {
                        quantity_price += (item_price) * quantity;

                    }
                    cursor3.close();
                }
                else {
                    quantity_price += (item_price) * quantity;
                }
                cursor2.close();
            }
            // Set only for a non-empty cart, so callers must allow for a missing "price".
            hmap.put("price",""+quantity_price);

        }
        else
            hmap.put("qty","0");
        cursor.close();
        return hmap;
    }


    /**
     * Builds the cart as JSON grouped by restaurant: {"code":100, "itemArray":[[line, ...], ...]},
     * with one inner array per distinct rest_id in the order each first appears. Each line object
     * carries the restaurant and item fields, and an "optionsArray" only when it has option rows.
     * An empty cart gives code 101 with a message. A JSONException is logged, and the object built
     * so far is returned.
     */
    public JSONObject getCartItems(){
        ArrayList<Integer> arrayList = new ArrayList();
        String sql = "select * from cart";
        Cursor cursor = myDB.rawQuery(sql, null);
        if (cursor.getCount() > 0) {
            while (cursor != null && cursor.moveToNext()) {
                // Collects distinct rest_ids; contains keeps each restaurant once, in first-seen
                // order.
                if(!arrayList.contains(cursor.getInt(cursor.getColumnIndex("rest_id"))))
                    arrayList.add(cursor.getInt(cursor.getColumnIndex("rest_id")));
            }
        }
        cursor.close();
        JSONObject completeJsonObject = new JSONObject();
        try {
            if(arrayList.size() > 0)
            {
                completeJsonObject.put("code",100);
                JSONArray itemArray = new JSONArray();
                for (int i = 0; i < arrayList.size(); i++) {
                    // A second pass per restaurant reads its lines, so lines are grouped even when
                    // the cart rows for different restaurants are interleaved.
                    Cursor cursor1 = myDB.rawQuery("select * from cart where rest_id = " + arrayList.get(i), null);
                    if (cursor1.getCount() > 0) {
                        JSONArray jsonArray = new JSONArray();
                        while (cursor1 != null && cursor1.moveToNext()) {
                            JSONObject itemObject = new JSONObject();
                            itemObject.put("restId", cursor1.getInt(cursor1.getColumnIndex("rest_id")));
                            itemObject.put("restName", cursor1.getString(cursor1.getColumnIndex("rest_name")));
                            itemObject.put("restImage", cursor1.getString(cursor1.getColumnIndex("rest_image")));
                            itemObject.put("cartId", cursor1.getInt(cursor1.getColumnIndex("cart_id")));
                            itemObject.put("itemId", cursor1.getInt(cursor1.getColumnIndex("item_id")));
                            itemObject.put("itemName", cursor1.getString(cursor1.getColumnIndex("item_name")));
                            itemObject.put("itemPrice", cursor1.getInt(cursor1.getColumnIndex("price")));
                            itemObject.put("itemQty", cursor1.getInt(cursor1.getColumnIndex("quantity")));
                            itemObject.put("hasOptions",cursor1.getInt(cursor1.getColumnIndex("has_options")));
                            // Passed on as the stored text, without parsing.
                            itemObject.put("tax_amt",cursor1.getString(cursor1.getColumnIndex("tax_amt")));


                            // Checks whether the options table has any rows before querying this
                            // line's own rows.
                            Cursor cursor2 = myDB.rawQuery("select * from selected_options", null);
                            if (cursor2.getCount() > 0) {
                                Cursor cursor3 = myDB.rawQuery("select * from selected_options where cart_id = " + cursor1.getInt(cursor1.getColumnIndex("cart_id")), null);
                                if(cursor3.getCount() > 0)
                                {
                                    JSONArray optionsArray = new JSONArray();
                                    while(cursor3 != null && cursor3.moveToNext())
                                    {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("choiceId",cursor3.getInt(cursor3.getColumnIndex("choice_id")));
                                        jsonObject.put("choiceTitle",cursor3.getString(cursor3.getColumnIndex("choice_title")));
                                        jsonObject.put("choiceAlias",cursor3.getString(cursor3.getColumnIndex("choice_alias")));
                                        jsonObject.put("optionId",cursor3.getInt(cursor3.getColumnIndex("option_id")));
                                        jsonObject.put("optionTitle",cursor3.getString(cursor3.getColumnIndex("option_title")));
                                        jsonObject.put("optionPrice",cursor3.getInt(cursor3.getColumnIndex("option_price")));
                                        optionsArray.put(jsonObject);
                                    }
                                    // Added only when this line has option rows; lines without
                                    // options have no "optionsArray" key at all.
                                    itemObject.accumulate("optionsArray",optionsArray);
                                }
                            }
                            jsonArray.put(itemObject);
                        }
                        itemArray.put(jsonArray);
                    }
                }
                // Only the code-100 path adds "itemArray"; the code-101 path has "message"
                // instead.
                completeJsonObject.accumulate("itemArray", itemArray);
            }
            else
            {
                completeJsonObject.put("code",101);
                completeJsonObject.put("message","None of the items are available yet...");
            }

        } catch (JSONException je) {
            Log.e("In DAL", "In GetCartItems Excp Msg : " + je.getMessage());
        }
        return completeJsonObject;
    }



    /**
     * getCartTax
     * <p/>
     * to get the tax of the cart items grouped by restaurant
     *
     * @return ArrayList<HashMap<String, String>>
     * containing arraylist details which includes totalTax from each restaurant
     */
    public ArrayList<HashMap<String, String>> getCartTax() {
        ArrayList<HashMap<String, String>> arrayItems = new ArrayList<HashMap<String, String>>();

        ArrayList<Integer> arrayList = new ArrayList();

        String sql = "select * from cart";
        Cursor cursor = myDB.rawQuery(sql, null);
        // Same rest_id grouping as getCartItems.
        if (cursor.getCount() > 0) {
            while (cursor != null && cursor.moveToNext()) {
                if (!arrayList.contains(cursor.getInt(cursor.getColumnIndex("rest_id"))))
                    arrayList.add(cursor.getInt(cursor.getColumnIndex("rest_id")));
            }
        }
        cursor.close();

        for (int i = 0; i < arrayList.size(); i++) {
            HashMap<String, String> hashMap = new HashMap<String, String>(); //for the resturant details
            double totalTax=0;
            Cursor cursor1 = myDB.rawQuery("select * from cart where rest_id = " + arrayList.get(i), null);
            if (cursor1.getCount() > 0) {

                while (cursor1 != null && cursor1.moveToNext()) {
                    int itemPrice = cursor1.getInt(cursor1.getColumnIndex("price"));
                    int itemQty = cursor1.getInt(cursor1.getColumnIndex("quantity"));
                    // Throws NumberFormatException for non-numeric tax text, as in totalTax.
                    double tax_amt = Double.parseDouble(cursor1.getString(cursor1.getColumnIndex("tax_amt")));
                    hashMap.put("restaurantName",cursor1.getString(cursor1.getColumnIndex("rest_name")));
                    // Overwritten by each line, so the rate kept is that of the last line read for
                    // the restaurant.
                    hashMap.put("restaurantTax",cursor1.getString(cursor1.getColumnIndex("tax_amt")));//perticular restaurant tax

                    // Unlike getCartQuantity, no check of the whole options table is made first;
                    // an empty result simply adds nothing.
                    Cursor cursor2 = myDB.rawQuery("select * from selected_options where cart_id = " + cursor1.getInt(cursor1.getColumnIndex("cart_id")), null);
                    if (cursor2.getCount() > 0) {
                        while (cursor2 != null && cursor2.moveToNext()) {
                            itemPrice += cursor2.getInt(cursor2.getColumnIndex("option_price"));
                        }
                    }

                    double calculation = itemPrice * itemQty;
                    totalTax += tax_amt*calculation/100;
                    // Formatted again after each line; only the value after the last line remains.
                    hashMap.put("totalTax",String.format("%.2f",totalTax));//perticular restaurant total tax

                }
            }
            arrayItems.add(hashMap);
        }
        return arrayItems;
    }

    /**
     * Option ids of one cart line in the order the query returns them; empty when the line has no
     * options. Callers can compare the result with a new selection, as
     * matchListOfOptionsFromItemId does.
     */
    public ArrayList<Integer> getCartItemsOptions(int cartId){
        ArrayList<Integer> arrayList = new ArrayList();
        String sql = "select * from selected_options";
        // Checks whether the options table has any rows before querying for this line.
        Cursor cursor = myDB.rawQuery(sql, null);
        if (cursor.getCount() > 0) {
            Cursor cursor1 = myDB.rawQuery("select * from selected_options where cart_id = " + cartId, null);
            if(cursor1.getCount() > 0)
            {
                while(cursor1 != null && cursor1.moveToNext())
                {
                    arrayList.add(cursor1.getInt(cursor1.getColumnIndex("option_id")));
                }
            }
            cursor1.close();
        }
        cursor.close();
        return arrayList;
    }
    /**
     * Quantity of one cart line, or 0 when no row has this cart_id.
     */
    public int getCartItemQty(int cartId)
    {
        int qty = 0;
        String query = "select * from cart where cart_id = "+cartId;
        Cursor cursor = myDB.rawQuery(query,null);
        if(cursor.getCount() > 0)
        {
            if(cursor.moveToNext())
            {
                qty = cursor.getInt(cursor.getColumnIndex("quantity"));
            }
        }
        return qty;
    }

    /**
     * Sorts the cart by is_preorder. "cartItems" is the line count. "isPreOrder" is "true" when
     * every line is 1, "false" when every line is 0, and "mixed" otherwise. Example: [1, 0, 1]
     * gives preOrder 2 and orderNow 1, neither equal to 3, so "mixed". An empty cart gives only
     * "cartItems":"0".
     */
    public HashMap<String,String> getCartItemOrderType()
    {
        int[] arrayType;
        HashMap<String,String> hashMap = new HashMap<>();
        int orderNow=0,preOrder=0;
        String sql = "select * from cart";
        Cursor cursor = myDB.rawQuery(sql, null);
        if(cursor.getCount() > 0)
        {
            hashMap.put("cartItems",""+cursor.getCount());
            // Sized from the count so each row's flag has a slot.
            arrayType = new int[cursor.getCount()];
            int i=0;
            while (cursor!=null && cursor.moveToNext())
            {
                arrayType[i] = cursor.getInt(cursor.getColumnIndex("is_preorder"));
                i++;
            }
            // A value other than 0 or 1 counts in neither total, so it leads to "mixed".
            for (int j=0;j<arrayType.length;j++)
            {
                if(arrayType[j] == 0) {
                    orderNow++;
                }
                else if(arrayType[j] == 1)
                    preOrder++ ;
            }
            if(preOrder == arrayType.length)
                hashMap.put("isPreOrder","true");
            else if(orderNow == arrayType.length)
                hashMap.put("isPreOrder","false");
            else
                hashMap.put("isPreOrder","mixed");
        }
        else
            hashMap.put("cartItems","0");
        return hashMap;
    }
    /**
     * Removes the line and its options. The return value is the number of option rows deleted, so
     * a line without options returns 0 even when it was removed.
     */
    public long deleteCartItem(int cartId)
    {
        myDB.delete("cart","cart_id = "+cartId,null);
        return myDB.delete("selected_options","cart_id = "+cartId,null);
    }
    /**
     * Empties both cart tables; the return value counts only the option rows deleted.
     */
    public long deleteCart()
    {
        myDB.delete("cart",null,null);
        return myDB.delete("selected_options",null,null);
    }

    /**
     * branch_id is the primary key supplied by the caller, so reusing an id makes insert return -1
     * instead of replacing the row.
     */
    public long insertIntoBranch(int branchId, String branchName)
    {
        ContentValues cValue = new ContentValues();
        cValue.put("branch_id",branchId);
        cValue.put("branch_name",branchName);

        return myDB.insert("branch",null,cValue);
    }
    /**
     * The parent vehicle id goes into the vehicle_id primary key; child rows in vehicle refer to
     * it through parent_vehicle_id.
     */
    public long insertIntoParentVehicle(int parentId, String parentName)
    {
        ContentValues cValue = new ContentValues();
        cValue.put("vehicle_id",parentId);
        cValue.put("vehicle_name",parentName);

        return myDB.insert("parent_vehicle",null,cValue);
    }
    /**
     * Adds a staff row. When isSent is 1 the given staffId is stored. Otherwise staffId is ignored
     * and the new id is one more than the largest staff_id in the table. Example: existing ids 5
     * and 42 give 43, and an empty table gives 1. Returns the row id, or -1 when the id already
     * exists.
     */
    public long insertIntoStaff(String name, String contactNum, String emailId, String password, int isManager, int managerId, int branchId, int isSent, int staffId)
    {
        if(isSent == 1) {
            ContentValues cValue = new ContentValues();
            cValue.put("name", name);
            cValue.put("contact_number", contactNum);
            cValue.put("email_id", emailId);
            cValue.put("password", password);
            cValue.put("is_manager", isManager);
            cValue.put("manager_id", managerId);
            cValue.put("branch_id", branchId);
            cValue.put("staff_id",staffId);
            cValue.put("is_sent", isSent);

            return myDB.insert("staff", null, cValue);
        }
        else {
            // Ordering by staff_id descending with LIMIT 1 reads the largest id.
            Cursor cursor = myDB.rawQuery("select * from staff order by staff_id desc limit 1",null);
            int nextStaffId =0;
            if(cursor.moveToNext())
            {
                nextStaffId = cursor.getInt(cursor.getColumnIndex("staff_id"));
            }
            // Stays 1 when the table is empty, because nextStaffId starts at 0.
            nextStaffId = nextStaffId+1;
            ContentValues cValue = new ContentValues();
            cValue.put("name", name);
            cValue.put("contact_number", contactNum);
            cValue.put("email_id", emailId);
            cValue.put("password", password);
            cValue.put("is_manager", isManager);
            cValue.put("manager_id", managerId);
            cValue.put("branch_id", branchId);
            cValue.put("staff_id",nextStaffId);
            cValue.put("is_sent", isSent);

            return myDB.insert("staff", null, cValue);
        }
    }
    /**
     * Adds a lead, choosing lead_id as insertIntoStaff chooses staff_id: leadId is stored when
     * isSent is 1, otherwise the new id is the largest lead_id plus 1 (1 when empty). staffId goes
     * to staff_id and assignId to assign_id; the manager lists join on staff_id, the sales lists
     * filter on assign_id, and assign_id 0 is what getUnassignedLead looks for.
     */
    public long insertIntoLead(String username, String contactNum, String emailId,String address,
                                                String sourceOfInquiry, String reference, String customerCategory, String segment, String optiId,
                                                int branchId, int staffId, int assignId, String date, String time, int vehicleId, int isSent,int leadId)
    {
        if(isSent == 1) {
            Log.e("InIf", "InIf InsertIntoLead");
            ContentValues cValue = new ContentValues();
            cValue.put("username", username);
            cValue.put("lead_id",leadId);
            cValue.put("user_contact_num", contactNum);
            cValue.put("address",address);
            cValue.put("user_email",emailId);
            cValue.put("source_of_inquiry",sourceOfInquiry);
            cValue.put("reference",reference);
            cValue.put("user_category",customerCategory);
            cValue.put("segment",segment);
            cValue.put("opti_id",optiId);
            cValue.put("branch_id", branchId);
            cValue.put("assign_id", assignId);
            cValue.put("staff_id", staffId);
            cValue.put("date", date);
            cValue.put("time", time);
            cValue.put("vehicle_id", vehicleId);
            cValue.put("is_sent", isSent);

            return myDB.insert("lead", null, cValue);
        }
        else {
            // Largest existing lead_id, found by ordering descending with LIMIT 1.
            Cursor cursor = myDB.rawQuery("select * from lead order by lead_id desc limit 1",null);
            int nextLeadId =0;
            if(cursor.moveToNext())
            {
                nextLeadId = cursor.getInt(cursor.getColumnIndex("lead_id"));
            }
            nextLeadId = nextLeadId+1;
            ContentValues cValue = new ContentValues();
            cValue.put("lead_id",nextLeadId);
            cValue.put("username", username);
            cValue.put("user_contact_num", contactNum);
            cValue.put("user_email",emailId);
            cValue.put("source_of_inquiry",sourceOfInquiry);
            cValue.put("reference",reference);
            cValue.put("user_category",customerCategory);
            cValue.put("segment",segment);
            cValue.put("opti_id",optiId);
            cValue.put("address",address);
            cValue.put("branch_id", branchId);
            cValue.put("assign_id", assignId);
            cValue.put("staff_id", staffId);
            cValue.put("date", date);
            cValue.put("time", time);
            cValue.put("vehicle_id", vehicleId);
            cValue.put("is_sent", isSent);

            return myDB.insert("lead", null, cValue);
        }
    }
    /**
     * vehicleModelNumber is stored in vehicle_number and vehicleName in vehicle_model_name.
     * parentVehicleId links this row to a parent_vehicle row, which deleteVehicle and
     * getChildVehicleDetails follow.
     */
    public long insertIntoVehicle(int vehicleId, String vehicleName, String vehicleModelNumber,String vehicleImage,int isApproved,int parentVehicleId)
    {
            ContentValues cValue = new ContentValues();
            cValue.put("vehicle_id", vehicleId);
            cValue.put("vehicle_model_name", vehicleName);
            cValue.put("vehicle_img", vehicleImage);
            cValue.put("vehicle_number", vehicleModelNumber);
            cValue.put("is_approved",isApproved);
            cValue.put("parent_vehicle_id",parentVehicleId);

            return myDB.insert("vehicle", null, cValue);
    }
    /**
     * Changes only name, contact and email. Returns the number of rows updated, 0 when no staff
     * row has staffId.
     */
    public long updateStaffDetails(String name, String contact_number, String email_id, int staffId)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("name",name);
        contentValues.put("contact_number",contact_number);
        contentValues.put("email_id",email_id);

        return myDB.update("staff",contentValues,"staff_id = "+staffId,null);
    }
    /**
     * Changes only the customer contact fields; name, assignment, date, time and is_sent are left
     * as they are. Returns the number of rows updated.
     */
    public long updateLeadCustInfo(String contactNum, String address, String emailId,String source,String category,String segment,String reference,String optiId,int leadId)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("user_contact_num",contactNum);
        contentValues.put("address",address);
        contentValues.put("user_email",emailId);
        contentValues.put("user_category",category);
        contentValues.put("source_of_inquiry",source);
        contentValues.put("segment",segment);
        contentValues.put("reference",reference);
        contentValues.put("opti_id",optiId);

        return myDB.update("lead",contentValues,"lead_id = "+leadId,null);
    }


    /**
     * salesId is written to the staff_id column and assignId to assign_id. Every listed column is
     * overwritten, including is_sent.
     */
    public long updateLead(String leadname, String contactNum, String address,int branchId,
                           int salesId,int assignId, String date,String time,int vehicleId,int isSent,
                           int leadId)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("username",leadname);
        contentValues.put("user_contact_num",contactNum);
        contentValues.put("address",address);
        contentValues.put("branch_id", branchId);
        contentValues.put("assign_id", assignId);
        contentValues.put("staff_id", salesId);
        contentValues.put("date", date);
        contentValues.put("time", time);
        contentValues.put("vehicle_id", vehicleId);
        contentValues.put("is_sent",isSent);

        return myDB.update("lead", contentValues, "lead_id = "+leadId, null);
    }
    /**
     * Reassigns a lead and sets is_sent back to 0, the value deleteFromLead uses to find leads
     * whose history it removes and that updateLeadIsSent turns back to 1.
     */
    public long updateLeadAssignId(int assignId, int leadId)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("assign_id",assignId);
        contentValues.put("is_sent",0);

        return myDB.update("lead", contentValues, "lead_id = "+leadId, null);
    }

    /**
     * Writes answer into cust_name. For rows with activity_id 12, several list and count methods
     * compare that column with "yes" to treat the lead as completed.
     */
    public long updateHistoryAnswer(String answer,int historyId)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("cust_name",answer);
        return myDB.update("history",contentValues,"history_id = "+historyId,null);
    }
    /**
     * Sets is_sent to 1 for one lead; returns 0 when leadId does not exist.
     */
    public long updateLeadIsSent(int leadId)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_sent",1);
        return myDB.update("lead",contentValues,"lead_id = "+leadId,null);
    }
    /**
     * Finds the row by vehicleId and writes the same id back. parent_vehicle_id is not changed.
     */
    public long updateVehicle(int vehicleId, String vehicleName, String vehicleImage,String vehicleModelNumber,int isApproved)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("vehicle_id",vehicleId);
        contentValues.put("vehicle_model_name", vehicleName);
        contentValues.put("vehicle_number",vehicleModelNumber);
        contentValues.put("vehicle_img", vehicleImage);
        contentValues.put("is_approved", isApproved);

        return myDB.update("vehicle",contentValues,"vehicle_id = "+vehicleId,null);
    }
    /**
     * vehicleId is the id of a parent vehicle. Its parent_vehicle row is removed first, then each
     * vehicle row whose parent_vehicle_id matches, one delete per cursor row. The return value is
     * 0 whatever was deleted.
     */
    public long deleteVehicle(int vehicleId)
    {
        myDB.delete("parent_vehicle", "vehicle_id = " + vehicleId, null);
        //deleting all the child with specific parent
        Cursor cursor = myDB.rawQuery("select * from vehicle where parent_vehicle_id = "+vehicleId,null);
        while (cursor.moveToNext())
        {
            myDB.delete("vehicle", "vehicle_id = " + cursor.getInt(cursor.getColumnIndex("vehicle_id")), null);
        }
        cursor.close();
        return 0;
    }
    //deleting the histories of non synced leads, then all the leads
    public long deleteFromLead()
    {
        // Only leads with is_sent 0 lose their history rows here. Leads with is_sent 1 are removed
        // below while their history rows stay in the table.
        Cursor c = myDB.rawQuery("select * from lead where is_sent = 0",null);
        while (c.moveToNext())
        {
            myDB.delete("history", "lead_id = " + c.getInt(c.getColumnIndex("lead_id")), null);
        }
        c.close();
        // Returns 0 without reporting how many rows were deleted.
        myDB.delete("lead","",null);
        return 0;
    }

    /**
     * Removes leads in the caller's scope and their dependent rows; returns 0 in every case. A
     * manager's scope is leads in branchId whose creating staff_id belongs to staff with
     * manager_id or staff_id equal to staffId. A sales person's scope is leads whose assign_id is
     * staffId.
     */
    public long deleteLeads(int staffId, int branchId)
    {
        Cursor cursor;
        String sql;

        //Manager QUERY
        if(Config.getSharedPreferences(context,"is_manager").equalsIgnoreCase("1"))
        {
        //Query to delete all the leads, histories and exchange vehicles of the manager's staff
            sql = "select l.*, s.* from lead l, staff s where l.staff_id = s.staff_id and l.branch_id = "+branchId+" and (s.manager_id = "+staffId+" or s.staff_id = "+staffId+")";
            // Each joined row gives one lead; its history, the lead itself and its exchange
            // vehicle rows are deleted one lead at a time.
            cursor = myDB.rawQuery(sql,null);
            while (cursor.moveToNext())
            {
                myDB.delete("history", "lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")), null);
                myDB.delete("lead", "lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")), null);
                myDB.delete("exchange_vehicle","lead_id = "+cursor.getInt(cursor.getColumnIndex("lead_id")),null);
            }
            cursor.close();
        }
        else
        {
            //QUERY FOR SALES PERSON TO DELETE ONLY THEIR LEADS
            sql = "select * from lead where assign_id = "+staffId;
            // History and exchange vehicle rows are deleted per lead before the single statement
            // that deletes all the assigned leads.
            cursor = myDB.rawQuery(sql,null);
            while (cursor.moveToNext())
            {
                myDB.delete("history", "lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")), null);
                myDB.delete("exchange_vehicle","lead_id = "+cursor.getInt(cursor.getColumnIndex("lead_id")),null);
            }
            cursor.close();

            myDB.delete("lead", "assign_id = " + staffId, null);
        }
        return 0;
    }

    public int deleteLead(int leadId)
    {
        myDB.delete("lead", "lead_id = " + leadId, null);
        return 1;
    }
    public int deleteLeadAndExchangeVehicle(int leadId)
    {
        myDB.delete("lead", "lead_id = " + leadId, null);
        myDB.delete("exchange_vehicle", "lead_id = " + leadId, null);
        return 1;
    }

    public int deleteLeadAndHistory(int leadId)
    {
        myDB.delete("lead", "lead_id = " + leadId, null);
        myDB.delete("history", "lead_id = " + leadId, null);

        return 1;
    }

    /**
     * Deletes the staff row whose staff_id is staffId, and only when the join finds at least one
     * lead in the branch assigned to staff with is_sent 0 under or equal to staffId. Returns 1
     * whether or not anything was deleted.
     */
    public int deleteFromStaff(int staffId,int branchId)
    {
        String sql = "select l.*, s.* from lead l, staff s where l.assign_id = s.staff_id and l.branch_id = "+branchId+" and (s.manager_id = "+staffId+" or s.staff_id = "+staffId+") and s.is_sent = 0";
        Cursor cursor = myDB.rawQuery(sql,null);
        if(cursor.getCount() > 0)
        {
            while (cursor.moveToNext()) {
                myDB.delete("staff", "staff_id = " + staffId, null);
            }
        }
        return 1;
    }

    /**
     * Empties the branch table and returns the number of rows removed.
     */
    public long deleteBranch()
    {
        return myDB.delete("branch",null,null);
    }
    /**
     * Empties the staff table; leads keep their staff_id and assign_id values.
     */
    public long deleteStaff()
    {
        return myDB.delete("staff",null,null);
    }
    public long deleteSupervisors()
    {
        return myDB.delete("supervisor",null,null);
    }
    /**
     * Removes one history row and returns the number of rows deleted, 0 or 1.
     */
    public long deleteLostHistory(int historyId)
    {
        return myDB.delete("history","history_id = "+historyId,null);
    }

    /**
     * Returns the number of history rows rather than a boolean; 0 means none.
     */
    public int isHistoryPresent()
    {
        String sql = "select * from history";
        Cursor cursor = myDB.rawQuery(sql,null);
        int val = cursor.getCount();
        cursor.close();
        return val;
    }
    /**
     * Returns the number of staff rows; 0 means the table is empty.
     */
    public int isStaffPresent()
    {
        String sql = "select * from staff";
        Cursor cursor = myDB.rawQuery(sql,null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    /**
     * Returns the open cursor; the caller reads it and must close it.
     */
    public Cursor getStaffId()
    {
        String sql = "select staff_id from staff";
        return myDB.rawQuery(sql,null);
    }
    /**
     * Ids of parent vehicles, not of the vehicle table. The caller must close the returned cursor.
     */
    public Cursor getVehicleId()
    {
        String sql = "select vehicle_id from parent_vehicle";
        return myDB.rawQuery(sql,null);
    }

    /**
     * Cursor over every lead_id in the table, left open for the caller to close.
     */
    public Cursor getLeadId()
    {
        String sql = "select lead_id from lead";
        return myDB.rawQuery(sql,null);
    }

    /**
     * Open cursor over at most one lead row, since lead_id is the primary key; the caller closes
     * it.
     */
    public Cursor getLeadDetailsFromLeadId(int leadId)
    {
        String sql = "select * from lead where lead_id = "+leadId;
        return myDB.rawQuery(sql,null);
    }
    /**
     * Open cursor over every exchange vehicle row for the lead; a lead may have more than one,
     * since lead_id is not a key.
     */
    public Cursor getExchangeVehicleDetailsFromLeadId(int leadId)
    {
        String sql = "select * from exchange_vehicle where lead_id = "+leadId;
        return myDB.rawQuery(sql,null);
    }
    /**
     * Builds one flat JSON object for a lead, with numeric ids as JSON numbers. When the lead has
     * exchange vehicle rows, the first one's fields are added to the same object. An unknown
     * leadId returns an empty object. A JSONException stops filling, and the partial object is
     * returned.
     */
    public JSONObject getExchangeVehicleDetailsForSync(int leadId)
    {
        String sql = "select * from lead where lead_id = "+leadId;
        Cursor cursor = myDB.rawQuery(sql,null);
        JSONObject completeObject = new  JSONObject();
        if(cursor.getCount() > 0) {
            if (cursor != null && cursor.moveToNext()) {
                try {
                      completeObject.put("leadId",leadId);
                      completeObject.put("branchId",cursor.getInt(cursor.getColumnIndex("branch_id")));
                      completeObject.put("staffId",cursor.getInt(cursor.getColumnIndex("staff_id")));
                      completeObject.put("customerName",cursor.getString(cursor.getColumnIndex("username")));
                      completeObject.put("customerContactNumber",cursor.getString(cursor.getColumnIndex("user_contact_num")));
                      completeObject.put("leadDate",cursor.getString(cursor.getColumnIndex("date")));
                      completeObject.put("leadTime",cursor.getString(cursor.getColumnIndex("time")));
                      completeObject.put("assignId",cursor.getInt(cursor.getColumnIndex("assign_id")));
                      completeObject.put("leadIsSent",cursor.getInt(cursor.getColumnIndex("is_sent")));
                      completeObject.put("customerAddress",cursor.getString(cursor.getColumnIndex("address")));
                      completeObject.put("vehicleId",cursor.getInt(cursor.getColumnIndex("vehicle_id")));
                      completeObject.put("customerEmail",cursor.getString(cursor.getColumnIndex("user_email")));
                      completeObject.put("sourceOfInquiry",cursor.getString(cursor.getColumnIndex("source_of_inquiry")));
                      completeObject.put("reference",cursor.getString(cursor.getColumnIndex("reference")));
                      completeObject.put("customerCategory",cursor.getString(cursor.getColumnIndex("user_category")));
                      completeObject.put("segment",cursor.getString(cursor.getColumnIndex("segment")));
                      completeObject.put("optiId",cursor.getString(cursor.getColumnIndex("opti_id")));

                      // Only the first exchange vehicle row is read; "vehicleImage" is included
                      // here but not in getLeadHistoryForSync.
                      Cursor cursor1 = myDB.rawQuery("select * from exchange_vehicle where lead_id = "+leadId,null);
                      if(cursor1.getCount() > 0)
                      {
                          if(cursor1 != null && cursor1.moveToNext())
                          {
                              completeObject.put("exchangeId",cursor1.getInt(cursor1.getColumnIndex("ex_id")));
                              completeObject.put("companyName",cursor1.getString(cursor1.getColumnIndex("company_name")));
                              completeObject.put("vehicleModel",cursor1.getString(cursor1.getColumnIndex("vehicle_model")));
                              completeObject.put("yearOfPurchased",cursor1.getInt(cursor1.getColumnIndex("year")));
                              completeObject.put("kmUsed",cursor1.getInt(cursor1.getColumnIndex("km")));
                              completeObject.put("condition",cursor1.getInt(cursor1.getColumnIndex("condition")));
                              completeObject.put("conditionOfTyre",cursor1.getInt(cursor1.getColumnIndex("condition_tyre")));
                              completeObject.put("conditionOfBodyLine",cursor1.getInt(cursor1.getColumnIndex("condition_body")));
                              completeObject.put("vehiclePapers",cursor1.getString(cursor1.getColumnIndex("is_paper")));
                              completeObject.put("aggregator",cursor1.getString(cursor1.getColumnIndex("aggregator")));
                              completeObject.put("vehicleImage",cursor1.getString(cursor1.getColumnIndex("vehicle_image")));
                          }
                      }

                } catch (JSONException je) {
                    Log.e("Exchange Vehicle Sync", "Excp Msg: " + je.getMessage());
                }
            }
        }
        return completeObject;
    }
    /**
     * Same lead fields as getExchangeVehicleDetailsForSync, but the id fields are put as strings
     * ("leadId":"12" rather than 12). Missing leads give an empty object.
     */
    public JSONObject getLeadDetails(int leadId)
    {
        JSONObject jsonObject = new JSONObject();
        String sql = "select * from lead where lead_id = " + leadId;
        Cursor cursor = myDB.rawQuery(sql,null);

        if(cursor.getCount() > 0) {
            if (cursor != null && cursor.moveToFirst()) {
                try{
                    jsonObject.put("customerName",cursor.getString(cursor.getColumnIndex("username")));
                    jsonObject.put("customerContactNumber",cursor.getString(cursor.getColumnIndex("user_contact_num")));
                    jsonObject.put("customerAddress",cursor.getString(cursor.getColumnIndex("address")));
                    jsonObject.put("customerEmail",cursor.getString(cursor.getColumnIndex("user_email")));
                    jsonObject.put("customerCategory",cursor.getString(cursor.getColumnIndex("user_category")));
                    jsonObject.put("segment",cursor.getString(cursor.getColumnIndex("segment")));
                    jsonObject.put("reference",cursor.getString(cursor.getColumnIndex("reference")));
                    jsonObject.put("sourceOfInquiry",cursor.getString(cursor.getColumnIndex("source_of_inquiry")));
                    jsonObject.put("optiId",cursor.getString(cursor.getColumnIndex("opti_id")));
                    jsonObject.put("leadDate",cursor.getString(cursor.getColumnIndex("date")));
                    jsonObject.put("leadTime",cursor.getString(cursor.getColumnIndex("time")));
                    jsonObject.put("leadId",""+cursor.getInt(cursor.getColumnIndex("lead_id")));
                    jsonObject.put("branchId",""+cursor.getInt(cursor.getColumnIndex("branch_id")));
                    jsonObject.put("assignId",""+cursor.getInt(cursor.getColumnIndex("assign_id")));
                    jsonObject.put("staffId",""+cursor.getInt(cursor.getColumnIndex("staff_id")));
                    jsonObject.put("vehicleId",""+cursor.getInt(cursor.getColumnIndex("vehicle_id")));
                    jsonObject.put("leadIsSent",""+cursor.getInt(cursor.getColumnIndex("is_sent")));
                }
                catch (JSONException je)
                {
                    Log.e("In DAL","Msg : "+je.getMessage());

                }
            }
        }
        return jsonObject;
    }
    /**
     * One history row as JSON; cust_name is sent as "leadCustomerName". An unknown historyId gives
     * an empty object.
     */
    public JSONObject getLostDetailsFromHistoryId(int historyId)
    {
        JSONObject jsonObject = new JSONObject();
        String sql = "select * from history where history_id = "+historyId;
        Cursor cursor = myDB.rawQuery(sql,null);
        if(cursor.getCount() > 0) {
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    jsonObject.put("historyId",cursor.getInt(cursor.getColumnIndex("history_id")));
                    jsonObject.put("leadId",cursor.getInt(cursor.getColumnIndex("lead_id")));
                    jsonObject.put("activityId",cursor.getInt(cursor.getColumnIndex("activity_id")));
                    jsonObject.put("staffId",cursor.getInt(cursor.getColumnIndex("staff_id")));
                    jsonObject.put("leadDate",cursor.getString(cursor.getColumnIndex("date")));
                    jsonObject.put("leadTime",cursor.getString(cursor.getColumnIndex("time")));
                    jsonObject.put("leadAddress",cursor.getString(cursor.getColumnIndex("address")));
                    jsonObject.put("leadCustomerName",cursor.getString(cursor.getColumnIndex("cust_name")));
                    jsonObject.put("leadComment",cursor.getString(cursor.getColumnIndex("comment")));
                }
                catch (JSONException je)
                {
                    Log.e("In DAL","Msg : "+je.getMessage());

                }
            }
        }
        return jsonObject;
    }
    /**
     * Open cursor over the model name of one vehicle, with no row when the id is unknown; the
     * caller closes it.
     */
    public Cursor getVehicleName(int vId)
    {
        String sql = "select vehicle_model_name from vehicle where vehicle_id = "+vId;
        return myDB.rawQuery(sql,null);
    }
    /**
     * Child vehicles of one parent for a picker. The first entry is a placeholder with id "0",
     * followed by one map per child. With no children the list is empty, without the placeholder,
     * so index 0 is only a placeholder when the list is not empty.
     */
    public ArrayList getChildVehicleDetails(int parent_vehicleId)
    {
        ArrayList<HashMap<String,String>> arrayList=new ArrayList<>();
        String sql = "select * from vehicle where parent_vehicle_id = "+parent_vehicleId;
        Cursor cursor = myDB.rawQuery(sql,null);
        if(cursor.getCount() > 0)
        {
            HashMap<String,String> hm=new HashMap<>();
            hm.put("childVehicleId","0");
            hm.put("childVehicleName","Select child vehicle name");
            arrayList.add(hm);
            while (cursor.moveToNext()) {
                HashMap<String,String> hmap=new HashMap<>();
                hmap.put("childVehicleId",""+cursor.getInt(cursor.getColumnIndex("vehicle_id")));
                hmap.put("childVehicleName",cursor.getString(cursor.getColumnIndex("vehicle_model_name")));
                arrayList.add(hmap);
            }
        }
        return arrayList;
    }
    /**
     * Contact details of one staff member, as a list with at most one map; empty when the id is
     * unknown.
     */
    public ArrayList getStaffDetailsFromStaffId(int staffId)
    {
        ArrayList<HashMap<String,String>> arrayList=new ArrayList<>();
        String sql = "select * from staff where staff_id = "+staffId;
        Cursor cursor = myDB.rawQuery(sql,null);
        if(cursor.getCount() > 0)
        {
            if(cursor != null && cursor.moveToFirst())
            {
                HashMap<String,String> hashMap = new HashMap<>();
                hashMap.put("staffName",cursor.getString(cursor.getColumnIndex("name")));
                hashMap.put("staffNumber",cursor.getString(cursor.getColumnIndex("contact_number")));
                hashMap.put("staffEmail",cursor.getString(cursor.getColumnIndex("email_id")));
                arrayList.add(hashMap);
            }
        }
        return arrayList;
    }
    /**
     * Sales people (is_manager 0) under manager_id, with a placeholder "0" entry first. Like
     * getChildVehicleDetails, no placeholder is added when none are found.
     */
    public ArrayList getSalesPersonDetails(int manager_id)
    {
        ArrayList<HashMap<String,String>> arrayList=new ArrayList<>();
        String sql = "select * from staff where manager_id = "+manager_id+" and is_manager = 0";
        Cursor cursor = myDB.rawQuery(sql,null);
        if(cursor.getCount() > 0)
        {
            HashMap<String,String> hashMap = new HashMap<>();
            hashMap.put("staffId","0");
            hashMap.put("staffName","Select sales person");
            arrayList.add(hashMap);
            while (cursor.moveToNext()) {
                HashMap<String,String> hashMap1 = new HashMap<>();
                hashMap1.put("staffId",""+cursor.getInt(cursor.getColumnIndex("staff_id")));
                hashMap1.put("staffName",cursor.getString(cursor.getColumnIndex("name")));
                arrayList.add(hashMap1);
            }
        }
        return arrayList;
    }
    /**
     * Parent vehicles for a picker: placeholder "0" first, then one map per row, or an empty list
     * when the table is empty.
     */
    public ArrayList getParentVehicleDetails()
    {
        ArrayList<HashMap<String,String>> arrayList=new ArrayList<>();
        String sql = "select * from parent_vehicle";
        Cursor cursor = myDB.rawQuery(sql,null);
        if(cursor.getCount() > 0)
        {
            HashMap<String,String> hmap=new HashMap<>();
            hmap.put("parentId","0");
            hmap.put("parentName","Select parent vehicle name");
            arrayList.add(hmap);
            while (cursor.moveToNext()) {
                HashMap<String,String> hashmap=new HashMap<>();
                hashmap.put("parentId",""+cursor.getInt(cursor.getColumnIndex("vehicle_id")));
                hashmap.put("parentName",cursor.getString(cursor.getColumnIndex("vehicle_name")));
                arrayList.add(hashmap);
            }
        }
        cursor.close();
        return arrayList;
    }
    /**
     * Returns seven strings from the lead's last history row as returned by the query, which has
     * no ORDER BY: activity_id, staff_id, address, comment, cust_name, date, time. A lead with no
     * history gives an empty list. Callers read by position, so this order must not change.
     */
    public ArrayList getLastHistory(int leadId)
    {
        String sql = "select * from history where lead_id = "+leadId;
        Cursor c1 = myDB.rawQuery(sql, null);
        ArrayList<String> arrayList = new ArrayList();

        Log.e("Cursor Count", "Value : " + c1.getCount());
        // With one row, that row is also the last one.
        if (c1.getCount() == 1) {
            if (c1.moveToFirst()) {
                Log.e("Last His", "Date : " + c1.getString(c1.getColumnIndex("date")));
                arrayList.add("" + c1.getInt(c1.getColumnIndex("activity_id")));
                arrayList.add("" + c1.getInt(c1.getColumnIndex("staff_id")));
                arrayList.add(c1.getString(c1.getColumnIndex("address")));
                arrayList.add(c1.getString(c1.getColumnIndex("comment")));
                arrayList.add(c1.getString(c1.getColumnIndex("cust_name")));
                arrayList.add(c1.getString(c1.getColumnIndex("date")));
                arrayList.add(c1.getString(c1.getColumnIndex("time")));
            }
        }
        else  if(c1.getCount() > 1) {
            // Position count − 1 is the last row; with 4 rows that is index 3.
            c1.moveToPosition(c1.getCount() - 1);
            if (c1 != null) {
                Log.e("Last His", "Date : " + c1.getString(c1.getColumnIndex("date")));
                arrayList.add("" + c1.getInt(c1.getColumnIndex("activity_id")));
                arrayList.add("" + c1.getInt(c1.getColumnIndex("staff_id")));
                arrayList.add(c1.getString(c1.getColumnIndex("address")));
                arrayList.add(c1.getString(c1.getColumnIndex("comment")));
                arrayList.add(c1.getString(c1.getColumnIndex("cust_name")));
                arrayList.add(c1.getString(c1.getColumnIndex("date")));
                arrayList.add(c1.getString(c1.getColumnIndex("time")));
            }
        }
        return arrayList;
    }
    /**
     * Same seven fields as getLastHistory, from the second-to-last row; fewer than two rows give
     * an empty list. With 2 rows that is index 0, and with 5 rows index 3.
     */
    public ArrayList getLastToLastHistory(int leadId)
    {
        String sql = "select * from history where lead_id = "+leadId;
        Cursor c1 = myDB.rawQuery(sql, null);
        ArrayList<String> arrayList = new ArrayList();
        Log.e("Cursor Count", "Value : " + c1.getCount());
        if (c1.getCount() == 2) {
            c1.moveToFirst();
            if (c1 != null) {
                Log.e("Last2Last His", "Date : " + c1.getString(c1.getColumnIndex("date")));
                arrayList.add("" + c1.getInt(c1.getColumnIndex("activity_id")));
                arrayList.add("" + c1.getInt(c1.getColumnIndex("staff_id")));
                arrayList.add(c1.getString(c1.getColumnIndex("address")));
                arrayList.add(c1.getString(c1.getColumnIndex("comment")));
                arrayList.add(c1.getString(c1.getColumnIndex("cust_name")));
                arrayList.add(c1.getString(c1.getColumnIndex("date")));
                arrayList.add(c1.getString(c1.getColumnIndex("time")));
            }


        }
        else if(c1.getCount() > 2){
            c1.moveToPosition(c1.getCount() - 2);
            if (c1 != null) {
                Log.e("Last2Last His", "Date : " + c1.getString(c1.getColumnIndex("date")));
                arrayList.add("" + c1.getInt(c1.getColumnIndex("activity_id")));
                arrayList.add("" + c1.getInt(c1.getColumnIndex("staff_id")));
                arrayList.add(c1.getString(c1.getColumnIndex("address")));
                arrayList.add(c1.getString(c1.getColumnIndex("comment")));
                arrayList.add(c1.getString(c1.getColumnIndex("cust_name")));
                arrayList.add(c1.getString(c1.getColumnIndex("date")));
                arrayList.add(c1.getString(c1.getColumnIndex("time")));
            }
        }
        c1.close();
        return arrayList;
    }
    //get the lead details followed by its latest histories, call history excluded
    public ArrayList<String> getHistory(int leadId)
    {
        ArrayList<String> arrayList = new ArrayList();
        String sql = "select * from lead where lead_id = "+leadId;
        Cursor cursor1=myDB.rawQuery(sql,null);
        if (cursor1.moveToFirst()) {
            if(cursor1.getCount()>0) {
                arrayList.add(cursor1.getString(cursor1.getColumnIndex("date")));
                arrayList.add(cursor1.getString(cursor1.getColumnIndex("time")));
                arrayList.add(cursor1.getString(cursor1.getColumnIndex("username")));
                arrayList.add(cursor1.getString(cursor1.getColumnIndex("user_contact_num")));
            }
        }
        cursor1.close();
        // Rows with activity_id 13 are left out, so the counts below include only the other rows.
        Cursor cursor = myDB.rawQuery("select * from history where lead_id =" + leadId + " and activity_id != 13", null);
        if(cursor.getCount() == 1)
        {
            if(cursor.moveToFirst()) {
                arrayList.add("" + cursor.getInt(cursor.getColumnIndex("activity_id")));
                arrayList.add("" + cursor.getInt(cursor.getColumnIndex("staff_id")));
                arrayList.add("" + cursor.getInt(cursor.getColumnIndex("history_id")));
                arrayList.add(cursor.getString(cursor.getColumnIndex("cust_name")));
                arrayList.add("" + cursor.getString(cursor.getColumnIndex("date")));
            }
        }
        else if(cursor.getCount() == 2) {
            // With exactly two rows both are read, giving ten values after the lead's four.
            while (cursor.moveToNext()) {
                arrayList.add("" + cursor.getInt(cursor.getColumnIndex("activity_id")));
                arrayList.add("" + cursor.getInt(cursor.getColumnIndex("staff_id")));
                arrayList.add("" + cursor.getInt(cursor.getColumnIndex("history_id")));
                arrayList.add(cursor.getString(cursor.getColumnIndex("cust_name")));
                arrayList.add("" + cursor.getString(cursor.getColumnIndex("date")));
            }
        }
        else if(cursor.getCount() > 2) {
            // Positioning at count − 3 makes the first moveToNext land on count − 2, so only the
            // last two rows are read. With 5 rows it reads indexes 3 and 4, the same count as the
            // two-row case.
            cursor.moveToPosition(cursor.getCount() - 3);
            while (cursor.moveToNext()) {
                arrayList.add("" + cursor.getInt(cursor.getColumnIndex("activity_id")));
                arrayList.add("" + cursor.getInt(cursor.getColumnIndex("staff_id")));
                arrayList.add("" + cursor.getInt(cursor.getColumnIndex("history_id")));
                arrayList.add(cursor.getString(cursor.getColumnIndex("cust_name")));
                arrayList.add("" + cursor.getString(cursor.getColumnIndex("date")));
            }

        }
        cursor.close();
        return arrayList;
    }

    //get all details except call history
    public ArrayList getHistoryDetailsFromLeadId(int leadId)
    {
        ArrayList<HashMap<String,String>> arrayList=new ArrayList<>();

        String sql = "select * from lead where lead_id = "+leadId;
        Cursor cursor = myDB.rawQuery(sql,null);
        if(cursor.getCount() > 0)
        {
            if(cursor != null && cursor.moveToFirst()) {
                HashMap<String,String> hmap=new HashMap<>();
                hmap.put("date",cursor.getString(cursor.getColumnIndex("date")));
                hmap.put("time",cursor.getString(cursor.getColumnIndex("time")));
                hmap.put("activityId","0");
                arrayList.add(hmap);
            }
        }
        cursor.close();

        // Read even when the lead row is missing, in which case the list starts with history rows
        // and has no creation entry.
        Cursor cursor1 = myDB.rawQuery("select * from history where lead_id = "+leadId+" and activity_id != 13",null);
        if(cursor1.getCount() > 0)
        {
            while (cursor1.moveToNext()) {
                HashMap<String,String> hashMap1=new HashMap<>();
                hashMap1.put("date",cursor1.getString(cursor1.getColumnIndex("date")));
                hashMap1.put("time",cursor1.getString(cursor1.getColumnIndex("time")));
                hashMap1.put("activityId",""+cursor1.getInt(cursor1.getColumnIndex("activity_id")));
                hashMap1.put("comment",cursor1.getString(cursor1.getColumnIndex("comment")));
                hashMap1.put("address",cursor1.getString(cursor1.getColumnIndex("address")));
                hashMap1.put("currentDate",cursor1.getString(cursor1.getColumnIndex("current_date")));
                hashMap1.put("currentTime",cursor1.getString(cursor1.getColumnIndex("current_time")));
                hashMap1.put("endDate",cursor1.getString(cursor1.getColumnIndex("end_date")));
                hashMap1.put("endTime",cursor1.getString(cursor1.getColumnIndex("end_time")));
                hashMap1.put("activityStatus",cursor1.getString(cursor1.getColumnIndex("cust_name")));
                arrayList.add(hashMap1);
            }
        }
        cursor1.close();
        return arrayList;
    }


    //get call history details from lead id
    public ArrayList getCallHistoryDetailsFromLeadId(int leadId)
    {
        ArrayList<HashMap<String,String>> arrayList=new ArrayList<>();
        String sql = "select * from history where lead_id = "+leadId+" and activity_id = 13";
        Cursor cursor = myDB.rawQuery(sql,null);
        if(cursor.getCount() > 0)
        {
            while (cursor.moveToNext()) {
                HashMap<String,String> hmap=new HashMap<>();
                hmap.put("date",cursor.getString(cursor.getColumnIndex("current_date")));
                hmap.put("time",cursor.getString(cursor.getColumnIndex("current_time")));
                hmap.put("duration",cursor.getString(cursor.getColumnIndex("time")));
                hmap.put("activityId",""+cursor.getInt(cursor.getColumnIndex("activity_id")));
                arrayList.add(hmap);
            }
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Lists leads with activity on the given date. A lead is listed when it has at least one
     * history row dated date and none of them has activity_id 9, 13, or 12 with cust_name "yes".
     * Example: a lead with a row of activity 3 on that date is listed; adding a row of activity 9
     * on the same date drops it. When is_manager is neither "1" nor "0", the list is empty.
     */
    public ArrayList getTodaysLeadFromStaffId(int staffId, String date, int branchId)
    {
        Cursor cursor;
        ArrayList<HashMap<String,String>> arrayList=new ArrayList<>();
        String sql;


        //MANAGER QUERY
        if(Config.getSharedPreferences(context, "is_manager").equalsIgnoreCase("1")) {
            sql = "create view todaybranchview as select h.date, h.time, l.assign_id, l.lead_id, l.username, l.user_contact_num, s.name from lead l, staff s, history h where l.assign_id = s.staff_id and l.branch_id = "+branchId+" and h.date = '"+date+"' and (s.manager_id = "+staffId+" or s.staff_id = "+staffId+")";
            // Manager scope here is leads assigned to staff whose manager_id is staffId; leads
            // assigned to the manager directly are not included.
            // Each lead row comes with the name of the staff member it is assigned to.
            Cursor cursor5 = myDB.rawQuery("select l.*, s.name from lead l, staff s where l.assign_id = s.staff_id and s.manager_id = "+staffId,null);
            if(cursor5.getCount() > 0)
            {
                while (cursor5.moveToNext()) {
                    int flag = 0;
                    // The date is passed as a bound argument while lead_id is joined into the SQL
                    // text; only rows with exactly that date string match.
                    Cursor c2 = myDB.rawQuery("select * from history where lead_id = " + cursor5.getInt(cursor5.getColumnIndex("lead_id")) + " and date = ?", new String[]{String.valueOf(date)});
                    if (c2.getCount() > 0) {
                        while (c2.moveToNext()) {
                            // Any one disqualifying row among that day's rows sets flag, whatever
                            // its place in the order.
                            if (c2.getInt(c2.getColumnIndex("activity_id")) == 9 || c2.getInt(c2.getColumnIndex("activity_id")) == 13 || (c2.getInt(c2.getColumnIndex("activity_id")) == 12 && c2.getString(c2.getColumnIndex("cust_name")).equalsIgnoreCase("yes"))) {
                                flag = 1;
                            }
                        }
                    } else {
                        // A lead with no row on that date is skipped too, through the same flag.
                        flag = 1;
                    }
                    c2.close();
                    if (flag != 1) {
                        Log.e("In TodaysLead","In IF -> Flag :"+flag);
                        // Queries all of the lead's history, regardless of date, only to get a
                        // lead_id; the date and time shown are the lead's own.
                        Cursor c1 = myDB.rawQuery("select * from history where lead_id = "+cursor5.getInt(cursor5.getColumnIndex("lead_id")),null);
                        if (c1.getCount() > 0) {
                            if (c1.moveToFirst()) {
                                HashMap<String, String> hashMap2 = new HashMap<>();
                                hashMap2.put("date", cursor5.getString(cursor5.getColumnIndex("date")));
                                hashMap2.put("time", cursor5.getString(cursor5.getColumnIndex("time")));
                                hashMap2.put("leadId", "" + c1.getInt(c1.getColumnIndex("lead_id")));
                                hashMap2.put("salesName", cursor5.getString(cursor5.getColumnIndex("name")));
                                hashMap2.put("userName", cursor5.getString(cursor5.getColumnIndex("username")));
                                hashMap2.put("userContactNum", cursor5.getString(cursor5.getColumnIndex("user_contact_num")));

                                arrayList.add(hashMap2);
                            }
                        }
                        c1.close();
                    }
                }
            }
            cursor5.close();
        }
        else if(Config.getSharedPreferences(context, "is_manager").equalsIgnoreCase("0"))
        {
            //SALES MAN QUERY
            cursor = myDB.rawQuery("select * from lead where assign_id = "+staffId,null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int flag = 0;
                    // Same date test as the manager branch, over leads assigned to this staff
                    // member.
                    Cursor c2 = myDB.rawQuery("select * from history where lead_id = "+cursor.getInt(cursor.getColumnIndex("lead_id"))+" and date = ?",new String[]{String.valueOf(date)});
                    if(c2.getCount() > 0)
                    {
                        while(c2.moveToNext())
                        {
                            if(c2.getInt(c2.getColumnIndex("activity_id")) == 9 || c2.getInt(c2.getColumnIndex("activity_id")) == 13 ||(c2.getInt(c2.getColumnIndex("activity_id")) == 12 && c2.getString(c2.getColumnIndex("cust_name")).equalsIgnoreCase("yes"))) {
                                flag = 1;
                            }
                        }
                    }
                    else
                        flag = 1;
                    c2.close();
                    if(flag != 1)
                    {
                         // Runs the same dated query again to fill the map; leadId comes from the
                         // first row of that day.
                         c2 = myDB.rawQuery("select * from history where lead_id = "+cursor.getInt(cursor.getColumnIndex("lead_id"))+" and date = ?",new String[]{String.valueOf(date)});
                        if(c2.getCount() > 0) {
                            if (c2.moveToFirst()) {
                                Log.e("After While","After While");
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("date", cursor.getString(cursor.getColumnIndex("date")));
                                hashMap.put("time", cursor.getString(cursor.getColumnIndex("time")));
                                hashMap.put("leadId", "" + c2.getInt(c2.getColumnIndex("lead_id")));
                                hashMap.put("userName", cursor.getString(cursor.getColumnIndex("username")));
                                hashMap.put("userContactNum", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                                arrayList.add(hashMap);
                            }
                        }
                        c2.close();
                    }
                }
            }
            cursor.close();
        }
        return arrayList;
    }

    /**
     * New leads are those with no history row other than activity_id 13. Managers see leads in
     * branchId created by staff with manager_id or staff_id equal to staffId, including unassigned
     * ones, and get "salesName" from the assigned staff row when it exists. Sales people see leads
     * assigned to them. Date, time and vehicle_id come from the lead row.
     */
    public ArrayList<HashMap<String,String>> getListForNewLead(int staffId,int branchId)
    {
        ArrayList<HashMap<String,String>> arrayList=new ArrayList<>();
        String sql;
        //MANAGER QUERY
        if(Config.getSharedPreferences(context, "is_manager").equalsIgnoreCase("1"))
        {
            sql = "select l.*, s.* from lead l, staff s where l.staff_id = s.staff_id and l.branch_id = "+branchId+" and (s.manager_id = "+staffId+" or s.staff_id = "+staffId+") ";
            Cursor cursor = myDB.rawQuery(sql, null);
            while(cursor.moveToNext()) {
                int flag=0;
                // Only the existence of a row matters here; ordering and LIMIT 1 just stop at the
                // first one.
                String snewQuery = "select * from history where lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")) + " and activity_id != 13 order by history_id desc LIMIT 1";
                Cursor newCursor = myDB.rawQuery(snewQuery, null);
                if(newCursor.moveToNext())
                {
                   flag=1;
                }
                if(flag!=1) {
                    HashMap<String, String> hashMap1 = new HashMap<>();
                    hashMap1.put("leadId", "" + cursor.getInt(cursor.getColumnIndex("lead_id")));
                    hashMap1.put("leadName", cursor.getString(cursor.getColumnIndex("username")));
                    hashMap1.put("leadNumber", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                    hashMap1.put("leadDate", cursor.getString(cursor.getColumnIndex("date")));
                    hashMap1.put("leadTime", cursor.getString(cursor.getColumnIndex("time")));
                    hashMap1.put("vehicle_id", "" + cursor.getInt(cursor.getColumnIndex("vehicle_id")));
                    // assign_id 0 or an id missing from staff leaves "salesName" out of the map.
                    Cursor c1 = myDB.rawQuery("select name from staff where staff_id = "+cursor.getInt(cursor.getColumnIndex("assign_id")),null);
                    if(c1.getCount() > 0)
                    {
                        if(c1.moveToFirst()) {
                            hashMap1.put("salesName", c1.getString(c1.getColumnIndex("name")));
                        }
                    }
                    arrayList.add(hashMap1);
                    Log.e("In Get List","New Lead : "+arrayList);
                }
            }
            cursor.close();
        }
        else if(Config.getSharedPreferences(context, "is_manager").equalsIgnoreCase("0"))
        {
            sql = "select * from lead where assign_id = "+staffId;
            Cursor cursor = myDB.rawQuery(sql, null);

            while(cursor.moveToNext()) {
                int flag = 0;
                String snewQuery = "select * from history where lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")) + " and activity_id != 13 order by history_id desc LIMIT 1";
                Cursor newCursor = myDB.rawQuery(snewQuery, null);
                if (newCursor.moveToNext()) {
                    flag = 1;
                }
                if (flag != 1) {
                    HashMap<String, String> hashMap1 = new HashMap<>();
                    hashMap1.put("leadId", "" + cursor.getInt(cursor.getColumnIndex("lead_id")));
                    hashMap1.put("leadName", cursor.getString(cursor.getColumnIndex("username")));
                    hashMap1.put("leadNumber", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                    hashMap1.put("leadDate", cursor.getString(cursor.getColumnIndex("date")));
                    hashMap1.put("leadTime", cursor.getString(cursor.getColumnIndex("time")));
                    hashMap1.put("vehicle_id",""+cursor.getInt(cursor.getColumnIndex("vehicle_id")));


                    arrayList.add(hashMap1);

                }
            }
            cursor.close();
        }
        return arrayList;
    }
    /**
     * Leads whose newest history row other than activity_id 13 has activity_id 1 or 10. "Newest"
     * is the highest history_id; example: rows 4 (activity 3), 7 (activity 10) and 9 (activity 13)
     * give row 7, so the lead is listed. Date, time and vehicle_id come from that history row,
     * name and number from the lead. The manager scope leaves out leads with assign_id 0.
     */
    public ArrayList<HashMap<String,String>> getListForC0(int staffId, int branchId)
    {
        ArrayList<HashMap<String,String>> arrayList=new ArrayList<>();

        String sql;
        if(Config.getSharedPreferences(context, "is_manager").equalsIgnoreCase("1"))
        {
            // The manager scope joins on the creator's staff_id; assign_id != 0 then drops
            // unassigned leads. getTodaysLeads counts without that filter, so its c1_total can be
            // larger than this list.
            sql = "select l.*, s.* from lead l, staff s where l.staff_id = s.staff_id and l.branch_id = "+branchId+" and (s.manager_id = "+staffId+" or s.staff_id = "+staffId+") and l.assign_id != 0";
            Cursor cursor = myDB.rawQuery(sql, null);
            while(cursor.moveToNext()) {
                    String snewQuery = "select * from history where lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")) + " and activity_id != 13 order by history_id desc LIMIT 1";
                    Cursor newCursor = myDB.rawQuery(snewQuery, null);
                    if(newCursor.moveToNext()) {
                        // The same pair of activity ids feeds the c1 counter in getTodaysLeads.
                        if ((newCursor.getInt(newCursor.getColumnIndex("activity_id")) == 1 || newCursor.getInt(newCursor.getColumnIndex("activity_id")) == 10)) {
                            HashMap<String, String> hashMap1 = new HashMap<>();
                            hashMap1.put("leadId", "" + newCursor.getInt(newCursor.getColumnIndex("lead_id")));
                            hashMap1.put("leadName", cursor.getString(cursor.getColumnIndex("username")));
                            hashMap1.put("leadNumber", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                            hashMap1.put("leadDate", newCursor.getString(newCursor.getColumnIndex("date")));
                            hashMap1.put("leadTime", newCursor.getString(newCursor.getColumnIndex("time")));
                            hashMap1.put("vehicle_id", "" + newCursor.getInt(newCursor.getColumnIndex("vehicle_id")));
                            // "salesName" comes from the assigned staff row and is left out when
                            // assign_id matches no staff row.
                            Cursor c1 = myDB.rawQuery("select name from staff where staff_id = "+cursor.getInt(cursor.getColumnIndex("assign_id")),null);
                            if(c1.getCount() > 0)
                            {
                                if(c1.moveToFirst()) {
                                    hashMap1.put("salesName", c1.getString(c1.getColumnIndex("name")));
                                }
                            }
                            c1.close();
                            arrayList.add(hashMap1);
                        }
                    }
                    newCursor.close();
            }
            cursor.close();
        }
        else if(Config.getSharedPreferences(context, "is_manager").equalsIgnoreCase("0"))
        {
            sql = "select * from lead where assign_id = "+staffId;
            Cursor cursor = myDB.rawQuery(sql, null);

            while(cursor.moveToNext())
            {
                // The sales branch reads the same newest history row, over leads assigned to
                // staffId.
                String snewQuery = "select * from history where lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")) + " and activity_id != 13 order by history_id desc LIMIT 1";
                Cursor newCursor = myDB.rawQuery(snewQuery, null);
                if (newCursor.moveToNext()) {
                    if (newCursor.getInt(newCursor.getColumnIndex("activity_id")) == 1 || newCursor.getInt(newCursor.getColumnIndex("activity_id")) == 10) {
                        HashMap<String, String> hashMap1 = new HashMap<>();
                        hashMap1.put("leadId", "" + newCursor.getInt(newCursor.getColumnIndex("lead_id")));
                        hashMap1.put("leadName", cursor.getString(cursor.getColumnIndex("username")));
                        hashMap1.put("leadNumber", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                        hashMap1.put("leadDate", newCursor.getString(newCursor.getColumnIndex("date")));
                        hashMap1.put("leadTime", newCursor.getString(newCursor.getColumnIndex("time")));
                        hashMap1.put("vehicle_id",""+newCursor.getInt(newCursor.getColumnIndex("vehicle_id")));
                        arrayList.add(hashMap1);
                    }
                }
                newCursor.close();
            }
            cursor.close();
        }
        return arrayList;
    }
    /**
     * Same scopes and newest-row rule as getListForC0, keeping leads whose newest non-13 row has
     * activity_id 3, the value counted as c2 in getTodaysLeads. Date, time and vehicle_id come
     * from that history row.
     */
    public ArrayList<HashMap<String,String>> getListForC1(int staffId, int branchId)
    {
        ArrayList<HashMap<String,String>> arrayList=new ArrayList<>();
        String sql;
        if(Config.getSharedPreferences(context, "is_manager").equalsIgnoreCase("1"))
        {
            sql = "select l.*, s.* from lead l, staff s where l.staff_id = s.staff_id and l.branch_id = "+branchId+" and (s.manager_id = "+staffId+" or s.staff_id = "+staffId+") and l.assign_id != 0";
            Cursor cursor = myDB.rawQuery(sql, null);
            while(cursor.moveToNext()) {
                String snewQuery = "select * from history where lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")) + " and activity_id != 13 order by history_id desc LIMIT 1";
                Cursor newCursor = myDB.rawQuery(snewQuery, null);
                if(newCursor.moveToNext()) {
                        // Only the single newest row is tested; older rows with activity 3 do not
                        // list the lead.
                        if (newCursor.getInt(newCursor.getColumnIndex("activity_id")) == 3) {
                            HashMap<String, String> hashMap1 = new HashMap<>();
                            hashMap1.put("leadName", cursor.getString(cursor.getColumnIndex("username")));
                            hashMap1.put("leadId", "" + newCursor.getInt(newCursor.getColumnIndex("lead_id")));
                            hashMap1.put("leadNumber", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                            hashMap1.put("leadDate", newCursor.getString(newCursor.getColumnIndex("date")));
                            hashMap1.put("leadTime", newCursor.getString(newCursor.getColumnIndex("time")));
                            hashMap1.put("vehicle_id", "" + newCursor.getInt(newCursor.getColumnIndex("vehicle_id")));
                            Cursor c1 = myDB.rawQuery("select name from staff where staff_id = "+cursor.getInt(cursor.getColumnIndex("assign_id")),null);
                            if(c1.getCount() > 0)
                            {
                                if(c1.moveToFirst()) {
                                    hashMap1.put("salesName", c1.getString(c1.getColumnIndex("name")));
                                }
                            }
                            arrayList.add(hashMap1);
                        }
                }
            }
            cursor.close();
        }
        else if(Config.getSharedPreferences(context, "is_manager").equalsIgnoreCase("0"))
        {
            sql = "select * from lead where assign_id = "+staffId;
            Cursor cursor = myDB.rawQuery(sql, null);

            while(cursor.moveToNext())
            {
               // Sales branch: leads assigned to staffId whose newest non-13 row has activity_id
               // 3.
               String snewQuery = "select * from history where lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")) + " and activity_id != 13 order by history_id desc LIMIT 1";
                Cursor newCursor = myDB.rawQuery(snewQuery, null);
                if(newCursor.moveToNext()) {
                    if (newCursor.getInt(newCursor.getColumnIndex("activity_id")) == 3) {
                        HashMap<String, String> hashMap1 = new HashMap<>();
                        hashMap1.put("leadName", cursor.getString(cursor.getColumnIndex("username")));
                        hashMap1.put("leadId", "" + newCursor.getInt(newCursor.getColumnIndex("lead_id")));
                        hashMap1.put("leadNumber", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                        hashMap1.put("leadDate", newCursor.getString(newCursor.getColumnIndex("date")));
                        hashMap1.put("leadTime", newCursor.getString(newCursor.getColumnIndex("time")));
                        hashMap1.put("vehicle_id", "" + newCursor.getInt(newCursor.getColumnIndex("vehicle_id")));

                        arrayList.add(hashMap1);
                    }
                }
            }
            cursor.close();
        }
        return arrayList;
    }
    /**
     * Same pattern as getListForC0, keeping leads whose newest non-13 history row has activity_id
     * 4, the value getTodaysLeads counts as c3.
     */
    public ArrayList<HashMap<String,String>> getListForC2(int staffId, int branchId)
    {
        ArrayList<HashMap<String,String>> arrayList=new ArrayList<>();
        String sql;

        if(Config.getSharedPreferences(context, "is_manager").equalsIgnoreCase("1"))
        {
            sql = "select l.*, s.* from lead l, staff s where l.staff_id = s.staff_id and l.branch_id = "+branchId+" and (s.manager_id = "+staffId+" or s.staff_id = "+staffId+") and l.assign_id != 0";
            Cursor cursor = myDB.rawQuery(sql, null);
            while(cursor.moveToNext()) {
                    String snewQuery = "select * from history where lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")) + " and activity_id != 13 order by history_id desc LIMIT 1";
                    Cursor newCursor = myDB.rawQuery(snewQuery, null);
                    if(newCursor.moveToNext()) {
                        // A lead whose newest non-13 row has any other activity is skipped, even
                        // if it had activity 4 earlier.
                        if (newCursor.getInt(newCursor.getColumnIndex("activity_id")) == 4) {
                            HashMap<String, String> hashMap1 = new HashMap<>();
                            hashMap1.put("leadId", "" + newCursor.getInt(newCursor.getColumnIndex("lead_id")));
                            hashMap1.put("leadName", cursor.getString(cursor.getColumnIndex("username")));
                            hashMap1.put("leadNumber", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                            hashMap1.put("leadDate", newCursor.getString(newCursor.getColumnIndex("date")));
                            hashMap1.put("leadTime", newCursor.getString(newCursor.getColumnIndex("time")));
                            hashMap1.put("vehicle_id", "" + newCursor.getInt(newCursor.getColumnIndex("vehicle_id")));

                            Cursor c1 = myDB.rawQuery("select name from staff where staff_id = "+cursor.getInt(cursor.getColumnIndex("assign_id")),null);
                            if(c1.getCount() > 0)
                            {
                                if(c1.moveToFirst()) {
                                    hashMap1.put("salesName", c1.getString(c1.getColumnIndex("name")));
                                }
                            }
                            arrayList.add(hashMap1);
                        }
                    }
            }
            cursor.close();
        }
        else if(Config.getSharedPreferences(context, "is_manager").equalsIgnoreCase("0"))
        {
            sql = "select * from lead where assign_id = "+staffId;
            Cursor cursor = myDB.rawQuery(sql, null);
            while(cursor.moveToNext())
            {
                   // Sales branch of the same activity_id 4 filter.
                   String snewQuery = "select * from history where lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")) + " and activity_id != 13 order by history_id desc LIMIT 1";
                    Cursor newCursor = myDB.rawQuery(snewQuery, null);
                    if(newCursor.moveToNext()) {
                        if (newCursor.getInt(newCursor.getColumnIndex("activity_id")) == 4) {
                            HashMap<String, String> hashMap1 = new HashMap<>();
                            hashMap1.put("leadId", "" + newCursor.getInt(newCursor.getColumnIndex("lead_id")));
                            hashMap1.put("leadName", cursor.getString(cursor.getColumnIndex("username")));
                            hashMap1.put("leadNumber", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                            hashMap1.put("leadDate", newCursor.getString(newCursor.getColumnIndex("date")));
                            hashMap1.put("leadTime", newCursor.getString(newCursor.getColumnIndex("time")));
                            hashMap1.put("vehicle_id", "" + newCursor.getInt(newCursor.getColumnIndex("vehicle_id")));

                            arrayList.add(hashMap1);
                        }
                    }
            }
            cursor.close();
        }
        return arrayList;
    }
    /**
     * Same pattern, keeping leads whose newest non-13 history row has activity_id 2, which
     * getTodaysLeads counts as c4.
     */
    public ArrayList<HashMap<String,String>> getListForC3(int staffId, int branchId)
    {
        ArrayList<HashMap<String,String>> arrayList=new ArrayList<>();
        String sql;
        if(Config.getSharedPreferences(context, "is_manager").equalsIgnoreCase("1"))
        {
            sql = "select l.*, s.* from lead l, staff s where l.staff_id = s.staff_id and l.branch_id = "+branchId+" and (s.manager_id = "+staffId+" or s.staff_id = "+staffId+") and l.assign_id != 0";
            Cursor cursor = myDB.rawQuery(sql, null);
            while(cursor.moveToNext()) {
                    String snewQuery = "select * from history where lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")) + " and activity_id != 13 order by history_id desc LIMIT 1";
                    Cursor newCursor = myDB.rawQuery(snewQuery, null);
                    if(newCursor.moveToNext()) {
                        if (newCursor.getInt(newCursor.getColumnIndex("activity_id")) == 2) {
                            HashMap<String, String> hashMap1 = new HashMap<>();
                            hashMap1.put("leadId", "" + newCursor.getInt(newCursor.getColumnIndex("lead_id")));
                            hashMap1.put("leadName", cursor.getString(cursor.getColumnIndex("username")));
                            hashMap1.put("leadNumber", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                            hashMap1.put("leadDate", newCursor.getString(newCursor.getColumnIndex("date")));
                            hashMap1.put("leadTime", newCursor.getString(newCursor.getColumnIndex("time")));
                            hashMap1.put("vehicle_id", "" + newCursor.getInt(newCursor.getColumnIndex("vehicle_id")));
                            Cursor c1 = myDB.rawQuery("select name from staff where staff_id = "+cursor.getInt(cursor.getColumnIndex("assign_id")),null);
                            if(c1.getCount() > 0)
                            {
                                if(c1.moveToFirst()) {
                                    hashMap1.put("salesName", c1.getString(c1.getColumnIndex("name")));
                                }
                            }
                            arrayList.add(hashMap1);
                        }
                    }
            }
            cursor.close();
        }
        else if(Config.getSharedPreferences(context, "is_manager").equalsIgnoreCase("0"))
        {
            sql = "select * from lead where assign_id = "+staffId;
            Cursor cursor = myDB.rawQuery(sql, null);
            while(cursor.moveToNext())
            {
                    // Sales branch of the activity_id 2 filter; no "salesName" is added here, as
                    // in the other sales branches.
                    String snewQuery = "select * from history where lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")) + " and activity_id != 13 order by history_id desc LIMIT 1";
                    Cursor newCursor = myDB.rawQuery(snewQuery, null);
                    if(newCursor.moveToNext()) {
                        if (newCursor.getInt(newCursor.getColumnIndex("activity_id")) == 2) {
                            HashMap<String, String> hashMap1 = new HashMap<>();
                            hashMap1.put("leadId", "" + newCursor.getInt(newCursor.getColumnIndex("lead_id")));
                            hashMap1.put("leadName", cursor.getString(cursor.getColumnIndex("username")));
                            hashMap1.put("leadNumber", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                            hashMap1.put("leadDate", newCursor.getString(newCursor.getColumnIndex("date")));
                            hashMap1.put("leadTime", newCursor.getString(newCursor.getColumnIndex("time")));
                            hashMap1.put("vehicle_id",""+newCursor.getInt(newCursor.getColumnIndex("vehicle_id")));

                            arrayList.add(hashMap1);
                        }
                    }
            }
            cursor.close();
        }
        return arrayList;
    }
    /**
     * Same pattern, keeping leads whose newest non-13 history row has activity_id 5, which
     * getTodaysLeads counts as c5.
     */
    public ArrayList<HashMap<String,String>> getListForC4(int staffId, int branchId)
    {
        ArrayList<HashMap<String,String>> arrayList=new ArrayList<>();
        String sql;
        if(Config.getSharedPreferences(context, "is_manager").equalsIgnoreCase("1"))
        {
            sql = "select l.*, s.* from lead l, staff s where l.staff_id = s.staff_id and l.branch_id = "+branchId+" and (s.manager_id = "+staffId+" or s.staff_id = "+staffId+") and l.assign_id != 0";
            Cursor cursor = myDB.rawQuery(sql, null);
            while(cursor.moveToNext()) {
                    String snewQuery = "select * from history where lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")) + " and activity_id != 13 order by history_id desc LIMIT 1";
                    Cursor newCursor = myDB.rawQuery(snewQuery, null);
                    if(newCursor.moveToNext()) {
                        if (newCursor.getInt(newCursor.getColumnIndex("activity_id")) == 5) {
                            HashMap<String, String> hashMap1 = new HashMap<>();
                            hashMap1.put("leadId", "" + newCursor.getInt(newCursor.getColumnIndex("lead_id")));
                            hashMap1.put("leadName", cursor.getString(cursor.getColumnIndex("username")));
                            hashMap1.put("leadNumber", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                            hashMap1.put("leadDate", newCursor.getString(newCursor.getColumnIndex("date")));
                            hashMap1.put("leadTime", newCursor.getString(newCursor.getColumnIndex("time")));
                            hashMap1.put("vehicle_id", "" + newCursor.getInt(newCursor.getColumnIndex("vehicle_id")));
                            Cursor c1 = myDB.rawQuery("select name from staff where staff_id = "+cursor.getInt(cursor.getColumnIndex("assign_id")),null);
                            if(c1.getCount() > 0)
                            {
                                if(c1.moveToFirst()) {
                                    hashMap1.put("salesName", c1.getString(c1.getColumnIndex("name")));
                                }
                            }
                            arrayList.add(hashMap1);
                        }
                    }
                }
            cursor.close();
        }
        else if(Config.getSharedPreferences(context, "is_manager").equalsIgnoreCase("0"))
        {
            sql = "select * from lead where assign_id = "+staffId;
            Cursor cursor = myDB.rawQuery(sql, null);
            while(cursor.moveToNext())
            {   String snewQuery = "select * from history where lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")) + " and activity_id != 13 order by history_id desc LIMIT 1";
                    Cursor newCursor = myDB.rawQuery(snewQuery, null);
                    if(newCursor.moveToNext()) {
                        if (newCursor.getInt(newCursor.getColumnIndex("activity_id")) == 5) {
                            HashMap<String, String> hashMap1 = new HashMap<>();
                            hashMap1.put("leadId", "" + newCursor.getInt(newCursor.getColumnIndex("lead_id")));
                            hashMap1.put("leadName", cursor.getString(cursor.getColumnIndex("username")));
                            hashMap1.put("leadNumber", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                            hashMap1.put("leadDate", newCursor.getString(newCursor.getColumnIndex("date")));
                            hashMap1.put("leadTime", newCursor.getString(newCursor.getColumnIndex("time")));
                            hashMap1.put("vehicle_id", "" + newCursor.getInt(newCursor.getColumnIndex("vehicle_id")));

                            arrayList.add(hashMap1);
                        }
                    }
            }
            cursor.close();
        }
        return arrayList;
    }
    /**
     * Same pattern, keeping leads whose newest non-13 history row has activity_id 6, which
     * getTodaysLeads counts as c6.
     */
    public ArrayList<HashMap<String,String>> getListForC5(int staffId, int branchId)
    {
        ArrayList<HashMap<String,String>> arrayList=new ArrayList<>();
        String sql;
        if(Config.getSharedPreferences(context, "is_manager").equalsIgnoreCase("1"))
        {
            sql = "select l.*, s.* from lead l, staff s where l.staff_id = s.staff_id and l.branch_id = "+branchId+" and (s.manager_id = "+staffId+" or s.staff_id = "+staffId+") and l.assign_id != 0";
            Cursor cursor = myDB.rawQuery(sql, null);
            while(cursor.moveToNext()) {
                    String snewQuery = "select * from history where lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")) + " and activity_id != 13 order by history_id desc LIMIT 1";
                    Cursor newCursor = myDB.rawQuery(snewQuery, null);
                    if(newCursor.moveToNext()) {
                        if (newCursor.getInt(newCursor.getColumnIndex("activity_id")) == 6) {
                            HashMap<String, String> hashMap1 = new HashMap<>();
                            hashMap1.put("leadId", "" + newCursor.getInt(newCursor.getColumnIndex("lead_id")));
                            hashMap1.put("leadName", cursor.getString(cursor.getColumnIndex("username")));
                            hashMap1.put("leadNumber", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                            hashMap1.put("leadDate", newCursor.getString(newCursor.getColumnIndex("date")));
                            hashMap1.put("leadTime", newCursor.getString(newCursor.getColumnIndex("time")));
                            hashMap1.put("vehicle_id", "" + newCursor.getInt(newCursor.getColumnIndex("vehicle_id")));

                            Cursor c1 = myDB.rawQuery("select name from staff where staff_id = "+cursor.getInt(cursor.getColumnIndex("assign_id")),null);
                            if(c1.getCount() > 0)
                            {
                                if(c1.moveToFirst()) {
                                    hashMap1.put("salesName", c1.getString(c1.getColumnIndex("name")));
                                }
                            }
                            arrayList.add(hashMap1);
                        }
                    }
            }
            cursor.close();
        }
        else if(Config.getSharedPreferences(context, "is_manager").equalsIgnoreCase("0"))
        {
            sql = "select * from lead where assign_id = "+staffId;
            Cursor cursor = myDB.rawQuery(sql, null);
            while(cursor.moveToNext())
            {
                   // Sales branch of the activity_id 6 filter.
                   String snewQuery = "select * from history where lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")) + " and activity_id != 13 order by history_id desc LIMIT 1";
                    Cursor newCursor = myDB.rawQuery(snewQuery, null);
                    if(newCursor.moveToNext()) {
                        if (newCursor.getInt(newCursor.getColumnIndex("activity_id")) == 6) {
                            HashMap<String, String> hashMap1 = new HashMap<>();
                            hashMap1.put("leadId", "" + newCursor.getInt(newCursor.getColumnIndex("lead_id")));
                            hashMap1.put("leadName", cursor.getString(cursor.getColumnIndex("username")));
                            hashMap1.put("leadNumber", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                            hashMap1.put("leadDate", newCursor.getString(newCursor.getColumnIndex("date")));
                            hashMap1.put("leadTime", newCursor.getString(newCursor.getColumnIndex("time")));
                            hashMap1.put("vehicle_id", "" + newCursor.getInt(newCursor.getColumnIndex("vehicle_id")));

                            arrayList.add(hashMap1);
                        }
                    }
            }
            cursor.close();
        }
        return arrayList;
    }
    /**
     * Same pattern, keeping leads whose newest non-13 history row has activity_id 9, which
     * getTodaysLeads counts as c7. getLostLeads differs: it lists a lead with activity 9 anywhere
     * in its history.
     */
    public ArrayList<HashMap<String,String>> getListForC6(int staffId, int branchId)
    {
        ArrayList<HashMap<String,String>> arrayList=new ArrayList<>();
        String sql;
        if(Config.getSharedPreferences(context, "is_manager").equalsIgnoreCase("1"))
         {
             sql = "select l.*, s.* from lead l, staff s where l.staff_id = s.staff_id and l.branch_id = "+branchId+" and (s.manager_id = "+staffId+" or s.staff_id = "+staffId+") and l.assign_id != 0";
             Cursor cursor = myDB.rawQuery(sql, null);
             while(cursor.moveToNext()) {
                 String snewQuery = "select * from history where lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")) + " and activity_id != 13 order by history_id desc LIMIT 1";
                 Cursor newCursor = myDB.rawQuery(snewQuery, null);
                 if(newCursor.moveToNext()) {
                     if (newCursor.getInt(newCursor.getColumnIndex("activity_id")) == 9) {
                         HashMap<String, String> hashMap1 = new HashMap<>();
                         hashMap1.put("leadId", "" + newCursor.getInt(newCursor.getColumnIndex("lead_id")));
                         hashMap1.put("leadName", cursor.getString(cursor.getColumnIndex("username")));
                         hashMap1.put("leadNumber", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                         hashMap1.put("leadDate", newCursor.getString(newCursor.getColumnIndex("date")));
                         hashMap1.put("leadTime", newCursor.getString(newCursor.getColumnIndex("time")));
                         hashMap1.put("vehicle_id", "" + newCursor.getInt(newCursor.getColumnIndex("vehicle_id")));
                         Cursor c1 = myDB.rawQuery("select name from staff where staff_id = "+cursor.getInt(cursor.getColumnIndex("assign_id")),null);
                         if(c1.getCount() > 0)
                         {
                             if(c1.moveToFirst()) {
                                 hashMap1.put("salesName", c1.getString(c1.getColumnIndex("name")));
                             }
                         }
                         arrayList.add(hashMap1);
                     }
                 }
             }
             cursor.close();
         }
        else if(Config.getSharedPreferences(context, "is_manager").equalsIgnoreCase("0"))
         {
             sql = "select * from lead where assign_id = "+staffId;
             Cursor cursor = myDB.rawQuery(sql, null);
             while(cursor.moveToNext())
             {

                 // Sales branch of the activity_id 9 filter.
                 String snewQuery = "select * from history where lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")) + " and activity_id != 13 order by history_id desc LIMIT 1";
                 Cursor newCursor = myDB.rawQuery(snewQuery, null);
                 if(newCursor.moveToNext()) {
                     if (newCursor.getInt(newCursor.getColumnIndex("activity_id")) == 9) {
                         HashMap<String, String> hashMap1 = new HashMap<>();
                         hashMap1.put("leadId", "" + newCursor.getInt(newCursor.getColumnIndex("lead_id")));
                         hashMap1.put("leadName", cursor.getString(cursor.getColumnIndex("username")));
                         hashMap1.put("leadNumber", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                         hashMap1.put("leadDate", newCursor.getString(newCursor.getColumnIndex("date")));
                         hashMap1.put("leadTime", newCursor.getString(newCursor.getColumnIndex("time")));
                         hashMap1.put("vehicle_id", "" + newCursor.getInt(newCursor.getColumnIndex("vehicle_id")));

                         arrayList.add(hashMap1);
                     }
                 }
             }
         cursor.close();
         }
        return arrayList;
    }
    /**
     * Active leads: those with no history at all, or with no history row of activity_id 9 and none
     * of activity_id 12 with cust_name "yes". All rows are scanned, not just the newest. Unlike
     * getListForC0 to C6, the manager scope keeps unassigned leads, and date, time and vehicle_id
     * come from the lead row.
     */
    public ArrayList<HashMap<String,String>> getListForC7(int staffId, int branchId)
    {
        ArrayList<HashMap<String,String>> arrayList=new ArrayList<>();
        String sql;
        if(Config.getSharedPreferences(context, "is_manager").equalsIgnoreCase("1"))
        {
            sql = "select l.*, s.* from lead l, staff s where l.staff_id = s.staff_id and l.branch_id = "+branchId+" and (s.manager_id = "+staffId+" or s.staff_id = "+staffId+")";
            Cursor cursor = myDB.rawQuery(sql, null);
            if(cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int flag = 0;
                    HashMap<String, String> hashMap1 = new HashMap<>();
                    Cursor c1 = myDB.rawQuery("select * from history where lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")), null);
                    if (c1.getCount() > 0) {
                        while (c1.moveToNext()) {
                            // One matching row anywhere in the history is enough to leave the lead
                            // out.
                            if (c1.getInt(c1.getColumnIndex("activity_id")) == 9 || (c1.getInt(c1.getColumnIndex("activity_id")) == 12 && c1.getString(c1.getColumnIndex("cust_name")).equalsIgnoreCase("yes"))) {
                                flag = 1;
                            }
                        }
                        if (flag != 1) {
                            hashMap1.put("leadName", cursor.getString(cursor.getColumnIndex("username")));
                            hashMap1.put("leadNumber", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                            hashMap1.put("leadDate", cursor.getString(cursor.getColumnIndex("date")));
                            hashMap1.put("leadTime", cursor.getString(cursor.getColumnIndex("time")));
                            hashMap1.put("leadId", "" + cursor.getInt(cursor.getColumnIndex("lead_id")));
                            hashMap1.put("vehicle_id", "" + cursor.getInt(cursor.getColumnIndex("vehicle_id")));

                            Cursor c2 = myDB.rawQuery("select name from staff where staff_id = "+cursor.getInt(cursor.getColumnIndex("assign_id")),null);
                            if(c2.getCount() > 0)
                            {
                                if(c2.moveToFirst()) {
                                    hashMap1.put("salesName", c2.getString(c2.getColumnIndex("name")));
                                }
                            }
                            c2.close();
                            arrayList.add(hashMap1);
                        }
                    }
                    else {
                        // A lead with no history counts as active and is listed with the same
                        // fields.
                        hashMap1.put("leadName", cursor.getString(cursor.getColumnIndex("username")));
                        hashMap1.put("leadNumber", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                        hashMap1.put("leadDate", cursor.getString(cursor.getColumnIndex("date")));
                        hashMap1.put("leadTime", cursor.getString(cursor.getColumnIndex("time")));
                        hashMap1.put("leadId", "" + cursor.getInt(cursor.getColumnIndex("lead_id")));
                        hashMap1.put("vehicle_id", "" + cursor.getInt(cursor.getColumnIndex("vehicle_id")));
                        Cursor c2 = myDB.rawQuery("select name from staff where staff_id = "+cursor.getInt(cursor.getColumnIndex("assign_id")),null);
                        if(c2.getCount() > 0)
                        {
                            if(c2.moveToFirst()) {
                                hashMap1.put("salesName", c2.getString(c2.getColumnIndex("name")));
                            }
                        }
                        c2.close();
                        arrayList.add(hashMap1);
                    }
                    c1.close();
                }
            }
            cursor.close();
        }
        else if(Config.getSharedPreferences(context, "is_manager").equalsIgnoreCase("0"))
        {
            sql = "select * from lead where assign_id = "+staffId;

            Cursor cursor = myDB.rawQuery(sql, null);
            if(cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int flag = 0;
                    HashMap<String, String> hashMap1 = new HashMap<>();
                    Cursor c1 = myDB.rawQuery("select * from history where lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")), null);
                    if (c1.getCount() > 0) {
                        while (c1.moveToNext())
                        {
                            // In the sales branch a row is tested only when its cust_name is not
                            // null, so a null cust_name never marks a lead closed here.
                            if (c1.getString(c1.getColumnIndex("cust_name")) != null && (c1.getInt(c1.getColumnIndex("activity_id")) == 9 || (c1.getInt(c1.getColumnIndex("activity_id")) == 12 && c1.getString(c1.getColumnIndex("cust_name")).equalsIgnoreCase("yes")))) {
                                flag = 1;
                            }
                        }
                        if (flag != 1)
                        {
                            hashMap1.put("leadName", cursor.getString(cursor.getColumnIndex("username")));
                            hashMap1.put("leadNumber", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                            hashMap1.put("leadDate", cursor.getString(cursor.getColumnIndex("date")));
                            hashMap1.put("leadTime", cursor.getString(cursor.getColumnIndex("time")));
                            hashMap1.put("leadId", "" + cursor.getInt(cursor.getColumnIndex("lead_id")));
                            hashMap1.put("vehicle_id", "" + cursor.getInt(cursor.getColumnIndex("vehicle_id")));
                            arrayList.add(hashMap1);
                        }
                    } else {
                        hashMap1.put("leadName", cursor.getString(cursor.getColumnIndex("username")));
                        hashMap1.put("leadNumber", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                        hashMap1.put("leadDate", cursor.getString(cursor.getColumnIndex("date")));
                        hashMap1.put("leadTime", cursor.getString(cursor.getColumnIndex("time")));
                        hashMap1.put("leadId", "" + cursor.getInt(cursor.getColumnIndex("lead_id")));
                        hashMap1.put("vehicle_id", "" + cursor.getInt(cursor.getColumnIndex("vehicle_id")));
                        arrayList.add(hashMap1);
                    }
                    c1.close();
                }
            }
            cursor.close();
        }
        return arrayList;
    }
    /**
     * Dashboard counts, grouped by each lead's newest history row other than activity_id 13: c0
     * none; c1 activity 1 or 10; c2 3; c3 4; c4 2; c5 5; c6 6; c7 9; countCompleted 12 with
     * cust_name "yes". c8 counts open leads: every group except c7 and completed, plus 7, 11 and
     * 12 without "yes". Example: newest activities [none, 3, 9, 12 "yes", 7] give c0 1, c2 1, c7
     * 1, completed 1, c8 3.
     */
    public HashMap<String,String> getTodaysLeads(int staffId,int branchId)
    {
        HashMap<String,String> hmap=new HashMap<>();
        // The today_* and *_pending counters are never increased, so their keys are always "0".
        int today_c0=0, today_c1=0, today_c2=0, today_c3=0, completed=0, c8=0, c0_pending=0,c1_pending=0,c2_pending=0,c3_pending=0,c0=0,c1 = 0, c2 = 0, c3=0, c4=0, c5=0, c6=0, c7=0;
        Cursor cursor;
        String sql;
        // Only "0" selects the sales branch; any other value, not just "1", takes the manager
        // branch.
        if (Config.getSharedPreferences(context, "is_manager").equalsIgnoreCase("0")) { //if sales
            sql = "select * from lead where assign_id = " + staffId;
            Cursor cursor5 = myDB.rawQuery(sql, null);
            while (cursor5.moveToNext()) {
                // Ordering by history_id descending with LIMIT 1 gives the newest row that is not
                // activity_id 13.
                Cursor historyCursor = myDB.rawQuery("select * from history where lead_id = " + cursor5.getInt(cursor5.getColumnIndex("lead_id")) + " and activity_id != 13 order by history_id desc LIMIT 1", null);
                if (historyCursor.moveToNext()){
                    if(historyCursor.getInt(historyCursor.getColumnIndex("activity_id")) == 1 || historyCursor.getInt(historyCursor.getColumnIndex("activity_id")) == 10)
                    {
                        c8++;
                        c1++;
                    }
                    if(historyCursor.getInt(historyCursor.getColumnIndex("activity_id")) == 3)
                    {
                        c2++;
                        c8++;
                    }
                    if(historyCursor.getInt(historyCursor.getColumnIndex("activity_id")) == 4)
                    {
                        c3++;
                        c8++;
                    }
                    if(historyCursor.getInt(historyCursor.getColumnIndex("activity_id")) == 2)
                    {
                        c4++;
                        c8++;
                    }

                    if(historyCursor.getInt(historyCursor.getColumnIndex("activity_id")) == 5)
                    {
                        c5++;
                        c8++;
                    }
                    if(historyCursor.getInt(historyCursor.getColumnIndex("activity_id")) == 6)
                    {
                        c6++;
                        c8++;
                    }
                    // Activity 9 adds to c7 but not to the open count c8.
                    if(historyCursor.getInt(historyCursor.getColumnIndex("activity_id")) == 9)
                        c7++;
                    if(historyCursor.getInt(historyCursor.getColumnIndex("activity_id")) == 7 || historyCursor.getInt(historyCursor.getColumnIndex("activity_id")) ==  11)
                    {
                        c8++;
                    }
                    // A row with activity 12 and a null cust_name is counted in no group.
                    if(historyCursor.getInt(historyCursor.getColumnIndex("activity_id")) == 12 && historyCursor.getString(historyCursor.getColumnIndex("cust_name")) != null)
                    {
                        if(historyCursor.getString(historyCursor.getColumnIndex("cust_name")).equalsIgnoreCase("yes"))
                            completed++;
                        else
                            c8++;
                    }
                } else {
                    // A lead with no history other than activity 13 counts as new and as open.
                    c0++;
                    c8++;
                }
            }
            cursor5.close();
            hmap.put("c0_total",c0+"");
            hmap.put("c1_total",c1+"");
            hmap.put("c2_total",c2+"");
            hmap.put("c3_total",c3+"");
            hmap.put("c4_total",c4+"");
            hmap.put("c5_total",c5+"");
            hmap.put("c6_total",c6+"");
            hmap.put("c7_total",c7+"");
            hmap.put("c8_total",c8+"");
            hmap.put("countCompleted",completed+"");
            hmap.put("c0_today",today_c0+"");
            hmap.put("c1_today",today_c1+"");
            hmap.put("c2_today",today_c2+"");
            hmap.put("c3_today",today_c3+"");
            hmap.put("c0_pending",c0_pending+"");
            hmap.put("c1_pending",c1_pending+"");
            hmap.put("c2_pending",c2_pending+"");
            hmap.put("c3_pending",c3_pending+"");
        } else { //if manager
            // The manager scope matches the one getListForNewLead uses and, unlike getListForC0 to
            // C6, does not drop assign_id 0.
            sql = "select l.*, s.* from lead l, staff s where l.staff_id = s.staff_id and l.branch_id = "+branchId+" and (s.manager_id = "+staffId+" or s.staff_id = "+staffId+")";
            Log.e("In TodaysLeads","Value Query : "+sql);
            Log.e("In Else ","TodaysLead Manager: 1");
            cursor = myDB.rawQuery(sql,null);
            while (cursor.moveToNext()) {
                Cursor historyCursor = myDB.rawQuery("select * from history where lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")) + " and activity_id != 13 order by history_id desc LIMIT 1", null);
                if (historyCursor.moveToNext()) {
                    if(historyCursor.getInt(historyCursor.getColumnIndex("activity_id")) == 1 || historyCursor.getInt(historyCursor.getColumnIndex("activity_id")) == 10)
                    {
                        c8++;
                        c1++;
                    }
                    if(historyCursor.getInt(historyCursor.getColumnIndex("activity_id")) == 3)
                    {
                        c2++;
                        c8++;
                    }
                    if(historyCursor.getInt(historyCursor.getColumnIndex("activity_id")) == 4)
                    {
                        c3++;
                        c8++;
                    }
                    if(historyCursor.getInt(historyCursor.getColumnIndex("activity_id")) == 2)
                    {
                        c4++;
                        c8++;
                    }

                    if(historyCursor.getInt(historyCursor.getColumnIndex("activity_id")) == 5)
                    {
                        c5++;
                        c8++;
                    }
                    if(historyCursor.getInt(historyCursor.getColumnIndex("activity_id")) == 6)
                    {
                        c6++;
                        c8++;
                    }
                    if(historyCursor.getInt(historyCursor.getColumnIndex("activity_id")) == 9)
                        c7++;
                    if(historyCursor.getInt(historyCursor.getColumnIndex("activity_id")) == 7 || historyCursor.getInt(historyCursor.getColumnIndex("activity_id")) ==  11)
                    {
                        c8++;
                    }
                    if(historyCursor.getInt(historyCursor.getColumnIndex("activity_id")) == 12 && historyCursor.getString(historyCursor.getColumnIndex("cust_name")) != null)
                    {
                        if(historyCursor.getString(historyCursor.getColumnIndex("cust_name")).equalsIgnoreCase("yes"))
                            completed++;
                        else
                            c8++;
                    }
                } else {
                    // As in the sales branch, a lead with no counted history is new and open.
                    c0++;
                    c8++;
                }
            }
            cursor.close();
            hmap.put("c0_total",c0+"");
            hmap.put("c1_total",c1+"");
            hmap.put("c2_total",c2+"");
            hmap.put("c3_total",c3+"");
            hmap.put("c4_total",c4+"");
            hmap.put("c5_total",c5+"");
            hmap.put("c6_total",c6+"");
            hmap.put("c7_total",c7+"");
            hmap.put("c8_total",c8+"");
            hmap.put("countCompleted",completed+"");
            hmap.put("c0_today",today_c0+"");
            hmap.put("c1_today",today_c1+"");
            hmap.put("c2_today",today_c2+"");
            hmap.put("c3_today",today_c3+"");
            hmap.put("c0_pending",c0_pending+"");
            hmap.put("c1_pending",c1_pending+"");
            hmap.put("c2_pending",c2_pending+"");
            hmap.put("c3_pending",c3_pending+"");
        }

        return hmap;
    }
    /**
     * Leads with assign_id 0 in branchId, created by staff under or equal to staffId. Unlike most
     * lead lists, it does not check is_manager. "creatorName" is looked up from the lead's
     * staff_id.
     */
    public ArrayList getUnassignedLead(int branchId,int staffId)
    {
        ArrayList<HashMap<String,String>> arrayList=new ArrayList<>();
        String sql = "select l.*, s.* from lead l, staff s where l.staff_id = s.staff_id and l.branch_id = "+branchId+" and (s.manager_id = "+staffId+" or s.staff_id = "+staffId+") and l.assign_id = 0";
        Cursor cursor = myDB.rawQuery(sql,null);
        Log.e("In Unassigned Leads","Query : "+sql);

        if(cursor.getCount() > 0)
        {
            while (cursor.moveToNext()) {
                HashMap<String,String> hashMap=new HashMap<>();
                hashMap.put("staffId",""+cursor.getInt(cursor.getColumnIndex("staff_id")));
                hashMap.put("leadId",""+cursor.getInt(cursor.getColumnIndex("lead_id")));
                hashMap.put("userName",cursor.getString(cursor.getColumnIndex("username")));
                hashMap.put("userContactNum",cursor.getString(cursor.getColumnIndex("user_contact_num")));
                hashMap.put("date",cursor.getString(cursor.getColumnIndex("date")));
                hashMap.put("time",cursor.getString(cursor.getColumnIndex("time")));
                Cursor c1 = myDB.rawQuery("select name from staff where staff_id = "+cursor.getInt(cursor.getColumnIndex("staff_id")),null);
                if(c1.getCount() > 0)
                {
                    if(c1.moveToFirst()) {
                        hashMap.put("creatorName",c1.getString(c1.getColumnIndex("name")));
                    }
                }
                arrayList.add(hashMap);
            }
        }
        cursor.close();
        return arrayList;
    }

   /**
    * Leads whose newest non-13 history row has activity_id 7, over leads assigned to staff under
    * or equal to staffId in branchId; the is_manager preference is not checked. Date and time come
    * from that history row, and "salesName" from the assigned staff member.
    */
   public ArrayList getRequestedLostLeads(int staffId, int branchId)
   {
       ArrayList<HashMap<String,String>> arrayList = new ArrayList<>();

       String sql = "select l.*, s.* from lead l, staff s where l.assign_id = s.staff_id and l.branch_id = "+branchId+" and (s.manager_id = "+staffId+" or s.staff_id = "+staffId+") and l.assign_id != 0";

       Cursor cursor = myDB.rawQuery(sql,null);
       if(cursor.getCount() > 0)
       {
           while (cursor.moveToNext())
           {
               HashMap<String,String> hashMap = new HashMap<>();
               Cursor c1 = myDB.rawQuery("select * from history where lead_id = "+cursor.getInt(cursor.getColumnIndex("lead_id"))+" and activity_id != 13 order by history_id DESC LIMIT 1",null);
               if(c1.getCount() > 0)
               {
                   if(c1.moveToFirst())
                   {
                       // Only the newest row counts; a lead that moved on from activity 7 is not
                       // listed.
                       if(c1.getInt(c1.getColumnIndex("activity_id")) == 7)
                       {
                           hashMap.put("userName",cursor.getString(cursor.getColumnIndex("username")));
                           hashMap.put("userContactNum",cursor.getString(cursor.getColumnIndex("user_contact_num")));
                           hashMap.put("date",c1.getString(c1.getColumnIndex("date")));
                           hashMap.put("time",c1.getString(c1.getColumnIndex("time")));
                           hashMap.put("leadId",""+cursor.getInt(cursor.getColumnIndex("lead_id")));
                           Cursor c2 = myDB.rawQuery("select name from staff where staff_id = "+cursor.getInt(cursor.getColumnIndex("assign_id")),null);
                           if(c2.getCount() > 0)
                           {
                               if(c2.moveToFirst()) {
                                   hashMap.put("salesName",c2.getString(c2.getColumnIndex("name")));
                               }
                           }
                           c2.close();
                           arrayList.add(hashMap);
                       }
                   }
               }
               c1.close();
           }
       }
       cursor.close();
       return arrayList;
   }

    /**
     * Leads with at least one history row of activity_id 9 anywhere in their history, whatever
     * happened after it. Date and time come from the lead row. Managers get leads assigned to
     * staff under or equal to staffId in branchId, with "salesName"; sales people get their own
     * assigned leads.
     */
    public ArrayList getLostLeads(int branchId,int staffId)
    {
        ArrayList<HashMap<String,String>> arrayList = new ArrayList<>();
        Cursor cursor;
        String sql;
        Cursor c1;

        if(Config.getSharedPreferences(context,"is_manager").equalsIgnoreCase("1"))
        {
            sql = "select l.*, s.* from lead l, staff s where l.assign_id = s.staff_id and l.branch_id = "+branchId+" and (s.manager_id = "+staffId+" or s.staff_id = "+staffId+") and l.assign_id != 0";
            cursor = myDB.rawQuery(sql,null);
            if(cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    HashMap<String,String> hashMap = new HashMap<>();
                    // "activity_id != 13" adds nothing beside "activity_id = 9"; only rows with
                    // activity 9 are returned.
                    c1 = myDB.rawQuery("select * from history where lead_id = "+cursor.getInt(cursor.getColumnIndex("lead_id"))+" and activity_id != 13 and activity_id = 9",null);
                    if(c1.getCount() > 0)
                    {
                        if(c1.moveToFirst())
                        {
                            hashMap.put("userName",cursor.getString(cursor.getColumnIndex("username")));
                            hashMap.put("userContactNum",cursor.getString(cursor.getColumnIndex("user_contact_num")));
                            hashMap.put("date",cursor.getString(cursor.getColumnIndex("date")));
                            hashMap.put("time",cursor.getString(cursor.getColumnIndex("time")));
                            hashMap.put("leadId",""+cursor.getInt(cursor.getColumnIndex("lead_id")));
                            Cursor c2 = myDB.rawQuery("select name from staff where staff_id = "+cursor.getInt(cursor.getColumnIndex("assign_id")),null);
                            if(c2.getCount() > 0)
                            {
                                if(c2.moveToFirst()) {
                                    hashMap.put("salesName",c2.getString(c2.getColumnIndex("name")));
                                }
                            }
                            c2.close();
                            arrayList.add(hashMap);
                        }
                    }
                    c1.close();
                }
            }
            cursor.close();
        }
        else if(Config.getSharedPreferences(context,"is_manager").equalsIgnoreCase("0"))
        {
            sql = "select * from lead where assign_id = "+staffId;

            cursor = myDB.rawQuery(sql,null);
            if(cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    HashMap<String,String> hashMap = new HashMap<>();
                     c1 = myDB.rawQuery("select * from history where lead_id = "+cursor.getInt(cursor.getColumnIndex("lead_id"))+" and activity_id != 13 and activity_id = 9",null);
                    if(c1.getCount() > 0)
                    {
                        if(c1.moveToFirst())
                        {
                            hashMap.put("userName",cursor.getString(cursor.getColumnIndex("username")));
                            hashMap.put("userContactNum",cursor.getString(cursor.getColumnIndex("user_contact_num")));
                            hashMap.put("date",cursor.getString(cursor.getColumnIndex("date")));
                            hashMap.put("time",cursor.getString(cursor.getColumnIndex("time")));
                            hashMap.put("leadId",""+cursor.getInt(cursor.getColumnIndex("lead_id")));
                            arrayList.add(hashMap);
                        }
                    }
                    c1.close();
                }
            }
            cursor.close();
        }
        return arrayList;
    }
    /**
     * Active-lead list with the same test as getListForC7. The manager scope here joins on
     * assign_id, so only leads whose assign_id matches a staff row under or equal to staffId are
     * listed; getListForC7 joins on the creator instead.
     */
    public ArrayList getAllActiveLeads(int branchId,int staffId) {
        ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
        Cursor cursor;
        Cursor c1;
        String sql;

        if (Config.getSharedPreferences(context, "is_manager").equalsIgnoreCase("1")) {

            sql = "select l.*, s.* from lead l, staff s where l.assign_id = s.staff_id and l.branch_id = "+branchId+" and (s.manager_id = "+staffId+" or s.staff_id = "+staffId+")";
            cursor = myDB.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int flag = 0;
                    HashMap<String, String> hashMap = new HashMap<>();
                    c1 = myDB.rawQuery("select * from history where lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")), null);
                    if (c1.getCount() > 0) {
                        while (c1.moveToNext()) {
                            // Any history row with activity 9, or activity 12 with cust_name
                            // "yes", marks the lead closed.
                            if (c1.getInt(c1.getColumnIndex("activity_id")) == 9 || (c1.getInt(c1.getColumnIndex("activity_id")) == 12 && c1.getString(c1.getColumnIndex("cust_name")).equalsIgnoreCase("yes"))) {
                                flag = 1;
                            }
                        }
                        if(flag != 1) {
                            hashMap.put("userName", cursor.getString(cursor.getColumnIndex("username")));
                            hashMap.put("userContactNum", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                            hashMap.put("date", cursor.getString(cursor.getColumnIndex("date")));
                            hashMap.put("time", cursor.getString(cursor.getColumnIndex("time")));
                            hashMap.put("leadId", "" + cursor.getInt(cursor.getColumnIndex("lead_id")));

                            Cursor c2 = myDB.rawQuery("select name from staff where staff_id = "+cursor.getInt(cursor.getColumnIndex("assign_id")),null);
                            if(c2.getCount() > 0)
                            {
                                if(c2.moveToFirst()) {
                                    hashMap.put("salesName",c2.getString(c2.getColumnIndex("name")));
                                }
                            }
                            c2.close();
                            arrayList.add(hashMap);
                        }
                    }
                    else
                    {
                        // A lead with no history is listed as active.
                        hashMap.put("userName", cursor.getString(cursor.getColumnIndex("username")));
                        hashMap.put("userContactNum", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                        hashMap.put("date", cursor.getString(cursor.getColumnIndex("date")));
                        hashMap.put("time", cursor.getString(cursor.getColumnIndex("time")));
                        hashMap.put("leadId", "" + cursor.getInt(cursor.getColumnIndex("lead_id")));

                        Cursor c2 = myDB.rawQuery("select name from staff where staff_id = "+cursor.getInt(cursor.getColumnIndex("assign_id")),null);
                        if(c2.getCount() > 0)
                        {
                            if(c2.moveToFirst()) {
                                hashMap.put("salesName",c2.getString(c2.getColumnIndex("name")));
                            }
                        }
                        c2.close();
                        arrayList.add(hashMap);
                    }
                    c1.close();
                }
            }
            cursor.close();
        }
        else if (Config.getSharedPreferences(context, "is_manager").equalsIgnoreCase("0")) {
            sql = "select * from lead where assign_id = "+staffId;
            cursor = myDB.rawQuery(sql,null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int flag = 0;
                    HashMap<String, String> hashMap = new HashMap<>();
                    c1 = myDB.rawQuery("select * from history where lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")), null);
                    if (c1.getCount() > 0)
                    {
                        while (c1.moveToNext())
                        {
                            if(c1.getInt(c1.getColumnIndex("activity_id")) == 9 || (c1.getInt(c1.getColumnIndex("activity_id")) == 12 && c1.getString(c1.getColumnIndex("cust_name")).equalsIgnoreCase("yes")))
                            {
                                flag = 1;
                            }
                        }
                        if(flag!=1)
                        {
                            hashMap.put("userName", cursor.getString(cursor.getColumnIndex("username")));
                            hashMap.put("userContactNum", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                            hashMap.put("date", cursor.getString(cursor.getColumnIndex("date")));
                            hashMap.put("time", cursor.getString(cursor.getColumnIndex("time")));
                            hashMap.put("leadId", "" + cursor.getInt(cursor.getColumnIndex("lead_id")));

                            arrayList.add(hashMap);
                        }
                    }
                    else
                    {
                        hashMap.put("userName", cursor.getString(cursor.getColumnIndex("username")));
                        hashMap.put("userContactNum", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                        hashMap.put("date", cursor.getString(cursor.getColumnIndex("date")));
                        hashMap.put("time", cursor.getString(cursor.getColumnIndex("time")));
                        hashMap.put("leadId", "" + cursor.getInt(cursor.getColumnIndex("lead_id")));

                        arrayList.add(hashMap);
                    }
                    c1.close();
                }
            }
            cursor.close();
        }
        return arrayList;
    }
    /**
     * Leads with at least one history row of activity_id 12 and cust_name "yes". Managers get
     * leads in branchId assigned to staff under or equal to staffId, with "salesName"; sales
     * people get their own. Leads with no history are never listed.
     */
    public ArrayList getCompletedLeads(int branchId,int staffId) {
        ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

        Cursor cursor;
        String sql;
        Cursor c1;

        if (Config.getSharedPreferences(context, "is_manager").equalsIgnoreCase("1")) {
            sql = "select l.*, s.* from lead l, staff s where l.assign_id = s.staff_id and l.branch_id = "+branchId+" and (s.manager_id = "+staffId+" or s.staff_id = "+staffId+") and l.assign_id != 0";

            cursor = myDB.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int flag = 0;
                    HashMap<String, String> hashMap = new HashMap<>();
                    c1 = myDB.rawQuery("select * from history where lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")), null);
                    if (c1.getCount() > 0) {
                        while (c1.moveToNext()) {
                            // A match anywhere in the history counts, even if later rows have
                            // other activities.
                            if (c1.getInt(c1.getColumnIndex("activity_id")) == 12 && c1.getString(c1.getColumnIndex("cust_name")).equalsIgnoreCase("yes")) {
                                flag = 1;
                            }
                        }
                        if (flag == 1) {
                            hashMap.put("userName", cursor.getString(cursor.getColumnIndex("username")));
                            hashMap.put("userContactNum", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                            hashMap.put("date", cursor.getString(cursor.getColumnIndex("date")));
                            hashMap.put("time", cursor.getString(cursor.getColumnIndex("time")));
                            hashMap.put("leadId", "" + cursor.getInt(cursor.getColumnIndex("lead_id")));

                            Cursor c2 = myDB.rawQuery("select name from staff where staff_id = "+cursor.getInt(cursor.getColumnIndex("assign_id")),null);
                            if(c2.getCount() > 0)
                            {
                                if(c2.moveToFirst()) {
                                    hashMap.put("salesName",c2.getString(c2.getColumnIndex("name")));
                                }
                            }
                            c2.close();
                            arrayList.add(hashMap);
                        }
                    }
                    c1.close();
                }
            }
            cursor.close();
        }
        else if (Config.getSharedPreferences(context, "is_manager").equalsIgnoreCase("0")) {

            sql = "select * from lead where assign_id = "+staffId;
            cursor = myDB.rawQuery(sql, null);

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int flag = 0;
                    HashMap<String, String> hashMap = new HashMap<>();
                     c1 = myDB.rawQuery("select * from history where lead_id = " + cursor.getInt(cursor.getColumnIndex("lead_id")), null);
                    if (c1.getCount() > 0)
                    {
                        while (c1.moveToNext())
                        {
                            if (c1.getInt(c1.getColumnIndex("activity_id")) == 12 && c1.getString(c1.getColumnIndex("cust_name")).equalsIgnoreCase("yes")) {
                                flag = 1;
                            }
                        }
                        if (flag == 1)
                        {
                            hashMap.put("userName", cursor.getString(cursor.getColumnIndex("username")));
                            hashMap.put("userContactNum", cursor.getString(cursor.getColumnIndex("user_contact_num")));
                            hashMap.put("date", cursor.getString(cursor.getColumnIndex("date")));
                            hashMap.put("time", cursor.getString(cursor.getColumnIndex("time")));
                            hashMap.put("leadId", "" + cursor.getInt(cursor.getColumnIndex("lead_id")));

                            arrayList.add(hashMap);
                        }
                    }
                    c1.close();
                }
            }
            cursor.close();
        }
        return arrayList;
    }
    /**
     * Sales people (is_manager 0) in branchId under manager staffId, limited to rows with is_sent
     * 1. Rows added by insertIntoStaff with isSent 0 are left out until their is_sent changes.
     */
    public ArrayList getSalesPersonList(int branchId, int staffId)
    {
        ArrayList<HashMap<String,String>> arrayList = new ArrayList<>();

        String sql = "select * from staff where branch_id = "+branchId+" and is_manager = 0 and is_sent = 1 and manager_id = "+staffId;
        Cursor cursor = myDB.rawQuery(sql,null);
        Log.e("Count of List","Count: "+cursor.getCount());
        if(cursor.getCount() > 0)
        {
            while (cursor.moveToNext())
            {
                HashMap<String,String> hashMap = new HashMap<>();
                hashMap.put("staffId",""+cursor.getInt(cursor.getColumnIndex("staff_id")));
                hashMap.put("staffName",cursor.getString(cursor.getColumnIndex("name")));

                arrayList.add(hashMap);
            }
        }
        cursor.close();
        return arrayList;

    }
    /**
     * Every lead assigned to staffId; the branchId argument is not part of the query.
     * "creatorName" comes from the lead's staff_id.
     */
    public ArrayList getLeadsBySalesPerson(int staffId, int branchId)
    {
        ArrayList<HashMap<String,String>> arrayList = new ArrayList<>();

        String sql = "select * from lead where assign_id = "+staffId;
        Cursor cursor = myDB.rawQuery(sql,null);
        if(cursor.getCount() > 0)
        {
            while (cursor.moveToNext())
            {
                HashMap<String,String> hashMap = new HashMap<>();
                hashMap.put("userName",cursor.getString(cursor.getColumnIndex("username")));
                hashMap.put("userContactNum",cursor.getString(cursor.getColumnIndex("user_contact_num")));
                hashMap.put("date",cursor.getString(cursor.getColumnIndex("date")));
                hashMap.put("time",cursor.getString(cursor.getColumnIndex("time")));
                hashMap.put("leadId",""+cursor.getInt(cursor.getColumnIndex("lead_id")));
                Cursor cursor1 = myDB.rawQuery("select name from staff where staff_id = "+cursor.getInt(cursor.getColumnIndex("staff_id")),null);
                if(cursor1.getCount() > 0)
                {
                    if(cursor1.moveToFirst())
                        hashMap.put("creatorName",cursor1.getString(cursor1.getColumnIndex("name")));
                }
                arrayList.add(hashMap);
            }
        }
        cursor.close();
        return arrayList;
    }
    /**
     * Staff rows with is_sent 0, the rows insertIntoStaff created with a computed id, as JSON
     * under "saleslist". Each entry includes the stored password. branch_id is a string while
     * is_manager and manager_id are numbers. With no such rows, the object is empty.
     */
    public JSONObject getSalesList() {
        JSONObject completeObject = new JSONObject();
        Cursor cursor = myDB.rawQuery("select * from staff where is_sent = 0", null);
        try {
            if (cursor.getCount() > 0) {
                JSONArray jsonArray = new JSONArray();
                while (cursor != null && cursor.moveToNext()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", cursor.getString(cursor.getColumnIndex("name")));
                    jsonObject.put("contact_number", cursor.getString(cursor.getColumnIndex("contact_number")));
                    jsonObject.put("email_id", cursor.getString(cursor.getColumnIndex("email_id")));
                    jsonObject.put("password", cursor.getString(cursor.getColumnIndex("password")));
                    jsonObject.put("is_manager", cursor.getInt(cursor.getColumnIndex("is_manager")));
                    jsonObject.put("manager_id", cursor.getInt(cursor.getColumnIndex("manager_id")));
                    jsonObject.put("branch_id", "" + cursor.getInt(cursor.getColumnIndex("branch_id")));
                    jsonArray.put(jsonObject);
                }
                completeObject.accumulate("saleslist", jsonArray);
            }
            // Reached only when no JSONException is thrown; on an exception the catch just logs
            // it.
            cursor.close();
        } catch (JSONException je) {
            Log.e("JSON Exception", "Msg in DAL : " + je.getMessage());
        }

        return completeObject;
    }
    /**
     * One JSON entry per joined lead and staff pair, so a staff member with three assigned leads
     * appears three times. Only staff with is_sent 0, under or equal to staffId in branchId, are
     * included. With no matches the object is empty.
     */
    public JSONObject getSalesPersonListForSync(int staffId, int branchId)
    {
        String sql = "select l.*, s.* from lead l, staff s where l.assign_id = s.staff_id and l.branch_id = "+branchId+" and (s.manager_id = "+staffId+" or s.staff_id = "+staffId+") and s.is_sent = 0";
        JSONObject completeObject = new JSONObject();
        Cursor cursor = myDB.rawQuery(sql,null);
        try {
            if(cursor.getCount() > 0) {
                    JSONArray saleslist = new JSONArray();
                    while(cursor != null && cursor.moveToNext()) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("name",cursor.getString(cursor.getColumnIndex("name")));
                        jsonObject.put("contact_number",cursor.getString(cursor.getColumnIndex("contact_number")));
                        jsonObject.put("email_id",cursor.getString(cursor.getColumnIndex("email_id")));
                        jsonObject.put("password",cursor.getString(cursor.getColumnIndex("password")));
                        jsonObject.put("is_manager",cursor.getInt(cursor.getColumnIndex("is_manager")));
                        jsonObject.put("manager_id",cursor.getInt(cursor.getColumnIndex("manager_id")));
                        jsonObject.put("branch_id",""+cursor.getInt(cursor.getColumnIndex("branch_id")));
                        saleslist.put(jsonObject);
                    }
                    completeObject.accumulate("saleslist",saleslist);
                }
            cursor.close();
        }
        catch (JSONException je)
        {
            Log.e("JSON Exception","Msg in DAL : "+je.getMessage());
        }
        return completeObject;
    }

    /**
     * Sync payload: {"CustomerLeadArray":[lead, ...]}. Each lead holds its fields as strings, a
     * "LeadHistoryArray" with every history row, and an "ExchangeVehicleArray" with at most the
     * first exchange vehicle row. Managers send leads created by staff under or equal to staffId
     * in branchId; sales people send their assigned leads. With no leads, the object is empty.
     */
    public JSONObject getLeadHistoryForSync(int staffId, int branchId)
    {
        JSONObject completeObject = new JSONObject();
        if(Config.getSharedPreferences(context,"is_manager").equalsIgnoreCase("1"))
        {
            // Lead columns come last, so branch_id and is_sent, which staff has too, are read from
            // the lead.
            String sql = "select s.*, l.* from lead l, staff s where l.staff_id = s.staff_id and l.branch_id = "+branchId+" and (s.manager_id = "+staffId+" or s.staff_id = "+staffId+")";
            Cursor cursor = myDB.rawQuery(sql,null);
            try {
                if(cursor.getCount() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    while (cursor.moveToNext()) {
                        JSONObject leadjsonObject = new JSONObject();
                        leadjsonObject.put("customerName",cursor.getString(cursor.getColumnIndex("username")));
                        leadjsonObject.put("customerContactNumber",cursor.getString(cursor.getColumnIndex("user_contact_num")));
                        leadjsonObject.put("customerAddress",cursor.getString(cursor.getColumnIndex("address")));
                        leadjsonObject.put("customerEmail",cursor.getString(cursor.getColumnIndex("user_email")));
                        leadjsonObject.put("customerCategory",cursor.getString(cursor.getColumnIndex("user_category")));
                        leadjsonObject.put("sourceOfInquiry",cursor.getString(cursor.getColumnIndex("source_of_inquiry")));
                        leadjsonObject.put("reference",cursor.getString(cursor.getColumnIndex("reference")));
                        leadjsonObject.put("segment",cursor.getString(cursor.getColumnIndex("segment")));
                        leadjsonObject.put("optiId",cursor.getString(cursor.getColumnIndex("opti_id")));

                        leadjsonObject.put("leadDate",cursor.getString(cursor.getColumnIndex("date")));
                        leadjsonObject.put("leadTime",cursor.getString(cursor.getColumnIndex("time")));
                        leadjsonObject.put("leadId",""+cursor.getInt(cursor.getColumnIndex("lead_id")));
                        leadjsonObject.put("branchId",""+cursor.getInt(cursor.getColumnIndex("branch_id")));
                        leadjsonObject.put("assignId",""+cursor.getInt(cursor.getColumnIndex("assign_id")));
                        leadjsonObject.put("staffId",""+cursor.getInt(cursor.getColumnIndex("staff_id")));
                        leadjsonObject.put("vehicleId",""+cursor.getInt(cursor.getColumnIndex("vehicle_id")));
                        leadjsonObject.put("leadIsSent",""+cursor.getInt(cursor.getColumnIndex("is_sent")));

                        //History
                         Cursor cursor1 = myDB.rawQuery("select * from history where lead_id = "+cursor.getInt(cursor.getColumnIndex("lead_id")),null);
                            JSONArray jsonArray1 = new JSONArray();
                            if(cursor1.getCount() > 0) {
                                while (cursor1 != null && cursor1.moveToNext()) {
                                    JSONObject historyjsonObject = new JSONObject();
                                    historyjsonObject.put("historyId", "" + cursor1.getInt(cursor1.getColumnIndex("history_id")));
                                    historyjsonObject.put("activityId", "" + cursor1.getInt(cursor1.getColumnIndex("activity_id")));
                                    historyjsonObject.put("historyDate", cursor1.getString(cursor1.getColumnIndex("date")));
                                    historyjsonObject.put("historyTime", cursor1.getString(cursor1.getColumnIndex("time")));
                                    historyjsonObject.put("currentDate", cursor1.getString(cursor1.getColumnIndex("current_date")));
                                    historyjsonObject.put("currentTime", cursor1.getString(cursor1.getColumnIndex("current_time")));
                                    historyjsonObject.put("endDate", cursor1.getString(cursor1.getColumnIndex("end_date")));
                                    historyjsonObject.put("endTime", cursor1.getString(cursor1.getColumnIndex("end_time")));
                                    historyjsonObject.put("historyComment", cursor1.getString(cursor1.getColumnIndex("comment")));
                                    historyjsonObject.put("historyAddress", cursor1.getString(cursor1.getColumnIndex("address")));
                                    historyjsonObject.put("historyCustomerName", cursor1.getString(cursor1.getColumnIndex("cust_name")));
                                    jsonArray1.put(historyjsonObject);
                                }
                            }
                        cursor1.close();
                        // The key is added even when the lead has no history, holding an empty
                        // array.
                        leadjsonObject.accumulate("LeadHistoryArray",jsonArray1);
                        //Exchange Vehicle

                        Cursor cursor2 = myDB.rawQuery("select * from exchange_vehicle where lead_id = "+cursor.getInt(cursor.getColumnIndex("lead_id")),null);
                        JSONArray jsonArray2 = new JSONArray();

                        if(cursor2.getCount() > 0)
                        {
                           // Only the first exchange vehicle row is sent, and without its
                           // vehicle_image column.
                           if(cursor2.moveToFirst()){
                                JSONObject exchangeVehicleJsonObject = new JSONObject();
                                exchangeVehicleJsonObject.put("exchangeId",cursor2.getInt(cursor2.getColumnIndex("ex_id")));
                                exchangeVehicleJsonObject.put("companyName",cursor2.getString(cursor2.getColumnIndex("company_name")));
                                exchangeVehicleJsonObject.put("vehicleModel",cursor2.getString(cursor2.getColumnIndex("vehicle_model")));
                                exchangeVehicleJsonObject.put("yearOfPurchased",cursor2.getInt(cursor2.getColumnIndex("year")));
                                exchangeVehicleJsonObject.put("kmUsed",cursor2.getInt(cursor2.getColumnIndex("km")));
                                exchangeVehicleJsonObject.put("condition",cursor2.getInt(cursor2.getColumnIndex("condition")));
                                exchangeVehicleJsonObject.put("conditionOfTyre",cursor2.getInt(cursor2.getColumnIndex("condition_tyre")));
                                exchangeVehicleJsonObject.put("conditionOfBodyLine",cursor2.getInt(cursor2.getColumnIndex("condition_body")));
                                exchangeVehicleJsonObject.put("vehiclePapers",cursor2.getString(cursor2.getColumnIndex("is_paper")));
                                exchangeVehicleJsonObject.put("aggregator",cursor2.getString(cursor2.getColumnIndex("aggregator")));
                                jsonArray2.put(exchangeVehicleJsonObject);
                           }
                        }
                        cursor2.close();
                        leadjsonObject.accumulate("ExchangeVehicleArray",jsonArray2);
                        jsonArray.put(leadjsonObject);
                    }
                    completeObject.accumulate("CustomerLeadArray",jsonArray);
                }

            }
            catch (JSONException je)
            {
                Log.e("JSONException","In getLeadHistoryForSync (isManager - 1)Msg : "+je.getMessage());
            }
        }
        else { //SalesPerson
            // The sales branch selects lead columns only, so no staff columns can collide with
            // them.
            String sql1 = "select * from lead where assign_id = "+staffId;
            Cursor cursor = myDB.rawQuery(sql1,null);
            try {
                if(cursor.getCount() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    while (cursor.moveToNext()) {
                        JSONObject leadJsonObject = new JSONObject();
                        leadJsonObject.put("customerName",cursor.getString(cursor.getColumnIndex("username")));
                        leadJsonObject.put("customerContactNumber",cursor.getString(cursor.getColumnIndex("user_contact_num")));
                        leadJsonObject.put("customerAddress",cursor.getString(cursor.getColumnIndex("address")));
                        leadJsonObject.put("customerEmail",cursor.getString(cursor.getColumnIndex("user_email")));
                        leadJsonObject.put("customerCategory",cursor.getString(cursor.getColumnIndex("user_category")));
                        leadJsonObject.put("sourceOfInquiry",cursor.getString(cursor.getColumnIndex("source_of_inquiry")));
                        leadJsonObject.put("reference",cursor.getString(cursor.getColumnIndex("reference")));
                        leadJsonObject.put("segment",cursor.getString(cursor.getColumnIndex("segment")));
                        leadJsonObject.put("optiId",cursor.getString(cursor.getColumnIndex("opti_id")));

                        leadJsonObject.put("leadDate",cursor.getString(cursor.getColumnIndex("date")));
                        leadJsonObject.put("leadTime",cursor.getString(cursor.getColumnIndex("time")));
                        leadJsonObject.put("leadId",""+cursor.getInt(cursor.getColumnIndex("lead_id")));
                        leadJsonObject.put("branchId",""+cursor.getInt(cursor.getColumnIndex("branch_id")));
                        leadJsonObject.put("assignId",""+cursor.getInt(cursor.getColumnIndex("assign_id")));
                        leadJsonObject.put("staffId",""+cursor.getInt(cursor.getColumnIndex("staff_id")));
                        leadJsonObject.put("vehicleId",""+cursor.getInt(cursor.getColumnIndex("vehicle_id")));
                        leadJsonObject.put("leadIsSent",""+cursor.getInt(cursor.getColumnIndex("is_sent")));

                        //History
                        Cursor cursor1 = myDB.rawQuery("select * from history where lead_id = "+cursor.getInt(cursor.getColumnIndex("lead_id")),null);
                        JSONArray jsonArray1 = new JSONArray();
                        // Unlike the manager branch, rows are read without a count check; an empty
                        // cursor just leaves the array empty.
                        while(cursor1 != null && cursor1.moveToNext()) {
                            JSONObject historyJsonObject = new JSONObject();
                            historyJsonObject.put("historyId",""+cursor1.getInt(cursor1.getColumnIndex("history_id")));
                            historyJsonObject.put("activityId",""+cursor1.getInt(cursor1.getColumnIndex("activity_id")));
                            historyJsonObject.put("historyDate",cursor1.getString(cursor1.getColumnIndex("date")));
                            historyJsonObject.put("historyTime",cursor1.getString(cursor1.getColumnIndex("time")));
                            historyJsonObject.put("currentDate",cursor1.getString(cursor1.getColumnIndex("current_date")));
                            historyJsonObject.put("currentTime",cursor1.getString(cursor1.getColumnIndex("current_time")));
                            historyJsonObject.put("endDate",cursor1.getString(cursor1.getColumnIndex("end_date")));
                            historyJsonObject.put("endTime",cursor1.getString(cursor1.getColumnIndex("end_time")));
                            historyJsonObject.put("historyComment",cursor1.getString(cursor1.getColumnIndex("comment")));
                            historyJsonObject.put("historyAddress",cursor1.getString(cursor1.getColumnIndex("address")));
                            historyJsonObject.put("historyCustomerName",cursor1.getString(cursor1.getColumnIndex("cust_name")));
                            jsonArray1.put(historyJsonObject);
                        }
                        cursor1.close();
                        leadJsonObject.accumulate("LeadHistoryArray",jsonArray1);
                        //Exchange Vehicle

                        Cursor cursor2 = myDB.rawQuery("select * from exchange_vehicle where lead_id = "+cursor.getInt(cursor.getColumnIndex("lead_id")),null);
                        JSONArray jsonArray2 = new JSONArray();
                        if(cursor2.getCount() > 0)
                        {
                            if(cursor2.moveToFirst()){
                                JSONObject exchangeVehicleJsonObject = new JSONObject();
                                exchangeVehicleJsonObject.put("exchangeId",cursor2.getInt(cursor2.getColumnIndex("ex_id")));
                                exchangeVehicleJsonObject.put("companyName",cursor2.getString(cursor2.getColumnIndex("company_name")));
                                exchangeVehicleJsonObject.put("vehicleModel",cursor2.getString(cursor2.getColumnIndex("vehicle_model")));
                                exchangeVehicleJsonObject.put("yearOfPurchased",cursor2.getInt(cursor2.getColumnIndex("year")));
                                exchangeVehicleJsonObject.put("kmUsed",cursor2.getInt(cursor2.getColumnIndex("km")));
                                exchangeVehicleJsonObject.put("condition",cursor2.getInt(cursor2.getColumnIndex("condition")));
                                exchangeVehicleJsonObject.put("conditionOfTyre",cursor2.getInt(cursor2.getColumnIndex("condition_tyre")));
                                exchangeVehicleJsonObject.put("conditionOfBodyLine",cursor2.getInt(cursor2.getColumnIndex("condition_body")));
                                exchangeVehicleJsonObject.put("vehiclePapers",cursor2.getString(cursor2.getColumnIndex("is_paper")));
                                exchangeVehicleJsonObject.put("aggregator",cursor2.getString(cursor2.getColumnIndex("aggregator")));
                                jsonArray2.put(exchangeVehicleJsonObject);
                            }
                        }
                        cursor2.close();
                        leadJsonObject.accumulate("ExchangeVehicleArray",jsonArray2);
                        jsonArray.put(leadJsonObject);
                    }
                    completeObject.accumulate("CustomerLeadArray",jsonArray);

                }

            }
            catch (JSONException je)
            {
                Log.e("JSONException","In getLeadHistoryForSync Msg (isManager - 0): "+je.getMessage());
            }

        }

        return completeObject;
    }

    /**
     * Dumps every lead with all its history, plus every staff row, with no scope filter. Exchange
     * vehicles are not included. Staff entries carry password and gcmRegId as stored. Each array
     * key is added only when its table has rows, so an empty database gives {}.
     */
    public JSONObject getCustomerHistory()
    {
        JSONObject completeObject = new JSONObject();
        Cursor cursor = myDB.rawQuery("select * from lead",null);
        // Both cursors are opened together and closed together after both arrays are built.
        Cursor cursor2 = myDB.rawQuery("select * from staff",null);
        try
        {
            if(cursor.getCount() > 0) {


                JSONArray leadarray=new JSONArray();
               while(cursor.moveToNext())
                {
                    JSONObject leadobject = new JSONObject();
                    leadobject.put("customerName",cursor.getString(cursor.getColumnIndex("username")));
                    leadobject.put("customerContactNumber",cursor.getString(cursor.getColumnIndex("user_contact_num")));
                    leadobject.put("customerAddress",cursor.getString(cursor.getColumnIndex("address")));
                    leadobject.put("leadDate",cursor.getString(cursor.getColumnIndex("date")));
                    leadobject.put("leadTime",cursor.getString(cursor.getColumnIndex("time")));
                    leadobject.put("leadId",""+cursor.getInt(cursor.getColumnIndex("lead_id")));
                    leadobject.put("branchId",""+cursor.getInt(cursor.getColumnIndex("branch_id")));
                    leadobject.put("assignId",""+cursor.getInt(cursor.getColumnIndex("assign_id")));
                    leadobject.put("staffId",""+cursor.getInt(cursor.getColumnIndex("staff_id")));
                    leadobject.put("vehicleId",""+cursor.getInt(cursor.getColumnIndex("vehicle_id")));
                    leadobject.put("leadIsSent",""+cursor.getInt(cursor.getColumnIndex("is_sent")));

                   Cursor cursor1 = myDB.rawQuery("select * from history where lead_id = "+cursor.getInt(cursor.getColumnIndex("lead_id")),null);
                    JSONArray historyarray = new JSONArray();
                        while (cursor1 != null && cursor1.moveToNext()) {
                            JSONObject historyObject = new JSONObject();
                            historyObject.put("historyId", "" + cursor1.getInt(cursor1.getColumnIndex("history_id")));
                            historyObject.put("activityId", "" + cursor1.getInt(cursor1.getColumnIndex("activity_id")));
                            historyObject.put("historyDate", cursor1.getString(cursor1.getColumnIndex("date")));
                            historyObject.put("historyTime", cursor1.getString(cursor1.getColumnIndex("time")));
                            historyObject.put("currentDate", cursor1.getString(cursor1.getColumnIndex("current_date")));
                            historyObject.put("currentTime", cursor1.getString(cursor1.getColumnIndex("current_time")));
                            historyObject.put("endDate", cursor1.getString(cursor1.getColumnIndex("end_date")));
                            historyObject.put("endTime", cursor1.getString(cursor1.getColumnIndex("end_time")));
                            historyObject.put("historyComment", cursor1.getString(cursor1.getColumnIndex("comment")));
                            historyObject.put("historyAddress", cursor1.getString(cursor1.getColumnIndex("address")));
                            historyObject.put("historyCustomerName", cursor1.getString(cursor1.getColumnIndex("cust_name")));
                            historyarray.put(historyObject);
                        }
                    cursor1.close();
                    leadobject.accumulate("LeadHistoryArray",historyarray);
                    leadarray.put(leadobject);
                }
                completeObject.accumulate("CustomerLeadArray",leadarray);
            }

            if(cursor2.getCount() > 0) {
                JSONArray staffarray = new JSONArray();
                while (cursor2.moveToNext())
                {
                    JSONObject staffObject=new JSONObject();
                    staffObject.put("staffId",""+cursor2.getInt(cursor2.getColumnIndex("staff_id")));
                    staffObject.put("branchId",""+cursor2.getInt(cursor2.getColumnIndex("branch_id")));
                    staffObject.put("isManager",""+cursor2.getInt(cursor2.getColumnIndex("is_manager")));
                    staffObject.put("staffIsSent",""+cursor2.getInt(cursor2.getColumnIndex("is_sent")));
                    staffObject.put("staffName",cursor2.getString(cursor2.getColumnIndex("name")));
                    staffObject.put("staffContactNumber",cursor2.getString(cursor2.getColumnIndex("contact_number")));
                    // gcmRegId is read although no method shown here writes it, so it is null
                    // unless set elsewhere.
                    staffObject.put("staffGcmRegId",cursor2.getString(cursor2.getColumnIndex("gcmRegId")));
                    staffObject.put("staffEmailId",cursor2.getString(cursor2.getColumnIndex("email_id")));
                    staffObject.put("staffPassword",cursor2.getString(cursor2.getColumnIndex("password")));

                    staffarray.put(staffObject);
                }
                completeObject.accumulate("StaffArray",staffarray);
            }
            cursor.close();
            cursor2.close();
        }
        catch (JSONException je) {
                Log.e("JSON Exception", "Msg in DAL : " + je.getMessage());
            }
        return completeObject;
    }

    /**
     * Opens or creates the database file "myDB" at version 1. onCreate builds every table on first
     * open. With onUpgrade empty and the version fixed, a change to onCreate reaches only installs
     * that do not have the file yet.
     */
    private static class Dbhelper extends SQLiteOpenHelper
    {
        public Dbhelper(Context context) {
            super(context, "myDB", null, 1);
        }

        /**
         * Runs only when the database file does not yet exist, building cart and lead tables in
         * one pass.
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // cart_id is assigned by AUTOINCREMENT and is the link key for selected_options.
            // Prices and quantities are integers, while tax_amt is text that the tax methods
            // parse.
            sqLiteDatabase.execSQL("create table cart (cart_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, item_id INTEGER, quantity INTEGER, price INTEGER, item_name text, rest_id INTEGER, rest_name text, rest_image text, has_options INTEGER, is_preorder INTEGER,tax_amt text)");
            // No foreign key ties cart_id to cart. The cart delete methods and
            // updateCartItemsOptions remove option rows themselves.
            sqLiteDatabase.execSQL("create table selected_options (_id INTEGER PRIMARY KEY AUTOINCREMENT, cart_id INTEGER, choice_id INTEGER, choice_title text, choice_alias text, option_id INTEGER, option_title text, option_price INTEGER)");
            // The lead tables. Lead, staff, vehicle and branch ids are given by the callers or the
            // insert methods; history ids are assigned here, in the order the rows come.
            sqLiteDatabase.execSQL("create table lead (lead_id INTEGER PRIMARY KEY, username text, user_contact_num text, address text, user_email text, source_of_inquiry text, reference text, user_category text, segment text, opti_id text, branch_id INTEGER, assign_id INTEGER, staff_id INTEGER, date text, time text, vehicle_id INTEGER, is_sent INTEGER)");
            // staff_id is supplied by callers or computed by insertIntoStaff. manager_id points to
            // another staff_id and drives the manager scope of the lead queries.
            sqLiteDatabase.execSQL("create table staff (staff_id INTEGER PRIMARY KEY, name text, contact_number text, email_id text, password text, is_manager INTEGER, manager_id INTEGER, branch_id INTEGER, is_sent INTEGER, gcmRegId text)");
            // AUTOINCREMENT keeps history_id increasing, which the "newest row" queries rely on
            // when they order by history_id descending.
            sqLiteDatabase.execSQL("create table history (history_id INTEGER PRIMARY KEY AUTOINCREMENT, lead_id INTEGER, activity_id INTEGER, staff_id INTEGER, date text, time text, address text, comment text, cust_name text, current_date text, current_time text, end_date text, end_time text, vehicle_id INTEGER)");
            // lead_id is not unique here, so a lead can have several exchange vehicle rows; the
            // JSON readers take only the first.
            sqLiteDatabase.execSQL("create table exchange_vehicle (ex_id INTEGER PRIMARY KEY, lead_id INTEGER, company_name text, vehicle_model text, year INTEGER, km INTEGER, condition INTEGER, condition_tyre INTEGER, condition_body INTEGER, is_paper text, aggregator text, vehicle_image text)");
            // parent_vehicle_id refers to parent_vehicle.vehicle_id; deleteVehicle and
            // getChildVehicleDetails follow this link.
            sqLiteDatabase.execSQL("create table vehicle (vehicle_id INTEGER PRIMARY KEY, vehicle_model_name text, vehicle_number text, vehicle_img text, is_approved INTEGER, parent_vehicle_id INTEGER)");
            sqLiteDatabase.execSQL("create table parent_vehicle (vehicle_id INTEGER PRIMARY KEY, vehicle_name text)");
            sqLiteDatabase.execSQL("create table branch (branch_id INTEGER PRIMARY KEY, branch_name text)");
            // deleteSupervisors empties this table; no method shown here inserts into it.
            sqLiteDatabase.execSQL("create table supervisor (supervisor_id INTEGER PRIMARY KEY)");
        }
        /**
         * Empty, so raising the version number would leave the old tables unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        }
    }
}
