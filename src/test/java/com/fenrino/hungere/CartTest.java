/*
 * Drives the cart screen under Robolectric, using helpers inherited from AppTest to open screens,
 * follow started activities, press views and read their texts. Most tests seed the cart database
 * directly with fillCart and open the cart the way the menu's cart button does. They then press
 * its controls and compare the fee, tax and total texts. One dosa and two sodas give a 280
 * subtotal, so 5% tax is 14.00, the fee is 40 below 300 and the total is 334.00; most checks
 * return to this baseline. Other tests cover promo codes, the wallet, the order summary and the
 * sign-in step before checkout.
 */
package com.fenrino.hungere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CartTest extends AppTest {
    static final String CAFE = "Green Leaf Cafe", CAFE_IMAGE = "https://www.foodapp.example/images/r2-bg.jpg";

    /** Stores lines of Green Leaf Cafe as its menu does: Masala Dosa with coconut chutney, Fresh Lime Soda. */
    static void fillCart(int dosas, int sodas) {
        DAL dal = new DAL(RuntimeEnvironment.getApplication());
        dal.openDB();
        // The returned row id links the option row below to this line. The 1 after the image is
        // the has-options flag, in the same place where DALTest's addLine passes 1 when options
        // follow.
        int dosa = (int) dal.insertIntoCart(0, 201, dosas, 140, "Masala Dosa", 2, CAFE, CAFE_IMAGE, 1, 0, "5");
        dal.insertIntoSelectedOptions(dosa, 54, "Choose a chutney", "Chutney", 509, 0, "Coconut");
        // With sodas at 0 the cart holds only the dosa line, as the wallet test needs.
        if (sodas > 0)
            dal.insertIntoCart(0, 204, sodas, 70, "Fresh Lime Soda", 2, CAFE, CAFE_IMAGE, 0, 0, "5");
        // The database is closed before any screen is opened on it.
        dal.closeDB();
    }

    /** The cart as the menu's cart button opens it. */
    static ViewCartDynamic openCart() {
        return open(ViewCartDynamic.class, new Intent(RuntimeEnvironment.getApplication(), ViewCartDynamic.class));
    }

    /**
     * containerLayout holds one child per cart line in stored order, so index 0 is the dosa and
     * index 1 the soda after fillCart.
     */
    static View line(ViewCartDynamic cart, int i) {
        return ((ViewGroup) cart.findViewById(R.id.containerLayout)).getChildAt(i);
    }

    /**
     * On a refused code the dialog stays open, so callers dismiss it before the next call;
     * otherwise latestDialog would return the old dialog.
     */
    static void applyCode(ViewCartDynamic cart, String code) {
        click(cart, R.id.promoCodeBtn);
        Dialog dialog = latestDialog();
        ((TextView) dialog.findViewById(R.id.couponCodeEt)).setText(code);
        dialog.findViewById(R.id.applyBtn).performClick();
    }

    /**
     * The fee is shown with one decimal ("+ ₹ 40.0") while tax and total have two, so whole
     * strings are compared.
     */
    static void assertBill(ViewCartDynamic cart, String fee, String tax, String total) {
        assertEquals(fee, text(cart, R.id.deliveryFeePriceTv));
        assertEquals(tax, text(cart, R.id.taxAmountTv));
        assertEquals(total, text(cart, R.id.totalPriceTv));
    }

    @Test
    public void cartShowsTheMenusLinesWithFeeTaxTotalAndDialogs() {
        Intent menu = new Intent().putExtra("from", "MostOrdered").putExtra("restId", "2")
                .putExtra("restName", CAFE).putExtra("restImage", "https://www.foodapp.example/images/r2.png")
                .putExtra("openingTime", "12:00 AM").putExtra("closingTime", "11:59 PM");
        RestaurantDetails restaurant = open(RestaurantDetails.class, menu);
        final ExpandableListView items = (ExpandableListView) restaurant.findViewById(R.id.expandListView);
        waitFor("menu", () -> items.getExpandableListAdapter() != null);
        ExpandListAdapter adapter = (ExpandListAdapter) items.getExpandableListAdapter();
        adapter.getChildView(0, 1, false, null, items).findViewById(R.id.listItemViewDetailsTv).performClick();
        adapter.getChildView(0, 0, false, null, items).findViewById(R.id.listItemViewDetailsTv).performClick();

        OptionsActivity options = next(restaurant, OptionsActivity.class);
        options.findViewById(510).performClick();
        options.findViewById(511).findViewById(R.id.checkItemCb).performClick();
        assertEquals("₹ 170", text(options, R.id.priceTv));
        click(options, R.id.addCartLayout);
        restaurant = next(options, RestaurantDetails.class);
        click(restaurant, R.id.footer);

        ViewCartDynamic cart = next(restaurant, ViewCartDynamic.class);
        assertEquals("Idli Sambar||₹ 90|1|", texts(line(cart, 0)));
        assertEquals("Masala Dosa|- Chutney : Tomato\n- Toppings : Cheese|₹ 170|1|", texts(line(cart, 1)));
        // 90 + 170 = 260 is below 300, so the fee is 40, 5% tax is 13.00, and 260 + 40 + 13 =
        // 313.00.
        assertBill(cart, "+ ₹ 40.0", "+ ₹ 13.00", "₹ 313.00");

        click(cart, R.id.deliveryInfoTv);
        assertTrue(((TextView) latestDialog().findViewById(R.id.text)).getText().toString()
                .startsWith("1st restaurant :\n\n>> Above 300 - FREE"));
        // The info dialog is closed first so the next latestDialog call returns the tax dialog.
        latestDialog().findViewById(R.id.dialogButtonOK).performClick();
        click(cart, R.id.taxInfoTv);
        Dialog tax = latestDialog();
        assertEquals("Tax Details", ((TextView) tax.findViewById(R.id.text)).getText().toString());
        assertEquals("Green Leaf Cafe (5%)|₹ 13.00|", texts(tax.findViewById(R.id.taxLayout)));
    }

    @Test
    public void plusMinusDeleteAndEditOptionsUpdateLinesAndBill() {
        fillCart(1, 2);
        ViewCartDynamic cart = openCart();
        assertBill(cart, "+ ₹ 40.0", "+ ₹ 14.00", "₹ 334.00");

        // A third soda makes the subtotal 140 + 210 = 350, above 300, so the fee drops to 0, tax
        // is 17.50 and the total 367.50; minus brings back the baseline.
        line(cart, 1).findViewById(R.id.plusIv).performClick();
        assertEquals("Fresh Lime Soda||₹ 210|3|", texts(line(cart, 1)));
        assertBill(cart, "+ ₹ 0.0", "+ ₹ 17.50", "₹ 367.50");
        line(cart, 1).findViewById(R.id.minusIv).performClick();
        assertEquals("Fresh Lime Soda||₹ 140|2|", texts(line(cart, 1)));
        assertBill(cart, "+ ₹ 40.0", "+ ₹ 14.00", "₹ 334.00");

        line(cart, 1).findViewById(R.id.deleteIv).performClick();
        // Deleting asks for confirmation, and the cart screen is started again, hence next.
        yes();
        cart = next(cart, ViewCartDynamic.class);
        assertEquals(1, ((ViewGroup) cart.findViewById(R.id.containerLayout)).getChildCount());
        // Only the dosa remains: 140 + 40 fee + 7.00 tax = 187.00.
        assertBill(cart, "+ ₹ 40.0", "+ ₹ 7.00", "₹ 187.00");

        line(cart, 0).findViewById(R.id.updateIv).performClick();
        OptionsActivity options = next(cart, OptionsActivity.class);
        // The option stored as 509 in fillCart comes back preselected when the line is edited.
        assertTrue(((RadioButton) options.findViewById(509)).isChecked());
        options.findViewById(511).findViewById(R.id.checkItemCb).performClick();
        assertEquals("₹ 170", text(options, R.id.priceTv));
        click(options, R.id.addCartLayout);
        cart = next(options, ViewCartDynamic.class);
        assertEquals("Masala Dosa|- Chutney : Coconut\n- Toppings : Cheese|₹ 170|1|", texts(line(cart, 0)));
        // The edited dosa at 170 gives 170 + 40 + 8.50 = 218.50.
        assertBill(cart, "+ ₹ 40.0", "+ ₹ 8.50", "₹ 218.50");
    }

    @Test
    public void editingALineKeepsEveryPreselectedSingleChoicePrice() {
        DAL dal = new DAL(RuntimeEnvironment.getApplication());
        dal.openDB();
        int rice = (int) dal.insertIntoCart(0, 304, 1, 170, "Fried Rice", 3, "Dragon Wok", "https://www.foodapp.example/images/r3-bg.jpg", 1, 0, "12");
        dal.insertIntoSelectedOptions(rice, 63, "Choose a base", "Base", 531, 60, "Chicken");
        dal.insertIntoSelectedOptions(rice, 64, "Spice level", "Spice", 533, 10, "Extra Hot");
        dal.closeDB();

        ViewCartDynamic cart = openCart();
        line(cart, 0).findViewById(R.id.updateIv).performClick();
        OptionsActivity options = next(cart, OptionsActivity.class);
        // 240 is the stored 170 plus the stored option prices 60 and 10. The next check reads the
        // price after another choice is picked, which per the method name must still count the
        // other preselected choice.
        assertEquals("₹ 240", text(options, R.id.priceTv));
        options.findViewById(530).performClick();
        assertEquals("₹ 180", text(options, R.id.priceTv));
    }

    @Test
    public void eachKindOfPromoCodeChangesTheTotalAndRemovingRestoresIt() {
        signUp("Promo Tester", newEmail());
        fillCart(1, 2);
        ViewCartDynamic cart = openCart();

        applyCode(cart, "BOGUS");
        waitForSnackbar(cart, "Invalid promo code");
        // The promo dialog stays open after an error and is dismissed here.
        latestDialog().dismiss();
        applyCode(cart, "OLD100");
        waitForSnackbar(cart, "Promo code OLD100 has expired");
        latestDialog().dismiss();

        // Columns are code, discount, fee, total. SAVE20 takes 20% of 280 + 14 = 294, giving 58.80
        // and 334 − 58.80 = 275.20. FREEDEL cancels the 40 fee, giving 294.00. HALFDEL halves it
        // to 20, giving 314.00.
        String[][] kinds = {
                {"FLAT50", "- ₹ 50.00", "+ ₹ 40.0", "₹ 284.00"},
                {"SAVE20", "- ₹ 58.80", "+ ₹ 40.0", "₹ 275.20"},
                {"FREEDEL", "- ₹ 40.00", "+ ₹ 0.00", "₹ 294.00"},
                {"HALFDEL", "- ₹ 20.00", "+ ₹ 20.00", "₹ 314.00"}};
        for (String[] kind : kinds) {
            // The lambda needs a final copy because cart is reassigned on each pass.
            final ViewCartDynamic shown = cart;
            applyCode(cart, kind[0]);
            waitFor(kind[0], () -> shown.findViewById(R.id.appliedCodeLayout).getVisibility() == View.VISIBLE);
            assertEquals(kind[0], kind[1], text(cart, R.id.couponPriceTv));
            assertBill(cart, kind[2], "+ ₹ 14.00", kind[3]);
            // the cart opened again shows the same code
            cart = openCart();
            assertEquals(View.VISIBLE, cart.findViewById(R.id.appliedCodeLayout).getVisibility());
            assertEquals(kind[0], kind[1], text(cart, R.id.couponPriceTv));
            assertBill(cart, kind[2], "+ ₹ 14.00", kind[3]);
            // The last code is left applied, so removal is not checked for it.
            if (kind[0].equals("HALFDEL"))
                break;
            click(cart, R.id.removeCouponTv);
            yes();
            assertEquals(View.GONE, cart.findViewById(R.id.appliedCodeLayout).getVisibility());
            assertBill(cart, "+ ₹ 40.0", "+ ₹ 14.00", "₹ 334.00");
        }
    }

    @Test
    public void walletRedeemsFromTheSignInBalanceOnlyWhenSignedIn() {
        fillCart(8, 0);
        ViewCartDynamic cart = openCart();
        click(cart, R.id.redeemBtn);
        // Redeeming is refused before sign-in.
        waitForSnackbar(cart, "Must login first to redeem from wallet");

        signUp("Wallet Tester", newEmail());
        cart = openCart();
        // Eight dosas at 140 are 1120, above 300, so there is no fee; 5% tax is 56 and the total
        // 1176.00.
        assertBill(cart, "+ ₹ 0.0", "+ ₹ 56.00", "₹ 1176.00");
        click(cart, R.id.redeemBtn);
        yes();
        assertEquals("Redeemed From Wallet", text(cart, R.id.couponTv));
        assertEquals("- ₹ 100.00", text(cart, R.id.couponPriceTv));
        // 1176 − 100 redeemed = 1076.00.
        assertEquals("₹ 1076.00", text(cart, R.id.totalPriceTv));

        // removed, and the cart brought to 300 or less: a new redeem takes 30, whatever came before
        click(cart, R.id.removeCouponTv);
        yes();
        for (int i = 0; i < 6; i++)
            line(cart, 0).findViewById(R.id.minusIv).performClick();
        click(cart, R.id.redeemBtn);
        yes();
        assertEquals("- ₹ 30.00", text(cart, R.id.couponPriceTv));
    }

    @Test
    public void orderSummaryShowsAnEmptyCartAndTheCouponError() {
        signUp("Summary Tester", newEmail());
        ViewCart summary = open(ViewCart.class, new Intent());
        waitForSnackbar(summary, "Cart is empty!!!");
        click(summary, R.id.promoCodeBtn);
        waitForSnackbar(summary, "Invalid promo code");
    }

    @Test
    public void checkoutAsksForSignInThenOpensDeliveryWithTheCartAsItIsNow() throws Exception {
        fillCart(1, 2);
        ViewCartDynamic cart = openCart();
        click(cart, R.id.checkOutLayout);
        // The cart only asks to start the sign-in screen; the intent is read without running it.
        Intent signIn = shadowOf(cart).getNextStartedActivity();
        assertEquals(Authority.class.getName(), signIn.getComponent().getClassName());
        assertEquals("ViewCart", signIn.getStringExtra("from"));
        assertNotNull(open(Authority.class, signIn).findViewById(R.id.loginBtn));

        signUp("Checkout Tester", newEmail());
        // Once signed in, the same intent makes the sign-in screen finish at once without starting
        // anything.
        Authority verified = open(Authority.class, signIn);
        assertTrue(verified.isFinishing());
        assertNull(shadowOf(verified).getNextStartedActivity());

        cart = openCart();
        line(cart, 1).findViewById(R.id.plusIv).performClick();
        click(cart, R.id.checkOutLayout);
        DeliveryActivity delivery = next(cart, DeliveryActivity.class);
        // The price sent on is the bill after the extra soda, 367.50.
        assertEquals("367.50", delivery.getIntent().getStringExtra("price"));
        assertEquals("online", delivery.getIntent().getStringExtra("paymentType"));
        JSONObject sent = new JSONObject(delivery.getIntent().getStringExtra("jsonCheckout"));
        // itemArray groups lines by restaurant, so [0][1] is the soda line of the only restaurant,
        // now at quantity 3.
        assertEquals(3, sent.getJSONArray("itemArray").getJSONArray(0).getJSONObject(1).getInt("itemQty"));
    }
}
