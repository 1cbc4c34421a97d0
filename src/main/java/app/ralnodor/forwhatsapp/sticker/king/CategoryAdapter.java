/*
 * Shows one row per sticker category, with its name and a nested horizontal list of its sticker
 * packs built by StickerPreviewAdapter. A "see all" link, visible only for categories with three
 * or more packs, opens StickerPackListActivity with that category's packs.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ralnodor.forwhatsapp.sticker.king.model.StickerCategory;
import app.ralnodor.forwhatsapp.sticker.king.model.StickerPack;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * Each element is cast to StickerCategory when it is bound, so the list must hold only that
     * type.
     */
    List<Object> categories;
    String[] titles;
    int defaultIndex = 0;

    public CategoryAdapter(Context context, List<Object> categories) {

        this.context = context;
        this.categories = categories;
        // Sized once, from the category count at construction.
        titles = new String[categories.size()];
    }

    /**
     * Gives each bound row its own LinearLayoutManager and StickerPreviewAdapter, so a recycled
     * row does not keep the previous category's packs.
     */
    private void bindPackList(CategoryViewHolder categoryViewHolder, String name, int position) {

        ArrayList<StickerPack> stickerPackList = ((StickerCategory)categories.get(position)).getStickerPacks();

        // Example: a category with 2 packs hides the link, and one with 3 or more shows it.
        if(stickerPackList.size() >= 3){
            categoryViewHolder.seeAllText.setVisibility(View.VISIBLE);
        }else{
            categoryViewHolder.seeAllText.setVisibility(View.GONE);
        }

        // A horizontal, non-reversed layout makes the packs scroll sideways inside the vertical
        // category list.
        categoryViewHolder.packList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        StickerPreviewAdapter stickerPreviewAdapter = new StickerPreviewAdapter( context, stickerPackList);
        categoryViewHolder.packList.setAdapter(stickerPreviewAdapter);

    }


    @Override
    public int getItemCount() {
        return categories.size();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_item, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        categoryViewHolder.titleText.setText(((StickerCategory)categories.get(position)).getName());
        bindPackList(categoryViewHolder, titles[position], position);

        // The listener is replaced on every bind, so a tap uses the position this row was last
        // bound with.
        categoryViewHolder.seeAllText.setOnClickListener(view -> {
            Intent intent = new Intent(context, StickerPackListActivity.class);
            // This is the same "sticker_pack_list" key that StickerPackListActivity reads and that
            // BannerAdapter also uses.
            intent.putParcelableArrayListExtra("sticker_pack_list", ((StickerCategory) categories.get(position)).getStickerPacks());
            context.startActivity(intent);
        });
    }


    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView titleText, seeAllText;
        RecyclerView packList;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.txtstickercategoryname);
            seeAllText = itemView.findViewById(R.id.txtseeall);
            packList = itemView.findViewById(R.id.rcview);
        }
    }

}
