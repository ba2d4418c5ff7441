/*
 * Finds the app's launcher activity by resolving an ACTION_MAIN, CATEGORY_LAUNCHER intent limited
 * to its own package, then builds and sets up that class with the same intent; AppTest uses
 * launch() to begin at the scan screen.
 */
package com.torroren.ble;

import android.app.Activity;
import android.content.*;
import android.view.*;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The start (README): opens the launcher activity as a phone's launcher does and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        String name = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent.setClassName(context, name)).setup().get();
    }

    @Test
    public void start() throws Exception {
        print(launch().getWindow().getDecorView());
    }

    private static void print(View view) {
        // Walks depth-first in child order and prints only shown TextViews, which include button
        // labels.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        }
        // The instanceof check in the loop condition ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
