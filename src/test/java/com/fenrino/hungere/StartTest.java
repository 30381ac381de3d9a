/*
 * Checks the first-run path under Robolectric: the launcher intent must resolve to the sign-in
 * activity, its skip button must start the home activity, and that home screen must show its title
 * with no stored user id.
 */
package com.fenrino.hungere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensSignInAndSkipLeadsHome() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertEquals(Authority.class.getName(), info.activityInfo.name);

        Authority signIn = Robolectric.buildActivity(Authority.class, launch).setup().get();
        assertNotNull(signIn.findViewById(R.id.fullNameEt));
        signIn.findViewById(R.id.skipBtn).performClick();

        // Robolectric only records the intent that the skip click started; no activity runs until
        // it is built from that intent on the next lines.
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(MainActivity1.class.getName(), next.getComponent().getClassName());
        MainActivity1 home = Robolectric.buildActivity(MainActivity1.class, next).setup().get();
        assertEquals("HungerE", home.getSupportActionBar().getTitle());
        assertNull(Config.getSharedPreferences(home, "user_id"));
    }
}
