/*
 * Opens the home screen through the shared helper and prints the simple class name of the activity
 * it lands on. It then walks that screen's view tree and prints every non-empty visible text,
 * giving a plain-text snapshot of the first screen.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Not part of the test suite: the README's start command. Starts the app as a tap on its icon
 * does, with the storage permissions granted and the stand-in server running, follows it to the
 * screen the user lands on and prints what that screen shows.
 */
@RunWith(StandInRunner.class)
public class AppLaunch {

    @Test
    public void launch() {
        Activity screen = HomeTest.openHome(RuntimeEnvironment.getApplication());
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    /**
     * Walks depth-first in child order. An invisible or gone view is skipped together with all its
     * children, so hidden text never prints; Buttons are TextViews, so their labels print too.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
