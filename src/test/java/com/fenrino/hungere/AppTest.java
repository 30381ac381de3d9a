package com.fenrino.hungere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app's screens as a user goes through them, against the backend stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Idles the main looper until the condition holds, the way a user waits for an answer. */
    static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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

    /** Picks a time in the latest time dialog and presses its OK button. */
    static void pickTime(int hour, int minute) {
        android.app.TimePickerDialog dialog = (android.app.TimePickerDialog) latestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
