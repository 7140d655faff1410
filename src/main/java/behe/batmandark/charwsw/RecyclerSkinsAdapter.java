/*
 * Binds a list of RecycleModel entries to grid cells: each cell loads its picture from the
 * "fibster" asset folder by name and picks the like icon from the model's flag. Taps go through
 * SkinsHolder to the ClickListener given here. The adapter keeps the caller's list object, so the
 * owner changes that list and then calls notifyDataSetChanged.
 */
package behe.batmandark.charwsw;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.util.ArrayList;

public class RecyclerSkinsAdapter extends RecyclerView.Adapter<SkinsHolder> {
    private Context context;
    private ClickListener listener;
    private ArrayList<RecycleModel> recModel;

    public RecyclerSkinsAdapter(Context context, ArrayList<RecycleModel> recModel, ClickListener listener) {
        this.context = context;
        // Holds the caller's list itself, not a copy, so changes made by the owner show up on the
        // next bind.
        this.recModel = recModel;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SkinsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_dapter, parent, false);
        // Every holder gets the same listener, which receives the tapped adapter position.
        return new SkinsHolder(itemView, listener);

    }

    @Override
    public void onBindViewHolder(@NonNull SkinsHolder holder, int position) {

        try {
            // A missing asset throws here, which also skips the like icon below because both sit
            // in one try block.
            InputStream inputStream = context.getAssets().open("fibster/" + recModel.get(position).getImageMinecraft());
            holder.imageMineCraft.setImageDrawable(Drawable.createFromStream(inputStream, null));
            inputStream.close();

            // 0 shows the inactive heart; any other value shows the active one.
            if (recModel.get(position).getIsFavorite() == 0) {
                holder.imageLike.setImageResource(R.drawable.like_not_active);
            } else {
                holder.imageLike.setImageResource(R.drawable.like_active);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return recModel.size();
    }

    /**
     * Carries the asset file name with its extension and the favorite flag, which callers set to 0
     * or 1.
     */
    public static class RecycleModel {
        private String imageMinecraft;
        private int isFavorite;

        public String getImageMinecraft() {
            return imageMinecraft;
        }

        public void setImageMinecraft(String imageMinecraft) {
            this.imageMinecraft = imageMinecraft;
        }

        public int getIsFavorite() {
            return isFavorite;
        }

        public void setIsFavorite(int isFavorite) {
            this.isFavorite = isFavorite;
        }
    }
}
