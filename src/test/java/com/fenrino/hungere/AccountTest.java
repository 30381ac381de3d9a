/*
 * Drives the sign-in flow screen by screen through the shared helpers. A new user signs in, fills
 * the contact form, fails the code check once and then passes it, landing on home. A known user
 * goes straight home, and the launcher then finishes itself. Home's most-ordered list is checked
 * against a direct request to the same endpoint, and its search suggestions against a query. Form
 * errors must show their messages without starting a screen. Each test signs in with a fresh
 * email, so no account carries over between tests.
 */
package com.fenrino.hungere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class AccountTest extends AppTest {

    @Test
    public void newUserSignsInAndVerifiesNumber() {
        Authority signIn = open(Authority.class, new Intent(Intent.ACTION_MAIN));
        type(signIn, R.id.fullNameEt, "Ravi Kumar");
        type(signIn, R.id.emailEt, newEmail());
        click(signIn, R.id.loginBtn);

        InsertContactNumber number = next(signIn, InsertContactNumber.class);
        // A new account has no number yet, so the field starts empty.
        assertEquals("", text(number, R.id.contactNumberEt));
        fillContactForm(number, "9123456780");
        // pickDate takes a zero-based month, so 4 is May and the form shows 20/05/1990.
        assertEquals("20/05/1990", text(number, R.id.dobTv));
        click(number, R.id.submitBtn);

        OtpActivity otp = next(number, OtpActivity.class);
        // A wrong code comes first, so the mismatch message is seen before the right code is
        // entered.
        type(otp, R.id.otpEt, "0");
        click(otp, R.id.submitBtn);
        waitForSnackbar(otp, "Invalid OTP");
        // The right code is read from the intent OtpActivity was started with, the same value it
        // compares against.
        type(otp, R.id.otpEt, otp.getIntent().getStringExtra("otp"));
        click(otp, R.id.submitBtn);

        MainActivity1 home = next(otp, MainActivity1.class);
        assertEquals("1", Config.getSharedPreferences(home, "isVerified"));
        assertEquals("9123456780", Config.getSharedPreferences(home, "contactNumber"));
        Menu menu = menu(home);
        // Once signed in, the toolbar shows settings and hides login.
        assertTrue(menu.findItem(R.id.settings).isVisible());
        assertFalse(menu.findItem(R.id.login).isVisible());
    }

    @Test
    public void knownUserGoesStraightHome() {
        String email = newEmail();
        MainActivity1 first = signUp("Meera Iyer", email);
        String userId = Config.getSharedPreferences(first, "user_id");
        // Clearing every setting makes the next launch act like a fresh install, so the form shows
        // and the server has to recognise the email.
        first.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();

        Authority signIn = open(Authority.class, new Intent(Intent.ACTION_MAIN));
        type(signIn, R.id.fullNameEt, "Meera Iyer");
        type(signIn, R.id.emailEt, email);
        click(signIn, R.id.loginBtn);

        MainActivity1 home = next(signIn, MainActivity1.class);
        assertEquals(userId, Config.getSharedPreferences(home, "user_id"));
        assertEquals("1", Config.getSharedPreferences(home, "isVerified"));
        // The balance comes from the sign-in reply, since the device's settings were cleared
        // above.
        assertEquals("100.00", Config.getSharedPreferences(home, "balance"));

        Authority again = open(Authority.class, new Intent(Intent.ACTION_MAIN));
        // With isVerified stored, onCreate calls goOn, which finishes before the form is shown.
        assertTrue(again.isFinishing());
    }

    @Test
    public void homeShowsMostOrderedAndSuggestions() throws Exception {
        MainActivity1 home = open(MainActivity1.class, new Intent().putExtra("type", "skip"));
        RecyclerView list = list(home, R.id.mostOrderedRestList);

        // The list is checked row by row against the same endpoint's answer in rank order. texts()
        // joins each row's labels, so a name is found by containment.
        JSONArray ranked = new JSONObject(post("https://www.foodorders.example/app/api/mostordered.php", "isUpdate=1"))
                .getJSONArray("most_ordered");
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            shown.add(texts(row(list, i)));
        assertEquals(ranked.length(), shown.size());
        for (int i = 0; i < ranked.length(); i++)
            assertTrue(shown.get(i).contains(ranked.getJSONObject(i).getString("name")));
        // One restaurant of the test data must appear and another must not.
        assertTrue(shown.toString().contains("Spice Route"));
        assertFalse(shown.toString().contains("Night Kitchen"));
        // Home must not have stored a payment salt setting.
        assertNull("the payment salt stays on the backend", Config.getSharedPreferences(home, "merchant_salt"));

        SearchView search = (SearchView) menu(home).findItem(R.id.search).getActionView();
        search.setQuery("wok", false);
        // The suggestions are read from the adapter's cursor right after setQuery; column 1 holds
        // the shown name.
        Cursor suggestions = search.getSuggestionsAdapter().getCursor();
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        assertEquals("Dragon Wok", suggestions.getString(1));
    }

    @Test
    public void signInAndNumberErrorsShowMessages() {
        Authority signIn = open(Authority.class, new Intent(Intent.ACTION_MAIN));
        type(signIn, R.id.fullNameEt, "Anil");
        click(signIn, R.id.loginBtn);
        // Only the email is missing, so its message shows and no screen is started.
        waitForSnackbar(signIn, "Must enter email");
        assertEquals(null, shadowNext(signIn));

        type(signIn, R.id.emailEt, newEmail());
        click(signIn, R.id.loginBtn);
        InsertContactNumber number = next(signIn, InsertContactNumber.class);
        type(number, R.id.contactNumberEt, "9123456780");
        type(number, R.id.addressEt, "12 MG Road");
        click(number, R.id.dobTv);
        pickDate(1990, 4, 20);
        click(number, R.id.submitBtn);
        // Gender is the one field left unset here.
        waitForSnackbar(number, "Must select gender type");

        click(number, R.id.femaleRadioBtn);
        // Five digits fail the length check.
        type(number, R.id.contactNumberEt, "91234");
        click(number, R.id.submitBtn);
        waitForSnackbar(number, "Must enter a 10 digit contact number");
        assertEquals(null, shadowNext(number));
    }

    static Intent shadowNext(android.app.Activity activity) {
        // Pops the next started intent, or gives null when none was started.
        return org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
    }

    static String post(String link, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream os = conn.getOutputStream()) {
            os.write(body.getBytes("UTF-8"));
        }
        try (Scanner s = new Scanner(conn.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only the start of input, so next() returns the whole body
            // as one token.
            return s.useDelimiter("\\A").next();
        }
    }
}
