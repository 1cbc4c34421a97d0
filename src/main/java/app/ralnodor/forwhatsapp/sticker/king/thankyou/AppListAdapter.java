/*
 * Shows a RecyclerView list of AppInfo entries, each with name, description, an icon loaded by
 * Glide, and a divider between rows. onCreateViewHolder inflates app_view into an AppViewHolder
 * and onBindViewHolder fills it. Tapping the icon or the install button opens the app's store
 * page, first through the market: scheme and, if no activity handles that, through the Play Store
 * web address.
 */
package app.ralnodor.forwhatsapp.sticker.king.thankyou;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ralnodor.forwhatsapp.sticker.king.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AppListAdapter extends RecyclerView.Adapter {
    public static String marketUrl = "market://details?id=";
    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=";
    /**
     * Read once when the adapter is built, so later changes to NativeAdManager.iconUrl do not
     * reach an existing adapter.
     */
    String iconBaseUrl = NativeAdManager.iconUrl;
    /**
     * The caller's list is kept by reference; getItemCount reads its size on each call.
     */
    ArrayList<AppInfo> apps;
    private final Context context;

    public AppListAdapter(Context context, ArrayList<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns an AppViewHolder, whatever the
        // viewType.
        bindApp((AppViewHolder) holder, position);
    }

    public void bindApp(AppViewHolder holder, final int position) {
        AppInfo currentApp = apps.get(position);

        final String appId = currentApp.getAppId();
        holder.nameView.setText(currentApp.getAppName());
        holder.descriptionView.setText(currentApp.getDescription());
        Glide.with(context)
                .load(iconBaseUrl + currentApp.getIcon())
                .into(holder.iconView);
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If no app on the device handles market: links, startActivity throws
                // ActivityNotFoundException and the web page for the same app id is opened
                // instead.
                String url = marketUrl + appId;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException anf) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(playStoreUrl + appId)));
                }
            }
        });
        holder.installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = marketUrl + appId;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException anf) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(playStoreUrl + appId)));
                }
            }
        });
        // Every row but the last shows its divider: with 5 apps, positions 0 to 3 show it and
        // position 4 hides it. Both branches set visibility because holders are recycled between
        // positions.
        if (position != apps.size() - 1)
            holder.divider.setVisibility(View.VISIBLE);
        else
            holder.divider.setVisibility(View.GONE);
    }

    public AppViewHolder createAppViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_view, parent, false);
        return new AppViewHolder(view);
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView descriptionView;
        public ImageView iconView;
        RelativeLayout installButton;
        View divider;

        public AppViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            descriptionView = itemView.findViewById(R.id.tv_description);
            iconView = itemView.findViewById(R.id.app_image);
            installButton = itemView.findViewById(R.id.btn_install);
            divider = itemView.findViewById(R.id.view);
        }
    }
}
