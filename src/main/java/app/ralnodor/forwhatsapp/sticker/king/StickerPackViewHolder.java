/*
 * Holds one pack row's views, each looked up by id once when the row is created so that binding
 * reuses them.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class StickerPackViewHolder extends RecyclerView.ViewHolder {
    View rootView;
    TextView titleView;
    TextView publisherView;
    TextView fileSizeView;
    ImageView addButton;
    /**
     * The adapter adds preview images here, and its measured width sets the spacing between them.
     */
    LinearLayout previewContainer;

    StickerPackViewHolder(View view) {
        super(view);
        rootView = view;
        titleView = view.findViewById(R.id.sticker_pack_title);
        publisherView = view.findViewById(R.id.sticker_pack_publisher);
        fileSizeView = view.findViewById(R.id.sticker_pack_filesize);
        addButton = view.findViewById(R.id.add_button_on_list);
        previewContainer = view.findViewById(R.id.sticker_packs_list_item_image_list);
    }
}
