/*
 * Binds the shared background list to a grid of square cards and reports taps through a listener.
 * The constructor keeps the repository's list itself, so getItemCount and binding follow that
 * list's current contents. On bind, each holder sizes its card from the screen width. On click, it
 * looks up the item at its current adapter position and passes it to the listener if one is set.
 */
package com.ixlavio.kurdkey.TextToImage;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlavio.kurdkey.R;

import java.util.ArrayList;

public class    TextToImageAdapter extends RecyclerView.Adapter<TextToImageAdapter.BackgroundViewHolder> {

    private ArrayList<BackgroundRepository.BackgroundItem> backgrounds;

    /**
     * Uses the system display metrics, so the result is the full screen width, not the width of
     * the RecyclerView's parent.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onBindViewHolder(@NonNull BackgroundViewHolder holder, final int position) {
        // For example, a width of 1080 gives 1080 / 6 = 180 by integer division. Padding is
        // (int)(180 * 0.2) = 36 and the cell is 180 - 36 = 144. The margins are 18 on each side,
        // so each cell spans 180 px, one sixth of the width, to match the six-column grid.
        int padding = (int) (getScreenWidth() / 6 * 0.2f); // 10% for each side
        int cellSize = getScreenWidth() / 6 - padding;
        // The cast requires the card in tti_row to sit inside a FrameLayout; other layout params
        // would throw ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.cardView.getLayoutParams();
        layoutParams.width = cellSize;
        layoutParams.height = cellSize;
        layoutParams.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
        holder.cardView.setLayoutParams(layoutParams);
        // The image is set as the view's background, so it is drawn stretched to the cell.
        holder.backgroundView.setBackgroundResource(backgrounds.get(position).imageResId);

    }

    @NonNull
    @Override
    public BackgroundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.tti_row, parent, false);
        return new BackgroundViewHolder(view);
    }

    public class BackgroundViewHolder extends RecyclerView.ViewHolder {

        private View backgroundView;
        private CardView cardView;

        public BackgroundViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            backgroundView = itemView.findViewById(R.id.iv_bg);
            backgroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The position is read at click time, not bind time, so the item matches
                        // the holder's current place in the list.
                        itemClickListener.onBackgroundSelected(backgrounds.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    private OnBackgroundSelectedListener itemClickListener;

    public TextToImageAdapter() {
        // Shares the repository's list object rather than copying it.
        backgrounds = BackgroundRepository.getBackgrounds();
    }

    public void setItemClickListener(OnBackgroundSelectedListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return backgrounds.size();
    }

    public interface OnBackgroundSelectedListener {
        void onBackgroundSelected(BackgroundRepository.BackgroundItem item);
    }
    
    
    
}
