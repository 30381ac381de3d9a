/*
 * Covers browsing, search, restaurant menus, the pre-order banner, cart footers and item options
 * against the restaurants of stubs/data.json. Several expectations depend on the current hour:
 * preOrder and kitchenTile compute from the clock which order type each restaurant has. openMenu
 * goes from the home tile to a named restaurant; item builds a child view of an expanded group;
 * tapAction taps its Add or View Details label. The cart is read both through the footer, which
 * shows the line count and total, and through cartLines.
 */
package com.fenrino.hungere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RestaurantsTest extends AppTest {

    /**
     * Hour of day in 24-hour form, from the default calendar.
     */
    static int hour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /** Whether a menu opens in pre-order, for the whole-hour times of stubs/data.json. */
    static boolean preOrder(int openHour, int closeHour) {
        // A same-day window such as 11 to 23 is pre-order outside [open, close): at 9, 9 < 11
        // gives true. A window past midnight such as 20 to 4 is pre-order from close up to open:
        // at 10, 10 < 20 and 10 >= 4 give true.
        int hour = hour();
        return openHour < closeHour ? hour < openHour || hour >= closeHour : hour < openHour && hour >= closeHour;
    }

    /**
     * Reads restNameTv from each row, in adapter order.
     */
    static List<String> names(RecyclerView rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++)
            names.add(((TextView) row(rows, i).findViewById(R.id.restNameTv)).getText().toString());
        return names;
    }

    static RestaurantDetails menuWhenLoaded(RestaurantDetails menu) {
        // The menu counts as loaded once its expandable list has an adapter.
        waitFor("menu", () -> menu.expandListView.getExpandableListAdapter() != null);
        return menu;
    }

    /** From home's restaurant tile, taps the named restaurant and waits for its menu. */
    static RestaurantDetails openMenu(MainActivity1 home, String name) {
        click(home, R.id.selectRestaurant);
        AllRestaurants all = next(home, AllRestaurants.class);
        RecyclerView rows = list(all, R.id.restaurantList);
        row(rows, names(rows).indexOf(name)).performClick();
        return menuWhenLoaded(next(all, RestaurantDetails.class));
    }

    /** The item row as the expanded group shows it. */
    static View item(RestaurantDetails menu, int group, int child) {
        ExpandableListView list = menu.expandListView;
        list.expandGroup(group);
        // Passing null as the convert view makes the adapter build a new row view, as the list
        // would for that child.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    /**
     * Matches preOrder(20, 4): from hour 4 to 19 the pre-order tile is the one to tap.
     */
    static int kitchenTile() {
        return hour() < 20 && hour() >= 4 ? R.id.selectFoodPreorder : R.id.selectFood;
    }

    static void tapAction(RestaurantDetails menu, int group, int child) {
        // The tapped label reads Add for a dish without options and View Details for one with
        // options.
        item(menu, group, child).findViewById(R.id.listItemViewDetailsTv).performClick();
        latestDialog();
    }

    static String footer(RestaurantDetails menu) {
        // Shows "lines total", for example "1 ₹ 120", or "hidden" when the footer is not visible.
        return menu.footer.getVisibility() == View.VISIBLE ? text(menu, R.id.qtyTv) + " " + text(menu, R.id.totalPriceTv) : "hidden";
    }

    /**
     * Option titles are sorted so the order in which they were chosen does not matter; a line
     * without optionsArray gives "[]".
     */
    static String options(JSONObject line) throws Exception {
        List<String> titles = new ArrayList<>();
        JSONArray options = line.optJSONArray("optionsArray");
        for (int i = 0; options != null && i < options.length(); i++)
            titles.add(options.getJSONObject(i).getString("optionTitle"));
        Collections.sort(titles);
        return titles.toString();
    }

    @Test
    public void browseListsEveryRestaurantAndOpensItsMenu() {
        MainActivity1 home = signUp("Asha Browse", newEmail());
        click(home, R.id.selectRestaurant);
        AllRestaurants all = next(home, AllRestaurants.class);
        // the list's view made again, as on a return from the back stack
        FragmentManager fragments = all.getSupportFragmentManager();
        // Detaching and attaching the list fragment destroys and rebuilds its view.
        fragments.beginTransaction().detach(fragments.findFragmentById(R.id.container)).commitNow();
        fragments.beginTransaction().attach(fragments.findFragmentById(R.id.container)).commitNow();
        RecyclerView rows = list(all, R.id.restaurantList);

        assertEquals("[Spice Route, Green Leaf Cafe, Dragon Wok, Sunny Side Diner]", names(rows).toString());
        View diner = row(rows, 3);
        // Minutes since midnight: the diner is OPEN from 360 up to but not including 900, that is
        // 06:00 to 15:00.
        int minutes = hour() * 60 + Calendar.getInstance().get(Calendar.MINUTE);
        String status = minutes >= 6 * 60 && minutes < 15 * 60 ? "OPEN" : "CLOSE";
        assertEquals("Sunny Side Diner|(9 reviews)|Breakfast, Continental, Bevera...|City Light|" + status
                + "|06:00 AM to 03:00 PM|", texts(diner));
        assertEquals(5, ((RatingBar) diner.findViewById(R.id.restReviewRb)).getRating(), 0);
        ImageView logo = (ImageView) diner.findViewById(R.id.restaurantIv);
        // The logo arrives from the backend after binding, so the test waits for a drawable.
        waitFor("the logo from the backend", () -> logo.getDrawable() != null);

        diner.performClick();
        RestaurantDetails menu = menuWhenLoaded(next(all, RestaurantDetails.class));
        assertEquals("4", menu.getIntent().getStringExtra("restId"));
        assertEquals("Sunny Side Diner", text(menu, R.id.restNameTv));
        // The diner's first menu group is Eggs.
        assertEquals("Eggs", menu.expandListView.getExpandableListAdapter().getGroup(0));
    }

    @Test
    public void searchFromHomeListsOnlyMatchingRestaurants() {
        MainActivity1 home = signUp("Asha Search", newEmail());
        SearchView search = (SearchView) menu(home).findItem(R.id.search).getActionView();
        // Submitting the query from the home toolbar opens the restaurant list filtered by it.
        search.setQuery("BEVERAGES", true);

        AllRestaurants found = next(home, AllRestaurants.class);
        assertEquals("[Green Leaf Cafe, Sunny Side Diner]", names(list(found, R.id.restaurantList)).toString());
    }

    @Test
    public void kitchenTileOpensTheKitchenMenu() {
        MainActivity1 home = signUp("Asha Night", newEmail());
        int tile = kitchenTile();
        assertEquals(View.VISIBLE, home.findViewById(tile).getVisibility());
        click(home, tile);

        RestaurantDetails menu = menuWhenLoaded(next(home, RestaurantDetails.class));
        assertEquals("7", menu.getIntent().getStringExtra("restId"));
        assertEquals("Night Kitchen", text(menu, R.id.restNameTv));
        // A dish with options shows View Details instead of Add.
        assertEquals("Chicken Biryani|₹ 250|Dum biryani with raita|View Details|", texts(item(menu, 0, 0)));
        // Chocolate Shake is listed under Midnight Meals and under Shakes: one tap adds one
        tapAction(menu, 0, 2);
        // One tap gives one line at 120, even though the shake is listed twice.
        assertEquals("1 ₹ 120", footer(menu));
    }

    @Test
    public void bannerComparesMinutesWhateverTheLanguage() throws Exception {
        // Waiting out minute 59 keeps opening time later in the current hour; at 10:15, for
        // example, it opens at 10:59 AM and closes at 01:59 PM.
        while (LocalTime.now().getMinute() == 59)
            Thread.sleep(1000);
        LocalTime opens = LocalTime.now().withMinute(59);
        // The times are formatted in English, so AM and PM are written as the menu's extras expect
        // while the default locale is Korean.
        DateTimeFormatter hours = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
        Locale language = Locale.getDefault();
        Locale.setDefault(Locale.KOREA);
        try {
            RestaurantDetails menu = open(RestaurantDetails.class, new Intent().putExtra("from", "MainActivity")
                    .putExtra("isPreOrder", 0).putExtra("restId", "1").putExtra("restName", "Spice Route")
                    .putExtra("openingTime", opens.format(hours)).putExtra("closingTime", opens.plusHours(3).format(hours)));
            // Opening is still ahead, so the pre-order banner must show whatever the default
            // locale is.
            assertEquals(View.VISIBLE, menuWhenLoaded(menu).restPreOrderLayout.getVisibility());
        } finally {
            Locale.setDefault(language);
        }
    }

    @Test
    public void mostOrderedRestaurantOpensItsMenu() {
        MainActivity1 home = signUp("Asha Most", newEmail());
        RecyclerView rows = list(home, R.id.mostOrderedRestList);
        String name = names(rows).get(0);

        row(rows, 0).performClick();
        RestaurantDetails menu = menuWhenLoaded(next(home, RestaurantDetails.class));
        // The extra records that the menu was opened from the most-ordered list.
        assertEquals("MostOrdered", menu.getIntent().getStringExtra("from"));
        assertEquals(name, text(menu, R.id.restNameTv));
    }

    @Test
    public void menuShowsCategoriesItemsBannerAndCartFooter() {
        RestaurantDetails menu = openMenu(signUp("Asha Menu", newEmail()), "Spice Route");
        ExpandableListAdapter groups = menu.expandListView.getExpandableListAdapter();

        assertEquals(3, groups.getGroupCount());
        assertEquals("Starters Main Course Breads", groups.getGroup(0) + " " + groups.getGroup(1) + " " + groups.getGroup(2));
        // A dish without options shows Add, and one with options shows View Details.
        assertEquals("Paneer Tikka|₹ 220|Cottage cheese cubes from the tandoor|Add|", texts(item(menu, 0, 0)));
        assertEquals("Butter Chicken|₹ 320|Chicken in a tomato and butter gravy|View Details|", texts(item(menu, 1, 0)));
        // Spice Route's 11 to 23 window decides whether its banner shows at this hour.
        assertEquals(preOrder(11, 23) ? View.VISIBLE : View.GONE, menu.restPreOrderLayout.getVisibility());
        assertEquals("hidden", footer(menu));

        // Group 2, child 0 is Garlic Naan at 60; one Add shows the footer with 1 line at 60.
        tapAction(menu, 2, 0);
        assertEquals("1 ₹ 60", footer(menu));
        // Tapping the footer opens the cart.
        click(menu, R.id.footer);
        next(menu, ViewCartDynamic.class);
    }

    @Test
    public void quickAddAddsAndAsksBeforeMixingOrderTypes() throws Exception {
        MainActivity1 home = signUp("Asha Quick", newEmail());
        RestaurantDetails first = openMenu(home, "Spice Route");
        tapAction(first, 2, 0);
        assertEquals("Garlic Naan has been added to cart", ShadowToast.getTextOfLatestToast());
        tapAction(first, 2, 0);
        // The second Add raises the same line's quantity: still 1 line, total 2 x 60 = 120.
        assertEquals("1 ₹ 120", footer(first));

        // Another menu whose order type differs from the cart's at this hour
        boolean cartPreOrder = preOrder(11, 23);
        RestaurantDetails other;
        // When the kitchen's order type differs from Spice Route's, the kitchen serves; otherwise
        // the named restaurant is used, and the test relies on it having the other type at those
        // hours.
        if (cartPreOrder != preOrder(20, 4)) {
            click(home, kitchenTile());
            other = menuWhenLoaded(next(home, RestaurantDetails.class));
        } else {
            other = openMenu(home, cartPreOrder ? "Green Leaf Cafe" : "Sunny Side Diner");
        }
        // The last item of the first group is taken, since it is added with a single tap.
        int last = other.expandListView.getExpandableListAdapter().getChildrenCount(0) - 1;
        String name = ((TextView) item(other, 0, last).findViewById(R.id.listItemNameTv)).getText().toString();
        tapAction(other, 0, last);
        Dialog prompt = latestDialog();
        assertTrue(prompt instanceof AlertDialog && prompt.isShowing());
        assertEquals(cartPreOrder ? "Your cart contains items of preorder. If you add this item, this item will also be considered as preorder. Do you want to continue ? "
                : "Your cart contains items of normal order. If you add this item your whole order will be considered as preorder. Do you want to continue ? ",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // While the question is open nothing has been added, so the cart still has one line.
        assertEquals(1, cartLines().length());

        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        latestDialog();
        assertEquals(name + " has been added to cart", ShadowToast.getTextOfLatestToast());
        // After the answer, the item becomes the cart's second line.
        assertEquals(name, cartLines().getJSONObject(1).getString("itemName"));
        assertTrue(footer(other).startsWith("2 ₹ "));
    }

    static void choose(OptionsActivity options, int optionId) {
        // An option id is either a radio button itself, or a row whose checkItemCb is the control
        // to tap.
        View option = options.findViewById(optionId);
        (option instanceof CompoundButton ? option : option.findViewById(R.id.checkItemCb)).performClick();
    }

    /**
     * Group 1, child 0 is Butter Chicken; each plus tap after the first raises the quantity by
     * one.
     */
    static OptionsActivity chooseOptions(RestaurantDetails menu, int qty, int... optionIds) {
        tapAction(menu, 1, 0);
        OptionsActivity options = next(menu, OptionsActivity.class);
        for (int id : optionIds)
            choose(options, id);
        for (int i = 1; i < qty; i++)
            click(options, R.id.plusTv);
        return options;
    }

    static RestaurantDetails addToCart(OptionsActivity options) {
        // Adding to the cart returns to the menu, which is waited on until loaded.
        click(options, R.id.addCartLayout);
        return menuWhenLoaded(next(options, RestaurantDetails.class));
    }

    @Test
    public void optionsSetThePriceAndAddTheLineWithThem() throws Exception {
        RestaurantDetails menu = openMenu(signUp("Asha Options", newEmail()), "Spice Route");
        OptionsActivity options = chooseOptions(menu, 1);
        assertEquals("Butter Chicken", text(options, R.id.itemNameTv));
        // Portion choices cost 0 and 150 on top of the 320 base; extras add 20, 40 or 90.
        assertEquals("Choose a portion|Half|Full|₹ 0|₹ 150|Add extras||Extra Butter|₹ 20||Butter Naan|₹ 40||Jeera Rice|₹ 90|",
                texts(options.contentLayout));
        assertEquals("₹ 320", text(options, R.id.priceTv));

        // Choosing Half then Full leaves Full selected, and choosing Jeera Rice twice leaves it
        // unticked.
        for (int id : new int[] {501, 502, 504, 505, 505})
            choose(options, id);
        click(options, R.id.plusTv);
        // (320 + 150 + 40) x 2 = 1020.
        assertEquals("₹ 1020", text(options, R.id.priceTv));

        menu = addToCart(options);
        assertEquals("Butter Chicken has been added to cart", ShadowToast.getTextOfLatestToast());
        assertEquals("1 ₹ 1020", footer(menu));
        JSONObject line = cartLines().getJSONObject(0);
        // The line stores quantity 2 and the base price 320; the options are kept separately.
        assertEquals("Butter Chicken 2 320 [Butter Naan, Full]",
                line.getString("itemName") + " " + line.getInt("itemQty") + " " + line.getInt("itemPrice") + " " + options(line));
    }

    @Test
    public void sameOptionsUpdateTheirLineAndOtherOptionsMakeANewOne() throws Exception {
        RestaurantDetails menu = openMenu(signUp("Asha Rules", newEmail()), "Spice Route");
        menu = addToCart(chooseOptions(menu, 1, 502));
        // Half is a different option set from Full, so it makes a new line.
        menu = addToCart(chooseOptions(menu, 1, 501));
        // The same Half choice with quantity 3 updates the existing Half line to 3 instead of
        // adding a line.
        menu = addToCart(chooseOptions(menu, 3, 501));
        // Full with Extra Butter differs from plain Full, so it makes a third line.
        menu = addToCart(chooseOptions(menu, 1, 502, 503));

        JSONArray lines = cartLines();
        List<String> all = new ArrayList<>();
        for (int i = 0; i < lines.length(); i++)
            all.add(lines.getJSONObject(i).getInt("itemQty") + " " + options(lines.getJSONObject(i)));
        assertEquals("[1 [Full], 3 [Half], 1 [Extra Butter, Full]]", all.toString());
        // Full 470 + Half 3 x 320 = 960 + Full with Extra Butter 490 makes 1920, over 3 lines.
        assertEquals("3 ₹ 1920", footer(menu));
    }
}
