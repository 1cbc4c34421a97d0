/*
 * Binds each sticker pack to a row with its name, a strip of preview images loaded by Glide, and
 * an add button, and sends taps to the pack details screen. A tap on a row, or on the button of a
 * pack that is not whitelisted, stores the pack in pendingPack and shows the shared interstitial
 * when it is loaded. The interstitial's close listener then opens details for pendingPack and
 * requests the next ad. With no ad loaded, details open at once. maxPreviewImages starts at zero,
 * so rows show no previews until setMaxPreviewImages has set it.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.ralnodor.forwhatsapp.sticker.king.model.PreferenceStore;
import app.ralnodor.forwhatsapp.sticker.king.model.StickerPack;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

/**
 * Lists every pack with a row of preview images and an add button. Opening a pack goes through the
 * interstitial when it is loaded.
 */
public class StickerPackAdapter extends RecyclerView.Adapter {
    Context context;
    private final PackClickListener listener;
    private List<StickerPack> stickerPacks;
    /**
     * Zero until setMaxPreviewImages runs; bindPackView takes the minimum of this and the pack's
     * count, so zero means no previews.
     */
    private int maxPreviewImages;
    public static SparseBooleanArray expandedStates = new SparseBooleanArray();

    Boolean adShown = false;

    /**
     * Supplied by the caller; setupInterstitialAd replaces its listener so that closing the ad
     * opens pendingPack.
     */
    InterstitialAd interstitialAd;
    /**
     * Pack to open from the interstitial listener, set before the interstitial is shown.
     */
    StickerPack pendingPack;

    PreferenceStore preferences;

    StickerPackAdapter(Context context, final List<StickerPack> stickerPacks, final PackClickListener listener, InterstitialAd interstitialAd) {
        this.stickerPacks = stickerPacks;
        this.listener = listener;
        this.context = context;
        this.interstitialAd = interstitialAd;

        preferences = new PreferenceStore(context);
    }

    private void setBackgroundCompat(View view, Drawable drawable) {
        // setBackground exists only from API 16 (JELLY_BEAN); older devices fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    private void openPackDetails(StickerPack pack, View view) {
        // Must be stored before show() is called, so the listener opens this pack rather than an
        // earlier one.
        pendingPack = pack; // Save the pack for when the ad is closed
        // With no loaded ad, details open directly with the same extras the close listener uses,
        // so both paths give the same screen.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            Intent intent = new Intent(view.getContext(), StickerPackDetailsActivity.class);
            intent.putExtra("show_up_button", true);
            intent.putExtra("sticker_pack", pack);
            view.getContext().startActivity(intent);
        }
    }

    private void updateAddButton(final StickerPackViewHolder holder, final ImageView addButton, final StickerPack pack) {
        // Whitelisted packs get the added icon, no click handler and no ripple background; every
        // other pack gets the arrow, which opens details.
        if (pack.isWhitelisted()) {
            addButton.setImageResource(R.drawable.sticker_3rdparty_added);
            addButton.setClickable(false);
            addButton.setOnClickListener(null);
            setBackgroundCompat(addButton, null);
        } else {
            addButton.setImageResource(R.drawable.ic_right_arrow);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same flow as openPackDetails, but it starts the activity from the adapter's
                    // context instead of the clicked view's context.
                    pendingPack = pack;
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {

                        Intent intent = new Intent(context, StickerPackDetailsActivity.class);
                        intent.putExtra("show_up_button", true);
                        intent.putExtra("sticker_pack", pack);
                        context.startActivity(intent);
                    }

                }
            });

            // Resolves the theme's selectableItemBackground to a resource id so the button shows
            // touch feedback; the local context hides the field of the same name.
            TypedValue typedValue = new TypedValue();
            Context context = addButton.getContext();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
            addButton.setBackgroundResource(typedValue.resourceId);
        }
    }

    private void setupInterstitialAd() {
        // Each call replaces the listener on the shared interstitial, and createPackViewHolder
        // calls this for every new holder, so the last listener set is the one in effect.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // This is called when the ad is closed
                super.onAdClosed();
                // Open the stored pack details
                Intent intent = new Intent(context, StickerPackDetailsActivity.class);
                intent.putExtra("show_up_button", true);
                intent.putExtra("sticker_pack", pendingPack);
                context.startActivity(intent);

                // Asks for the next ad right after details open, so a later tap can show it once
                // it has loaded.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickerPacks.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createPackViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPackView((StickerPackViewHolder) holder, position);
    }

    public void bindPackView(StickerPackViewHolder holder, int position) {
        final StickerPack pack = stickerPacks.get(position);
        Context context = holder.publisherView.getContext();
        holder.titleView.setText(pack.getName());

        holder.rootView.setOnClickListener(view -> openPackDetails(pack, view));

        // Recycled rows still hold the previous pack's images, so they are removed before this
        // pack's images are added.
        holder.previewContainer.removeAllViews();

        // For example, a maximum of 4 with a 3-sticker pack gives 3 images, and a 30-sticker pack
        // gives 4.
        int numberOfImageToBeDisplayed = Math.min(this.maxPreviewImages, stickerPacks.get(position).getCount());

        for (int i = 0; i < numberOfImageToBeDisplayed; i++) {
            final SimpleDraweeView simpleDraweeView = (SimpleDraweeView) LayoutInflater.from(context)
                    .inflate(R.layout.sticker_pack_list_item_image, holder.previewContainer, false);
            // Image files are numbered from 1, so i = 0 loads image1.webp.
            Glide.with(context).load(ServerUrls.stickerPacksUrl + pack.getId() + "/image" + (i + 1) + ".webp").into(simpleDraweeView);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) simpleDraweeView.getLayoutParams();
            int imageSize = holder.previewContainer.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
            // Spreads the leftover width over the gaps between the maximum number of images.
            // Example: width 400 px, 4 images of 80 px, no margins gives (400 - 320) / 3 = 26 px.
            // Before the container is measured its width is 0, so padding is negative and no
            // margin is added.
            int padding = (holder.previewContainer.getMeasuredWidth() - (this.maxPreviewImages * imageSize)) / (this.maxPreviewImages - 1) - layoutParams.leftMargin - layoutParams.rightMargin;

            // The last image gets no extra right margin, so space falls only between images.
            if (i != numberOfImageToBeDisplayed - 1 && padding > 0) {
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin + padding, layoutParams.bottomMargin);
                simpleDraweeView.setLayoutParams(layoutParams);
            }

            holder.previewContainer.addView(simpleDraweeView);
        }
        updateAddButton(holder, holder.addButton, pack);
    }

    /**
     * Replaces the list without notifying RecyclerView, so rows change only after a notify call or
     * a rebind.
     */
    public void setStickerPacks(List<StickerPack> stickerPacks) {
        this.stickerPacks = stickerPacks;
    }

    public StickerPackViewHolder createPackViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.sticker_packs_list_item, parent, false);
        // Runs once for each holder created, so the interstitial listener is set again on every
        // holder creation.
        setupInterstitialAd();
        return new StickerPackViewHolder(view);
    }

    void setMaxPreviewImages(int maxPreviewImages) {
        // Only a changed value triggers the full rebind, so calls with the same count cost
        // nothing.
        if (this.maxPreviewImages != maxPreviewImages) {
            this.maxPreviewImages = maxPreviewImages;
            notifyDataSetChanged();
        }
    }

    public interface PackClickListener {
        void onPackClicked(StickerPack pack);
    }
}
