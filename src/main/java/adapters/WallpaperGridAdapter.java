/*
 * Draws a grid that has no backing list: the position alone decides the file, so position 0 loads
 * bg1.jpg and position 54 loads bg55.jpg. Glide reads each file from the android_asset URI and
 * crops it to its cell. A click listener set on each bind reports the holder's current position.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.adapters.OnItemClickListener;

/**
 * The background picker's grid (WallpaperActivity): the app's backgrounds,
 * assets/backgrounds/bg1.jpg to bg55.jpg, position p showing bg(p+1); a tap goes to
 * onItemClickListener with the position.
 */
public class WallpaperGridAdapter extends RecyclerView.Adapter<WallpaperGridAdapter.Holder> {
    /**
     * This count must match the bgN.jpg files in assets; a higher count would ask Glide for files
     * that do not exist.
     */
    public static final int BACKGROUND_COUNT = 55;

    private final Context context;
    public OnItemClickListener onItemClickListener;

    public WallpaperGridAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_wallpaper, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Glide.with(context).load("file:///android_asset/backgrounds/bg" + (position + 1) + ".jpg").centerCrop().into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (onItemClickListener != null && at != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(v, at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return BACKGROUND_COUNT;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.wallpaperImage);
        }
    }
}
