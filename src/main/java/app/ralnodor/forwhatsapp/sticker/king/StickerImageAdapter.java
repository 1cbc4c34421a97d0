/*
 * Feeds a RecyclerView with preview images of one sticker pack, fetched by URL from the sticker
 * server. Cells are built square at imageSize with even padding, then each bound row shows the
 * placeholder resource before Glide loads that position's webp into it.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.ralnodor.forwhatsapp.sticker.king.model.StickerPack;

/**
 * An adapter to transform a sticker preview image into a ViewHolder.
 **/
public class StickerImageAdapter extends RecyclerView.Adapter {
	Context context;
	private final int imageSize;
	private final LayoutInflater inflater;
	private final int placeholderRes;
	private StickerPack stickerPack;
	private int padding;
	private int maxCount = 0;

	StickerImageAdapter(Context context, LayoutInflater inflater, int placeholderRes, int imageSize, int padding, StickerPack pack) {
		this.imageSize = imageSize;
		this.padding = padding;
		this.context = context;
		this.inflater = inflater;
		this.placeholderRes = placeholderRes;
		this.stickerPack = pack;
	}

	@Override
	public int getItemCount() {
		int count = stickerPack.getCount();
		// A maxCount of zero or less means no cap; a positive value limits rows to the smaller of
		// it and the pack count, e.g. count 30 and maxCount 4 gives 4 rows.
		return maxCount > 0 ? Math.min(count, maxCount) : count;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createStickerViewHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder uncastHolder, int position) {
		bindStickerImage((StickerViewHolder) uncastHolder, position);
	}

	public void bindStickerImage(StickerViewHolder holder, int position) {
		// Resetting to the placeholder clears the image a recycled holder showed for an earlier
		// position.
		holder.previewImage.setImageResource(placeholderRes);
		// Positions are zero-based but image files are numbered from one: position 0 of pack id
		// "p1" loads ServerUrls.stickerPacksUrl + "p1/image1.webp".
		String imgURL = ServerUrls.stickerPacksUrl + stickerPack.getId() + "/image" + (position + 1) + ".webp";
		Glide.with(context).load(imgURL).apply(new RequestOptions().placeholder(R.drawable.thumbnail)).into(holder.previewImage);
	}

	public StickerViewHolder createStickerViewHolder(ViewGroup viewGroup, int viewType) {
		View itemView = inflater.inflate(R.layout.sticker_image, viewGroup, false);
		StickerViewHolder stickerViewHolder = new StickerViewHolder(itemView);
		ViewGroup.LayoutParams layoutParams = stickerViewHolder.previewImage.getLayoutParams();
		// Width and height are both forced to imageSize so every cell is square whatever the
		// layout file sets.
		layoutParams.height = imageSize;
		layoutParams.width = imageSize;
		stickerViewHolder.previewImage.setLayoutParams(layoutParams);
		stickerViewHolder.previewImage.setPadding(padding, padding, padding, padding);
		return stickerViewHolder;
	}
}
