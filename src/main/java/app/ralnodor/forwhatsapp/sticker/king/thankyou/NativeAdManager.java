/*
 * Fetches one promotional app entry from an ad backend, builds its view inside a caller's
 * LinearLayout, then animates it on a timer. loadAd cancels any earlier rotation, posts the
 * package name to the /getad endpoint with Volley, and hands the first element of the response's
 * "data" array to populateAd. populateAd inflates activity_ad, fills text, icon and images with
 * Glide, wires store and info clicks, and starts an AdRotationTask. The shared instance from
 * getInstance keeps the current Timer, so a screen showing an ad calls reset() when it goes away,
 * as ThankyouActivity does.
 */
package app.ralnodor.forwhatsapp.sticker.king.thankyou;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.ralnodor.forwhatsapp.sticker.king.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdManager {
    /**
     * The base address can be overridden through the ads.backend system property; the image URLs
     * below are built from it once, when the class loads, so changing baseUrl later does not
     * update them.
     */
    public static String baseUrl = System.getProperty("ads.backend", "https://ads-backend.example");
    public static String imageUrl = baseUrl + "/image";
    public static String nativeImageUrl = imageUrl + "/native/";
    public static String bannerImageUrl = imageUrl + "/banner";
    public static String iconUrl = imageUrl + "/icon/";
    /**
     * Holds the JSON body of the most recent request; loadAd rebuilds it on every call.
     */
    public static String requestBody;
    public static String marketUrl = "market://details?id=";
    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=";
    private static NativeAdManager instance;
    public Context context;
    private Timer timer;

    /**
     * Uses the system display density and truncates: with density 2.75, 50 dp gives 137.5, which
     * becomes 137 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Created on the first call and reused afterwards, so every caller shares the one Timer this
     * object holds.
     */
    public static NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    /**
     * Any key missing from the ad object makes getString throw JSONException, which is caught
     * below, so no view is added to layout and no timer starts.
     */
    private void populateAd(final Activity activity, JSONObject jsonObject, final LinearLayout layout, int type, Context context) {
        try {
            System.out.println(jsonObject);
            final String appId = jsonObject.getString("app_id");
            String app_name = jsonObject.getString("app_name");
            int count = 2;
            final String[] bannerImageList = new String[count];
            // Collects banner_image1 and banner_image2 into slots 0 and 1; AdRotationTask reads
            // both slots.
            for (int i = 1; i <= count; i++) {
                bannerImageList[i - 1] = jsonObject.getString("banner_image" + i);
            }
            String native_image = jsonObject.getString("native_image");
            String ad_icon = jsonObject.getString("icon");
            String description = jsonObject.getString("Description");
            // Inflated with attachToRoot false and added to layout only at the end, after all the
            // wiring has succeeded.
            final View adView = LayoutInflater.from(context).inflate(R.layout.activity_ad, layout, false);
            final RelativeLayout ad_layout = adView.findViewById(R.id.ad_layout);
            FrameLayout ctaContainer = adView.findViewById(R.id.call_to_action);
            ad_layout.setVisibility(View.VISIBLE);
            ImageView img_icon = adView.findViewById(R.id.image_icon);
            ImageView info = adView.findViewById(R.id.info);
            ImageView native_image_view = adView.findViewById(R.id.native_image);
            TextSwitcher textSwitcher = adView.findViewById(R.id.txt_switcher);
            // A ViewSwitcher holds at most two children and setFactory adds two new ones, so any
            // existing children are cleared first.
            if (textSwitcher.getChildCount() > 0) {
                textSwitcher.removeAllViews();
            }
            textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    TextView textView = new TextView(context);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    textView.setLayoutParams(layoutParams);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setTextSize(18);
                    textView.setTextColor(context.getResources().getColor(R.color.bg_colors));
                    return textView;
                }
            });
            // On each setText the new text slides in from the bottom while the old one slides out
            // at the top.
            textSwitcher.setInAnimation(activity, R.anim.slide_in_bottom);
            textSwitcher.setOutAnimation(activity, R.anim.slide_out_top);
            ImageSwitcher imageSwitcher = adView.findViewById(R.id.img_switcher);
            if (imageSwitcher.getChildCount() > 0) {
                imageSwitcher.removeAllViews();
            }
            imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    ImageView imageView = new ImageView(context);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    return imageView;
                }
            });

            RelativeLayout ad_container = adView.findViewById(R.id.ad_container);
            RelativeLayout middle_layout = adView.findViewById(R.id.middle_layout);

            // Type 100 shows a large native image, otherwise a rotating banner
            if (type == 100) {
                // The native style makes the container 210 dp tall with the 50 dp ad_layout strip
                // pinned to its bottom; on a density 2.0 screen that is 420 px and 100 px.
                ad_container.getLayoutParams().height = dpToPx(210);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(50));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ad_layout.setLayoutParams(layoutParams);
                middle_layout.setBackgroundColor(Color.TRANSPARENT);
                imageSwitcher.setVisibility(View.GONE);
                native_image_view.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(nativeImageUrl + native_image)
                        .into(native_image_view);
            } else {
                // The banner style keeps the container 50 dp tall, reuses ad_layout's inflated
                // params, pins it to the top, and loads the first banner from the "1/" folder
                // path.
                ad_container.getLayoutParams().height = dpToPx(50);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ad_layout.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                ad_layout.setLayoutParams(layoutParams);
                imageSwitcher.setVisibility(View.VISIBLE);
                native_image_view.setVisibility(View.GONE);
                Glide.with(activity)
                        .load(bannerImageUrl + "1/" + bannerImageList[0])
                        .into((ImageView) imageSwitcher.getCurrentView());
            }

            // Glide crops the icon to a circle.
            Glide.with(context)
                    .load(iconUrl + ad_icon)
                    .apply(new RequestOptions().circleCrop())
                    .into(img_icon);
            ctaContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = marketUrl + appId;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException anf) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(playStoreUrl + appId)));
                    }
                }
            });

            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final RelativeLayout developer_layout = adView.findViewById(R.id.developer_layout);
                    developer_layout.setVisibility(View.VISIBLE);
                    // The Handler is created inside a click callback, so it posts to the main
                    // thread; the developer panel hides itself 4000 ms after each tap.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            developer_layout.setVisibility(View.GONE);
                        }
                    }, 4000);
                }
            });
            // The first tick runs at once, then every 4000 ms, until reset(). Ticks run on the
            // Timer's own thread.
            timer = new Timer();
            // The timer field is overwritten here, which is why loadAd calls reset() before
            // getting here.
            timer.scheduleAtFixedRate(new AdRotationTask(this, activity, textSwitcher, app_name, type, context, bannerImageList, imageSwitcher, description), 0, 4000);
            layout.addView(adView);
        } catch (JSONException ex) {
            System.out.println(ex);
        }
    }

    /**
     * type 100 selects the native image style; any other value selects the banner style.
     */
    public void loadAd(final Activity activity, Context context, final LinearLayout layout, final int type) {
        reset();
        this.context = context;
        // Built by concatenation; Android package names contain only letters, digits, underscores
        // and dots, so the result is valid JSON without escaping.
        requestBody = "{\"app_id\":\"" + context.getPackageName() + "\"}";
        try {
            // A new Volley queue is made for each call; Volley delivers responses on the main
            // thread, where populateAd changes views.
            Volley.newRequestQueue(activity).add(new JsonObjectRequest(Request.Method.POST, baseUrl + "/getad", new JSONObject(requestBody),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Only the first entry of "data" is used; a missing or empty array
                                // throws JSONException and the ad container is hidden.
                                response = response.getJSONArray("data").getJSONObject(0);

                                populateAd(activity, response, layout, type, context);
                            } catch (JSONException e) {
                                layout.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                // Network errors leave the container as it is and show nothing.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }));
        } catch (JSONException e) {
            // new JSONObject declares JSONException, so parsing the body has to be caught even
            // though the text is built locally.
            e.printStackTrace();
        }
    }

    public void reset() {
        // Stops the rotation of the last ad shown, so it no longer holds or updates its screen.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    // Every tick alternates between the app name with the first banner and the description with the second banner
    class AdRotationTask extends TimerTask {
        final Activity activity;
        final TextSwitcher textSwitcher;
        final String appName;
        final int adStyle;
        final Context context;
        final String[] bannerImages;
        final ImageSwitcher imageSwitcher;
        final String description;
        /**
         * Starts true so the first tick, which runs at once, shows the app name and first banner;
         * only AdRotationStep reads and flips it, on the UI thread.
         */
        public boolean showFirstBanner = true;
        final NativeAdManager manager;

        AdRotationTask(NativeAdManager manager, final Activity activity, TextSwitcher textSwitcher, String appName, int adStyle, Context context, String[] bannerImages, ImageSwitcher imageSwitcher, String description) {
            this.manager = manager;
            this.activity = activity;
            this.textSwitcher = textSwitcher;
            this.appName = appName;
            this.adStyle = adStyle;
            this.context = context;
            this.bannerImages = bannerImages;
            this.imageSwitcher = imageSwitcher;
            this.description = description;
        }

        @Override
        public void run() {
            // TimerTask.run executes on the Timer thread, and views may only be changed on the UI
            // thread, so each tick is handed to runOnUiThread.
            activity.runOnUiThread(new AdRotationStep(this));
        }

        class AdRotationStep implements Runnable {
            final AdRotationTask task;

            AdRotationStep(AdRotationTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                // At 4000 ms per tick the app name shows at 0 ms, the description at 4000 ms, the
                // name again at 8000 ms, and so on.
                if (task.showFirstBanner) {
                    task.textSwitcher.setText(task.appName);
                    // Style 100 hides the image switcher, so banner loads are skipped.
                    if (task.adStyle != 100) {
                        Glide.with(task.context)
                                .load(bannerImageUrl + "1/" + task.bannerImages[0])
                                .into((ImageView) task.imageSwitcher.getCurrentView());
                    }
                } else {
                    ((TextView) task.textSwitcher.getNextView()).setTextSize(13);
                    ((TextView) task.textSwitcher.getNextView()).setMaxLines(3);
                    // The view about to be shown was set to 13 sp and 3 lines just above; a null
                    // description keeps the app name on screen.
                    if (task.description != null)
                        task.textSwitcher.setText(task.description);
                    if (task.adStyle != 100) {
                        // Each banner slot has its own folder: slot 0 loads from bannerImageUrl
                        // plus "1/", slot 1 from bannerImageUrl plus "2/".
                        Glide.with(task.context)
                                .load(bannerImageUrl + "2/" + task.bannerImages[1])
                                .into((ImageView) task.imageSwitcher.getCurrentView());
                    }
                }

                // Flipping after either branch makes consecutive ticks alternate.
                task.showFirstBanner = !task.showFirstBanner;
            }
        }
    }
}
