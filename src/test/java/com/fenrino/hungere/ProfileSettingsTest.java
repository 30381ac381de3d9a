/*
 * Covers the profile settings screens: the offers list with its colours, rebinding and
 * copy-to-clipboard, and saving an address that checkout then offers. The settings helper opens
 * settings from the home menu, and the blank-field test opens AddAdress directly with an empty
 * intent.
 */
package com.fenrino.hungere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProfileSettingsTest extends AppTest {

    /**
     * Opens settings through the home screen's options menu and returns the started screen.
     */
    static ProfileSettings settings(MainActivity1 home) {
        home.onOptionsItemSelected(menu(home).findItem(R.id.settings));
        return next(home, ProfileSettings.class);
    }

    @Test
    public void offersShowValidityInColourAndCopyTheirCode() {
        ProfileSettings settings = settings(signUp("Sana Kapoor", newEmail()));
        click(settings, R.id.offersTv);
        OffersActivity offers = next(settings, OffersActivity.class);
        RecyclerView list = list(offers, R.id.offersList);
        // Five offers are listed; rows 0, 2 and 4 cover a valid offer, one with no end date and an
        // ended one.
        assertEquals(5, list.getAdapter().getItemCount());

        View flat = row(list, 0);
        assertEquals("Rs 50 off your order|Flat Rs 50 off the order, once per user.|Valid Till 31 Dec 2030|FLAT50|Tap to copy|",
                texts(flat));
        // An offer that is still valid has its title in green.
        assertEquals(Color.parseColor("#469e3a"), ((TextView) flat.findViewById(R.id.couponTitleTv)).getCurrentTextColor());
        View ended = row(list, 4);
        assertEquals("Rs 100 off (ended)|A past offer.|Valid Till 31 Jan 2020|OLD100|Tap to copy|", texts(ended));
        // An ended offer has its title in red.
        assertEquals(Color.parseColor("#ff0000"), ((TextView) ended.findViewById(R.id.couponTitleTv)).getCurrentTextColor());
        View noEnd = row(list, 2);
        // An offer with no end date shows an empty validity text.
        assertEquals("Rs 40 off delivery|Rs 40 off the delivery fee, once per user.||FREEDEL|Tap to copy|", texts(noEnd));
        // a row that showed FLAT50, bound again to FREEDEL, keeps no validity
        ((OffersAdapter) list.getAdapter()).onBindViewHolder((OffersAdapter.MyViewHolder) list.findViewHolderForAdapterPosition(0), 2);
        // Comparing the full row text checks that every field was rewritten after the rebind, not
        // only the validity.
        assertEquals(texts(noEnd), texts(flat));

        // Tapping a row copies its code to the clipboard and shows a toast.
        noEnd.findViewById(R.id.tapLayout).performClick();
        ClipboardManager clipboard = (ClipboardManager) offers.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("FREEDEL", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedAddressIsOfferedAtDelivery() throws Exception {
        ProfileSettings settings = settings(signUp("Gopal Joshi", newEmail()));
        click(settings, R.id.addAddressTv);
        AddAdress add = next(settings, AddAdress.class);
        type(add, R.id.addressNameEt, "Work");
        type(add, R.id.addressEt, "7 Ring Road, Surat");
        click(add, R.id.submitBtn);
        waitFor("saved", () -> "The address has been saved".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(add.isFinishing());

        DeliveryActivity delivery = checkoutByCash(new int[]{204, 1});
        // Delivery lists the "Add New Address" entry first, then the saved address text.
        assertEquals("Add New Address|7 Ring Road, Surat|", texts(delivery.findViewById(R.id.addressList)));
    }

    @Test
    public void blankAddressFieldsShowMessages() {
        // The screen is opened directly, without going through settings.
        AddAdress add = open(AddAdress.class, new Intent());
        type(add, R.id.addressEt, "7 Ring Road, Surat");
        click(add, R.id.submitBtn);
        // With only an address typed, the missing name is reported.
        waitForSnackbar(add, "Must enter address name");

        type(add, R.id.addressNameEt, "Work");
        type(add, R.id.addressEt, "");
        click(add, R.id.submitBtn);
        waitForSnackbar(add, "Must enter address");
        // A failed check keeps the screen open and shows no dialog.
        assertFalse(add.isFinishing());
        assertNull(latestDialog());
    }
}
