/*
 * Makes the toolbar Up button act as Back for subclasses and holds requestCodes, a single static
 * list shared by all of them.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity {

    public static ArrayList<Integer> requestCodes = new ArrayList<>();

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
