/*
 * Shows search-term strings as rows, each a single TextView filled from terms at bind time. The
 * click listener is set again on every bind and reads the holder's adapter position at tap time. A
 * tap therefore reports the row's current position, not the one it was bound at. Taps are dropped
 * while clickListener is null or the row has no position. The terms list is held by reference, so
 * its owner must notify the adapter after changing it.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.adapters.OnItemClickListener;

import java.util.ArrayList;

/**
 * The suggested search terms of the online photos, one chip-like row each in a horizontal list; a
 * tap goes to clickListener with the position. (Not the app's category adapter of the same name.)
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {
    private final Context context;
    private final ArrayList<String> terms;
    private final int mode;
    public OnItemClickListener clickListener;

    public CategoryAdapter(Context context, ArrayList<String> terms, int mode) {
        this.context = context;
        this.terms = terms;
        this.mode = mode;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_search_term, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.term.setText(terms.get(position));
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (clickListener != null && at != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(v, at);
            }
        });
    }

    @Override
    public int getItemCount() {
        // terms must not be null: the count is read straight from it.
        return terms.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView term;

        Holder(View itemView) {
            super(itemView);
            term = itemView.findViewById(R.id.searchTerm);
        }
    }
}
