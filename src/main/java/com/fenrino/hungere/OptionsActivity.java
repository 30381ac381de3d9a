/*
 * Lets the user pick the options and quantity of one menu item, shows the running price, and
 * writes the result to the local cart through DAL. onCreate reads the item from the launching
 * Intent and turns each entry of the choices JSON array into either a radio group (is_multiple
 * "0") or a checkbox list (is_multiple "1"), each preceded by a label tagged with its choice id.
 * The quantity TextWatcher and both onCheckedChanged methods share basePrice, radioPrice,
 * checkPrice, prices and qty, and each recomputes the shown total as (basePrice + radioPrice +
 * checkPrice) * qty. When add is tapped, the checked option ids are read back from the built
 * views. Opened from ViewCart, the existing cart row is updated; otherwise DAL's answers decide
 * between inserting a new row and updating a matching one, with a confirmation dialog when the
 * pre-order type differs from the cart's. Closing, going back and completing an add end this
 * screen and start RestaurantDetails or ViewCartDynamic.
 */
package com.fenrino.hungere;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for every radio group and checkbox it builds. The two
 * onCheckedChanged overloads are told apart by their parameter types: RadioGroup events update the
 * per-choice prices map, and CompoundButton events update the running checkPrice.
 */
public class OptionsActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    LinearLayout contentLayout, addCartLayout;
    TextView itemNameTv, minusTv, qtyTv, plusTv, priceTv, addToCartTv;
    ImageView closeIv;

    /**
     * All of these come from the launching Intent as text. The value of from selects the mode:
     * "ViewCart" (any case) means an existing cart row is being edited, and only then are cartId,
     * itemCartPrice and itemQty filled. Numeric ones such as itemPrice, restId, restItemId and
     * cartId are later passed through Integer.parseInt, so they must hold whole numbers.
     */
    String choicesJSON, from, restItemId, itemPrice, itemName, restId, restName, restImage, cartId, itemCartPrice, itemQty, tax_amt;
    JSONArray choicesArray;
    JSONObject choicesRow;
    /**
     * isRadio and isCheck are set to 1 once a choice of that kind is built, and countForRadio and
     * countForCheck count how many groups of each kind were built. radioPrice is the sum of the
     * selected radio option prices, checkPrice is the running sum of checked box prices, qty
     * mirrors the quantity text, and isPreOrder stays -1 unless the Intent supplies it outside
     * cart mode.
     */
    int isRadio = 0, isCheck = 0, countForRadio = 0, radioPrice, checkPrice, countForCheck = 0, qty, totalPrice, isPreOrder = -1;
    DAL dal;
    /**
     * selectedOptions is rebuilt from the views on each add tap and holds Integer option ids.
     * selectedOptionsOfCart is only read from the Intent in cart mode, and its ids decide which
     * options start checked.
     */
    ArrayList<Integer> selectedOptions, selectedOptionsOfCart;
    /**
     * Reassigned on each createCheckLayout call, so after onCreate it refers only to the last
     * checkbox group built.
     */
    LinearLayout checkLayout;
    CheckedTextView checkTv;
    /**
     * Maps a radio choice_id to the price of its selected option. Because there is one key per
     * choice, picking another option in the same group replaces the price instead of adding to it,
     * and radioPrice is always rebuilt as the sum of these values.
     */
    HashMap<String, Integer> prices;
    int basePrice;
    String quantity, openingTime, closingTime;
    /**
     * Holds the last pre-order confirmation dialog. The add handler checks whether it is still
     * showing to decide whether to navigate away at once.
     */
    AlertDialog dialog;
    boolean isAdded;
    int isRedeem, isCouponApplied;
    int discountInRs = 0, discountInPer = 0, redeemAmt = 0;

    /**
     * prices must exist before onCreate runs, because building a radio group in cart mode writes
     * pre-selected prices into it.
     */
    public OptionsActivity() {
        prices = new HashMap<>();
        basePrice = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView installs the content view, so
        // this order cannot be swapped.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_options);

        Intent intent = getIntent();
        // Every later branch calls equalsIgnoreCase on from, so the launching screen has to supply
        // the "from" extra.
        if (intent != null) {
            from = intent.getStringExtra("from");
            restItemId = intent.getStringExtra("restItemId");
            itemPrice = intent.getStringExtra("itemPrice");
            itemName = intent.getStringExtra("itemName");
            restId = intent.getStringExtra("restId");
            restName = intent.getStringExtra("restName");
            restImage = intent.getStringExtra("restImage");
            openingTime = intent.getStringExtra("openingTime");
            closingTime = intent.getStringExtra("closingTime");
            choicesJSON = intent.getStringExtra("choicesArray");
            tax_amt = intent.getStringExtra("tax_amt");

            if (from.equalsIgnoreCase("ViewCart")) {
                cartId = intent.getStringExtra("cartId");
                itemCartPrice = intent.getStringExtra("itemCartPrice");
                itemQty = intent.getStringExtra("itemQty");
                // This is read before the views are built below, because createRadioGroupLayout
                // and createCheckLayout pre-check the options in this list. isPreOrder stays -1 on
                // this path.
                selectedOptionsOfCart = (ArrayList<Integer>) intent.getSerializableExtra("selectedOptionsOfCart");
            } else {
                // Left at -1 when the extra is absent. This value is compared with the cart's
                // order type and stored with each new cart row.
                isPreOrder = intent.getIntExtra("isPreOrder", -1);
            }
            Log.e("In OptionsActivity", "ArrayList SelectedOptionsOfCart For Update : " + selectedOptionsOfCart + " & " + cartId);
            Log.e("In OptionsActivity", "isPreOrder Value : " + isPreOrder);
        }


        // These lookups work only after setContentView above has inflated the layout that holds
        // these ids.
        contentLayout = findViewById(R.id.contentLayout);
        addCartLayout = findViewById(R.id.addCartLayout);
        itemNameTv = findViewById(R.id.itemNameTv);
        closeIv = findViewById(R.id.closeIv);
        minusTv = findViewById(R.id.minusTv);
        qtyTv = findViewById(R.id.qtyTv);
        plusTv = findViewById(R.id.plusTv);
        priceTv = findViewById(R.id.priceTv);
        addToCartTv = findViewById(R.id.addToCartTv);

        // The choices text is skipped when it is null or exactly "{}", and otherwise it is parsed
        // as a JSON array. choicesRow is assigned before each create call because both builders
        // read that field instead of taking a parameter. Rows whose is_multiple is neither "0" nor
        // "1" build nothing. Views are appended in array order, so each label is immediately
        // followed by its own option container.
        if (choicesJSON != null && !choicesJSON.equalsIgnoreCase("{}")) {
            try {
                choicesArray = new JSONArray(choicesJSON);
                for (int i = 0; i < choicesArray.length(); i++) {
                    choicesRow = choicesArray.getJSONObject(i);
                    if (choicesRow.getString("is_multiple").equals("0")) {
                        isRadio = 1;
                        createRadioGroupLayout();
                    } else if (choicesRow.getString("is_multiple").equals("1")) {
                        isCheck = 1;
                        createCheckLayout();
                    }
                }
            } catch (JSONException je) {
                Log.e("In OptionsActivity", "JSON Decoding Excp Msg : " + je.getMessage());
            }
        }

        // The base price is a whole number, so all totals here are integer arithmetic. Example:
        // itemPrice "120" gives basePrice 120.
        basePrice = Integer.parseInt(itemPrice);

        itemNameTv.setText(itemName);
        // These setText calls run before the TextWatcher is attached below, so they do not
        // recalculate the total. When the screen is opened from the cart, the stored cart price is
        // shown as it was passed in.
        if (from.equalsIgnoreCase("ViewCart")) {
            priceTv.setText(getString(R.string.rupee) + " " + itemCartPrice);
            qtyTv.setText(itemQty);
        } else {
            priceTv.setText(getString(R.string.rupee) + " " + itemPrice);
            qtyTv.setText("1");
        }
        // qty is taken from the text just set, either "1" or the quantity stored in the cart.
        qty = Integer.parseInt(qtyTv.getText().toString());

        // The screen finishes before the next one starts. Outside cart mode, the restaurant
        // details and isPreOrder are sent back so RestaurantDetails can rebuild the same
        // restaurant; in cart mode, ViewCartDynamic is opened with no extras.
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionsActivity.this.finish();
                if (!from.equalsIgnoreCase("ViewCart")) {
                    Intent intent = new Intent(OptionsActivity.this, RestaurantDetails.class);
                    intent.putExtra("restId", restId);
                    intent.putExtra("restName", restName);
                    intent.putExtra("restImage", restImage);
                    intent.putExtra("openingTime", openingTime);
                    intent.putExtra("closingTime", closingTime);
                    intent.putExtra("from", from);
                    intent.putExtra("isPreOrder", isPreOrder);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(OptionsActivity.this, ViewCartDynamic.class);
                    startActivity(intent);
                }
            }
        });

        // This watcher is the only place the total follows quantity changes, and it uses
        // radioPrice and checkPrice as they are at that moment.
        qtyTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    quantity = s.toString();
                    // The field qty is updated here, and the two onCheckedChanged methods use it
                    // later, so the total stays in step with the quantity shown.
                    qty = Integer.parseInt(quantity);

                    // Example: basePrice 100, radioPrice 20, checkPrice 30 and quantity 2 give
                    // (100 + 20 + 30) * 2 = 300.
                    totalPrice = (basePrice + radioPrice + checkPrice) * qty;
                    priceTv.setText(getString(R.string.rupee) + " " + totalPrice);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        plusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local qty shadows the field; the field is updated only through the watcher
                // when the text changes.
                int qty = Integer.parseInt(qtyTv.getText().toString());
                qty = qty + 1;
                // Setting the text fires the watcher set in onCreate, which updates qty and the
                // shown total.
                qtyTv.setText("" + qty);
            }
        });

        minusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int qty = Integer.parseInt(qtyTv.getText().toString());
                // The quantity never goes below 1 through this button; at 1 a tap changes nothing
                // and the watcher does not fire.
                if (qty > 1) {
                    qty = qty - 1;
                    qtyTv.setText("" + qty);
                }
            }
        });

        // Collects the checked options, then writes to the cart. A new DAL is created and opened
        // on each tap, and the dialog's Yes handler uses this same dal later.
        addCartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dal = new DAL(OptionsActivity.this);
                    dal.openDB();

                    // Each label view is tagged with a two-letter prefix followed by the choice id;
                    // the options of that choice are in the view right after the label.
                    selectedOptions = new ArrayList<>();
                    // Each child's tag without its first two characters is compared with every
                    // choice_id. Option containers also carry the choice id, tagged "LR" or "CG",
                    // so they match too, but neither starts with "RL" or "CL" and they add
                    // nothing. Only the label tags lead to reading the container that follows.
                    for (int i = 0; i < contentLayout.getChildCount(); i++) {
                        View childView = contentLayout.getChildAt(i);
                        for (int j = 0; j < choicesArray.length(); j++) {
                            choicesRow = choicesArray.getJSONObject(j);
                            String choiceId = choicesRow.getString("choice_id");
                            if (choiceId.equals(childView.getTag().toString().substring(2))) {
                                JSONArray optionsArray = choicesRow.getJSONArray("options");
                                if (childView.getTag().toString().startsWith("RL")) {
                                    // The container right after a radio label holds the RadioGroup
                                    // first and the price column second, which is why child 0 is
                                    // cast. Radio button ids are option ids, so the checked id
                                    // compares directly with option_id. With nothing checked,
                                    // getCheckedRadioButtonId returns -1 and nothing is added for
                                    // that choice.
                                    LinearLayout radioLayout = (LinearLayout) contentLayout.getChildAt(i + 1);
                                    RadioGroup rg = (RadioGroup) radioLayout.getChildAt(0);
                                    for (int k = 0; k < optionsArray.length(); k++) {
                                        JSONObject optionsRow = optionsArray.getJSONObject(k);
                                        if (rg.getCheckedRadioButtonId() == Integer.parseInt(optionsRow.getString("option_id"))) {
                                            selectedOptions.add(Integer.parseInt(optionsRow.getString("option_id")));
                                        }
                                    }
                                }
                                if (childView.getTag().toString().startsWith("CL")) {
                                    // Each inflated checkbox row has its option_id as its view id,
                                    // so a checked row's id is compared with the options of this
                                    // choice. Example: rows 7 and 8 with only 8 checked add 8 to
                                    // selectedOptions.
                                    LinearLayout subChildView = (LinearLayout) contentLayout.getChildAt(i + 1);
                                    for (int l = 0; l < subChildView.getChildCount(); l++) {
                                        View checkChildView = subChildView.getChildAt(l);
                                        CheckBox checkItemCb = checkChildView.findViewById(R.id.checkItemCb);
                                        if (checkItemCb.isChecked()) {
                                            for (int k = 0; k < optionsArray.length(); k++) {
                                                JSONObject optionsRow = optionsArray.getJSONObject(k);
                                                if (checkChildView.getId() == Integer.parseInt(optionsRow.getString("option_id"))) {
                                                    selectedOptions.add(Integer.parseInt(optionsRow.getString("option_id")));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    long insertCartId, selectedOptionsId;
                    // Adding from the restaurant menu. Cart mode is handled in the else branch at
                    // the end.
                    if (!from.equalsIgnoreCase("ViewCart")) {

                        Log.e("In OptionsActivity", "SelectedOptions Size : " + selectedOptions.size());
                        // The returned map is read for the keys "item", "options" and "cart_id".
                        // "item" "false" leads to a new cart row, "item" and "options" both "true"
                        // update the quantity of row cart_id, and "item" "true" with "options"
                        // "false" inserts a new row. Any other combination writes nothing.
                        HashMap<String, String> map = dal.matchListOfOptionsFromItemId(Integer.parseInt(restItemId), selectedOptions, true);
                        // "cartItems" and "isPreOrder" are read from this map. A "cartItems" value
                        // of "0" takes the first branch, where no order type is compared.
                        HashMap<String, String> mapOrderType = dal.getCartItemOrderType();

                        Log.e("In OptionsActivity", "MatchListOfOptionsFromDB Map : " + map);

                        if (mapOrderType.get("cartItems").equals("0")) {
                            Log.e("In OptionsActivity", "In If GetCartItemOrderType map : " + mapOrderType);

                            // Resetting the saved answer to "no" here makes a later add run the
                            // order type comparison again.
                            Config.saveSharedPreferences(OptionsActivity.this, "userAnswer", "no");
                            if (map.get("item").equals("false")) {
                                // The 0 and 1 arguments are fixed values, and isPreOrder and
                                // tax_amt are passed as received. The returned id is cast to int
                                // and used as the cart key for every option row inserted below.
                                insertCartId = dal.insertIntoCart(0, Integer.parseInt(restItemId), Integer.parseInt(qtyTv.getText().toString()), Integer.parseInt(itemPrice), itemName, Integer.parseInt(restId), restName, restImage, 1, isPreOrder,tax_amt);
                                Toast.makeText(OptionsActivity.this, itemName + " has been added to cart", Toast.LENGTH_SHORT).show();
                                Log.e("In OptionsActivity", "AddBtn Inserted CartId : " + insertCartId);

                                // Inserts one option row per selected id that matches an option of
                                // any choice, storing the choice's id, title and alias with the
                                // option's id, price and title. Example: selected [7, 12], with
                                // choice 3 offering options 7 and 8 and choice 4 offering 12,
                                // gives two rows, (3, 7) and (4, 12). choicesArray is parsed again
                                // from the original text before this runs.
                                if (selectedOptions.size() > 0) {
                                    choicesArray = new JSONArray(choicesJSON);
                                    for (int i = 0; i < choicesArray.length(); i++) {
                                        choicesRow = choicesArray.getJSONObject(i);
                                        String choiceId = choicesRow.getString("choice_id");
                                        JSONArray optionsArray = choicesRow.getJSONArray("options");
                                        for (int j = 0; j < optionsArray.length(); j++) {
                                            JSONObject optionsRow = optionsArray.getJSONObject(j);
                                            for (int k = 0; k < selectedOptions.size(); k++) {
                                                if (optionsRow.getString("option_id").equals(String.valueOf(selectedOptions.get(k)))) {
                                                    selectedOptionsId = dal.insertIntoSelectedOptions((int) insertCartId, Integer.parseInt(choiceId), choicesRow.getString("title"), choicesRow.getString("alias"), Integer.parseInt(optionsRow.getString("option_id")), Integer.parseInt(optionsRow.getString("price")), optionsRow.getString("title"));
                                                    Log.e("In OptionsActivity", "Add Btn Inserted selectedOptionsId : " + selectedOptionsId);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (map.get("item").equals("true") && map.get("options").equals("true")) {
                                // cart_id must be numeric text. The quantity shown on screen is
                                // passed to updateCart and no option rows are written, because the
                                // options already match the existing row.
                                int dbCartId = Integer.parseInt(map.get("cart_id"));
                                long updatedCartId = dal.updateCart(dbCartId, Integer.parseInt(qtyTv.getText().toString()));
                                Log.e("In OptionsActivity", "AddBtn Updated CartId : " + updatedCartId);
                            } else if (map.get("item").equals("true") && map.get("options").equals("false")) {
                                // Same insert as the "item" "false" case. Here the option loop
                                // reuses the choicesArray parsed in onCreate instead of parsing it
                                // again.
                                insertCartId = dal.insertIntoCart(0, Integer.parseInt(restItemId), Integer.parseInt(qtyTv.getText().toString()), Integer.parseInt(itemPrice), itemName, Integer.parseInt(restId), restName, restImage, 1, isPreOrder,tax_amt);
                                Toast.makeText(OptionsActivity.this, itemName + " has been added to cart", Toast.LENGTH_SHORT).show();
                                Log.e("In OptionsActivity", "AddBtn Inserted CartId : " + insertCartId);

                                if (selectedOptions.size() > 0) {
                                    for (int i = 0; i < choicesArray.length(); i++) {
                                        choicesRow = choicesArray.getJSONObject(i);
                                        String choiceId = choicesRow.getString("choice_id");
                                        JSONArray optionsArray = choicesRow.getJSONArray("options");
                                        for (int j = 0; j < optionsArray.length(); j++) {
                                            JSONObject optionsRow = optionsArray.getJSONObject(j);
                                            for (int k = 0; k < selectedOptions.size(); k++) {
                                                if (optionsRow.getString("option_id").equals(String.valueOf(selectedOptions.get(k)))) {
                                                    selectedOptionsId = dal.insertIntoSelectedOptions((int) insertCartId, Integer.parseInt(choiceId), choicesRow.getString("title"), choicesRow.getString("alias"), Integer.parseInt(optionsRow.getString("option_id")), Integer.parseInt(optionsRow.getString("price")), optionsRow.getString("title"));
                                                    Log.e("In OptionsActivity", "Add Btn Inserted selectedOptionsId : " + selectedOptionsId);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            Log.e("In OptionsActivity", "In Else GetCartItemOrderType map : " + mapOrderType);
                            // The saved answer decides whether order types are compared. "no" is
                            // saved whenever cartItems reads "0" or the user declines, and it
                            // leads to the comparison. Any other saved value skips the comparison
                            // and adds directly in the else branch below.
                            if ((Config.getSharedPreferences(OptionsActivity.this, "userAnswer")) != null) {
                                Log.e("In OptionsActivity", "In Else -> If userAnswer : " + (Config.getSharedPreferences(OptionsActivity.this, "userAnswer")));
                                if (Config.getSharedPreferences(OptionsActivity.this, "userAnswer").equalsIgnoreCase("no")) {
                                    // The cart's "isPreOrder" text maps "true" to 1 and "false" to
                                    // 0, so it can be compared with this screen's int. Any other
                                    // value leaves -1.
                                    int isCartPreOrder = -1;
                                    if (mapOrderType.get("isPreOrder").equalsIgnoreCase("true")) {
                                        isCartPreOrder = 1;
                                    } else if (mapOrderType.get("isPreOrder").equalsIgnoreCase("false")) {
                                        isCartPreOrder = 0;
                                    }
                                    // Example: the cart reads "true" (1) and this item was opened
                                    // with isPreOrder 0, so the pre-order message is shown. Opened
                                    // without the extra (-1) while the cart reads "false" (0), the
                                    // values also differ and the dialog appears.
                                    if (isPreOrder != isCartPreOrder) {
                                        Log.e("In OptionsActivity", "CartPreOrder and isPreOrder Value : " + isCartPreOrder + " n " + isPreOrder);
                                        String message;
                                        if (isCartPreOrder == 1) {
                                            message = "Your cart contains items of preorder. If you add this item, this item will also be considered as preorder. Do you want to continue ? ";
                                        } else {
                                            message = "Your cart contains items of normal order. If you add this item your whole order will be considered as preorder. Do you want to continue ? ";
                                        }
                                        // show() returns at once, so the click handler continues
                                        // past this block. The check near its end then finds the
                                        // dialog showing and leaves navigation to the Yes button.
                                        dialog = new AlertDialog.Builder(OptionsActivity.this)
                                                .setMessage(message)
                                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Saving "yes" makes later adds skip the order type
                                                        // comparison and add directly, until something saves
                                                        // "no" again.
                                                        Config.saveSharedPreferences(OptionsActivity.this, "userAnswer", "yes");
                                                        try {
                                                            // Runs after the click handler has returned, reusing
                                                            // the map, selectedOptions and open dal from that
                                                            // tap. The same three outcomes as above are handled,
                                                            // and the quantity is read again from qtyTv at this
                                                            // moment.
                                                            if (map.get("item").equals("false")) {
                                                                long cartId = dal.insertIntoCart(0, Integer.parseInt(restItemId), Integer.parseInt(qtyTv.getText().toString()), Integer.parseInt(itemPrice), itemName, Integer.parseInt(restId), restName, restImage, 1, isPreOrder,tax_amt);
                                                                Toast.makeText(OptionsActivity.this, itemName + " has been added to cart", Toast.LENGTH_SHORT).show();
                                                                Log.e("In OptionsActivity", "AddBtn Inserted CartId : " + cartId);

                                                                if (selectedOptions.size() > 0) {
                                                                    choicesArray = new JSONArray(choicesJSON);
                                                                    for (int i = 0; i < choicesArray.length(); i++) {
                                                                        choicesRow = choicesArray.getJSONObject(i);
                                                                        String choiceId = choicesRow.getString("choice_id");
                                                                        JSONArray optionsArray = choicesRow.getJSONArray("options");
                                                                        for (int j = 0; j < optionsArray.length(); j++) {
                                                                            JSONObject optionsRow = optionsArray.getJSONObject(j);
                                                                            for (int k = 0; k < selectedOptions.size(); k++) {
                                                                                if (optionsRow.getString("option_id").equals(String.valueOf(selectedOptions.get(k)))) {
                                                                                    long selectedOptionsId = dal.insertIntoSelectedOptions((int) cartId, Integer.parseInt(choiceId), choicesRow.getString("title"), choicesRow.getString("alias"), Integer.parseInt(optionsRow.getString("option_id")), Integer.parseInt(optionsRow.getString("price")), optionsRow.getString("title"));
                                                                                    Log.e("In OptionsActivity", "Add Btn Inserted selectedOptionsId : " + selectedOptionsId);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            } else if (map.get("item").equals("true") && map.get("options").equals("true")) {
                                                                int dbCartId = Integer.parseInt(map.get("cart_id"));
                                                                long updatedCartId = dal.updateCart(dbCartId, Integer.parseInt(qtyTv.getText().toString()));
                                                                Log.e("In OptionsActivity", "AddBtn Updated CartId : " + updatedCartId);
                                                            } else if (map.get("item").equals("true") && map.get("options").equals("false")) {
                                                                long cartId = dal.insertIntoCart(0, Integer.parseInt(restItemId), Integer.parseInt(qtyTv.getText().toString()), Integer.parseInt(itemPrice), itemName, Integer.parseInt(restId), restName, restImage, 1, isPreOrder,tax_amt);
                                                                Toast.makeText(OptionsActivity.this, itemName + " has been added to cart", Toast.LENGTH_SHORT).show();
                                                                Log.e("In OptionsActivity", "AddBtn Inserted CartId : " + cartId);

                                                                if (selectedOptions.size() > 0) {
                                                                    for (int i = 0; i < choicesArray.length(); i++) {
                                                                        choicesRow = choicesArray.getJSONObject(i);
                                                                        String choiceId = choicesRow.getString("choice_id");
                                                                        JSONArray optionsArray = choicesRow.getJSONArray("options");
                                                                        for (int j = 0; j < optionsArray.length(); j++) {
                                                                            JSONObject optionsRow = optionsArray.getJSONObject(j);
                                                                            for (int k = 0; k < selectedOptions.size(); k++) {
                                                                                if (optionsRow.getString("option_id").equals(String.valueOf(selectedOptions.get(k)))) {
                                                                                    long selectedOptionsId = dal.insertIntoSelectedOptions((int) cartId, Integer.parseInt(choiceId), choicesRow.getString("title"), choicesRow.getString("alias"), Integer.parseInt(optionsRow.getString("option_id")), Integer.parseInt(optionsRow.getString("price")), optionsRow.getString("title"));
                                                                                    Log.e("In OptionsActivity", "Add Btn Inserted selectedOptionsId : " + selectedOptionsId);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            // This dialog is the DialogInterface parameter, not
                                                            // the field. The NEW_TASK and CLEAR_TASK flags start
                                                            // RestaurantDetails as the only screen in a fresh
                                                            // task.
                                                            dialog.dismiss();
                                                            OptionsActivity.this.finish();
                                                            Intent intent = new Intent(OptionsActivity.this, RestaurantDetails.class);
                                                            intent.putExtra("restId", restId);
                                                            intent.putExtra("restName", restName);
                                                            intent.putExtra("restImage", restImage);
                                                            intent.putExtra("openingTime", openingTime);
                                                            intent.putExtra("closingTime", closingTime);
                                                            intent.putExtra("from", from);
                                                            intent.putExtra("isPreOrder", isPreOrder);
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                            startActivity(intent);
                                                        } catch (JSONException je) {
                                                            // A JSONException here skips the rest of this
                                                            // handler, including navigation, while rows written
                                                            // before it remain.
                                                            Log.e("In RestDetails", "OnChildClick In Dialog Exception Msg : " + je.getMessage());
                                                        }
                                                    }
                                                })
                                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Declining writes nothing to the cart and leaves
                                                        // this screen open with its selections, because
                                                        // navigation was skipped when the dialog was shown.
                                                        Config.saveSharedPreferences(OptionsActivity.this, "userAnswer", "no");
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    } else {
                                        // The order types match, so the item is added without
                                        // asking, using the same three outcomes as the first
                                        // branch.
                                        Log.e("In OptionsActivity", "CartPreOrder and isPreOrder Value : " + isCartPreOrder + " n " + isPreOrder);
                                        if (map.get("item").equals("false")) {
                                            insertCartId = dal.insertIntoCart(0, Integer.parseInt(restItemId), Integer.parseInt(qtyTv.getText().toString()), Integer.parseInt(itemPrice), itemName, Integer.parseInt(restId), restName, restImage, 1, isPreOrder,tax_amt);
                                            Toast.makeText(OptionsActivity.this, itemName + " has been added to cart", Toast.LENGTH_SHORT).show();
                                            Log.e("In OptionsActivity", "AddBtn Inserted CartId : " + insertCartId);

                                            if (selectedOptions.size() > 0) {
                                                choicesArray = new JSONArray(choicesJSON);
                                                for (int i = 0; i < choicesArray.length(); i++) {
                                                    choicesRow = choicesArray.getJSONObject(i);
                                                    String choiceId = choicesRow.getString("choice_id");
                                                    JSONArray optionsArray = choicesRow.getJSONArray("options");
                                                    for (int j = 0; j < optionsArray.length(); j++) {
                                                        JSONObject optionsRow = optionsArray.getJSONObject(j);
                                                        for (int k = 0; k < selectedOptions.size(); k++) {
                                                            if (optionsRow.getString("option_id").equals(String.valueOf(selectedOptions.get(k)))) {
                                                                selectedOptionsId = dal.insertIntoSelectedOptions((int) insertCartId, Integer.parseInt(choiceId), choicesRow.getString("title"), choicesRow.getString("alias"), Integer.parseInt(optionsRow.getString("option_id")), Integer.parseInt(optionsRow.getString("price")), optionsRow.getString("title"));
                                                                Log.e("In OptionsActivity", "Add Btn Inserted selectedOptionsId : " + selectedOptionsId);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (map.get("item").equals("true") && map.get("options").equals("true")) {
                                            int dbCartId = Integer.parseInt(map.get("cart_id"));
                                            long updatedCartId = dal.updateCart(dbCartId, Integer.parseInt(qtyTv.getText().toString()));
                                            Log.e("In OptionsActivity", "AddBtn Updated CartId : " + updatedCartId);
                                        } else if (map.get("item").equals("true") && map.get("options").equals("false")) {
                                            insertCartId = dal.insertIntoCart(0, Integer.parseInt(restItemId), Integer.parseInt(qtyTv.getText().toString()), Integer.parseInt(itemPrice), itemName, Integer.parseInt(restId), restName, restImage, 1, isPreOrder,tax_amt);
                                            Toast.makeText(OptionsActivity.this, itemName + " has been added to cart", Toast.LENGTH_SHORT).show();
                                            Log.e("In OptionsActivity", "AddBtn Inserted CartId : " + insertCartId);

                                            if (selectedOptions.size() > 0) {
                                                for (int i = 0; i < choicesArray.length(); i++) {
                                                    choicesRow = choicesArray.getJSONObject(i);
                                                    String choiceId = choicesRow.getString("choice_id");
                                                    JSONArray optionsArray = choicesRow.getJSONArray("options");
                                                    for (int j = 0; j < optionsArray.length(); j++) {
                                                        JSONObject optionsRow = optionsArray.getJSONObject(j);
                                                        for (int k = 0; k < selectedOptions.size(); k++) {
                                                            if (optionsRow.getString("option_id").equals(String.valueOf(selectedOptions.get(k)))) {
                                                                selectedOptionsId = dal.insertIntoSelectedOptions((int) insertCartId, Integer.parseInt(choiceId), choicesRow.getString("title"), choicesRow.getString("alias"), Integer.parseInt(optionsRow.getString("option_id")), Integer.parseInt(optionsRow.getString("price")), optionsRow.getString("title"));
                                                                Log.e("In OptionsActivity", "Add Btn Inserted selectedOptionsId : " + selectedOptionsId);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // This branch runs for any saved answer other than "no", such
                                    // as "yes" from an earlier confirmation.
                                    Log.e("In RestDetailsAct", "In Else -> If userAnswer : " + (Config.getSharedPreferences(OptionsActivity.this, "userAnswer")));
                                    if (map.get("item").equals("false")) {
                                        insertCartId = dal.insertIntoCart(0, Integer.parseInt(restItemId), Integer.parseInt(qtyTv.getText().toString()), Integer.parseInt(itemPrice), itemName, Integer.parseInt(restId), restName, restImage, 1, isPreOrder,tax_amt);
                                        Toast.makeText(OptionsActivity.this, itemName + " has been added to cart", Toast.LENGTH_SHORT).show();
                                        Log.e("In OptionsActivity", "AddBtn Inserted CartId : " + insertCartId);

                                        if (selectedOptions.size() > 0) {
                                            choicesArray = new JSONArray(choicesJSON);
                                            for (int i = 0; i < choicesArray.length(); i++) {
                                                choicesRow = choicesArray.getJSONObject(i);
                                                String choiceId = choicesRow.getString("choice_id");
                                                JSONArray optionsArray = choicesRow.getJSONArray("options");
                                                for (int j = 0; j < optionsArray.length(); j++) {
                                                    JSONObject optionsRow = optionsArray.getJSONObject(j);
                                                    for (int k = 0; k < selectedOptions.size(); k++) {
                                                        if (optionsRow.getString("option_id").equals(String.valueOf(selectedOptions.get(k)))) {
                                                            selectedOptionsId = dal.insertIntoSelectedOptions((int) insertCartId, Integer.parseInt(choiceId), choicesRow.getString("title"), choicesRow.getString("alias"), Integer.parseInt(optionsRow.getString("option_id")), Integer.parseInt(optionsRow.getString("price")), optionsRow.getString("title"));
                                                            Log.e("In OptionsActivity", "Add Btn Inserted selectedOptionsId : " + selectedOptionsId);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if (map.get("item").equals("true") && map.get("options").equals("true")) {
                                        int dbCartId = Integer.parseInt(map.get("cart_id"));
                                        long updatedCartId = dal.updateCart(dbCartId, Integer.parseInt(qtyTv.getText().toString()));
                                        Log.e("In OptionsActivity", "AddBtn Updated CartId : " + updatedCartId);
                                    } else if (map.get("item").equals("true") && map.get("options").equals("false")) {
                                        insertCartId = dal.insertIntoCart(0, Integer.parseInt(restItemId), Integer.parseInt(qtyTv.getText().toString()), Integer.parseInt(itemPrice), itemName, Integer.parseInt(restId), restName, restImage, 1, isPreOrder,tax_amt);
                                        Toast.makeText(OptionsActivity.this, itemName + " has been added to cart", Toast.LENGTH_SHORT).show();
                                        Log.e("In OptionsActivity", "AddBtn Inserted CartId : " + insertCartId);

                                        if (selectedOptions.size() > 0) {
                                            for (int i = 0; i < choicesArray.length(); i++) {
                                                choicesRow = choicesArray.getJSONObject(i);
                                                String choiceId = choicesRow.getString("choice_id");
                                                JSONArray optionsArray = choicesRow.getJSONArray("options");
                                                for (int j = 0; j < optionsArray.length(); j++) {
                                                    JSONObject optionsRow = optionsArray.getJSONObject(j);
                                                    for (int k = 0; k < selectedOptions.size(); k++) {
                                                        if (optionsRow.getString("option_id").equals(String.valueOf(selectedOptions.get(k)))) {
                                                            selectedOptionsId = dal.insertIntoSelectedOptions((int) insertCartId, Integer.parseInt(choiceId), choicesRow.getString("title"), choicesRow.getString("alias"), Integer.parseInt(optionsRow.getString("option_id")), Integer.parseInt(optionsRow.getString("price")), optionsRow.getString("title"));
                                                            Log.e("In OptionsActivity", "Add Btn Inserted selectedOptionsId : " + selectedOptionsId);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }

                        // While the pre-order confirmation is showing, its buttons take over navigation.
                        if (dialog != null && (dialog.isShowing())) {
                            Log.e("In OptionsActivity", "In If Dialog isShow");
                        } else {
                            Log.e("In OptionsActivity", "In If Dialog isDismiss");
                            // Navigation here uses the same flags as the Yes button, so
                            // RestaurantDetails becomes the only screen in a fresh task.
                            OptionsActivity.this.finish();
                            Intent intent = new Intent(OptionsActivity.this, RestaurantDetails.class);
                            intent.putExtra("restId", restId);
                            intent.putExtra("restName", restName);
                            intent.putExtra("restImage", restImage);
                            intent.putExtra("openingTime", openingTime);
                            intent.putExtra("closingTime", closingTime);
                            intent.putExtra("from", from);
                            intent.putExtra("isPreOrder", isPreOrder);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    } else {
                        // Cart mode updates the existing row identified by cartId with the shown
                        // quantity, then writes the currently selected options under that same
                        // cartId. cartId must be numeric text. The choices text is parsed again,
                        // so option rows follow the array order.
                        long updatedCartId = dal.updateCartItemsOptions(Integer.parseInt(cartId), Integer.parseInt(qtyTv.getText().toString()));
                        Log.e("In OptionsActivity", "AddBtn UpdatedCartOptions CartId : " + updatedCartId);
                        if (selectedOptions.size() > 0) {
                            choicesArray = new JSONArray(choicesJSON);
                            for (int i = 0; i < choicesArray.length(); i++) {
                                choicesRow = choicesArray.getJSONObject(i);
                                String choiceId = choicesRow.getString("choice_id");
                                JSONArray optionsArray = choicesRow.getJSONArray("options");
                                for (int j = 0; j < optionsArray.length(); j++) {
                                    JSONObject optionsRow = optionsArray.getJSONObject(j);
                                    for (int k = 0; k < selectedOptions.size(); k++) {
                                        if (optionsRow.getString("option_id").equals(String.valueOf(selectedOptions.get(k)))) {
                                            selectedOptionsId = dal.insertIntoSelectedOptions(Integer.parseInt(cartId), Integer.parseInt(choiceId), choicesRow.getString("title"), choicesRow.getString("alias"), Integer.parseInt(optionsRow.getString("option_id")), Integer.parseInt(optionsRow.getString("price")), optionsRow.getString("title"));
                                            Log.e("In OptionsActivity", "AddBtn Inserted selectedOptionsId : " + selectedOptionsId);
                                        }
                                    }
                                }
                            }
                        }
                        // After a cart edit, control returns to ViewCartDynamic without task
                        // flags.
                        OptionsActivity.this.finish();
                        Intent intent = new Intent(OptionsActivity.this, ViewCartDynamic.class);
                        startActivity(intent);
                    }
                } catch (JSONException je) {
                    // Only JSONException is caught. Any cart rows written before the failing step
                    // stay in the database, and the screen stays open.
                    Log.e("In OptionsActivity", "On AddToCart Excp Msg : " + je.getMessage());
                }
            }
        });
    }

    /**
     * Builds one single-select choice from the current choicesRow, so the caller must set that
     * field first. It appends a label tagged "RL" plus the choice id, then a horizontal container
     * with the RadioGroup on the left and a column of price labels on the right. Button ids are
     * option ids, so the group's checked id is directly an option id.
     */
    private void createRadioGroupLayout() {
        // Counts radio groups built. Nothing else in this method depends on the count.
        countForRadio++;
        try {
            TextView radioLabelTv = new TextView(this);
            radioLabelTv.setTag("RL" + choicesRow.getString("choice_id"));
            radioLabelTv.setText(choicesRow.getString("title"));
            radioLabelTv.setPadding(10, 10, 10, 10);
            contentLayout.addView(radioLabelTv);

            LinearLayout radioLayout = new LinearLayout(this);
            radioLayout.setOrientation(LinearLayout.HORIZONTAL);
            radioLayout.setTag("LR" + choicesRow.getString("choice_id"));

            RadioGroup radioGroup = new RadioGroup(this);
            radioGroup.setOrientation(LinearLayout.VERTICAL);
            radioGroup.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
            radioGroup.setTag("RG" + choicesRow.getString("choice_id"));
            // The group's id is the choice id. Because option ids are also used as view ids, the
            // two sets of ids share one id space in this layout.
            radioGroup.setId(Integer.parseInt(choicesRow.getString("choice_id")));

            RelativeLayout rl1 = new RelativeLayout(this);

            JSONArray optionsArray = choicesRow.getJSONArray("options");
            // One button and one price label are created per option, in the JSON order, so button
            // j and price label j describe the same option.
            RadioButton[] radioButton = new RadioButton[optionsArray.length()];
            TextView[] optionPrice = new TextView[optionsArray.length()];
            for (int j = 0; j < optionsArray.length(); j++) {
                JSONObject optionsRow = optionsArray.getJSONObject(j);
                radioButton[j] = new RadioButton(this);
                radioButton[j].setId(Integer.parseInt(optionsRow.getString("option_id")));
                radioButton[j].setText(optionsRow.getString("title"));

                if (selectedOptionsOfCart != null && selectedOptionsOfCart.size() > 0) {
                    // Pre-selected options are checked before the button joins the group and
                    // before the group listener is set below, so onCheckedChanged does not fire
                    // for them. Their price is added to radioPrice and recorded in prices here
                    // instead, so that onCheckedChanged keeps it when it rebuilds radioPrice.
                    if (selectedOptionsOfCart.contains(radioButton[j].getId())) {
                        radioButton[j].setChecked(true);
                        radioPrice = radioPrice + Integer.parseInt(optionsRow.getString("price"));
                        prices.put(choicesRow.getString("choice_id"), Integer.parseInt(optionsRow.getString("price")));
                    }
                }

                optionPrice[j] = new TextView(this);
                optionPrice[j].setText(getString(R.string.rupee) + " " + optionsRow.getString("price"));
                // The first price label gets less top padding than the rest. Since j starts at 0,
                // the second branch covers every later label.
                if (j == 0) {
                    optionPrice[j].setPadding(10, 15, 20, 10);
                } else if (j > 0) {
                    optionPrice[j].setPadding(10, 25, 20, 10);
                }
                // The id is made by joining the option id and the index as text, not by adding
                // them. Example: option_id "12" at index 3 gives "123" and so id 123.
                optionPrice[j].setId(Integer.parseInt(optionsRow.getString("option_id") + j));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                if (j > 0) {
                    // Each price after the first is placed below the previous one, using the id
                    // built above. The first sits at the top right.
                    params.addRule(RelativeLayout.BELOW, optionPrice[j - 1].getId());
                }
                // Each button joins the group only after any pre-check above, and the price label
                // goes into the right-hand column with the rules just built.
                radioGroup.addView(radioButton[j]);
                rl1.addView(optionPrice[j], params);
            }
            // The listener is attached after all pre-checks, so setting up cart selections does
            // not call onCheckedChanged.
            radioGroup.setOnCheckedChangeListener(this);
            radioLayout.addView(radioGroup);
            radioLayout.addView(rl1);
            // Adding the container right after the label gives the label-then-options order that
            // the add handler relies on when it reads child i + 1.
            contentLayout.addView(radioLayout);
        } catch (JSONException je) {
            Log.e("In OptionsActivity", "CreateRadioGroup Excp Msg : " + je.getMessage());
        }
    }

    /**
     * Builds one multi-select choice from the current choicesRow: a label tagged "CL" plus the
     * choice id, then a vertical container tagged "CG" plus the choice id holding one inflated row
     * per option. Each row's view id is its option id, and its checkbox carries the same id as an
     * Integer tag.
     */
    private void createCheckLayout() {
        countForCheck++;
        try {
            TextView checkLabelTv = new TextView(this);
            checkLabelTv.setText(choicesRow.getString("title"));
            checkLabelTv.setPadding(10, 10, 10, 10);
            checkLabelTv.setTag("CL" + choicesRow.getString("choice_id"));
            contentLayout.addView(checkLabelTv);

            JSONArray optionsArray = choicesRow.getJSONArray("options");
            checkLayout = new LinearLayout(this);
            checkLayout.setOrientation(LinearLayout.VERTICAL);
            checkLayout.setTag("CG" + choicesRow.getString("choice_id"));

            // inflate with a parent attaches each row to checkLayout. The container is new and
            // gains one child per pass, so getChildAt(j) is the row just inflated.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int j = 0; j < optionsArray.length(); j++) {
                JSONObject optionsRow = optionsArray.getJSONObject(j);
                inflater.inflate(R.layout.row_checked_textview, checkLayout);
                View currentView = checkLayout.getChildAt(j);
                // The add handler compares this row id with option_id to find checked options.
                currentView.setId(Integer.parseInt(optionsRow.getString("option_id")));
                TextView checkItemNameTv = currentView.findViewById(R.id.checkItemNameTv);
                TextView checkItemPriceTv = currentView.findViewById(R.id.checkItemPriceTv);
                CheckBox checkItemCb = currentView.findViewById(R.id.checkItemCb);
                // The tag is read back as text by onCheckedChanged and parsed to find the option's
                // price.
                checkItemCb.setTag(Integer.parseInt(optionsRow.getString("option_id")));

                if (selectedOptionsOfCart != null && selectedOptionsOfCart.size() > 0) {
                    // The tag is an Integer, so contains() matches it against the Integer ids in
                    // the list. The box is checked before its listener is attached below, so this
                    // price is counted once, here, and not again by onCheckedChanged.
                    if (selectedOptionsOfCart.contains(checkItemCb.getTag())) {
                        checkItemCb.setChecked(true);
                        checkPrice = checkPrice + Integer.parseInt(optionsRow.getString("price"));
                    }
                }
                // Attached after the pre-check, so only changes the user makes from here on go
                // through onCheckedChanged.
                checkItemCb.setOnCheckedChangeListener(this);
                checkItemNameTv.setText(optionsRow.getString("title"));
                checkItemPriceTv.setText(getString(R.string.rupee) + " " + optionsRow.getString("price"));
            }
            // Added after the label so the container is the next child, as the add handler
            // expects.
            contentLayout.addView(checkLayout);
        } catch (JSONException je) {
            Log.e("In OptionsActivity", "CreateCheck Excp Msg : " + je.getMessage());
        }
    }

    /**
     * Finds the option whose id equals checkedId in any choice, stores its price under that choice
     * id, then rebuilds radioPrice from the whole map. Example: choice A at 20 and choice B at 10
     * give 30; switching A to 35 gives prices {A: 35, B: 10} and radioPrice 45. When checkedId
     * matches no option, for example -1 after clearing, the map is unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Log.e("In OptionsActivity", "In RadioGrp CheckedId : " + checkedId);
        try {
            for (int i = 0; i < choicesArray.length(); i++) {
                JSONObject jsonObject = choicesArray.getJSONObject(i);
                String choice_id = jsonObject.getString("choice_id");
                JSONArray optionsArray = jsonObject.getJSONArray("options");
                for (int j = 0; j < optionsArray.length(); j++) {
                    JSONObject optionsRow = optionsArray.getJSONObject(j);
                    if (checkedId == Integer.parseInt(optionsRow.getString("option_id"))) {
                        int optionPrice = Integer.parseInt(optionsRow.getString("price"));
                        prices.put(choice_id, optionPrice);
                    }
                }
            }

            // radioPrice is rebuilt from zero instead of adjusted, so repeated events for the same
            // group cannot add its price twice.
            radioPrice = 0;
            for (String key : prices.keySet()) {
                radioPrice = radioPrice + prices.get(key);
            }

            // checkPrice is not changed here. Example: radioPrice 45, checkPrice 30, basePrice 100
            // and qty 2 give 350.
            int price = (radioPrice + checkPrice + (basePrice)) * qty;
            priceTv.setText(getString(R.string.rupee) + " " + price);
        } catch (JSONException je) {
            Log.e("In OptionsActivity", "For RadioGrp Excp Msg : " + je.getMessage());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            // The tag holds the Integer option_id set in createCheckLayout.
            String checkedIdText = buttonView.getTag().toString();
            int checkedId = Integer.parseInt(checkedIdText);
            Log.e("In OptionsActivity", "In CheckGrp CheckedId : " + checkedIdText);
            // Checking adds the option's price and unchecking subtracts it. checkPrice stays a
            // correct running sum only while this fires exactly once per state change. Boxes
            // checked during setup were already counted in createCheckLayout.
            if (buttonView.isChecked()) {
                // Example: with checkPrice 30, checking an option priced 15 makes it 45, and
                // unchecking that option later brings it back to 30. If the id matches no option,
                // checkPrice is unchanged.
                for (int i = 0; i < choicesArray.length(); i++) {
                    JSONObject jsonObject = choicesArray.getJSONObject(i);
                    JSONArray optionsArray = jsonObject.getJSONArray("options");
                    for (int j = 0; j < optionsArray.length(); j++) {
                        JSONObject optionsRow = optionsArray.getJSONObject(j);
                        if (checkedId == Integer.parseInt(optionsRow.getString("option_id"))) {
                            int optionPrice = Integer.parseInt(optionsRow.getString("price"));
                            checkPrice = checkPrice + optionPrice;
                        }
                    }
                }
            } else if (!(buttonView.isChecked())) {
                for (int i = 0; i < choicesArray.length(); i++) {
                    JSONObject jsonObject = choicesArray.getJSONObject(i);
                    JSONArray optionsArray = jsonObject.getJSONArray("options");
                    for (int j = 0; j < optionsArray.length(); j++) {
                        JSONObject optionsRow = optionsArray.getJSONObject(j);
                        if (checkedId == Integer.parseInt(optionsRow.getString("option_id"))) {
                            int optionPrice = Integer.parseInt(optionsRow.getString("price"));
                            checkPrice = checkPrice - optionPrice;
                        }
                    }
                }
            }

            // Uses the field qty kept up to date by the quantity watcher, so the total matches the
            // quantity on screen.
            int price = (radioPrice + checkPrice + (basePrice)) * qty;
            priceTv.setText(getString(R.string.rupee) + " " + price);
        } catch (JSONException je) {
            Log.e("In OptionsActivity", "For CheckGrp Excp Msg : " + je.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        if (!from.equalsIgnoreCase("ViewCart")) {
            Intent intent = new Intent(this, RestaurantDetails.class);
            intent.putExtra("restId", restId);
            intent.putExtra("restName", restName);
            intent.putExtra("restImage", restImage);
            intent.putExtra("openingTime", openingTime);
            intent.putExtra("closingTime", closingTime);
            intent.putExtra("from", from);
            intent.putExtra("isPreOrder", isPreOrder);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ViewCartDynamic.class);
            startActivity(intent);
        }
    }
}
