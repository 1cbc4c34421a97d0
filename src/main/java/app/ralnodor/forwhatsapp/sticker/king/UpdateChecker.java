/*
 * Decides after the splash screen whether to ask for an update or go straight to
 * StickerCategoryActivity. checkForUpdate posts to the main looper, sends the package name to a
 * version endpoint and parses the JSON reply. A version above 8 shows a blocking dialog, while a
 * lower version, a parse error or a failed request opens the categories screen. The dialog either
 * opens the store listing or a web link, and never leads on to the categories screen.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {

    /**
     * The context must be a SplashActivity, because a newer version is cast to it to reach
     * runOnUiThread; any other context fails there with ClassCastException.
     */
    public static void checkForUpdate(Context context){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(
            new Runnable() {
                @Override
                public void run() {
                    RequestParams params=new RequestParams();
                    params.put("package_name",context.getPackageName());
                    AsyncHttpClient client=new AsyncHttpClient();
                    // A 3000 ms timeout keeps the splash from waiting long; a timeout arrives as
                    // onFailure and simply continues into the app.
                    client.setTimeout(3000);
                    // The URL is the string from CipherClient.updatekey() with "getversion"
                    // appended, sent as a POST with package_name as a form parameter.
                    client.post(CipherClient.updatekey()+"getversion",params,new AsyncHttpResponseHandler(){
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                // The response must be JSON holding "version", "update_message"
                                // and "redirect_link"; anything else goes on like a failure.
                                JSONObject jsonObject = new JSONObject(new String(responseBody));
                                final int version = jsonObject.getInt("version");
                                final String updateMessage = jsonObject.getString("update_message");
                                final String redirectLink = jsonObject.getString("redirect_link");
                                // Only a server version strictly above 8 counts as an update: 9
                                // shows the dialog, while 8 or less continues into the app.
                                if (8 < version) {
                                    ((SplashActivity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showUpdateDialog(context,updateMessage,redirectLink);
                                        }
                                    });
                                }else{
                                    openStickerCategories(context);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                openStickerCategories(context);
                            }
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            openStickerCategories(context);
                        }
                    });
                }
            }
        );
    }

    private static void showUpdateDialog(final Context context,String message,final String link) {
        final Dialog dialog = new Dialog(context, R.style.ThemeWithCorners);
        dialog.setContentView(R.layout.updateapp_dialog);
        dialog.setCancelable(false);
        TextView txtDescription = dialog.findViewById(R.id.txtDescription);
        txtDescription.setText(message);
        Button btn = dialog.findViewById(R.id.btnupdate);
        // A redirect_link equal to this app's package name means the store listing; anything else
        // is treated as a URL and the button text becomes "Open".
        if(!link.equals(context.getPackageName())){
            btn.setText("Open");
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (link.equals(context.getPackageName())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id="+link));
                    if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() >= 1) {
                        context.startActivity(intent);
                    }
                }
                else{
                    Uri uri = Uri.parse(link);
                    if (!link.startsWith("http://") && !link.startsWith("https://")){
                        uri = Uri.parse("http://" + link);
                    }

                    Intent launchBrowser = new Intent(android.content.Intent.ACTION_VIEW, uri);
                    context.startActivity(launchBrowser);
                }
            }
        });
        dialog.show();
    }

    private static void openStickerCategories(Context context){
        Intent intent = new Intent(context, StickerCategoryActivity.class);
        context.startActivity(intent);
    }
}
