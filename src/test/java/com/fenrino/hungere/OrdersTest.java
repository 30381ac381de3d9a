/*
 * Drives the order screens through a signed-up user, from placing cash orders to history, details,
 * invoice, reorder and feedback. Each test signs up a new user and places orders with
 * placeCashOrder; each int array passed to it holds an item id, a quantity and then any option
 * ids. newestOrder opens row 0 of the history, where the latest order sits, and returns its
 * details screen. The expected totals follow one rule: 5% tax per restaurant, plus a 40 delivery
 * fee for a restaurant whose subtotal is below 300. The reorder tests read the resulting cart back
 * through cartLines.
 */
package com.fenrino.hungere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.webkit.WebView;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class OrdersTest extends AppTest {

    /**
     * Prefixes an amount with the app's rupee string and a space, as the screens format money.
     */
    static String rupee(String amount) {
        return RuntimeEnvironment.getApplication().getString(R.string.rupee) + " " + amount;
    }

    /**
     * Reads the text of the TextView with the given id inside a list row.
     */
    static String at(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the newest order of the history. */
    static OrderDetails newestOrder(OrderHistory history) {
        // Row 0 is the newest order, because the history lists orders newest first.
        row(list(history, R.id.orderHistoryList), 0).performClick();
        OrderDetails details = next(history, OrderDetails.class);
        // The item list is looked up once before returning, so callers read the details after it
        // is in place; the returned list itself is not used.
        list(details, R.id.orderDetailsList);
        return details;
    }

    @Test
    public void historyListsOrdersNewestFirstAndOpensDetails() throws Exception {
        // The home screen is kept so the second half of the test can reach the history again
        // through the settings menu.
        MainActivity1 home = signUp("Nisha Rao", newEmail());
        OrderHistory afterOrder = placeCashOrder("12 MG Road", new int[]{202, 2});
        View first = row(list(afterOrder, R.id.orderHistoryList), 0);
        assertEquals("Green Leaf Cafe", at(first, R.id.orderRestTv));
        assertEquals("Idli Sambar x 2", at(first, R.id.orderItemsTv));
        // 2 x 90, 5% tax, 40 delivery below 300
        assertEquals(rupee("229.00"), at(first, R.id.totalAmtTv));
        String firstNo = at(first, R.id.orderNoTv);

        // The second order spans two restaurants, so its history row has to summarise both.
        placeCashOrder("12 MG Road", new int[]{201, 1, 510}, new int[]{103, 1, 502});
        // The history is reached from home through settings and "my orders", which checks that
        // route as well as the one used after checkout.
        home.onOptionsItemSelected(menu(home).findItem(R.id.settings));
        ProfileSettings settings = next(home, ProfileSettings.class);
        click(settings, R.id.myOrdersTv);
        OrderHistory history = next(settings, OrderHistory.class);
        RecyclerView orders = list(history, R.id.orderHistoryList);
        assertEquals(2, orders.getAdapter().getItemCount());
        // The older order has moved down to row 1.
        assertEquals(firstNo, at(row(orders, 1), R.id.orderNoTv));
        View newest = row(orders, 0);
        // The first character of the shown order number is dropped, leaving the numeric id that
        // the details intent carries.
        String newestId = at(newest, R.id.orderNoTv).substring(1);
        assertTrue(Integer.parseInt(newestId) > Integer.parseInt(firstNo.substring(1)));
        assertEquals("Placed", at(newest, R.id.orderStatusTv));
        // A cash order that has not been paid yet shows the unpaid icon.
        assertEquals(R.drawable.unpaid,
                shadowOf(((ImageView) newest.findViewById(R.id.isPaidIv)).getDrawable()).getCreatedFromResId());
        assertEquals("Green Leaf Cafe and 1 More", at(newest, R.id.orderRestTv));
        assertEquals("Masala Dosa x 1, Butter Chicken x 1", at(newest, R.id.orderItemsTv));
        // 140 + 470, 5% tax, 40 delivery for the restaurant below 300
        assertEquals(rupee("680.50"), at(newest, R.id.totalAmtTv));

        newest.performClick();
        OrderDetails details = next(history, OrderDetails.class);
        // The order id passed in the intent is the shown number without its first character.
        assertEquals(newestId, details.getIntent().getStringExtra("orderId"));
    }

    @Test
    public void detailsShowPaymentAmountsTaxDeliveryInfoAndItems() throws Exception {
        signUp("Kabir Shah", newEmail());
        OrderDetails details = newestOrder(placeCashOrder("12 MG Road",
                new int[]{201, 1, 509, 511}, new int[]{103, 1, 502, 504}));

        assertEquals("COD", text(details, R.id.payTypeValueTv));
        assertEquals("- " + rupee("0.00"), text(details, R.id.discountValueTv));
        assertEquals("+ " + rupee("40.00"), text(details, R.id.deliveryFeeTv));
        // 5% of 170 is 8.50 and 5% of 510 is 25.50, which makes 34.00.
        assertEquals("+ " + rupee("34.00"), text(details, R.id.taxAmountTv));
        // 170 + 510 + 34 + 40 = 754.00.
        assertEquals(rupee("754.00"), text(details, R.id.totalPriceValueTv));
        assertEquals(View.VISIBLE, details.findViewById(R.id.feedbackBtn).getVisibility());
        RecyclerView items = list(details, R.id.orderDetailsList);
        assertEquals(2, items.getAdapter().getItemCount());
        // Each item row reads: name, one "- title : choice" line per option, unit price, " x ",
        // quantity and line total.
        assertEquals("Masala Dosa|- Chutney : Coconut\n- Toppings : Cheese|" + rupee("170") + "| x |1|" + rupee("170") + "|",
                texts(row(items, 0)));
        assertEquals("Butter Chicken|- Portion : Full\n- Extras : Butter Naan|" + rupee("510") + "| x |1|" + rupee("510") + "|",
                texts(row(items, 1)));

        // The tax dialog breaks the tax down per restaurant, in the same order as the items.
        click(details, R.id.taxInfoTv);
        Dialog tax = latestDialog();
        assertTrue(tax.isShowing());
        assertEquals("Tax Details", ((TextView) tax.findViewById(R.id.text)).getText().toString());
        assertEquals("Green Leaf Cafe (5%)|" + rupee("8.50") + "|Spice Route (5%)|" + rupee("25.50") + "|",
                texts(tax.findViewById(R.id.taxLayout)));

        // The delivery info dialog is a second dialog, separate from the tax one, and states the
        // free-delivery rule.
        click(details, R.id.deliveryInfoTv);
        Dialog info = latestDialog();
        assertTrue(info != tax && info.isShowing());
        assertTrue(((TextView) info.findViewById(R.id.text)).getText().toString().contains("Above 300 - FREE"));
    }

    @Test
    public void viewInvoiceShowsTheOrdersInvoicePage() throws Exception {
        signUp("Tara Bose", newEmail());
        // 2 x 190 = 380 is above 300, so delivery is 0.00; 5% tax adds 19, giving the 399.00
        // checked below.
        OrderDetails details = newestOrder(placeCashOrder("4 Lake View", new int[]{203, 2, 515}));
        String orderId = details.getIntent().getStringExtra("orderId");

        click(details, R.id.viewInvoiceBtn);
        ViewInvoiceActivity invoice = next(details, ViewInvoiceActivity.class);
        ShadowWebView web = shadowOf((WebView) invoice.findViewById(R.id.invoiceWv));
        // The invoice page is loaded into the WebView after the activity starts, so the test waits
        // until data has been loaded.
        waitFor("invoice", () -> web.getLastLoadDataWithBaseURL() != null);
        // The base URL ends in the order id, which ties the page to this order.
        assertEquals("https://www.orders.example/app/pdf/" + orderId, web.getLastLoadDataWithBaseURL().baseUrl);
        String page = web.getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<h1>Invoice #" + orderId + "</h1>"));
        assertTrue(page, page.contains("4 Lake View"));
        assertTrue(page, page.contains("<tr><td>Greek Salad<br><small>- Dressing : Yogurt Mint</small></td><td>2</td><td>190.00</td><td>380.00</td></tr>"));
        assertTrue(page, page.contains("<tr><td>Delivery fee</td><td>0.00</td></tr>"));
        assertTrue(page, page.contains("<tr><td>Total</td><td>399.00</td></tr>"));
        assertTrue(page, page.contains("Cash on delivery, not paid yet"));
    }

    @Test
    public void reorderPutsTheLinesBackInTheCartWithOptions() throws Exception {
        signUp("Dev Malhotra", newEmail());
        OrderDetails details = newestOrder(placeCashOrder("12 MG Road", new int[]{201, 2, 510, 512}, new int[]{202, 1}));

        // Reorder is a menu action on the details screen, and it opens the cart.
        details.onOptionsItemSelected(menu(details).findItem(R.id.ic_reorder));
        ViewCartDynamic cart = next(details, ViewCartDynamic.class);
        // Cart rows read name, option lines, unit price and quantity, so the 2 ordered Masala Dosa
        // show as 310 and 2.
        assertEquals("Masala Dosa|- Chutney : Tomato\n- Toppings : Podi|" + rupee("310") + "|2|"
                        + "Idli Sambar||" + rupee("90") + "|1|",
                texts(cart.findViewById(R.id.containerLayout)));
    }

    /** The reorder questions that are showing. */
    static List<AlertDialog> questions() {
        // ShadowDialog keeps every dialog that was ever shown, so the loop keeps only the
        // AlertDialogs that are still on screen.
        List<AlertDialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && dialog.isShowing())
                showing.add((AlertDialog) dialog);
        return showing;
    }

    @Test
    public void reorderIntoACartOfTheOtherOrderTypeAsksFirst() throws Exception {
        signUp("Leela Nair", newEmail());
        // per restaurant of stubs/data.json: a dish with options, a dish without
        int[][][] dishes = {{{103, 1, 501}, {101, 1}}, {{201, 1, 509}, {204, 1}}, {{302, 1, 516}, {301, 1}},
                {{401, 1, 521}, {403, 2}}, {{701, 1, 526}, {702, 1}}};
        List<Integer> open = new ArrayList<>(), closed = new ArrayList<>();
        JSONArray restaurants = restaurants();
        // preOrderNow returning 1 puts the restaurant among the closed ones, whose orders go in as
        // preorders at this hour.
        for (int r = 0; r < dishes.length; r++)
            (preOrderNow(restaurants.getJSONObject(r)) == 1 ? closed : open).add(r);
        // at every hour one order type has two restaurants and the other at least one
        List<Integer> two = open.size() > 1 ? open : closed, other = two == open ? closed : open;
        int a = two.get(0), b = two.get(1), c = other.get(0);
        // The first order holds a's dish with an option and b's dish without one.
        OrderDetails order = newestOrder(placeCashOrder("12 MG Road", dishes[a][0], dishes[b][1]));
        OrderDetails cartOrder = newestOrder(placeCashOrder("12 MG Road", dishes[c][1]));
        // Reordering c's order fills the cart with the order type opposite to that of a and b.
        cartOrder.onOptionsItemSelected(menu(cartOrder).findItem(R.id.ic_reorder));
        next(cartOrder, ViewCartDynamic.class);

        // The first order's details are opened again, and the reorder below meets a cart of the
        // other type.
        order = open(OrderDetails.class, order.getIntent());
        list(order, R.id.orderDetailsList);
        order.onOptionsItemSelected(menu(order).findItem(R.id.ic_reorder));
        // Two questions are expected, one for each line of the first order.
        waitFor("questions", () -> questions().size() == 2);
        for (AlertDialog question : questions()) {
            assertTrue(((TextView) question.findViewById(android.R.id.message)).getText().toString()
                    .startsWith("Your cart contains items of " + (two == open ? "preorder." : "normal order.")));
            // The cart must not start until the last question is answered.
            assertNull("the cart opened before every question was answered", shadowOf(order).peekNextStartedActivity());
            question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Running the main looper lets the work posted by the click finish before the next
            // question is checked.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(order.isFinishing());
        next(order, ViewCartDynamic.class);

        // Each line becomes "restaurant item options flag [first option id]", and both lists are
        // sorted so the order of lines does not matter.
        List<String> lines = new ArrayList<>();
        JSONArray cart = cartLines();
        for (int i = 0; i < cart.length(); i++) {
            JSONObject line = cart.getJSONObject(i);
            lines.add(line.getString("restName") + " " + line.getInt("itemId") + " options " + line.getInt("hasOptions")
                    + (line.has("optionsArray") ? " " + line.getJSONArray("optionsArray").getJSONObject(0).getInt("optionId") : ""));
        }
        Collections.sort(lines);
        // Expected: a's dish with its option id, and the option-free dishes of b and c.
        List<String> wanted = Arrays.asList(
                restaurants.getJSONObject(a).getString("name") + " " + dishes[a][0][0] + " options 1 " + dishes[a][0][2],
                restaurants.getJSONObject(b).getString("name") + " " + dishes[b][1][0] + " options 0",
                restaurants.getJSONObject(c).getString("name") + " " + dishes[c][1][0] + " options 0");
        Collections.sort(wanted);
        assertEquals(wanted, lines);
    }

    @Test
    public void feedbackNeedsRatingAndTextThenIsThankedAndNoLongerOffered() throws Exception {
        signUp("Irfan Ali", newEmail());
        OrderDetails details = newestOrder(placeCashOrder("12 MG Road", new int[]{204, 1}));
        click(details, R.id.feedbackBtn);
        Feedback feedback = next(details, Feedback.class);

        // Text without a rating fails the rating check first.
        type(feedback, R.id.feedbackEt, "Cold and fizzy");
        click(feedback, R.id.submitBtn);
        waitForSnackbar(feedback, "Must rate the app");
        ((RatingBar) feedback.findViewById(R.id.rateBar)).setRating(4);
        // A rating with empty text fails the text check.
        type(feedback, R.id.feedbackEt, "");
        click(feedback, R.id.submitBtn);
        waitForSnackbar(feedback, "Must enter feedback");

        type(feedback, R.id.feedbackEt, "Cold and fizzy");
        // The default selector is saved and restored in finally, so later tests reach the backend
        // normally.
        ProxySelector network = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1))); // the connection fails
        try {
            click(feedback, R.id.submitBtn);
            waitFor("the no-internet alert", () -> feedback.getString(R.string.connect_to_internet)
                    .equals(((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString()));
        } finally {
            ProxySelector.setDefault(network);
        }
        // With the network back, dismissing the alert and submitting again goes through.
        latestDialog().dismiss();
        click(feedback, R.id.submitBtn);
        waitFor("thanks", () -> "Thank you for your feedback".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(feedback.isFinishing());

        // Reopened details of an order that already has feedback hide the feedback button.
        OrderDetails again = open(OrderDetails.class, details.getIntent());
        list(again, R.id.orderDetailsList);
        assertEquals(View.GONE, again.findViewById(R.id.feedbackBtn).getVisibility());

        // A Feedback screen opened with the same intent is refused with a message instead of
        // sending a second feedback.
        Feedback stale = open(Feedback.class, feedback.getIntent());
        ((RatingBar) stale.findViewById(R.id.rateBar)).setRating(2);
        type(stale, R.id.feedbackEt, "Second try");
        click(stale, R.id.submitBtn);
        waitForSnackbar(stale, "Feedback has already been given for this order");
    }
}
