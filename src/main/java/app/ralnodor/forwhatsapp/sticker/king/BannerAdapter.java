/*
 * Shows a list of banners, one per HomeResponse item: the banner image is loaded with Glide from
 * the public URL plus the item's banner path, and tapping a banner opens StickerPackListActivity
 * with that item's sticker packs. There is only one view type, so every row inflates the same
 * layout and goes through the same bind path.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.ralnodor.forwhatsapp.sticker.king.model.HomeResponse;

import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * Declared as Object, but each element is cast to HomeResponse when bound or tapped, so any
     * other type here throws ClassCastException.
     */
    List<Object> items;
    /**
     * getItemViewType always returns this value, so the branch in onBindViewHolder is always
     * taken.
     */
    int defaultType = 0;

    public BannerAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return defaultType;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_list_item, parent, false);
        return new BannerViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == defaultType) {

            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            // The ad card in the shared layout is hidden on every bind, so only the banner shows.
            bannerViewHolder.adCard.setVisibility(View.GONE);
            // Example: a banner path of "a.png" gives publicUrl + "a.png", which is the domain
            // followed by "public/a.png".
            Glide
                    .with(context)
                    .load(ServerUrls.publicUrl + ((HomeResponse) items.get(position)).getBanner())
                    .into(bannerViewHolder.bannerImage);
            bannerViewHolder
                    .itemView
                    .setOnClickListener(v -> {
                        Intent intent = new Intent(context, StickerPackListActivity.class);
                        // The packs go under the "sticker_pack_list" key, which
                        // StickerPackListActivity reads in onCreate.
                        intent.putParcelableArrayListExtra("sticker_pack_list", ((HomeResponse) items.get(position)).getStickerPacks());
                        context.startActivity(intent);
                    });


        }

    }


    public class BannerViewHolder extends RecyclerView.ViewHolder {

        ImageView bannerImage;
        LinearLayout adLayout;
        CardView adCard, contentCard;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.imgbanner);
            adLayout = itemView.findViewById(R.id.linear_ad);
            contentCard = itemView.findViewById(R.id.card_content);
            adCard = itemView.findViewById(R.id.card_ad);
        }
    }
}
