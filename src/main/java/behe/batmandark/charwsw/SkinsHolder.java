/*
 * Holds the preview and like views of one grid cell and forwards taps on them to the ClickListener
 * passed in, along with the cell's adapter position. The position is read at tap time, not bind
 * time, so it stays correct after items are removed. Taps arriving while the position is
 * NO_POSITION, as during a layout change, are dropped.
 */
package behe.batmandark.charwsw;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SkinsHolder extends RecyclerView.ViewHolder implements ClickListener {
    ImageView imageMineCraft;
    ImageView imageLike;
    Context context;
    ClickListener onGridClickListener;

    /**
     * Both tap handlers capture click; a null listener makes taps do nothing.
     */
    public SkinsHolder(@NonNull View itemView, ClickListener click) {
        super(itemView);
        imageMineCraft = itemView.findViewById(R.id.skin_preview);
        imageLike = itemView.findViewById(R.id.add_to_favorites);
        context = itemView.getContext();

        imageMineCraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (click != null) {
                    int position = SkinsHolder.this.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        click.onGridClick(position);
                    }
                }
            }
        });

        imageLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (click !=null){
                    int position = SkinsHolder.this.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION){
                        click.onLikeClick(position);
                    }
                }
            }
        });
    }

    @Override
    public void onGridClick(int pos) {
        onGridClickListener.onGridClick(getAdapterPosition());
    }

    @Override
    public void onLikeClick(int pos) {

    }
}
