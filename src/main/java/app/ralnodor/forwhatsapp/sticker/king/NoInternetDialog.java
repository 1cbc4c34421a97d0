/*
 * Shows a non-cancelable dialog whose only way out is the retry button; each press dismisses it
 * and, while ConnectionUtil still reports no connection, opens a fresh copy, so the user stays
 * blocked until a connection returns.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

public class NoInternetDialog {

    public static void showNoInternetDialog(final Context context){
        final Dialog dialog = new Dialog(context, R.style.ThemeWithCorners);
        dialog.setContentView(R.layout.no_internet_dialog);
        dialog.setCancelable(false);
        Button btn = dialog.findViewById(R.id.btnretry);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ConnectionUtil.isConnected()){
                    dialog.dismiss();
                }else{
                    // The old dialog is dismissed before the recursive call so only one copy is on
                    // screen at a time.
                    dialog.dismiss();
                    showNoInternetDialog(context);
                }
            }
        });

        dialog.show();
    }
}
