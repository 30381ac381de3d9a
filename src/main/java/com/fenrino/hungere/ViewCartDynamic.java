/*
 * Shows the cart stored through DAL, grouped by restaurant, and lets the user change quantities,
 * edit item options, delete lines, apply a promo code or a wallet redemption, choose a payment
 * type and go on to checkout. onCreate flattens the cart JSON into one map per line in list, sums
 * a tax-inclusive totalPrice and an untaxed subtotal per restaurant in restPriceMap, inflates one
 * row per line, then works out the delivery fee, any restored discount and the payable amount.
 * Discount state lives both in fields and in shared preferences through Config, so it survives the
 * restarts this activity performs after deletes, payment changes and onRestart. One onClick serves
 * every row and footer control and tells them apart by view tag, while PromoCodeTask and
 * GetRestaurantDetails post form data to server endpoints and act on the JSON reply on the UI
 * thread.
 */
package com.fenrino.hungere;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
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

/**
 * Acts as the click listener for every row icon and footer control and as the payment radio group
 * listener, so each new clickable view must get a tag that onClick recognises.
 */
public class ViewCartDynamic extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    Toolbar toolbar;
    LinearLayout containerLayout, footer;
    LayoutInflater inflater;
    /**
     * Each database access in this class opens this helper, makes one call and closes it again, so
     * the helper is never left open between calls.
     */
    DAL dal = new DAL(this);
    /**
     * Holds one map of string values per cart line, in the same order as the rows added to
     * containerLayout; onClick depends on that order when it pairs list index i with child view i.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    /**
     * Maps a restaurant name to the untaxed subtotal of its lines, stored as a string; every value
     * below 300 adds 40 to the per-restaurant delivery charge.
     */
    HashMap<String, String> restPriceMap = new HashMap<String, String>();
    /**
     * jsonCartItems is the DAL reply read in onCreate; jsonCheckout is a separate object built
     * fresh on each checkout tap and passed on as a string.
     */
    JSONObject jsonCartItems, jsonCheckout;
    ProgressDialog pd;
    AlertDialog dialog;
    EditText remarksEt;
    TextView couponTv, checkoutTv;
    TextView couponPriceTv, checkoutPriceTv, deliveryFeePriceTv, removeCouponTv, taxAmountTv;
    Button promoCodeBtn, redeemBtn;
    RadioGroup payRadioGroup;
    RadioButton codRadioBtn, payOnlineRadioBtn;
    LinearLayout codeLayout, appliedCodeLayout, checkOutLayout;      //For showing apply code n redeemed promo
    MenuItem settingsItem, loginItem, cart_item;
    /**
     * The outer array has one inner array per restaurant group; its length decides whether the
     * single-group or multi-group delivery rule applies.
     */
    JSONArray itemArray;
    /**
     * isCouponApplied, isRedeem and isDeliveryCoupon are 0/1 flags mirrored as strings in shared
     * preferences; when both discount flags are 1, the coupon branch wins wherever the two are
     * tested with if/else.
     */
    int cartId = 0, isCouponApplied = 0, isRedeem = 0, isDeliveryCoupon = 0;
    /**
     * restId, itemId, itemQty and itemCartPrice are set by the edit icon and read later by
     * GetRestaurantDetails.onPostExecute, which runs after the network call has returned.
     */
    String couponCode, restId, itemId, itemQty, restName, restImage, itemCartPrice, from, paymentType="";
    /**
     * discountInRs is a flat coupon amount and discountInPer a coupon percentage; deliveryDiscount
     * holds the fee left after a delivery coupon and can go negative before it is clamped.
     */
    double discountInRs, discountInPer, deliveryDiscount;
    /**
     * max_amount caps a percentage item coupon; it is restored from the maxAmount preference
     * whenever that cap is needed.
     */
    double max_amount = 0, maxDisValue = 100;
    /**
     * totalPrice already includes each line's tax; deliveryPrice is the extra-group charge,
     * deliveryPriceFinal is the fee as shown after any delivery coupon, and
     * deliveryPriceBeforeCoupon keeps the fee before that coupon.
     */
    double redeemAmt = 30, totalPrice = 0, codeDiscount = 0, deliveryPrice = 0, deliveryPriceFinal = 0, deliveryPriceBeforeCoupon = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_cart_dynamic);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("View Cart");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        containerLayout = findViewById(R.id.containerLayout);
        footer = findViewById(R.id.footer);
        inflater = LayoutInflater.from(ViewCartDynamic.this);

        // The cart must be read between openDB and closeDB; this same bracketing is repeated for
        // every DAL call below.
        dal.openDB();
        jsonCartItems = dal.getCartItems();
        dal.closeDB();

        try {
            // Only code 100 is treated as a filled cart; any other code, or a JSONException caught
            // below, leaves list empty so the empty-cart branch runs.
            int code = jsonCartItems.getInt("code");
            if (code == 100) {
                itemArray = jsonCartItems.getJSONArray("itemArray");

                // Untaxed sum over all groups, kept local to this method; the per-group sum goes
                // into restPriceMap instead.
                double basePriceTotal = 0;
                for (int i = 0; i < itemArray.length(); i++) {
                    double restBaseTotalPrice = 0;
                    String rest_name = "";
                    // From the second group on, each group adds 40 to deliveryPrice, so three
                    // groups give 80; this is the multi-group charge compared later with the
                    // per-restaurant charge.
                    if (i>0){
                        deliveryPrice = deliveryPrice + 40;
                    }
                    // Each inner array is one group whose rows carry the same restaurant name,
                    // since rest_name from its rows becomes a single restPriceMap key.
                    JSONArray restArray = itemArray.getJSONArray(i);
                    for (int j = 0; j < restArray.length(); j++) {
                        HashMap<String, String> restItemMap = new HashMap<String, String>();
                        JSONObject restRow = restArray.getJSONObject(j);
                        // The first row of a group is flagged with isRest 1 to mark where a new
                        // restaurant starts; restName is stored on every row because onClick
                        // matches rows to restPriceMap by it.
                        if (j == 0) {
                            restItemMap.put("isRest", "1");
                            restItemMap.put("restName", restRow.getString("restName"));
                        } else {
                            restItemMap.put("isRest", "0");
                            restItemMap.put("restName", restRow.getString("restName"));
                        }
                        // The map holds only strings, so the integer fields are turned into text
                        // with a concatenated empty string and parsed again in onClick.
                        restItemMap.put("restId", restRow.getInt("restId") + "");
                        restItemMap.put("restImage", restRow.getString("restImage"));
                        restItemMap.put("cartId", restRow.getInt("cartId") + "");
                        restItemMap.put("itemId", restRow.getInt("itemId") + "");
                        restItemMap.put("itemPrice", restRow.getInt("itemPrice") + "");
                        restItemMap.put("itemQty", restRow.getInt("itemQty") + "");
                        restItemMap.put("itemName", restRow.getString("itemName"));
                        restItemMap.put("hasOptions", restRow.getInt("hasOptions") + "");
                        restItemMap.put("tax_amt", restRow.getString("tax_amt") + "");

                        // tax_amt is a percentage parsed with Double.parseDouble in both branches;
                        // text that is not a number throws NumberFormatException, which the
                        // JSONException handler does not catch.
                        String tax_amts = restRow.getString("tax_amt");

                        // With options, every option price is added to the unit price before it is
                        // multiplied by quantity: a price of 120 with options of 20 and 10 and a
                        // quantity of 2 gives a unit of 150 and a line of 300.
                        if (restRow.has("optionsArray")) {
                            restItemMap.put("isOptions", "1");
                            String optionsName = "";
                            JSONArray optionsArray = restRow.getJSONArray("optionsArray");
                            int optionPrice = 0;
                            for (int k = 0; k < optionsArray.length(); k++) {
                                JSONObject optionsRow = optionsArray.getJSONObject(k);
                                // The last option gets no trailing newline, so optionsName is one
                                // "- alias : title" entry per line with no blank line at the end.
                                if (k == optionsArray.length() - 1) {
                                    optionsName = optionsName + "- " + optionsRow.getString("choiceAlias")
                                            + " : " + optionsRow.getString("optionTitle");
                                } else {
                                    optionsName = optionsName + "- " + optionsRow.getString("choiceAlias")
                                            + " : " + optionsRow.getString("optionTitle") + "\n";
                                }
                                optionPrice = optionPrice + optionsRow.getInt("optionPrice");
                            }
                            int itemPrice = (restRow.getInt("itemPrice") + optionPrice) * restRow.getInt("itemQty");
                            int basePrice = restRow.getInt("itemPrice") + optionPrice;
                            double tax_amt = Double.parseDouble(tax_amts);
                            restItemMap.put("optionsName", optionsName);
                            basePriceTotal = basePriceTotal + itemPrice;
                            restBaseTotalPrice = restBaseTotalPrice + itemPrice;
                            rest_name = restRow.getString("restName");
                            // Tax is added per line as a percentage of the untaxed line: a line of
                            // 300 at 5 adds 315 to totalPrice, while itemTotalPrice and
                            // restPriceMap keep the untaxed 300.
                            totalPrice = totalPrice + itemPrice + (itemPrice * tax_amt/100);
                            Log.e("totalprice","Price : "+itemPrice+" "+tax_amt);
                            // itemTotalPrice is the untaxed line total and itemOptionPrice the
                            // unit price with options; onClick takes the old line out with the
                            // first and builds the new line from the second.
                            restItemMap.put("itemTotalPrice", itemPrice + "");
                            restItemMap.put("itemOptionPrice",basePrice+"");
                        } else {
                            restItemMap.put("isOptions", "0");
                            // Without options the unit price is itemPrice alone, so a price of 80
                            // with a quantity of 3 gives a line of 240 and a unit of 80.
                            int itemPrice = restRow.getInt("itemPrice") * restRow.getInt("itemQty");
                            int basePrice = restRow.getInt("itemPrice");
                            double tax_amt = Double.parseDouble(tax_amts);
                            basePriceTotal = basePriceTotal + itemPrice;
                            restBaseTotalPrice = restBaseTotalPrice + itemPrice;
                            rest_name = restRow.getString("restName");
                            totalPrice = totalPrice + itemPrice + (itemPrice * tax_amt/100);
                            Log.e("totalprice","Price : "+itemPrice+" "+tax_amt);
                            restItemMap.put("itemTotalPrice", itemPrice + "");
                            restItemMap.put("itemOptionPrice",basePrice+"");
                        }
                        list.add(restItemMap);
                    }
                    // One entry per group under that group's restaurant name; a later group with
                    // the same name replaces the earlier subtotal, and restPriceMap then has fewer
                    // entries than itemArray has groups.
                    restPriceMap.put(rest_name,restBaseTotalPrice+"");
                }
            }
        } catch (JSONException je) {
            // A malformed reply only logs here, so list keeps whatever rows were parsed before the
            // failure and totals reflect only those.
            Log.e("In ViewCartDynamic", "JSON Decoding Excp Msg : " + je.getMessage());
        }

        Log.e("In ViewCartDynamic", "ArrayList n TotalPrice n DeliveryFee Value : " + list + " & " + totalPrice + " & " + deliveryPrice);

        // The footer views below are looked up only in this branch, so with an empty cart they
        // stay null and the footer handlers in onClick cannot be reached.
        if (list.size() > 0) {
            footer.setVisibility(View.VISIBLE);

            for (int i = 0; i < list.size(); i++) {
                HashMap<String, String> map = list.get(i);
                // Inflated against containerLayout so its layout params apply, but with
                // attachToRoot false; the row is added by hand later so children follow list order
                // exactly.
                View currentView = inflater.inflate(R.layout.row_view_cart_items_test, containerLayout, false);

                ImageView restImageIv = currentView.findViewById(R.id.restImageIv);
                TextView itemNameTv = currentView.findViewById(R.id.itemNameTv);
                ImageView minusIv = currentView.findViewById(R.id.minusIv);
                ImageView plusIv = currentView.findViewById(R.id.plusIv);
                TextView qtyTv = currentView.findViewById(R.id.qtyTv);
                TextView itemPriceTv = currentView.findViewById(R.id.itemPriceTv);
                TextView optionsNameTv = currentView.findViewById(R.id.optionsNameTv);
                ImageView updateIv = currentView.findViewById(R.id.updateIv);
                ImageView deleteIv = currentView.findViewById(R.id.deleteIv);

                // Tags are a two-letter action prefix plus the cartId, for example "PB17"; onClick
                // splits them at index 2 to find the action and the target line.
                minusIv.setTag("MB" + map.get("cartId"));
                plusIv.setTag("PB" + map.get("cartId"));
                updateIv.setTag("UB" + map.get("cartId"));
                deleteIv.setTag("DB" + map.get("cartId"));

                minusIv.setOnClickListener(this);
                plusIv.setOnClickListener(this);
                updateIv.setOnClickListener(this);
                deleteIv.setOnClickListener(this);

                // Picasso loads the restaurant image off the main thread and fit() scales it to
                // the ImageView's measured size.
                Picasso.with(ViewCartDynamic.this)
                        .load(map.get("restImage"))
                        .fit()
                        .into(restImageIv);

                // The edit icon appears only when hasOptions is "1"; a missing hasOptions key
                // would throw a JSONException earlier while the row was being parsed.
                if (map.get("hasOptions").equals("1")) {
                    updateIv.setVisibility(View.VISIBLE);
                } else {
                    updateIv.setVisibility(View.GONE);
                }

                itemNameTv.setText(map.get("itemName"));
                itemPriceTv.setText(getString(R.string.rupee) + " " + map.get("itemTotalPrice"));
                qtyTv.setText(map.get("itemQty"));
                // isOptions comes from whether optionsArray was present, which is separate from
                // the hasOptions flag that controls the edit icon.
                if (map.get("isOptions").equals("1")) {
                    optionsNameTv.setVisibility(View.VISIBLE);
                    optionsNameTv.setText(map.get("optionsName"));
                } else {
                    optionsNameTv.setVisibility(View.GONE);
                }

                // Rows are added in list order, which keeps child index i and list index i
                // pointing at the same cart line.
                containerLayout.addView(currentView);
            }

            //Checkout n Coupon related views to show n set on Click Listener
            deliveryFeePriceTv = findViewById(R.id.deliveryFeePriceTv);
            // Local only: the delivery and tax info labels need nothing beyond the click handlers
            // set here.
            TextView deliveryInfoTv = findViewById(R.id.deliveryInfoTv);
            taxAmountTv = findViewById(R.id.taxAmountTv);
            TextView taxInfoTv = findViewById(R.id.taxInfoTv);

            payRadioGroup = findViewById(R.id.payRadioGroup);
            payOnlineRadioBtn = findViewById(R.id.payOnlineRadioBtn);
            codRadioBtn = findViewById(R.id.codRadioBtn);
            remarksEt = findViewById(R.id.remarksEt);
            codeLayout = findViewById(R.id.codeLayout);
            appliedCodeLayout = findViewById(R.id.appliedCodeLayout);
            removeCouponTv = findViewById(R.id.removeCouponTv);
            couponTv = findViewById(R.id.couponTv);
            couponPriceTv = findViewById(R.id.couponPriceTv);
            promoCodeBtn = findViewById(R.id.promoCodeBtn);
            redeemBtn = findViewById(R.id.redeemBtn);
            checkoutTv = findViewById(R.id.checkoutTv);
            checkOutLayout = findViewById(R.id.checkOutLayout);
            checkoutPriceTv = findViewById(R.id.totalPriceTv);

            // String tags let the shared onClick tell footer controls from row icons; their
            // substring after index 2 never equals a numeric cartId, so the row loop ignores them.
            removeCouponTv.setTag("removeCouponTv");
            checkOutLayout.setTag("checkoutTv");
            promoCodeBtn.setTag("codeBtn");
            redeemBtn.setTag("redeemBtn");
            promoCodeBtn.setOnClickListener(ViewCartDynamic.this);
            redeemBtn.setOnClickListener(ViewCartDynamic.this);
            checkOutLayout.setOnClickListener(ViewCartDynamic.this);
            removeCouponTv.setOnClickListener(ViewCartDynamic.this);
            // The listener is attached before saved discount state is restored below, so a radio
            // check made during that restore can fire onCheckedChanged unless the listener is
            // detached first.
            payRadioGroup.setOnCheckedChangeListener(ViewCartDynamic.this);

            // Opens a plain dialog that explains the delivery fee rules and closes on its OK
            // button.
            deliveryInfoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(ViewCartDynamic.this);
                    dialog.setContentView(R.layout.dialog_layout);

                    String message = "1st restaurant :\n\n" +
                            ">> Above 300 - FREE\n\n" +
                            ">> Below 300 - 40rs Flat anywhere in surat*\n\n" +
                            "More than 1 restaurant :\n\n"+
                            ">> First Restaurant - Free above 300\n\n"+
                            ">> Every new restaurant - 40rs flat per restaurant added\n\n"+
                            "FoodApp Night Kitchen : Free above 300 anywhere in surat*\n\n"+
                            "For more details visit FAQ\n *Subject to T&C";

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

            // Per-restaurant charge: 40 for every subtotal under 300. Subtotals of 250 and 400
            // give 40; subtotals of 100, 200 and 250 give 120.
            int deliveryRestFee = 0;
            for (String restValue: restPriceMap.values()){
               if (Double.parseDouble(restValue) < 300){
                   deliveryRestFee = deliveryRestFee + 40;
               }
            }

            // With one group the fee is just the per-restaurant charge, 0 or 40, and deliveryPrice
            // is overwritten to match.
            if (itemArray.length()==1){
                if (deliveryRestFee > 0){
                    deliveryPrice = deliveryRestFee;
                    deliveryPriceFinal = deliveryRestFee;
                }else {
                    deliveryPrice = 0;
                    deliveryPriceFinal = 0;
                }
                deliveryFeePriceTv.setText("+ " + getString(R.string.rupee) + " " + deliveryPriceFinal);
            }else {
                // With several groups the larger charge wins: three groups give deliveryPrice 80,
                // and if all three are under 300 the per-restaurant charge of 120 is used instead.
                if (deliveryPrice <= deliveryRestFee) {
                    deliveryPriceFinal = deliveryRestFee;
                } else {
                    deliveryPriceFinal = deliveryPrice;
                }
                deliveryFeePriceTv.setText("+ " + getString(R.string.rupee) + " " + deliveryPriceFinal);
            }
            // Kept before any delivery coupon changes deliveryPriceFinal; coupon removal restores
            // it, redemption adds it, and checkout sends it as deliveryFee.
            deliveryPriceBeforeCoupon = deliveryPriceFinal;

            Log.e("In ViewCartDynamic", "Rest Price Map Value n RestDelFee:  : " + restPriceMap + " n " + deliveryRestFee);
            // Both preference keys absent means no discount was saved; the saved values are
            // strings and are parsed back to int flags.
            if (Config.getSharedPreferences(ViewCartDynamic.this, "isCouponApplied") == null &&
                    Config.getSharedPreferences(ViewCartDynamic.this, "isRedeem") == null) {
                isCouponApplied = 0;
                isRedeem = 0;
            } else {
                // Each flag is read on its own, so one may be restored while the other keeps its
                // default of 0.
                if (Config.getSharedPreferences(ViewCartDynamic.this, "isCouponApplied") != null) {
                    isCouponApplied = Integer.parseInt(Config.getSharedPreferences(ViewCartDynamic.this, "isCouponApplied"));
                }
                if (Config.getSharedPreferences(ViewCartDynamic.this, "isRedeem") != null) {
                    isRedeem = Integer.parseInt(Config.getSharedPreferences(ViewCartDynamic.this, "isRedeem"));
                }
                // A coupon is restored before a redemption when both flags are 1, and online
                // payment is checked because discounts are offered only with it.
                if (isCouponApplied == 1 || isRedeem == 1) {
                    if (isCouponApplied == 1) {
                        // For percentage coupons PromoCodeTask saved discountInRs as 0, so
                        // codeDiscount is 0 here until the percentage branch below computes it.
                        codeDiscount = Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "discountInRs"));
                        discountInPer = Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "discountInPer"));
                        couponCode = Config.getSharedPreferences(ViewCartDynamic.this, "couponCode");
                    } else if (isRedeem == 1) {
                        // Only the saved amount is loaded here; the redeem branch further down
                        // works out redeemAmt again from the current total and balance.
                        redeemAmt = Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "redeemAmt"));
                    }
                    codeLayout.setVisibility(View.GONE);
                    appliedCodeLayout.setVisibility(View.VISIBLE);
                    payOnlineRadioBtn.setChecked(true);
                }else if (isCouponApplied == 0 || isRedeem == 0){
                    codeLayout.setVisibility(View.GONE);
                    appliedCodeLayout.setVisibility(View.GONE);
                    // Restored without the listener, which would ask again for the cash choice.
                    payRadioGroup.setOnCheckedChangeListener(null);
                    codRadioBtn.setChecked(true);
                    payRadioGroup.setOnCheckedChangeListener(ViewCartDynamic.this);
                }
            }

            double checkoutPrice;

            // The same coupon, redeem and plain pricing steps are repeated in the minus and plus
            // branches of onClick, so any change to the pricing rules must be made in all three
            // places.
            if (isCouponApplied==1){
                // isDeliveryCoupon must be saved whenever isCouponApplied is 1, which
                // PromoCodeTask does for each success code; a missing value fails in
                // Integer.parseInt.
                isDeliveryCoupon = Integer.parseInt(Config.getSharedPreferences(ViewCartDynamic.this,
                        "isDeliveryCoupon"));
                // isDeliveryCoupon 0 means the coupon comes off the item total, and the delivery
                // fee is added back in full.
                if (isDeliveryCoupon==0){
                    if (discountInPer==0){
                        couponTv.setText("Promo Code Discount : ");
                        couponPriceTv.setText("- " + getString(R.string.rupee) + " " +
                                String.format("%.2f",codeDiscount));
                        checkoutPrice = totalPrice - codeDiscount + deliveryPriceFinal;
                    }else {
                        couponTv.setText("Promo Code Discount : ");
                        // Percentage of the tax-inclusive total, capped by maxAmount: a total of
                        // 500 at 10 percent gives 50, and a cap of 40 lowers it to 40, so checkout
                        // is 500 − 40 + fee.
                        double discountRs = (totalPrice * discountInPer)/100;
                        max_amount = Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this,
                                "maxAmount"));
                        if (max_amount < discountRs){
                            discountRs = max_amount;
                        }
                        codeDiscount = discountRs;
                        couponPriceTv.setText("- " + getString(R.string.rupee) + " " +
                                String.format("%.2f",codeDiscount));
                        checkoutPrice = totalPrice - codeDiscount + deliveryPriceFinal;
                    }
                }else {
                    // A delivery coupon comes off the fee only and never takes it below 0; the
                    // amount shown is what was actually taken off.
                    if (discountInPer==0){
                        // Flat delivery example: fee 80 and coupon 30 leave 50 and show 30; fee 40
                        // and coupon 50 give −10, so the fee becomes 0 and the shown discount is
                        // 50 + (−10) = 40.
                        deliveryDiscount = deliveryPriceFinal - codeDiscount;
                        double deliveryDisRs = 0.0;
                        if (deliveryDiscount > 0){
                            deliveryPriceFinal = deliveryDiscount;
                            deliveryDisRs = codeDiscount;
                        }else {
                            deliveryPriceFinal = 0;
                            deliveryDisRs = codeDiscount + deliveryDiscount;
                        }
                        couponTv.setText("Promo Code Discount : ");
                        couponPriceTv.setText("- " + getString(R.string.rupee) + " " +
                                String.format("%.2f",deliveryDisRs));
                        deliveryFeePriceTv.setText("+ " + getString(R.string.rupee) + " " +
                                String.format("%.2f",deliveryPriceFinal));
                        checkoutPrice = totalPrice + deliveryPriceFinal;
                    }else {
                        couponTv.setText("Promo Code Discount : ");
                        // Percentage delivery coupons take a share of the fee with no cap: a fee
                        // of 80 at 50 percent gives 40 off, leaving a fee of 40.
                        double discountRs = (deliveryPriceFinal * discountInPer)/100;
                        codeDiscount = discountRs;

                        deliveryDiscount = deliveryPriceFinal - codeDiscount;
                        double deliveryDisRs = 0.0;
                        if (deliveryDiscount > 0){
                            deliveryPriceFinal = deliveryDiscount;
                            deliveryDisRs = codeDiscount;
                        }else {
                            deliveryPriceFinal = 0;
                            deliveryDisRs = codeDiscount + deliveryDiscount;
                        }

                        couponPriceTv.setText("- " + getString(R.string.rupee) + " " +
                                String.format("%.2f",deliveryDisRs));
                        deliveryFeePriceTv.setText("+ " + getString(R.string.rupee) + " " +
                                String.format("%.2f",deliveryPriceFinal));
                        checkoutPrice = totalPrice + deliveryPriceFinal;
                    }
                }

            }else if (isRedeem==1){
                // The balance preference must be present here, since a null string fails in
                // Double.parseDouble.
                couponTv.setText("Redeemed From Wallet : ");
                // Above 300 the redemption is 10 percent of the total, limited by the balance: a
                // total of 450 gives 45, and a balance of 20 lowers it to 20.
                if (totalPrice > 300){
                    double amt = totalPrice * 0.1;
                    if (Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "balance"))!=0) {
                        if (Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "balance")) < amt) {
                            redeemAmt = Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "balance"));
                        }else {
                            redeemAmt = amt;
                        }
                    }
                }else {
                    // At 300 or below the redemption is 30, or the whole balance if it is smaller;
                    // with a balance of 0 redeemAmt keeps the value it already had.
                    if (Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "balance"))!=0){
                        if (Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "balance"))<30){
                            redeemAmt = Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "balance"));
                        }else {
                            redeemAmt = 30;
                        }
                    }
                }
                couponPriceTv.setText("- " + getString(R.string.rupee) + " " +
                        String.format("%.2f",redeemAmt));
                checkoutPrice = totalPrice - redeemAmt + deliveryPriceFinal;
            }else {
                checkoutPrice = totalPrice + deliveryPriceFinal;
            }
            // The tax figure comes from its own DAL query and is only displayed; checkoutPrice
            // does not add it again because totalPrice already carries each line's tax.
            dal.openDB();
            double totalTax =  dal.totalTax();
            dal.closeDB();
            taxAmountTv.setText("+ " + getString(R.string.rupee) + " " +
                    String.format("%.2f",totalTax));
            // The payable text is the rupee string, a space and the amount; checkout later strips
            // the first two characters, which assumes the rupee string is a single character.
            checkoutPriceTv.setText(getString(R.string.rupee) + " " +
                    String.format("%.2f",checkoutPrice));

            // Builds a tax breakdown with one row per DAL.getCartTax entry, showing restaurant
            // name, rate and amount.
            taxInfoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(ViewCartDynamic.this);
                    dialog.setContentView(R.layout.dialog_layout);

                    // The tax rows go into taxLayout, which shares dialog_layout with the delivery
                    // dialog but stays hidden there.
                    LinearLayout taxLayout = dialog.findViewById(R.id.taxLayout);
                    dal.openDB();
                    final ArrayList<HashMap<String, String>> taxList = dal.getCartTax();
                    dal.closeDB();
                    taxLayout.setVisibility(View.VISIBLE);
                    for (int i =0; i<taxList.size(); i++){
                        HashMap<String, String> map = taxList.get(i);
                        View view = inflater.inflate(R.layout.tax_layout,null,false);
                        LinearLayout restaurantLayout = view.findViewById(R.id.restaurantLayout);
                        restaurantLayout.setVisibility(View.VISIBLE);
                        TextView restaurantNameTv = restaurantLayout.findViewById(R.id.restaurantNameTv);
                        TextView restaurantTaxTv = restaurantLayout.findViewById(R.id.restaurantTaxTv);
                        restaurantNameTv.setText(map.get("restaurantName")+" "+"(" + map.get("restaurantTax")+"%)");
                        restaurantTaxTv.setText(getString(R.string.rupee) +" "+map.get("totalTax"));
                        taxLayout.addView(restaurantLayout);
                    }
                    TextView text = dialog.findViewById(R.id.text);
                    text.setGravity(Gravity.CENTER);
                    text.setTextSize(20);
                    text.setText("Tax Details");
                    text.setTextColor(Color.parseColor("#eb6623"));

                    Button dialogButton = dialog.findViewById(R.id.dialogButtonOK);
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The dialog is 6/7 of the screen wide and grows taller with the entry count,
                    // from 4/9 for one entry to 4/7 for three or more; with no entries it keeps
                    // its default size.
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int width = dm.widthPixels;
                    int height = dm.heightPixels;
                    if (taxList.size()==1){
                        dialog.getWindow().setLayout((6 * width)/7, (4 * height)/9);
                    }else if (taxList.size()==2){
                        dialog.getWindow().setLayout((6 * width)/7, (4 * height)/8);
                    }else if (taxList.size()>2){
                        dialog.getWindow().setLayout((6 * width)/7, (4 * height)/7);
                    }
                    dialog.show();
                }
            });

        } else {
            // Empty cart: every saved discount flag and amount is cleared so none carries over to
            // a new cart; couponCode and maxAmount are not read again until a coupon is restored.
            footer.setVisibility(View.GONE);

            Config.saveSharedPreferences(ViewCartDynamic.this, "isCouponApplied", null);
            Config.saveSharedPreferences(ViewCartDynamic.this, "isDeliveryCoupon", null);
            Config.saveSharedPreferences(ViewCartDynamic.this, "discountInRs", null);
            Config.saveSharedPreferences(ViewCartDynamic.this, "discountInPer", null);
            Config.saveSharedPreferences(ViewCartDynamic.this, "isRedeem", null);
            Config.saveSharedPreferences(ViewCartDynamic.this, "redeemAmt", null);

            // Without items, the only child of containerLayout is the continue-shopping view.
            View continueShopLayout = inflater.inflate(R.layout.empty_cart_layout, containerLayout, false);
            containerLayout.addView(continueShopLayout);

            Button continueShopBtn = continueShopLayout.findViewById(R.id.continueShopBtn);

            continueShopBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ViewCartDynamic.this, MainActivity1.class);
                    // CLEAR_TASK with NEW_TASK makes the started screen the only activity left in
                    // the task, so back does not return to this empty cart.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        View footerView = containerLayout.getChildAt(containerLayout.getChildCount() - 1);
        TextView footerPriceTv = footerView.findViewById(R.id.totalPriceTv);

        // Every row is checked against the tapped tag; for footer tags no cartId matches, so the
        // loop only logs and handling goes on to the footer checks below.
        for (int i = 0; i < list.size(); i++) {
            final HashMap<String, String> map = list.get(i);

            View childView = containerLayout.getChildAt(i);
            ImageView minusIv = childView.findViewById(R.id.minusIv);
            ImageView plusIv = childView.findViewById(R.id.plusIv);
            TextView qtyTv = childView.findViewById(R.id.qtyTv);
            TextView itemPriceTv = childView.findViewById(R.id.itemPriceTv);
            ImageView updateIv = childView.findViewById(R.id.updateIv);
            ImageView deleteIv = childView.findViewById(R.id.deleteIv);

            // Every tag set in this class is at least two characters long, which substring(0, 2)
            // needs to avoid an exception.
            String childTag = v.getTag().toString();
            String initial = childTag.substring(0, 2);
            String childCartId = childTag.substring(2);

            // Only the row whose cartId matches the tag's suffix acts; cartId values come from the
            // database rows, so at most one row should match.
            if (map.get("cartId").equals(childCartId)) {
                long updatedId = 0;
                int qty = 0;
                double itemPrice = 0;
                int itemOptionPrice = 0;
                double tax_amt = 0;
                Log.e("In ViewCartDynamic", "In OnClick GetTag Value : " + childTag);
                // For minus and plus, the old line and its tax are taken out of totalPrice and the
                // new line and its tax are added back; the quantity is read from the row's text.
                if (initial.equals("MB")) {
                    qty = Integer.parseInt(qtyTv.getText().toString());
                    itemPrice = Double.parseDouble(map.get("itemTotalPrice"));
                    itemOptionPrice = Integer.parseInt(map.get("itemOptionPrice"));
                    tax_amt = Double.parseDouble(map.get("tax_amt"));
                    if (qty > 1) { //Considering 1 will be the min qty value
                        // Example: a unit of 150, a quantity of 2 and tax 5 take 315 out; the new
                        // quantity of 1 adds 150 + 7.5, so totalPrice falls by 157.5.
                        totalPrice = totalPrice - itemPrice - (itemPrice * tax_amt / 100);
                        qty = qty - 1;
                        //For updating new values in DB
                        dal.openDB();
                        // Writes the new quantity for this cartId first, so a later restart
                        // rebuilds the same figures from the database.
                        updatedId = dal.updateCart(Integer.parseInt(map.get("cartId")), qty);
                        dal.closeDB();
                        // The new line is unit × qty, built from the unit price rather than by
                        // scaling the old line total.
                        totalPrice = totalPrice + (itemOptionPrice*qty) + (itemOptionPrice * qty * tax_amt / 100);

                        //Now updating qty n total price for list update and then that to view update
                        map.remove("itemTotalPrice");
                        map.remove("itemQty");
                        map.put("itemTotalPrice", "" + (itemOptionPrice * qty));
                        map.put("itemQty", qty + "");

                        qtyTv.setText((qty + ""));
                        itemPriceTv.setText(getString(R.string.rupee) + " " + map.get("itemTotalPrice"));

                        // The subtotal of the matching restaurant moves by new line − old line,
                        // untaxed; names are compared ignoring case.
                        for (String restKey: restPriceMap.keySet()){
                            if (restKey.equalsIgnoreCase(map.get("restName"))){
                                double restBaseTotal = Double.parseDouble(restPriceMap.get(restKey));
                                restBaseTotal = restBaseTotal - itemPrice;
                                restBaseTotal = restBaseTotal + (itemOptionPrice * qty);
                                restPriceMap.put(restKey,restBaseTotal+"");
                            }
                        }
                        Log.e("In ViewCartDynamic","MinusBtn RestPriceMap: "+restPriceMap);

                        // The delivery fee is worked out again from the updated subtotals, so a
                        // drop below 300 brings the 40 charge back for that restaurant.
                        int deliveryRestFee = 0;
                        for (String restValues: restPriceMap.values()){
                            if (Double.parseDouble(restValues) < 300){
                                deliveryRestFee = deliveryRestFee + 40;
                            }
                        }
                        // In the single-group case deliveryPrice is reset from the per-restaurant
                        // charge; with several groups it keeps the extra-group charge set in
                        // onCreate.
                        if (itemArray.length()==1){
                            if (deliveryRestFee > 0){
                                deliveryPrice = deliveryRestFee;
                                deliveryPriceFinal = deliveryRestFee;
                            }else {
                                deliveryPrice = 0;
                                deliveryPriceFinal = 0;
                            }
                            deliveryFeePriceTv.setText("+ " + getString(R.string.rupee) + " " + deliveryPriceFinal);
                        }else {
                            if (deliveryPrice <= deliveryRestFee) {
                                deliveryPriceFinal = deliveryRestFee;
                            } else {
                                deliveryPriceFinal = deliveryPrice;
                            }
                            deliveryFeePriceTv.setText("+ " + getString(R.string.rupee) + " " + deliveryPriceFinal);
                        }
                        // The pre-coupon fee is refreshed so a later coupon removal restores the
                        // fee for the new quantities.
                        deliveryPriceBeforeCoupon = deliveryPriceFinal;

                        double checkoutPrice;

                        // deliveryPriceFinal has just been reset without its coupon, so the
                        // delivery coupon below is applied once to the fresh fee.
                        if (isCouponApplied==1){
                            codeLayout.setVisibility(View.GONE);
                            appliedCodeLayout.setVisibility(View.VISIBLE);
                            // The stored isDeliveryCoupon is parsed on every quantity change, so
                            // it must still be saved while a coupon is applied.
                            isDeliveryCoupon = Integer.parseInt(Config.getSharedPreferences(ViewCartDynamic.this,
                                    "isDeliveryCoupon"));
                            if (isDeliveryCoupon==0){
                                if (discountInPer==0){
                                    couponTv.setText("Promo Code Discount : ");
                                    couponPriceTv.setText("- " + getString(R.string.rupee) + " " +
                                            String.format("%.2f",codeDiscount));
                                    checkoutPrice = totalPrice - codeDiscount + deliveryPriceFinal;
                                }else {
                                    couponTv.setText("Promo Code Discount : ");
                                    // The percentage is worked out again on the new total: 10
                                    // percent moves from 50 to 65 when the total goes from 500 to
                                    // 650, unless maxAmount caps it.
                                    double discountRs = (totalPrice * discountInPer)/100;
                                    max_amount = Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this,
                                            "maxAmount"));
                                    if (max_amount < discountRs){
                                        discountRs = max_amount;
                                    }
                                    codeDiscount = discountRs;
                                    couponPriceTv.setText("- " + getString(R.string.rupee) + " " +
                                            String.format("%.2f",codeDiscount));
                                    checkoutPrice = totalPrice - codeDiscount + deliveryPriceFinal;
                                }
                            }else {
                                // A flat delivery coupon keeps its saved codeDiscount; only the
                                // fee it is taken from changes.
                                if (discountInPer==0){
                                    deliveryDiscount = deliveryPriceFinal - codeDiscount;
                                    double deliveryDisRs = 0.0;
                                    if (deliveryDiscount > 0){
                                        deliveryPriceFinal = deliveryDiscount;
                                        deliveryDisRs = codeDiscount;
                                    }else {
                                        deliveryPriceFinal = 0;
                                        deliveryDisRs = codeDiscount + deliveryDiscount;
                                    }
                                    couponTv.setText("Promo Code Discount : ");
                                    couponPriceTv.setText("- " + getString(R.string.rupee) + " " +
                                            String.format("%.2f",deliveryDisRs));
                                    deliveryFeePriceTv.setText("+ " + getString(R.string.rupee) + " " +
                                            String.format("%.2f",deliveryPriceFinal));
                                    checkoutPrice = totalPrice + deliveryPriceFinal;
                                }else {
                                    couponTv.setText("Promo Code Discount : ");
                                    // A percentage delivery coupon overwrites codeDiscount with
                                    // the share of the new fee each time.
                                    double discountRs = (deliveryPriceFinal * discountInPer)/100;
                                    codeDiscount = discountRs;

                                    deliveryDiscount = deliveryPriceFinal - codeDiscount;
                                    double deliveryDisRs = 0.0;
                                    if (deliveryDiscount > 0){
                                        deliveryPriceFinal = deliveryDiscount;
                                        deliveryDisRs = codeDiscount;
                                    }else {
                                        deliveryPriceFinal = 0;
                                        deliveryDisRs = codeDiscount + deliveryDiscount;
                                    }

                                    couponPriceTv.setText("- " + getString(R.string.rupee) + " " +
                                            String.format("%.2f",deliveryDisRs));
                                    deliveryFeePriceTv.setText("+ " + getString(R.string.rupee) + " " +
                                            String.format("%.2f",deliveryPriceFinal));
                                    checkoutPrice = totalPrice + deliveryPriceFinal;
                                }
                            }

                        }else if (isRedeem==1){
                            // The redemption is worked out again from the new total and saved, so
                            // a restart restores the same amount.
                            couponTv.setText("Redeemed From Wallet : ");
                            codeLayout.setVisibility(View.GONE);
                            appliedCodeLayout.setVisibility(View.VISIBLE);
                            if (totalPrice > 300){
                                double amt = totalPrice * 0.1;
                                if (Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "balance"))!=0) {
                                    if (Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "balance")) < amt) {
                                        redeemAmt = Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "balance"));
                                    }else {
                                        redeemAmt = amt;
                                    }
                                }
                            }else {
                                if (Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "balance"))!=0){
                                    if (Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "balance"))<30){
                                        redeemAmt = Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "balance"));
                                    }else {
                                        redeemAmt = 30;
                                    }
                                }
                            }
                            // Saved as text, so onCreate can parse it back when the activity is
                            // rebuilt.
                            Config.saveSharedPreferences(ViewCartDynamic.this, "redeemAmt", redeemAmt + "");
                            couponPriceTv.setText("- " + getString(R.string.rupee) + " " +
                                    String.format("%.2f",redeemAmt));
                            checkoutPrice = totalPrice - redeemAmt + deliveryPriceFinal;
                        }else {
                            checkoutPrice = totalPrice + deliveryPriceFinal;
                        }
                        // Tax is queried again because the quantity in the database has just
                        // changed.
                        dal.openDB();
                        double totalTax = dal.totalTax();
                        dal.closeDB();
                        taxAmountTv.setText("+ " + getString(R.string.rupee) + " " +
                                String.format("%.2f",totalTax));
                        checkoutPriceTv.setText(getString(R.string.rupee) + " " +
                                String.format("%.2f",checkoutPrice));
                    }
                    Log.e("In ViewCartDynamic", "In MinusBtn Map n UpdatedId Value : " + map + " & " + updatedId);
                } else if (initial.equals("PB")) {
                    // Plus follows the same steps as minus but has no upper limit: a unit of 150,
                    // quantity 1 and tax 5 take out 157.5 and add 315 for quantity 2.
                    qty = Integer.parseInt(qtyTv.getText().toString());
                    itemPrice = Double.parseDouble(map.get("itemTotalPrice"));
                    itemOptionPrice = Integer.parseInt(map.get("itemOptionPrice"));
                    tax_amt = Double.parseDouble(map.get("tax_amt"));

                    // The old line and its tax leave totalPrice before the quantity goes up,
                    // matching the minus branch.
                    totalPrice = totalPrice - itemPrice - (itemPrice * tax_amt / 100);
                    qty = qty + 1;

                    //For updating new values in DB
                    dal.openDB();
                    updatedId = dal.updateCart(Integer.parseInt(map.get("cartId")), qty);
                    dal.closeDB();

                    // Adds the new line and its tax; totalPrice stays the sum of every line plus
                    // its tax.
                    totalPrice = totalPrice +(itemOptionPrice * qty) + (itemOptionPrice * qty * tax_amt / 100);
                    Log.e("In ViewCartDynamic", "After Addition : "+totalPrice);

                    //Now updating qty n total price for list update and then that to view update
                    map.remove("itemTotalPrice");
                    map.remove("itemQty");
                    map.put("itemTotalPrice", "" + (itemOptionPrice * qty));
                    map.put("itemQty", qty + "");

                    qtyTv.setText((qty + ""));
                    itemPriceTv.setText(getString(R.string.rupee) + " " + map.get("itemTotalPrice"));

                    // Moves the restaurant subtotal by the untaxed difference, which can take it
                    // to 300 or above and remove its 40 delivery charge.
                    for (String restKey: restPriceMap.keySet()){
                        if (restKey.equalsIgnoreCase(map.get("restName"))){
                            double restBaseTotal = Double.parseDouble(restPriceMap.get(restKey));
                            restBaseTotal = restBaseTotal - itemPrice;
                            restBaseTotal = restBaseTotal + (itemOptionPrice * qty);
                            restPriceMap.put(restKey,restBaseTotal+"");
                        }
                    }
                    Log.e("In ViewCartDynamic","PlusBtn RestPriceMap: "+restPriceMap);

                    // Same fee rule as onCreate: 40 for every restaurant subtotal under 300.
                    int deliveryRestFee = 0;
                    for (String restValues: restPriceMap.values()){
                        if (Double.parseDouble(restValues) < 300){
                            deliveryRestFee = deliveryRestFee + 40;
                        }
                    }
                    if (itemArray.length()==1){
                        if (deliveryRestFee > 0){
                            deliveryPrice = deliveryRestFee;
                            deliveryPriceFinal = deliveryRestFee;
                        }else {
                            deliveryPrice = 0;
                            deliveryPriceFinal = 0;
                        }
                        deliveryFeePriceTv.setText("+ " + getString(R.string.rupee) + " " + deliveryPriceFinal);
                    }else {
                        if (deliveryPrice <= deliveryRestFee) {
                            deliveryPriceFinal = deliveryRestFee;
                        } else {
                            deliveryPriceFinal = deliveryPrice;
                        }
                        deliveryFeePriceTv.setText("+ " + getString(R.string.rupee) + " " + deliveryPriceFinal);
                    }
                    deliveryPriceBeforeCoupon = deliveryPriceFinal;

                    double checkoutPrice;

                    // Coupon and redeem pricing is repeated here as in the minus branch and
                    // onCreate.
                    if (isCouponApplied==1){
                        codeLayout.setVisibility(View.GONE);
                        appliedCodeLayout.setVisibility(View.VISIBLE);
                        isDeliveryCoupon = Integer.parseInt(Config.getSharedPreferences(ViewCartDynamic.this,
                                "isDeliveryCoupon"));
                        if (isDeliveryCoupon==0){
                            if (discountInPer==0){
                                couponTv.setText("Promo Code Discount : ");
                                couponPriceTv.setText("- " + getString(R.string.rupee) + " " +
                                        String.format("%.2f",codeDiscount));
                                checkoutPrice = totalPrice - codeDiscount + deliveryPriceFinal;
                            }else {
                                couponTv.setText("Promo Code Discount : ");
                                double discountRs = (totalPrice * discountInPer)/100;
                                max_amount = Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this,
                                        "maxAmount"));
                                if (max_amount < discountRs){
                                    discountRs = max_amount;
                                }
                                codeDiscount = discountRs;
                                couponPriceTv.setText("- " + getString(R.string.rupee) + " " +
                                        String.format("%.2f",codeDiscount));
                                checkoutPrice = totalPrice - codeDiscount + deliveryPriceFinal;
                            }
                        }else {
                            if (discountInPer==0){
                                deliveryDiscount = deliveryPriceFinal - codeDiscount;
                                double deliveryDisRs = 0.0;
                                if (deliveryDiscount > 0){
                                    deliveryPriceFinal = deliveryDiscount;
                                    deliveryDisRs = codeDiscount;
                                }else {
                                    deliveryPriceFinal = 0;
                                    deliveryDisRs = codeDiscount + deliveryDiscount;
                                }
                                couponTv.setText("Promo Code Discount : ");
                                couponPriceTv.setText("- " + getString(R.string.rupee) + " " +
                                        String.format("%.2f",deliveryDisRs));
                                deliveryFeePriceTv.setText("+ " + getString(R.string.rupee) + " " +
                                        String.format("%.2f",deliveryPriceFinal));
                                checkoutPrice = totalPrice + deliveryPriceFinal;
                            }else {
                                couponTv.setText("Promo Code Discount : ");
                                double discountRs = (deliveryPriceFinal * discountInPer)/100;
                                codeDiscount = discountRs;

                                deliveryDiscount = deliveryPriceFinal - codeDiscount;
                                double deliveryDisRs = 0.0;
                                if (deliveryDiscount > 0){
                                    deliveryPriceFinal = deliveryDiscount;
                                    deliveryDisRs = codeDiscount;
                                }else {
                                    deliveryPriceFinal = 0;
                                    deliveryDisRs = codeDiscount + deliveryDiscount;
                                }

                                couponPriceTv.setText("- " + getString(R.string.rupee) + " " +
                                        String.format("%.2f",deliveryDisRs));
                                deliveryFeePriceTv.setText("+ " + getString(R.string.rupee) + " " +
                                        String.format("%.2f",deliveryPriceFinal));
                                checkoutPrice = totalPrice + deliveryPriceFinal;
                            }
                        }

                    }else if (isRedeem==1){
                        couponTv.setText("Redeemed From Wallet : ");
                        codeLayout.setVisibility(View.GONE);
                        appliedCodeLayout.setVisibility(View.VISIBLE);
                        if (totalPrice > 300){
                            double amt = totalPrice * 0.1;
                            if (Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "balance"))!=0) {
                                if (Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "balance")) < amt) {
                                    redeemAmt = Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "balance"));
                                }else {
                                    redeemAmt = amt;
                                }
                            }
                        }else {
                            if (Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "balance"))!=0){
                                if (Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "balance"))<30){
                                    redeemAmt = Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "balance"));
                                }else {
                                    redeemAmt = 30;
                                }
                            }
                        }
                        // Saves the amount worked out again so onCreate restores it after a
                        // restart.
                        Config.saveSharedPreferences(ViewCartDynamic.this, "redeemAmt", redeemAmt + "");
                        couponPriceTv.setText("- " + getString(R.string.rupee) + " " +
                                String.format("%.2f",redeemAmt));
                        checkoutPrice = totalPrice - redeemAmt + deliveryPriceFinal;
                    }else {
                        checkoutPrice = totalPrice + deliveryPriceFinal;
                    }
                    dal.openDB();
                    double totalTax = dal.totalTax();
                    dal.closeDB();
                    taxAmountTv.setText("+ " + getString(R.string.rupee) + " " +
                            String.format("%.2f",totalTax));
                    checkoutPriceTv.setText(getString(R.string.rupee) + " " +
                            String.format("%.2f",checkoutPrice));

                    Log.e("In ViewCartDynamic", "In PlusBtn Map n UpdatedId Value : " + map + " & " + updatedId);
                } else if (initial.equals("UB")) {
                    //getting selected values
                    restId = map.get("restId");
                    // These fields carry the tapped line to GetRestaurantDetails, whose
                    // onPostExecute reads them once the network reply arrives.
                    itemId = map.get("itemId");
                    cartId = Integer.parseInt(map.get("cartId"));
                    itemCartPrice = map.get("itemTotalPrice");
                    itemQty = map.get("itemQty");

                    //move to Options
                    if (Config.isConnectingToInternet(ViewCartDynamic.this)) {
                        // The restaurant id is the only argument and is sent as rest_id.
                        new GetRestaurantDetails().execute(restId);
                    } else {
                        Config.showAlertForInternet(ViewCartDynamic.this);
                    }
                } else if (initial.equals("DB")) {
                    // Delete asks for confirmation first; No just closes the dialog.
                    new AlertDialog.Builder(ViewCartDynamic.this)
                            .setMessage("Are you sure you want to delete this item ? ")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //For deleting line item from cart table
                                    dal.openDB();
                                    // Removes the line by cartId; the id returned is only logged.
                                    long deletedId = dal.deleteCartItem(Integer.parseInt(map.get("cartId")));
                                    Log.e("In ViewCartDynamic", "DeleteBtn Value : " + deletedId);
                                    dal.closeDB();
                                    // The activity is finished and started again so onCreate
                                    // rebuilds list, totals and fees from the database without the
                                    // deleted line.
                                    finish();
                                    Intent intent = new Intent(ViewCartDynamic.this, ViewCartDynamic.class);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            } else {
                Log.e("In ViewCartDynamic", "In OnClick GetTag doesn't match");
            }
        }

        // The promo dialog is kept in the dialog field so PromoCodeTask.onPostExecute can close it
        // on the codes it accepts; on code 102 it stays open.
        if (v.getTag().toString().equals("codeBtn")) {
            LayoutInflater li = LayoutInflater.from(ViewCartDynamic.this);
            View dialogView = li.inflate(R.layout.dialog_apply_coupon, null);

            TextView titleTv = dialogView.findViewById(R.id.titleTv);
            final EditText couponCodeEt = dialogView.findViewById(R.id.couponCodeEt);
            // AllCaps turns typed letters into capitals before the code is sent.
            couponCodeEt.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            Button applyBtn = dialogView.findViewById(R.id.applyBtn);

            // Each tap makes a new dialog and replaces the field, so the task closes the most
            // recently opened one.
            dialog = new AlertDialog.Builder(ViewCartDynamic.this).create();
            dialog.setView(dialogView);
            dialog.show();

            applyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("In ViewCartDynamic", "ApplyBtn On Click : " + couponCodeEt.getText().toString());
                    // Needs both a connection and a saved user_id; the user id and code become
                    // strings[0] and strings[1] of the task.
                    if (Config.isConnectingToInternet(ViewCartDynamic.this)) {
                        if (Config.getSharedPreferences(ViewCartDynamic.this, "user_id") != null) {
                            new PromoCodeTask().execute(Config.getSharedPreferences(ViewCartDynamic.this,
                                    "user_id"), couponCodeEt.getText().toString());
                        } else {
                            Config.showSnackBar(ViewCartDynamic.this, "Must login first to apply promo code");
                        }
                    } else {
                        Config.showAlertForInternet(ViewCartDynamic.this);
                    }
                }
            });

        } else if (v.getTag().toString().equals("removeCouponTv")) {
            // The message depends on which discount is active; with neither flag set it stays
            // empty.
            String message = "";
            if (isCouponApplied == 1) {
                message = "Are you sure you want to remove the applied coupon discount ? ";
            } else if (isRedeem == 1) {
                message = "Are you sure you want to remove the redeem amount discount ? ";
            }
            new AlertDialog.Builder(ViewCartDynamic.this)
                    .setMessage(message)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears saved coupon and redeem state so the next onCreate restores
                            // no discount; isDeliveryCoupon and maxAmount stay saved but are read
                            // only when isCouponApplied is 1.
                            Config.saveSharedPreferences(ViewCartDynamic.this, "isCouponApplied", null);
                            Config.saveSharedPreferences(ViewCartDynamic.this, "discountInRs", null);
                            Config.saveSharedPreferences(ViewCartDynamic.this, "discountInPer", null);
                            Config.saveSharedPreferences(ViewCartDynamic.this, "isRedeem", null);
                            Config.saveSharedPreferences(ViewCartDynamic.this, "redeemAmt", null);

                            isCouponApplied = 0;
                            isRedeem = 0;
                            discountInPer = 0;
                            codeLayout.setVisibility(View.VISIBLE);
                            appliedCodeLayout.setVisibility(View.GONE);

                            // Any delivery coupon is undone by going back to the pre-coupon fee,
                            // and the payable amount becomes total plus fee with no discount.
                            deliveryPriceFinal = deliveryPriceBeforeCoupon;
                            deliveryFeePriceTv.setText("+ " + getString(R.string.rupee) + " " + deliveryPriceFinal);
                            double checkoutPrice = totalPrice + deliveryPriceFinal;

                            checkoutPriceTv.setText(getString(R.string.rupee) + " " +
                                    String.format("%.2f",checkoutPrice));

                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else if (v.getTag().toString().equals("redeemBtn")) {
            // Redemption needs a connection and a logged-in user; the balance check comes after
            // confirmation.
            if (Config.isConnectingToInternet(ViewCartDynamic.this)) {
                if (Config.getSharedPreferences(ViewCartDynamic.this, "user_id") != null) {
                    new AlertDialog.Builder(ViewCartDynamic.this)
                            .setMessage("Are you sure you want to redeem from wallet ? ")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A missing balance preference is treated like a zero balance
                                    // and shows the same message.
                                    if (Config.getSharedPreferences(ViewCartDynamic.this, "balance") != null) {
                                        // The same thresholds as the redeem pricing elsewhere:
                                        // above 300 the limit is 10 percent of the total,
                                        // otherwise 30, and either way at most the balance.
                                        if (totalPrice>300) {
                                            if (Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "balance"))!=0) {
                                                isRedeem = 1;
                                                codeLayout.setVisibility(View.GONE);
                                                appliedCodeLayout.setVisibility(View.VISIBLE);
                                                Config.saveSharedPreferences(ViewCartDynamic.this, "isRedeem",
                                                        isRedeem + "");
                                                double redeemPrice;
                                                // Example: a total of 600 gives 60; a balance of 25
                                                // lowers the redemption to 25, so the payable amount
                                                // is 575 plus the fee.
                                                double amt = totalPrice * 0.1;
                                                if (Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "balance")) < amt) {
                                                    redeemAmt = Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "balance"));
                                                    redeemPrice = totalPrice - redeemAmt;
                                                } else {
                                                    redeemAmt = amt;
                                                    redeemPrice = totalPrice - redeemAmt;
                                                }

                                                Config.saveSharedPreferences(ViewCartDynamic.this, "redeemAmt", redeemAmt + "");

                                                // Uses the pre-coupon delivery fee, since a
                                                // redemption replaces any coupon.
                                                redeemPrice = redeemPrice + deliveryPriceBeforeCoupon;
                                                couponTv.setText("Redeemed From Wallet");

                                                couponPriceTv.setText("- " + getString(R.string.rupee) + " " +
                                                        String.format("%.2f", redeemAmt));

                                                checkoutPriceTv.setText(getString(R.string.rupee) + " " +
                                                        String.format("%.2f", redeemPrice));
                                            } else {
                                                isRedeem = 0;
                                                Config.showSnackBar(ViewCartDynamic.this, "You do not have enough balance.");
                                            }
                                        } else {
                                            // At 300 or below the flat 30 applies, limited by the
                                            // balance: a total of 250 with a balance of 12 redeems
                                            // 12.
                                            if (Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "balance"))!=0) {
                                                isRedeem = 1;
                                                codeLayout.setVisibility(View.GONE);
                                                appliedCodeLayout.setVisibility(View.VISIBLE);
                                                Config.saveSharedPreferences(ViewCartDynamic.this, "isRedeem",
                                                        isRedeem + "");
                                                double redeemPrice;
                                                // The fixed amount redeemed on carts of 300 or less.
                                                double amt = 30;
                                                if (Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "balance")) < amt) {
                                                    redeemAmt = Double.parseDouble(Config.getSharedPreferences(ViewCartDynamic.this, "balance"));
                                                    redeemPrice = totalPrice - redeemAmt;
                                                } else {
                                                    redeemAmt = amt;
                                                    redeemPrice = totalPrice - redeemAmt;
                                                }

                                                Config.saveSharedPreferences(ViewCartDynamic.this, "redeemAmt", redeemAmt + "");

                                                redeemPrice = redeemPrice + deliveryPriceBeforeCoupon;
                                                couponTv.setText("Redeemed From Wallet");

                                                couponPriceTv.setText("- " + getString(R.string.rupee) + " " +
                                                        String.format("%.2f", redeemAmt));

                                                checkoutPriceTv.setText(getString(R.string.rupee) + " " +
                                                        String.format("%.2f", redeemPrice));
                                            } else {
                                                isRedeem = 0;
                                                Config.showSnackBar(ViewCartDynamic.this, "You do not have enough balance.");
                                            }
                                        }
                                    } else {
                                        isRedeem = 0;
                                        Config.showSnackBar(ViewCartDynamic.this, "You do not have enough balance.");
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    // Without a user id the payment buttons are made clickable and a login prompt
                    // is shown instead of redeeming.
                    payOnlineRadioBtn.setClickable(true);
                    codRadioBtn.setClickable(true);
                    Config.showSnackBar(ViewCartDynamic.this, "Must login first to redeem from wallet");
                }
            } else {
                Config.showAlertForInternet(ViewCartDynamic.this);
            }
        } else if (v.getTag().toString().equals("checkoutTv")) {
            try {
                dal.openDB();
                // Parsing the cart JSON's text gives a new object, so the keys added below do not
                // touch what DAL returned.
                jsonCheckout = new JSONObject(dal.getCartItems().toString());
                dal.closeDB();
                // Coupon keys are added only when a coupon is applied, with the amount as last
                // computed in codeDiscount.
                if (isCouponApplied == 0) {
                    jsonCheckout.put("isCoupon", "0");
                } else {
                    jsonCheckout.put("isCoupon", "1");
                    jsonCheckout.put("couponCode", couponCode);
                    jsonCheckout.put("couponDiscount", codeDiscount);
                }
                // The redemption amount sent is the last redeemAmt worked out on this screen.
                if (isRedeem == 0) {
                    jsonCheckout.put("isRedeem", "0");
                } else {
                    jsonCheckout.put("isRedeem", "1");
                    jsonCheckout.put("redeemDiscount", redeemAmt);
                }

                // remarks is first added only when not empty, but the unconditional put further
                // down writes it again either way.
                if (!remarksEt.getText().toString().equalsIgnoreCase("")) {
                    jsonCheckout.put("remarks", remarksEt.getText().toString());
                }
                // The fee sent is the one before any delivery coupon; the coupon's effect is
                // already in the payable amount.
                jsonCheckout.put("deliveryFee", deliveryPriceBeforeCoupon);

                // Drops the rupee string and its space, so a text such as "R 512.50" with a
                // one-character prefix becomes "512.50".
                String price = checkoutPriceTv.getText().toString();
                price = price.substring(2);
                jsonCheckout.put("totalPrice", price);
                // Sets remarks again in every case, so the key is always present, possibly as an
                // empty string.
                jsonCheckout.put("remarks", remarksEt.getText().toString());

                // Anything other than the online button, including nothing checked, is sent as
                // cod.
                if (payRadioGroup.getCheckedRadioButtonId() == R.id.payOnlineRadioBtn) {
                    jsonCheckout.put("paymentType", "online");
                    paymentType  = "online";
                } else {
                    jsonCheckout.put("paymentType", "cod");
                    paymentType = "cod";
                }

                Log.e("In ViewCartDynamic", "Checkout JSON : " + jsonCheckout);
            } catch (JSONException je) {
                Log.e("In ViewCartDynamic", "On Checkout Click JSONDecoding Excp : " + je.getMessage());
            }

            // Only a saved isVerified of "1" goes on to delivery; everyone else is sent to
            // Authority, marked as coming from the cart.
            if (Config.getSharedPreferences(ViewCartDynamic.this, "isVerified") != null &&
                    Config.getSharedPreferences(ViewCartDynamic.this, "isVerified").
                            equalsIgnoreCase("1")) {
                int flag;
                dal.openDB();
                // The DAL flag is read here and passed along with the checkout data as an extra.
                flag = dal.getFlag();
                dal.closeDB();
                Intent intent = new Intent(ViewCartDynamic.this, DeliveryActivity.class);
                intent.putExtra("jsonCheckout", jsonCheckout.toString());
                intent.putExtra("price", checkoutPriceTv.getText().toString().substring(2));
                intent.putExtra("paymentType", paymentType);
                intent.putExtra("flag",flag);
                startActivity(intent);
            } else {
                Intent intent = new Intent(ViewCartDynamic.this, Authority.class);
                intent.putExtra("from", "ViewCart");
                startActivity(intent);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Online payment shows the coupon and redeem entry; cash on delivery hides it, asking
        // first if a discount is active.
        if (checkedId == R.id.payOnlineRadioBtn) {
            codeLayout.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.codRadioBtn) {
            // Switching to cash with a discount active needs confirmation; Yes removes the
            // discount and restarts the screen.
            if (isCouponApplied == 1 || isRedeem == 1) {
                String message = "";
                if (isCouponApplied == 1) {
                    message = "Your previously added promo code will be removed as you are changing your payment type. Are you sure you want to continue ? ";
                } else if (isRedeem == 1) {
                    message = "Your previously redeemed amount will be removed as you are changing your payment type. Are you sure you want to continue ? ";
                }
                new AlertDialog.Builder(ViewCartDynamic.this)
                        .setMessage(message)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Flags are saved as "0" rather than cleared, so onCreate takes
                                // its no-discount branch and selects cash with the listener
                                // detached.
                                Config.saveSharedPreferences(ViewCartDynamic.this, "isCouponApplied", 0 + "");
                                Config.saveSharedPreferences(ViewCartDynamic.this, "discountInRs", null);
                                Config.saveSharedPreferences(ViewCartDynamic.this, "discountInPer", null);
                                Config.saveSharedPreferences(ViewCartDynamic.this, "isRedeem", 0 + "");
                                Config.saveSharedPreferences(ViewCartDynamic.this, "redeemAmt", null);

                                codeLayout.setVisibility(View.GONE);
                                appliedCodeLayout.setVisibility(View.GONE);
                                dialog.dismiss();

                                // A restart rebuilds prices without the discount instead of
                                // updating every footer view here.
                                finish();
                                Intent intent = new Intent(ViewCartDynamic.this, ViewCartDynamic.class);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Checking online again runs this listener, which shows
                                // codeLayout; the next line hides it once more, so only the
                                // applied-discount view stays visible.
                                payOnlineRadioBtn.setChecked(true);
                                codRadioBtn.setChecked(false);
                                codeLayout.setVisibility(View.GONE);
                                dialog.dismiss();
                            }
                        }).show();
            } else {
                // With no discount active, the user is warned that choosing cash means no coupon
                // or wallet redemption.
                new AlertDialog.Builder(ViewCartDynamic.this)
                        .setMessage("You will not be able to use coupon code or redeem from wallet if you choose this type of payment. Do you want to continue ? ")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Yes only hides the entry area; the cash button stays checked.
                                codeLayout.setVisibility(View.GONE);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // No reverts to online and leaves the coupon entry visible.
                                payOnlineRadioBtn.setChecked(true);
                                codRadioBtn.setChecked(false);
                                codeLayout.setVisibility(View.VISIBLE);
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
    }

    // Reloads the activity when returning to it
    @Override
    protected void onRestart() {
        // Runs whenever this stopped activity comes back to the front, for example returning from
        // DeliveryActivity.
        super.onRestart();
        // Finishing before starting the same intent takes the old instance off the back stack, and
        // the new one runs onCreate against the current database.
        finish();
        startActivity(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the shared main menu and keeps the items onPrepareOptionsMenu toggles.
        this.getMenuInflater().inflate(R.menu.activity_main_menu, menu);
        settingsItem = menu.findItem(R.id.settings);
        loginItem = menu.findItem(R.id.login);
        cart_item = menu.findItem(R.id.view_cart);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // A saved isVerified of "1" shows settings and hides login; any other value, or none, does
        // the reverse.
        if (Config.getSharedPreferences(ViewCartDynamic.this, "isVerified") != null &&
                Config.getSharedPreferences(ViewCartDynamic.this, "isVerified").
                        equalsIgnoreCase("1")) {
            settingsItem.setVisible(true);
            loginItem.setVisible(false);
        } else {
            settingsItem.setVisible(false);
            loginItem.setVisible(true);
        }
        // The cart shortcut is hidden because this screen is the cart.
        cart_item.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item does nothing here; unknown ids, including the toolbar's up arrow, fall
        // through to onBackPressed.
        switch (item.getItemId()) {
            case R.id.search:
                break;
            case R.id.settings:
                Intent intent = new Intent(ViewCartDynamic.this, ProfileSettings.class);
                startActivity(intent);
                break;
            case R.id.view_cart:
                Intent intent1 = new Intent(ViewCartDynamic.this, ViewCartDynamic.class);
                startActivity(intent1);
                break;
            case R.id.login:
                // Finishing first and clearing the task leaves Authority as the only activity.
                finish();
                Intent intent2 = new Intent(ViewCartDynamic.this, Authority.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                break;
            default:
                onBackPressed();
        }
        return true;
    }

    /**
     * Posts user_id and coupon_code and applies the discount the reply describes; the progress
     * dialog blocks input until the reply is handled.
     */
    class PromoCodeTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancellable, so the user cannot act on the cart while the request runs.
            pd = new ProgressDialog(ViewCartDynamic.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String data = "";
            String result = "";
            // The entered code is saved before the request, so it stays in preferences even when
            // the server turns it down.
            couponCode = strings[1];
            Config.saveSharedPreferences(ViewCartDynamic.this, "couponCode", couponCode);
            try {
                // One fixed endpoint; the request body is form encoded.
                String link = "https://www.foodapp.example/api/checkcoupon.php";

                URL url = new URL(link);
                Log.e("URL", "PromoCodeTask URL is : " + url.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // POST with output enabled, so the query below is written as the request body.
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                // Uri.Builder percent-encodes the values, giving a body such as
                // user_id=7&coupon_code=SAVE10.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", strings[0])
                        .appendQueryParameter("coupon_code", strings[1]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query", "PromoCodeTask Query is : " + query);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                // A status other than HTTP_OK leaves an empty string, which fails JSON parsing in
                // onPostExecute and applies nothing.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    // Lines are joined without separators, which JSON parsing does not mind.
                    while ((data = reader.readLine()) != null) {
                        result += data;
                    }
                } else {
                    result = "";
                }

            } catch (Exception e) {
                Log.e("Exception ", "Message is : " + e.getMessage());
            }
            Log.e("Response", "Value is : " + result);
            // On any exception the partial or empty result is returned and handled the same way.
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            try {
                // Code 100 is a flat item discount, 101 a capped item percentage, 102 a rejection
                // with a message, 103 a flat delivery discount and 104 a delivery percentage; any
                // other code changes nothing but the progress dialog.
                JSONObject json = new JSONObject(s);
                int code = json.getInt("code");
                // Each success code closes the promo dialog, sets isCouponApplied and saves enough
                // state for onCreate and onClick to recompute the discount.
                if (code == 100) {
                    dialog.dismiss();
                    isCouponApplied = 1;
                    codeLayout.setVisibility(View.GONE);
                    appliedCodeLayout.setVisibility(View.VISIBLE);
                    // A flat value is read as an int and kept in both discountInRs and
                    // codeDiscount.
                    discountInRs = json.getInt("value");
                    codeDiscount = discountInRs;
                    Config.saveSharedPreferences(ViewCartDynamic.this, "isDeliveryCoupon",
                            0 + "");
                    Config.saveSharedPreferences(ViewCartDynamic.this, "isCouponApplied",
                            isCouponApplied + "");
                    Config.saveSharedPreferences(ViewCartDynamic.this, "discountInRs", codeDiscount + "");
                    // discountInPer is saved as it stands, normally 0, which is what makes restore
                    // use the flat formula.
                    Config.saveSharedPreferences(ViewCartDynamic.this, "discountInPer", discountInPer + "");

                    // Example: a total of 500 with 50 off and a fee of 40 gives 490.
                    double discountPrice = totalPrice - discountInRs;
                    discountPrice = discountPrice + deliveryPriceFinal;

                    couponTv.setText("Promo Code Discount : ");

                    couponPriceTv.setText("- " + getString(R.string.rupee) + " " +
                            String.format("%.2f",discountInRs));
                    checkoutPriceTv.setText(getString(R.string.rupee) + " " +
                            String.format("%.2f",discountPrice));

                } else if (code == 101) {
                    dialog.dismiss();
                    isCouponApplied = 1;
                    codeLayout.setVisibility(View.GONE);
                    appliedCodeLayout.setVisibility(View.VISIBLE);
                    // The percentage and the cap both come from the reply; the cap is stored so
                    // restore can apply it again.
                    discountInPer = json.getDouble("value");
                    max_amount = json.getInt("max_amt");
                    // Example: a total of 800 at 10 percent gives 80; a max_amt of 60 limits it to
                    // 60.
                    double discountRs = (totalPrice * discountInPer)/100;
                    if (max_amount < discountRs){
                        discountRs = max_amount;
                    }
                    codeDiscount = discountRs;

                    Config.saveSharedPreferences(ViewCartDynamic.this, "isDeliveryCoupon", 0 + "");
                    Config.saveSharedPreferences(ViewCartDynamic.this, "isCouponApplied", isCouponApplied + "");
                    // A flat amount of 0 is saved for percentage coupons, because restore works
                    // the amount out again from discountInPer and maxAmount.
                    Config.saveSharedPreferences(ViewCartDynamic.this, "discountInRs", 0 + "");
                    Config.saveSharedPreferences(ViewCartDynamic.this, "discountInPer", discountInPer + "");
                    Config.saveSharedPreferences(ViewCartDynamic.this, "maxAmount", max_amount + "");

                    double discountPrice = totalPrice - discountRs;
                    discountPrice = discountPrice + deliveryPriceFinal;

                    couponTv.setText("Promo Code Discount : ");

                    couponPriceTv.setText("- " + getString(R.string.rupee) + " " +
                            String.format("%.2f",discountRs));
                    checkoutPriceTv.setText(getString(R.string.rupee) + " " +
                        String.format("%.2f",discountPrice));

                } else if (code == 102) {
                    // A rejection clears only the flag; earlier saved preferences are left as they
                    // were.
                    isCouponApplied = 0;
                    String message = json.getString("message");
                    Config.showSnackBar(ViewCartDynamic.this, message);
                }else if (code == 103) {
                    Log.e("In ViewCart", "Code 103");
                    dialog.dismiss();
                    isCouponApplied = 1;
                    codeLayout.setVisibility(View.GONE);
                    appliedCodeLayout.setVisibility(View.VISIBLE);
                    // Delivery coupons are flagged with isDeliveryCoupon 1 so every recomputation
                    // takes them off the fee rather than the items.
                    discountInRs = json.getInt("value");
                    codeDiscount = discountInRs;

                    Config.saveSharedPreferences(ViewCartDynamic.this, "isDeliveryCoupon",
                            1 + "");
                    Config.saveSharedPreferences(ViewCartDynamic.this, "isCouponApplied",
                            isCouponApplied + "");
                    Config.saveSharedPreferences(ViewCartDynamic.this, "discountInRs",
                            codeDiscount + "");
                    Config.saveSharedPreferences(ViewCartDynamic.this, "discountInPer",
                            discountInPer + "");

                    // Clamped at zero: a fee of 40 with 50 off makes the fee 0 and shows 40 as the
                    // discount.
                    double deliDiscount = deliveryPriceFinal - discountInRs;
                    double deliDisRs = 0.0;
                    if (deliDiscount > 0) {
                        deliveryPriceFinal = deliDiscount;
                        deliDisRs = discountInRs;
                    } else {
                        deliveryPriceFinal = 0;
                        deliDisRs = discountInRs + deliDiscount;
                    }

                    // The item total is not reduced; only the fee has changed.
                    double discountPrice = totalPrice + deliveryPriceFinal;

                    couponTv.setText("Promo Code Discount : ");
                    couponPriceTv.setText("- " + getString(R.string.rupee) + " " +
                            String.format("%.2f",deliDisRs));
                    deliveryFeePriceTv.setText("+ " + getString(R.string.rupee) + " " +
                            String.format("%.2f",deliveryPriceFinal));
                    checkoutPriceTv.setText(getString(R.string.rupee) + " " +
                            String.format("%.2f",discountPrice));

                }else if(code==104){
                    Log.e("In ViewCart", "Code 104");
                    dialog.dismiss();
                    isCouponApplied = 1;
                    codeLayout.setVisibility(View.GONE);
                    appliedCodeLayout.setVisibility(View.VISIBLE);
                    discountInPer = json.getDouble("value");
                    // A percentage of the fee as currently shown, with no cap: a fee of 80 at 25
                    // percent takes off 20.
                    double discountRs = (deliveryPriceFinal * discountInPer)/100;
                    codeDiscount = discountRs;

                    Config.saveSharedPreferences(ViewCartDynamic.this, "isDeliveryCoupon",
                            1 + "");
                    Config.saveSharedPreferences(ViewCartDynamic.this, "isCouponApplied",
                            isCouponApplied + "");
                    Config.saveSharedPreferences(ViewCartDynamic.this, "discountInRs",
                            0 + "");
                    Config.saveSharedPreferences(ViewCartDynamic.this, "discountInPer",
                            discountInPer + "");
                    // maxAmount is saved from the current field, since this reply carries no cap
                    // of its own.
                    Config.saveSharedPreferences(ViewCartDynamic.this, "maxAmount",
                            max_amount + "");

                    // The same clamp as for flat delivery coupons keeps the fee from going
                    // negative.
                    double deliDiscount = deliveryPriceFinal - discountRs;
                    double deliDisRs = 0.0;
                    if (deliDiscount > 0) {
                        deliveryPriceFinal = deliDiscount;
                        deliDisRs = discountRs;
                    } else {
                        deliveryPriceFinal = 0;
                        deliDisRs = discountRs + deliDiscount;
                    }

                    double discountPrice = totalPrice + deliveryPriceFinal;

                    couponTv.setText("Promo Code Discount : ");
                    couponPriceTv.setText("- " + getString(R.string.rupee) + " " +
                            String.format("%.2f",deliDisRs));
                    deliveryFeePriceTv.setText("+ " + getString(R.string.rupee) + " " +
                            String.format("%.2f",deliveryPriceFinal));
                    checkoutPriceTv.setText(getString(R.string.rupee) + " " +
                            String.format("%.2f",discountPrice));

                }
            } catch (Exception e) {
                Log.e("JSON Exception", "PromoCodeTask Message : " + e.getMessage());
            }
        }
    }

    /**
     * Fetches the restaurant's menu, finds the tapped item and opens OptionsActivity with its
     * choices and the options already in the cart line.
     */
    class GetRestaurantDetails extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String data = "";
            String result = "";
            try {
                // Sends the restaurant id as the only form field.
                String link = "https://www.foodapp.example/api/getrestaurantdetails.php";

                URL url = new URL(link);
                Log.e("URL", "GetRestaurantDetails URL is : " + url.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("rest_id", strings[0]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query", "GetRestaurantDetails Query is : " + query);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                // A failed request gives an empty string, so onPostExecute only logs a parse error
                // and the cart stays open.
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    while ((data = reader.readLine()) != null) {
                        result += data;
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // background and name are required keys; a missing one ends handling here and
                // nothing opens.
                JSONObject jsonResponse = new JSONObject(s);

                restImage = jsonResponse.getString("background");
                restName = jsonResponse.getString("name");

                // Every section and every item is searched; each item matching itemId starts its
                // own OptionsActivity.
                JSONArray menuArray = jsonResponse.getJSONArray("menu");
                if (menuArray.length() > 0) {
                    for (int i = 0; i < menuArray.length(); i++) {
                        final JSONObject menuObject = (JSONObject) menuArray.get(i);
                        JSONArray itemsArray = menuObject.getJSONArray("items");
                        if (itemsArray.length() > 0) {
                            for (int j = 0; j < itemsArray.length(); j++) {
                                JSONObject itemsRow = (JSONObject) itemsArray.get(j);
                                // Compared as text, so the id must match exactly as itemId was
                                // stored from the cart row.
                                if (itemsRow.getString("rest_item_id").equals(itemId)) {
                                    String basePrice = itemsRow.getString("item_price");
                                    JSONArray choicesArray = itemsRow.getJSONArray("choices");
                                    dal.openDB();
                                    // Option ids already chosen for this cart line, used to
                                    // pre-select them in the next screen.
                                    final ArrayList<Integer> selectedOptions =
                                            dal.getCartItemsOptions(cartId);
                                    dal.closeDB();
                                    // This activity is finished before OptionsActivity starts, so
                                    // returning does not come back to a stale cart.
                                    finish();
                                    Intent intent = new Intent(ViewCartDynamic.this, OptionsActivity.class);
                                    intent.putExtra("from", "ViewCart");
                                    intent.putExtra("restItemId", itemId);
                                    intent.putExtra("itemPrice", basePrice);
                                    intent.putExtra("itemName", itemsRow.getString("item_name"));
                                    intent.putExtra("restId", restId);
                                    intent.putExtra("restName", restName);
                                    intent.putExtra("restImage", restImage);
                                    intent.putExtra("choicesArray", choicesArray.toString());
                                    // The ArrayList of Integer is passed as a Serializable extra.
                                    intent.putExtra("selectedOptionsOfCart", selectedOptions);
                                    intent.putExtra("cartId", cartId + "");
                                    intent.putExtra("itemQty", itemQty);
                                    intent.putExtra("itemCartPrice", itemCartPrice);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("JSON Exception", "In ViewCartDynamic Message : " + e.getMessage());
            }
        }
    }
}
