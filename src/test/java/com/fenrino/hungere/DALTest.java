/*
 * Checks DAL's cart and lead queries against the database Robolectric provides, with the database
 * opened before each test and closed after it. addLine writes a cart line and its option rows the
 * way the menu does, so a cart can be built in a few calls. Tests then read back line count,
 * price, tax, checkout JSON, option matching, order type and flag. The last test fills the staff,
 * lead and history tables and reads the day's leads, the earlier history entry and the sync JSON.
 */
package com.fenrino.hungere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DALTest {
    DAL dal;

    @Before
    public void open() {
        dal = new DAL(RuntimeEnvironment.getApplication());
        dal.openDB();
    }

    @After
    public void close() {
        dal.closeDB();
    }

    /** Adds a line as the menu screens do: the line, then one row per chosen option. */
    int addLine(int itemId, int qty, int price, int restId, int isPreorder, int... optionIdAndPrice) {
        // The has-options flag is 1 only when option pairs are given.
        int cartId = (int) dal.insertIntoCart(1, itemId, qty, price, "Item " + itemId, restId,
                "Rest " + restId, "", optionIdAndPrice.length > 0 ? 1 : 0, isPreorder, "5");
        // The varargs are read as pairs of option id and price, so their count must be even.
        for (int i = 0; i < optionIdAndPrice.length; i += 2)
            dal.insertIntoSelectedOptions(cartId, 900, "Size", "size", optionIdAndPrice[i],
                    optionIdAndPrice[i + 1], "Option " + optionIdAndPrice[i]);
        return cartId;
    }

    @Test
    public void cartWithAndWithoutOptionsGivesCountTotalAndTax() throws Exception {
        addLine(11, 2, 50, 1, 0);
        addLine(12, 1, 80, 2, 0, 31, 10, 32, 20);

        HashMap<String, String> qty = dal.getCartQuantity();
        // "qty" counts lines, not units: two lines holding three units give "2".
        assertEquals("2", qty.get("qty"));
        // 2 × 50 + 1 × (80 + 10 + 20) = 210, so option prices are added to the unit price.
        assertEquals("210", qty.get("price"));
        // 5% of 100 and of 110
        assertEquals(10.5, dal.totalTax(), 0.001);

        JSONObject cart = dal.getCartItems();
        // Code 100 marks a cart with items; the empty cart below gives 101.
        assertEquals(100, cart.getInt("code"));
        // There is one inner array per restaurant, and index 1 holds the restaurant 2 line.
        JSONArray byRest = cart.getJSONArray("itemArray");
        assertEquals(2, byRest.length());
        JSONObject withOptions = byRest.getJSONArray(1).getJSONObject(0);
        assertEquals(12, withOptions.getInt("itemId"));
        assertEquals(2, withOptions.getJSONArray("optionsArray").length());
        assertEquals(20, withOptions.getJSONArray("optionsArray").getJSONObject(1).getInt("optionPrice"));
        assertFalse(byRest.getJSONArray(0).getJSONObject(0).has("optionsArray"));
    }

    @Test
    public void emptyCartHasNoItems() throws Exception {
        assertEquals("0", dal.getCartQuantity().get("qty"));
        assertEquals(101, dal.getCartItems().getInt("code"));
        assertEquals(0, dal.totalTax(), 0);
    }

    @Test
    public void itemMatchesLineOnlyWithSameOptionSet() {
        int first = addLine(12, 1, 80, 2, 0, 31, 10, 32, 20);
        int second = addLine(12, 1, 80, 2, 0, 33, 15);

        // The option ids are passed in the opposite order from storage and still match the first
        // line.
        HashMap<String, String> same = dal.matchListOfOptionsFromItemId(12, new ArrayList<>(Arrays.asList(32, 31)), true);
        assertEquals("true", same.get("options"));
        assertEquals("" + first, same.get("cart_id"));

        HashMap<String, String> one = dal.matchListOfOptionsFromItemId(12, new ArrayList<>(Arrays.asList(33)), true);
        assertEquals("true", one.get("options"));
        assertEquals("" + second, one.get("cart_id"));

        // 31 and 33 each belong to a line, but never together, so the item is found while the
        // option set is not.
        HashMap<String, String> other = dal.matchListOfOptionsFromItemId(12, new ArrayList<>(Arrays.asList(31, 33)), true);
        assertEquals("true", other.get("item"));
        assertEquals("false", other.get("options"));

        // An item id with no line reports item "false".
        assertEquals("false", dal.matchListOfOptionsFromItemId(99, new ArrayList<Integer>(), true).get("item"));
    }

    @Test
    public void orderTypeIsPreorderNormalOrMixed() {
        // On an empty cart cartItems is "0".
        assertEquals("0", dal.getCartItemOrderType().get("cartItems"));
        addLine(11, 1, 50, 1, 1);
        assertEquals("true", dal.getCartItemOrderType().get("isPreOrder"));
        dal.deleteCart();
        addLine(11, 1, 50, 1, 0);
        assertEquals("false", dal.getCartItemOrderType().get("isPreOrder"));
        addLine(12, 1, 50, 1, 1);
        // One preorder line and one normal line give "mixed", and cartItems counts the two lines.
        assertEquals("mixed", dal.getCartItemOrderType().get("isPreOrder"));
        assertEquals("2", dal.getCartItemOrderType().get("cartItems"));
    }

    @Test
    public void flagTellsNightKitchenLines() {
        // The empty cart gives 1, only restaurant 7 gives 0, restaurants 7 and 1 together give 2,
        // and only restaurant 1 gives 1 again.
        assertEquals(1, dal.getFlag());
        addLine(70, 1, 60, 7, 0);
        assertEquals(0, dal.getFlag());
        addLine(11, 1, 50, 1, 0);
        assertEquals(2, dal.getFlag());
        dal.deleteCart();
        addLine(11, 1, 50, 1, 0);
        assertEquals(1, dal.getFlag());
    }

    @Test
    public void updatesAndDeletesRemoveOptionRowsWithTheirLines() {
        int kept = addLine(12, 1, 80, 2, 0, 31, 10);
        int edited = addLine(13, 1, 40, 2, 0, 34, 5, 35, 5);

        // Setting the quantity also drops that line's option rows, while the other line keeps its
        // own.
        dal.updateCartItemsOptions(edited, 3);
        assertEquals(3, dal.getCartItemQty(edited));
        assertEquals(0, dal.getCartItemsOptions(edited).size());
        assertEquals(Arrays.asList(31), dal.getCartItemsOptions(kept));

        // The return value is the number of lines deleted.
        assertEquals(1, dal.deleteCartItem(kept));
        assertEquals(0, dal.getCartItemQty(kept));
        assertEquals(0, dal.getCartItemsOptions(kept).size());

        addLine(14, 1, 40, 2, 0, 36, 5);
        dal.deleteCart();
        assertEquals("0", dal.getCartQuantity().get("qty"));
        // kept + 2 relies on ids being given in sequence, which makes it the line added just
        // above; deleteCart removes its options too.
        assertEquals(0, dal.getCartItemsOptions(kept + 2).size());
    }

    @Test
    public void leadTablesGiveAManagersLeadsOfTheDayTheHistoryBeforeTheLastAndTheSync() throws Exception {
        // The lead queries run with the manager preference set.
        Config.saveSharedPreferences(RuntimeEnvironment.getApplication(), "is_manager", "1");
        dal.insertIntoStaff("Asha Rao", "9000000001", "asha@test.example", "secret", 0, 7, 1, 1, 21);
        dal.insertIntoLead("Kiran Das", "9000000002", "kiran@test.example", "5 Park Street", "Walk-in", "",
                "Retail", "Hatchback", "", 1, 21, 21, "17/12/2026", "10:30 AM", 0, 1, 31);
        // Two history rows for lead 31 are written directly through myDB, in order.
        for (String comment : new String[]{"first visit", "test drive"})
            dal.myDB.execSQL("insert into history (lead_id, activity_id, staff_id, date, time, comment) values (?, ?, ?, ?, ?, ?)",
                    new Object[]{31, 2, 21, "17/12/2026", "11:00 AM", comment});

        // Staff 7 is the second id given to insertIntoStaff, and 21 the staff id the lead refers
        // to.
        ArrayList<HashMap<String, String>> today = dal.getTodaysLeadFromStaffId(7, "17/12/2026", 1);
        assertEquals(1, today.size());
        assertEquals("31 Asha Rao Kiran Das 9000000002 17/12/2026 10:30 AM", today.get(0).get("leadId") + " "
                + today.get(0).get("salesName") + " " + today.get(0).get("userName") + " "
                + today.get(0).get("userContactNum") + " " + today.get(0).get("date") + " " + today.get(0).get("time"));
        // Index 3 of the returned row holds the comment, and "first visit" is the entry before the
        // last one.
        assertEquals("first visit", dal.getLastToLastHistory(31).get(3));

        // a lead not yet synced, by a synced staff member: the sync sends the lead's own flag
        dal.insertIntoLead("Meena Pillai", "9000000003", "", "", "Phone", "", "Retail", "Sedan", "", 1, 21, 21,
                "17/12/2026", "12:00 PM", 0, 0, 0);
        JSONArray synced = dal.getLeadHistoryForSync(7, 1).getJSONArray("CustomerLeadArray");
        String sent = "";
        for (int i = 0; i < synced.length(); i++)
            sent += synced.getJSONObject(i).getString("leadId") + ":" + synced.getJSONObject(i).getString("leadIsSent") + " ";
        // Lead 31 was stored as sent (1) and the new lead as not sent (0), and each is reported
        // with its own flag.
        assertEquals("31:1 32:0 ", sent);
    }
}
