package com.fenrino.hungere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app's screens as a user goes through them, against the backend stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Lets the app's clock run and its main looper idle until the condition holds, the way a user
     * waits for an answer.
     */
    static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                if (condition.call())
                    return;
            } catch (Exception e) {
                // not there yet
            }
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the activity starts the given screen, then opens it with that intent. */
    static <T extends Activity> T next(final Activity from, Class<T> cls) {
        waitFor(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the snackbar shows the message. */
    static void waitForSnackbar(final Activity activity, final String message) {
        waitFor("snackbar " + message, () -> message.equals(text(activity, android.support.design.R.id.snackbar_text)));
    }

    static Menu menu(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    static Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Picks a date in the latest date dialog and presses its OK button. */
    static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) latestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the list shows rows and lays them out. */
    static RecyclerView list(final Activity activity, int id) {
        final RecyclerView list = (RecyclerView) activity.findViewById(id);
        waitFor("rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Presses Yes in the latest dialog. */
    static void yes() {
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        latestDialog();
    }

    /** The texts of every TextView under the view, in order, joined by "|". */
    static String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    /** A new user's e-mail, so that each test signs in as its own user. */
    static String newEmail() {
        return "user-" + UUID.randomUUID() + "@test.example";
    }

    /** Signs a new user in from the launcher and verifies a number; ends on home. */
    static MainActivity1 signUp(String name, String email) {
        Authority signIn = open(Authority.class, new Intent(Intent.ACTION_MAIN));
        type(signIn, R.id.fullNameEt, name);
        type(signIn, R.id.emailEt, email);
        click(signIn, R.id.loginBtn);

        InsertContactNumber number = next(signIn, InsertContactNumber.class);
        fillContactForm(number, "98765" + (10000 + (int) (Math.random() * 89999)));
        click(number, R.id.submitBtn);

        OtpActivity otp = next(number, OtpActivity.class);
        type(otp, R.id.otpEt, otp.getIntent().getStringExtra("otp"));
        click(otp, R.id.submitBtn);
        return next(otp, MainActivity1.class);
    }

    static void fillContactForm(Activity number, String contactNumber) {
        type(number, R.id.contactNumberEt, contactNumber);
        type(number, R.id.addressEt, "12 MG Road");
        click(number, R.id.maleRadioBtn);
        click(number, R.id.dobTv);
        pickDate(1990, 4, 20);
    }

    // Added for the cart and checkout tests.

    /** Opens the screen's date picker (dateTv) and picks the day that many days from today. */
    static Calendar pickDay(Activity screen, int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        click(screen, R.id.dateTv);
        pickDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        return day;
    }

    /** Picks a time in the latest time dialog and presses its OK button. */
    static void pickTime(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) latestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Orders placed as a user places them: cart, checkout by cash, delivery address.

    /**
     * Fills the cart with items of stubs/data.json as the menu stores them, each line given as
     * {item id, quantity, option ids...}.
     */
    static void fillCartWith(int[]... lines) throws Exception {
        JSONArray restaurants = restaurants();
        DAL dal = new DAL(RuntimeEnvironment.getApplication());
        dal.openDB();
        for (int[] line : lines)
            for (int r = 0; r < restaurants.length(); r++) {
                JSONObject rest = restaurants.getJSONObject(r);
                for (int c = 0; c < rest.getJSONArray("menu").length(); c++) {
                    JSONArray items = rest.getJSONArray("menu").getJSONObject(c).getJSONArray("items");
                    for (int i = 0; i < items.length(); i++)
                        if (items.getJSONObject(i).getInt("id") == line[0])
                            addToCart(dal, rest, items.getJSONObject(i), line);
                }
            }
        dal.closeDB();
    }

    /** Fills the cart (see fillCartWith), then opens it and checks out by cash (see below). */
    static DeliveryActivity checkoutByCash(int[]... lines) throws Exception {
        fillCartWith(lines);
        return checkoutByCash(open(ViewCartDynamic.class, new Intent()));
    }

    /** Picks cash in the cart and checks out. Ends on the delivery screen with the user's addresses listed. */
    static DeliveryActivity checkoutByCash(ViewCartDynamic cart) {
        click(cart, R.id.codRadioBtn);
        yes();
        click(cart, R.id.checkOutLayout);
        DeliveryActivity delivery = next(cart, DeliveryActivity.class);
        list(delivery, R.id.addressList);
        return delivery;
    }

    static void addToCart(DAL dal, JSONObject rest, JSONObject item, int[] line) throws JSONException {
        JSONArray choices = item.getJSONArray("choices");
        int cartId = (int) dal.insertIntoCart(0, line[0], line[1], item.getInt("price"), item.getString("name"),
                rest.getInt("id"), rest.getString("name"), rest.getString("logo"), choices.length() > 0 ? 1 : 0,
                preOrderNow(rest), rest.getString("tax_amt"));
        for (int c = 0; c < choices.length(); c++)
            for (int o = 0; o < choices.getJSONObject(c).getJSONArray("options").length(); o++) {
                JSONObject choice = choices.getJSONObject(c), option = choice.getJSONArray("options").getJSONObject(o);
                for (int k = 2; k < line.length; k++)
                    if (option.getInt("id") == line[k])
                        dal.insertIntoSelectedOptions(cartId, choice.getInt("id"), choice.getString("title"),
                                choice.getString("alias"), line[k], option.getInt("price"), option.getString("title"));
            }
    }

    /** The cart's lines as DAL keeps them, restaurant by restaurant. */
    static JSONArray cartLines() throws Exception {
        DAL dal = new DAL(RuntimeEnvironment.getApplication());
        dal.openDB();
        JSONObject cart = dal.getCartItems();
        dal.closeDB();
        JSONArray lines = new JSONArray();
        if (cart.getInt("code") == 100)
            for (int i = 0; i < cart.getJSONArray("itemArray").length(); i++)
                for (int j = 0; j < cart.getJSONArray("itemArray").getJSONArray(i).length(); j++)
                    lines.put(cart.getJSONArray("itemArray").getJSONArray(i).getJSONObject(j));
        return lines;
    }

    /** The restaurants of stubs/data.json, with their hours and menus. */
    static JSONArray restaurants() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8))
                .getJSONArray("restaurants");
    }

    /** 1 when the menu takes the restaurant's items as pre-orders at this hour, else 0. */
    static int preOrderNow(JSONObject rest) throws JSONException {
        DateTimeFormatter hours = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
        int open = LocalTime.parse(rest.getString("opening_time"), hours).getHour();
        int close = LocalTime.parse(rest.getString("closing_time"), hours).getHour();
        int hour = LocalTime.now().getHour();
        return (open < close ? hour >= open && hour < close : hour >= open || hour < close) ? 0 : 1;
    }

    /**
     * Checks out by cash (see checkoutByCash) and delivers to the address: the saved one with that
     * text, else typed as a new one; a pre-order cart is delivered tomorrow at 9 PM. Ends on the
     * order history the app then opens.
     */
    static OrderHistory placeCashOrder(String address, int[]... lines) throws Exception {
        return deliver(checkoutByCash(lines), address);
    }

    static OrderHistory deliver(DeliveryActivity delivery, String address) {
        RecyclerView addresses = list(delivery, R.id.addressList);
        int row = 0;
        for (int i = 1; i < addresses.getAdapter().getItemCount(); i++)
            if (texts(row(addresses, i)).equals(address + "|"))
                row = i;
        row(addresses, row).performClick();
        if (row == 0)
            type(delivery, R.id.addressEt, address);
        if (((RadioButton) delivery.findViewById(R.id.preOrderRadioBtn)).isChecked()) {
            pickDay(delivery, 1);
            click(delivery, R.id.timeTv);
            pickTime(21, 0);
        }
        click(delivery, R.id.submitBtn);
        return next(delivery, OrderHistory.class);
    }
}
