/*
 * Full-screen page showing a native ad and a list of other apps. onCreate finds the two
 * containers, asks the shared NativeAdManager for a style-100 ad, and starts loadApps, which POSTs
 * the package name to an app-list endpoint and, from a top-level JSON array, fills appList and
 * attaches an AppListAdapter. When both the ad container and the app list card end up hidden, the
 * surrounding card_app is hidden too, and onResume repeats that check. onDestroy stops the ad
 * rotation, and Back goes to the home screen and ends the process.
 */
package app.ralnodor.forwhatsapp.sticker.king.thankyou;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ralnodor.forwhatsapp.sticker.king.BaseActivity;
import app.ralnodor.forwhatsapp.sticker.king.R;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class ThankyouActivity extends BaseActivity {

    /**
     * Static, so it outlives the activity; each successful non-empty response replaces it
     * entirely.
     */
    public static ArrayList<AppInfo> appList = new ArrayList<>();
    /**
     * Built once when the class loads, from the value CipherClient supplies followed by the
     * "getapps" path.
     */
    static String appsRequestUrl = CipherClient.updatekey() + "getapps";
    LinearLayout nativeAdContainer;
    NativeAdManager adManager;
    RecyclerView appRecycler;
    AppListAdapter appAdapter;

    void loadApps(final Context context) {
        // Posting to the main looper creates the request on the UI thread; Volley then delivers
        // its callbacks there, where the views are updated.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                StringRequest request = new StringRequest(Request.Method.POST, appsRequestUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The body is expected to be a top-level JSON array. Anything else
                            // fails this cast and is handled like malformed JSON.
                            JSONArray jsonArray = (JSONArray) new JSONTokener(response.trim()).nextValue();
                            RelativeLayout card_recycle = null;
                            if (jsonArray.length() != 0) {
                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<AppInfo>>() {
                                }.getType();
                                // Gson builds an ArrayList for a List type, so the result fits the
                                // ArrayList field; an array of two objects gives two AppInfo
                                // entries.
                                appList = gson.fromJson(jsonArray.toString(), listType);

                                System.out.println("appsize------" + appList.size());

                                // Either an empty JSON array or an empty parsed list hides
                                // card_recycle, so the card never shows an empty list.
                                if (appList.size() != 0) {
                                    appAdapter = new AppListAdapter(context, appList);
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                                    appRecycler.setLayoutManager(layoutManager);
                                    appRecycler.setAdapter(appAdapter);

                                } else {
                                    card_recycle = findViewById(R.id.card_recycle);
                                    card_recycle.setVisibility(View.GONE);
                                }
                            } else {
                                card_recycle = findViewById(R.id.card_recycle);
                                card_recycle.setVisibility(View.GONE);
                            }
                            // card_app is hidden only when the ad container and card_recycle are
                            // both GONE; either one still showing keeps it.
                            if (nativeAdContainer.getVisibility() == View.GONE && findViewById(R.id.card_recycle).getVisibility() == View.GONE) {
                                findViewById(R.id.card_app).setVisibility(View.GONE);
                            }
                        } catch (JSONException | ClassCastException e) {
                            System.out.println("error" + e);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("error+++" + error);
                        // Only a missing connection produces a dialog; other errors are only
                        // logged.
                        if (error instanceof NoConnectionError) {
                            new androidx.appcompat.app.AlertDialog.Builder(context)
                                    .setMessage("Unable to connect to the server! Please ensure your internet is working!")
                                    .show()
                                    .setCancelable(true);
                        }
                        Log.e("error is ", "" + error);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("app_id", context.getPackageName());
                        return params;

                    }
                };
                Volley.newRequestQueue(context).add(request);
            }
        });
    }


    void showNativeAd() {
        // 100 selects NativeAdManager's native-image style.
        adManager.loadAd(ThankyouActivity.this, this, nativeAdContainer, 100);
    }

    @Override
    public void onBackPressed() {
        // Starts the home launcher as a new task and then ends the whole process with System.exit,
        // so no earlier screen of the app is shown again.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
        System.exit(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The full-screen flag is set before super.onCreate and setContentView, so the window
        // starts out without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thankyou);

        // Both views are looked up before showNativeAd and loadApps, whose callbacks use them.
        nativeAdContainer = findViewById(R.id.native_ad);
        appRecycler = findViewById(R.id.ry_applist);
        // Nested scrolling is turned off for the list, so it does not scroll separately from its
        // parent.
        ViewCompat.setNestedScrollingEnabled(appRecycler, false);

        adManager = NativeAdManager.getInstance();
        showNativeAd();
        loadApps(this);
    }

    @Override
    protected void onDestroy() {
        // The ad timer holds this activity and its views; cancelling it stops ticks from touching
        // a destroyed screen.
        adManager.reset();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Repeats the check made after the app list response, so card_app is also hidden when the
        // screen comes back.
        if (nativeAdContainer.getVisibility() == View.GONE && findViewById(R.id.card_recycle).getVisibility() == View.GONE) {
            findViewById(R.id.card_app).setVisibility(View.GONE);
        }
        super.onResume();
    }
}
