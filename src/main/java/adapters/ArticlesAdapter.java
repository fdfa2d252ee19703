/*
 * Binds a list of articles to RecyclerView rows. onCreateViewHolder inflates each row and gives it
 * one click listener. onBindViewHolder fills the title and author, and starts a Glide picture load
 * when showImages is set. The article list is shared by reference with whoever passed it in, so
 * addArticles changes the caller's list too. Each picture view handed to Glide is remembered in
 * boundImages, so release can clear those loads and then forget the views.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.adapters.OnItemDataClickListener;
import com.galnonia.lovequotesmessages.models.Article;
import com.galnonia.lovequotesmessages.util.AppUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Rows of ArticlesListActivity: each article's picture, title and author; a tap goes to listener. */
public class ArticlesAdapter extends RecyclerView.Adapter<ArticlesAdapter.ArticleViewHolder> {

    protected final Activity activity;
    private final List<Article> articles;
    /** Hears a tap on a row, with the row's article. */
    public OnItemDataClickListener listener;
    /**
     * Package-private so the subclass can switch pictures off; it is read at bind time, so it must
     * be set before any row is bound.
     */
    boolean showImages = true;
    /** Each row picture once, however often its row is bound again. */
    private final Set<ImageView> boundImages = new HashSet<>();

    public ArticlesAdapter(Activity activity, List<Article> articles) {
        this.activity = activity;
        this.articles = articles;
    }

    /** Appends a page of articles to the adapter's list (the caller notifies the change). */
    public void addArticles(List<Article> more) {
        articles.addAll(more);
    }

    /** Stops the picture loads of the rows bound so far: the adapter is replaced or its screen closes. */
    public void release() {
        RequestManager requests = Glide.with(activity.getApplicationContext());
        // Emptying the set after the loop means a later release only touches views that were bound
        // again since.
        for (ImageView image : boundImages) {
            requests.clear(image);
        }
        boundImages.clear();
    }

    static class ArticleViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title, author;

        ArticleViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.article_image);
            title = view.findViewById(R.id.article_title);
            author = view.findViewById(R.id.article_author);
        }
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_article, parent, false);
        final ArticleViewHolder holder = new ArticleViewHolder(view);
        view.setOnClickListener(v -> {
            // The position is read when the tap happens, not captured at bind, so it stays right
            // after rows move; NO_POSITION, for a row being removed, is ignored.
            int position = holder.getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemDataClick(v, position, articles.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        Article article = articles.get(position);
        holder.title.setText(article.getTitle());
        String author = article.getAuthor();
        // A null or blank author hides the author line; e.g. "  " gives GONE and empty text, while
        // " Ann " shows "Ann".
        holder.author.setVisibility(author == null || author.trim().isEmpty() ? View.GONE : View.VISIBLE);
        holder.author.setText(author == null ? "" : author.trim());
        // Visibility is set on every bind because holders are recycled between rows.
        holder.image.setVisibility(showImages ? View.VISIBLE : View.GONE);
        if (showImages) {
            Glide.with(activity)
                    .load(AppUtils.buildImageUrl(article.getImgPath()))
                    .placeholder(R.drawable.default_background)
                    .error(R.drawable.default_background)
                    .centerCrop()
                    .into(holder.image);
            boundImages.add(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so nothing is ever bound from it.
        return articles == null ? 0 : articles.size();
    }
}
