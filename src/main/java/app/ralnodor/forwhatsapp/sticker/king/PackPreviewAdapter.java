/*
 * Shows up to six sticker packs from the given list, each as a name and an icon fetched with Glide
 * from the pack's folder on the server. Tapping any row opens the pack list screen with the whole
 * list, not only the tapped pack.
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

public class PackPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used both for Glide requests and to start the list activity, so it must be able to start
     * activities.
     */
    Context context;

    ArrayList<StickerPack> packs;

    public PackPreviewAdapter(Context context, ArrayList<StickerPack> packs) {
        this.context = context;
        this.packs = packs;
    }

    @Override
    public int getItemCount() {
        // Caps the row count at six: a list of 10 packs shows positions 0 to 5, and a list of 3
        // shows all three.
        if (packs.size() < 6) {
            return packs.size();
        } else {
            return 6;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_arrival_sticker_icon_list, parent, false);
        return new PackPreviewViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder h, int position) {
        // The URL is the server base, then the pack id, then "/image1.webp", so a pack's first
        // image serves as its icon.
        RequestBuilder<Drawable> request = Glide.with(context).load(ServerUrls.stickerPacksUrl + packs.get(position).getId() + "/image1.webp");

        // The cast holds because onCreateViewHolder only ever creates PackPreviewViewHolder.
        PackPreviewViewHolder holder = (PackPreviewViewHolder) h;
        request.into(holder.iconView);

        holder.titleView.setText(packs.get(position).getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StickerPackListActivity.class);
                // Every pack in the list is passed, including those beyond the six rows shown.
                intent.putParcelableArrayListExtra("sticker_pack_list", packs);
                context.startActivity(intent);
            }
        });

    }

    public class PackPreviewViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;

        public PackPreviewViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.imgsticker);
            titleView = itemView.findViewById(R.id.txtpackname);
        }
    }
}
