package app.ralnodor.forwhatsapp.sticker.king;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A class that represents a holder for the sticker preview image.
 */

public class StickerViewHolder extends RecyclerView.ViewHolder {

	public SimpleDraweeView previewImage;

	StickerViewHolder(View itemView) {
		super(itemView);
		// The inflated layout must contain sticker_preview, or previewImage is null and the
		// adapter fails when sizing it.
		previewImage = itemView.findViewById(R.id.sticker_preview);
	}
}
