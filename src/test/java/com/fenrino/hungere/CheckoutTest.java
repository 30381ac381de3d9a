/*
 * Carries a filled cart through the delivery screen to a placed order, paid by cash or online, and
 * checks what order history, order details and the payment result screens show. The helpers chain
 * the steps. checkout presses the cart's checkout button. newAddress picks the list's first row
 * and types a new address. pay submits the order, presses the payment screen's button and feeds
 * that screen's result back to the delivery activity. Online tests first wait for the merchant
 * settings. The paid case flips a static flag on the payment class by reflection for one call.
 */
package com.fenrino.hungere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.payUMoney.sdk.PayUmoneySdkInitilizer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;

public class CheckoutTest extends AppTest {

    /** Signs a new user in and waits until home has stored the merchant settings that online payment uses. */
    static void signUpForPayment(String name) {
        final MainActivity1 home = signUp(name, newEmail());
        // Config returns null until home has saved the key, so the wait ends once it exists.
        waitFor("merchant settings", () -> Config.getSharedPreferences(home, "merchant_key") != null);
    }

    static DeliveryActivity checkout(ViewCartDynamic cart) {
        click(cart, R.id.checkOutLayout);
        return next(cart, DeliveryActivity.class);
    }

    static void newAddress(DeliveryActivity delivery, String address) {
        // Row 0 of the address list is the "Add New Address" entry, as asserted later, and
        // pressing it opens the field typed into next.
        list(delivery, R.id.addressList).getChildAt(0).performClick();
        type(delivery, R.id.addressEt, address);
    }

    /** Places the order, presses Pay on the payment stand-in's screen and hands its answer back. */
    static Activity pay(final DeliveryActivity delivery) {
        click(delivery, R.id.submitBtn);
        Activity screen = next(delivery, PayUmoneySdkInitilizer.PaymentActivity.class);
        click(screen, android.R.id.button1);
        // Robolectric does not deliver activity results by itself, so the payment screen's result
        // code and intent are handed to the delivery activity here.
        shadowOf(delivery).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    static String orderId(Activity paymentScreen) {
        // The params extra is a serialized map; its txnid value is the order number the result
        // screens show.
        return ((Map<?, ?>) paymentScreen.getIntent().getSerializableExtra("params")).get("txnid").toString();
    }

    @Test
    public void cashPreOrderToASavedAddressIsHeldByTheBackendAsShown() {
        signUp("Cash Buyer", newEmail());
        AddAdress form = open(AddAdress.class, new Intent());
        type(form, R.id.addressNameEt, "Home");
        type(form, R.id.addressEt, "7 Canal Road, Surat");
        click(form, R.id.submitBtn);
        waitFor("address saved", form::isFinishing);

        CartTest.fillCart(1, 2);
        ViewCartDynamic cart = CartTest.openCart();
        click(cart, R.id.codRadioBtn);
        // Choosing cash asks for confirmation.
        yes();
        DeliveryActivity delivery = checkout(cart);
        RecyclerView addresses = list(delivery, R.id.addressList);
        assertEquals("Add New Address|7 Canal Road, Surat|", texts(addresses));
        // Child 1 is the address saved above; child 0 opens a new one.
        addresses.getChildAt(1).performClick();
        click(delivery, R.id.preOrderRadioBtn);
        // pickDay returns the chosen day, which is formatted below the way the date field shows
        // it.
        Calendar tomorrow = pickDay(delivery, 1);
        click(delivery, R.id.timeTv);
        pickTime(13, 0);
        String date = new SimpleDateFormat("dd/MM/yyyy").format(tomorrow.getTime());
        assertEquals(date, text(delivery, R.id.dateTv));
        assertEquals("01:00 PM", text(delivery, R.id.timeTv));
        click(delivery, R.id.submitBtn);

        OrderHistory history = next(delivery, OrderHistory.class);
        RecyclerView orders = list(history, R.id.orderHistoryList);
        String order = texts(orders.getChildAt(0));
        // Each value must appear somewhere in the first history row's texts.
        for (String shown : new String[] {date, "01:00 PM", "Masala Dosa x 1, Fresh Lime Soda x 2", "₹ 334.00"})
            assertTrue(order, order.contains(shown));
        orders.getChildAt(0).performClick();
        OrderDetails details = next(history, OrderDetails.class);
        String items = texts(list(details, R.id.orderDetailsList));
        assertEquals("COD", text(details, R.id.payTypeValueTv));
        assertEquals("₹ 334.00", text(details, R.id.totalPriceValueTv));
        assertEquals("+ ₹ 40.00", text(details, R.id.deliveryFeeTv));
        // Each detail row reads name, options, unit price, " x ", quantity and line total.
        assertEquals("Masala Dosa|- Chutney : Coconut|₹ 140| x |1|₹ 140|Fresh Lime Soda||₹ 70| x |2|₹ 140|", items);
        // The footer hidden shows the cart was emptied by the order.
        assertEquals(View.GONE, CartTest.openCart().findViewById(R.id.footer).getVisibility());
    }

    @Test
    public void cashOrderFromTwoRestaurantsRecordsTheFeeAndTotalThatTheCartShows() throws Exception {
        signUp("Two Kitchens", newEmail());
        fillCartWith(new int[]{101, 1}, new int[]{204, 1});
        ViewCartDynamic cart = CartTest.openCart();
        // 40 for the first restaurant below 300 and 40 for the one added; 5% tax on 290
        assertEquals("+ ₹ 80.0", text(cart, R.id.deliveryFeePriceTv));
        assertEquals("₹ 384.50", text(cart, R.id.totalPriceTv));

        OrderDetails details = OrdersTest.newestOrder(deliver(checkoutByCash(cart), "12 MG Road"));
        // Order details show the fee with two decimals where the cart showed one.
        assertEquals("+ ₹ 80.00", text(details, R.id.deliveryFeeTv));
        assertEquals("₹ 384.50", text(details, R.id.totalPriceValueTv));
    }

    @Test
    public void onlineOrderLeftUnpaidEndsOnPaymentFailed() {
        signUpForPayment("Unpaid Buyer");
        CartTest.fillCart(1, 2);
        DeliveryActivity delivery = checkout(CartTest.openCart());
        newAddress(delivery, "9 Station Road, Surat");
        Activity screen = pay(delivery);
        // The payment screen is offered the baseline 334 for one dosa and two sodas.
        assertEquals("Pay 334.0 for Hungere Order|Pay|", texts(screen.findViewById(android.R.id.content)));

        PaymentFailed failed = next(delivery, PaymentFailed.class);
        assertEquals("Payment failed", text(failed, R.id.resultTv));
        assertEquals("Order No. " + orderId(screen), text(failed, R.id.orderIdTv));
        assertEquals("Amount ₹ 334.00 was not paid", text(failed, R.id.detailsTv));
        // The cart is emptied even when payment fails.
        assertEquals(View.GONE, CartTest.openCart().findViewById(R.id.footer).getVisibility());
    }

    @Test
    public void onlineOrderPaidWithACouponKeptAcrossCartVisitsEndsOnPaymentSuccess() throws Exception {
        signUpForPayment("Paid Buyer");
        CartTest.fillCart(1, 2);
        final ViewCartDynamic cart = CartTest.openCart();
        CartTest.applyCode(cart, "FLAT50");
        waitFor("coupon", () -> cart.findViewById(R.id.appliedCodeLayout).getVisibility() == View.VISIBLE);
        // The cart is opened afresh to check that the applied code is still in force at checkout.
        DeliveryActivity delivery = checkout(CartTest.openCart());
        newAddress(delivery, "9 Station Road, Surat");

        Field paid = PayUmoneySdkInitilizer.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.set(null, true);
        Activity screen;
        try {
            screen = pay(delivery);
        } finally {
            // The flag is reset in finally so later tests see unpaid results even if pay throws.
            paid.set(null, false);
        }
        PaymentSuccess success = next(delivery, PaymentSuccess.class);
        assertEquals("Payment successful", text(success, R.id.resultTv));
        assertEquals("Order No. " + orderId(screen), text(success, R.id.orderIdTv));
        assertEquals("Payment id PAY" + orderId(screen), text(success, R.id.detailsTv));

        OrderHistory history = open(OrderHistory.class, new Intent());
        String order = texts(list(history, R.id.orderHistoryList).getChildAt(0));
        // 284.00 is 334 − 50, so the coupon from the earlier cart visit reached the stored order.
        assertTrue(order, order.contains("#" + orderId(screen)) && order.contains("₹ 284.00"));
    }

    @Test
    public void deliveryRefusesNoAddressPreOrderWithoutDateOrTimeAndAPassedTime() {
        signUp("Careless Buyer", newEmail());
        CartTest.fillCart(1, 2);
        DeliveryActivity delivery = checkout(CartTest.openCart());
        // The address list is read here before submitting, with no address chosen.
        list(delivery, R.id.addressList);
        click(delivery, R.id.submitBtn);
        waitForSnackbar(delivery, "Must select address");

        newAddress(delivery, "9 Station Road, Surat");
        click(delivery, R.id.preOrderRadioBtn);
        click(delivery, R.id.submitBtn);
        waitForSnackbar(delivery, "Must select time");

        Calendar now = pickDay(delivery, 0);
        click(delivery, R.id.timeTv);
        // A time equal to the current minute is refused, and the time field is cleared.
        pickTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        waitForSnackbar(delivery, "Must select time after the current time");
        assertEquals("", text(delivery, R.id.timeTv));

        pickDay(delivery, 1);
        click(delivery, R.id.timeTv);
        pickTime(13, 0);
        // Moving the date to yesterday after a valid time is refused, and the submit that follows
        // reports no date, so the refused day is not kept.
        pickDay(delivery, -1);
        waitForSnackbar(delivery, "Must enter date after current date");
        click(delivery, R.id.submitBtn);
        waitForSnackbar(delivery, "Must select date");
        // None of the refused submits started another screen.
        assertNull(shadowOf(delivery).peekNextStartedActivity());
    }
}
