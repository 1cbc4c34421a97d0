/*
 * Shows up to four sticker packs, each as a title and four images loaded with Glide from numbered
 * webp files in the pack's server folder. Tapping any row opens the pack list screen with the
 * complete list passed as a parcelable extra.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ralnodor.forwhatsapp.sticker.king.model.StickerPack;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;

public class StickerPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;

    ArrayList<StickerPack> stickerPacks;

    public StickerPreviewAdapter(Context context, ArrayList<StickerPack> stickerPacks) {
        this.context = context;
        this.stickerPacks = stickerPacks;
    }

    @Override
    public int getItemCount() {
        // Caps rows at four: 7 packs show positions 0 to 3, and 2 packs show both.
        if (stickerPacks.size() < 4) {
            return stickerPacks.size();
        } else {
            return 4;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_icon_list, parent, false);
        return new PreviewViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder h, int position) {
        // The first image, image1.webp, goes into the large main image; images 2 to 4 fill the
        // smaller views.
        RequestBuilder<Drawable> request = Glide.with(context).load(ServerUrls.stickerPacksUrl + stickerPacks.get(position).getId() + "/image1.webp");

        // The cast holds because onCreateViewHolder only ever returns PreviewViewHolder.
        PreviewViewHolder holder = (PreviewViewHolder) h;
        request.into(holder.mainImage);

        // Images 2 to 4 are requested for every pack, whatever its sticker count.
        Glide.with(context).load(ServerUrls.stickerPacksUrl + stickerPacks.get(position).getId() + "/image2.webp").into(holder.image2View);
        Glide.with(context).load(ServerUrls.stickerPacksUrl + stickerPacks.get(position).getId() + "/image3.webp").into(holder.image3View);
        Glide.with(context).load(ServerUrls.stickerPacksUrl + stickerPacks.get(position).getId() + "/image4.webp").into(holder.image4View);

        holder.titleView.setText(stickerPacks.get(position).getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StickerPackListActivity.class);
                // Every pack is passed, not only the four shown, so the list screen shows the full
                // set.
                intent.putParcelableArrayListExtra("sticker_pack_list", stickerPacks);
                context.startActivity(intent);
            }
        });

    }

    /**
     * As a non-static inner class, each holder keeps a reference to its adapter.
     */
    public class PreviewViewHolder extends RecyclerView.ViewHolder {
        ImageView mainImage, image2View, image3View, image4View;
        TextView titleView;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            mainImage = itemView.findViewById(R.id.imgsticker);
            image2View = itemView.findViewById(R.id.image2);
            image3View = itemView.findViewById(R.id.image3);
            image4View = itemView.findViewById(R.id.image4);
            titleView = itemView.findViewById(R.id.txtpackname);
        }
    }
}
