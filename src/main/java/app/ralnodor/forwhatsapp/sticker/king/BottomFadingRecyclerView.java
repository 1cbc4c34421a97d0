/*
 * A RecyclerView whose top fading-edge strength is forced to zero, so the top edge never fades
 * while any other enabled fading edge still can. Each of the three constructors only passes its
 * arguments to RecyclerView.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class BottomFadingRecyclerView extends RecyclerView {
    public BottomFadingRecyclerView(Context context) {
        super(context);
    }

    public BottomFadingRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomFadingRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return 0;
    }
}
