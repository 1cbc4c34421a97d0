/*
 * A splash screen that waits two seconds and then checks storage permissions. If both are granted,
 * it opens the category screen when online or shows the no-internet dialog when offline. If either
 * is missing, it requests them with code 123. When the user answers, onRequestPermissionsResult
 * waits another two seconds and, if online, runs the update check instead of opening the category
 * screen.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    /**
     * Returns true only when both read and write storage are already granted. Otherwise it
     * requests just the missing ones and returns false, so the flow continues in
     * onRequestPermissionsResult.
     */
    private  boolean hasStoragePermissions(){
        List<String> permissionsToRequest = new ArrayList<>();

        int readStorage = ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStorage = ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (readStorage != PackageManager.PERMISSION_GRANTED){
            permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (writeStorage != PackageManager.PERMISSION_GRANTED){
            permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // The size of the list decides the array length: one missing permission gives a
        // one-element request.
        if (!permissionsToRequest.isEmpty()){
            ActivityCompat.requestPermissions(SplashActivity.this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 123);
            return false;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flags are set before super.onCreate and before the content view is
        // inflated, so the window starts without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);


       MobileAds.initialize(this,getResources().getString(R.string.google_app_id));

        // The Handler is bound to the main looper here, so run executes on the UI thread after
        // 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The connectivity check happens only after permissions are confirmed; if they are
                // missing, the request dialog takes over.
                if(hasStoragePermissions())
                {
                    if (ConnectionUtil.isConnected()) {
                        Intent intent = new Intent(SplashActivity.this, StickerCategoryActivity.class);
                        SplashActivity.this.startActivity(intent);
                    } else {
                        NoInternetDialog.showNoInternetDialog(SplashActivity.this);
                    }


                }

            }
        }, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // Results for any request code other than 123 are ignored.
            default:
                return;

            case 123:

                // Only the array length is checked, so a grant and a denial both lead to the
                // delayed connectivity step; an empty array leads to nothing.
                if (grantResults.length>0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ConnectionUtil.isConnected()){
                                UpdateChecker.checkForUpdate(SplashActivity.this);
                            }
                            else {
                                NoInternetDialog.showNoInternetDialog(SplashActivity.this);
                            }

                        }
                    }, 2000);

                }

                return;
        }
    }


}
