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
import com.galnonia.lovequotesmessages.models.PhotoItem;

import java.util.List;

/**
 * The grid of online photos (OnlinePhotosListActivity) over the list it is given, which the
 * screen fills page after page: each photo's thumbnail; a tap goes to clickListener with the
 * position.
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.Holder> {
    private final Context context;
    /**
     * Held by reference: the screen fills and empties this same list, then tells the adapter.
     */
    private final List<PhotoItem> photos;
    private final int mode;
    public OnItemClickListener clickListener;

    public PhotoGridAdapter(Context context, List<PhotoItem> photos, int mode) {
        this.context = context;
        this.photos = photos;
        this.mode = mode;
    }

    /** The list was emptied for a new search: nothing of the old one is drawn. */
    public void resetItems() {
        // A full rebind because old positions no longer match; call it after the list is emptied.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_online_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Placeholder while loading and error_image if the load fails.
        Glide.with(context).load(photos.get(position).getThumbUrl()).placeholder(R.drawable.bg_splash)
                .error(R.drawable.error_image).centerCrop().into(holder.photo);
        // The position is read when tapped, so a row moved since binding reports where it is now;
        // taps during removal are dropped.
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (clickListener != null && at != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(v, at);
            }
        });
    }

    @Override
    public int getItemCount() {
        // photos must not be null; there is no empty fallback.
        return photos.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView photo;

        Holder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.onlinePhoto);
        }
    }
}
