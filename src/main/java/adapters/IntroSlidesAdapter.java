/*
 * Turns a list of IntroSlide objects into pages. Each page is inflated from intro_slide, and its
 * three views are found once in the holder. Binding then copies the slide's title, description and
 * drawable into them. There are no listeners, and no state beyond the list, which is held by
 * reference.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.models.IntroSlide;

import java.util.List;

/** Pages of IntroActivity's ViewPager2: each slide's title, description and picture. */
public class IntroSlidesAdapter extends RecyclerView.Adapter<IntroSlidesAdapter.SlideViewHolder> {

    private final Context context;
    private final List<IntroSlide> slides;

    public IntroSlidesAdapter(Context context, List<IntroSlide> slides) {
        this.context = context;
        this.slides = slides;
    }

    static class SlideViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title, description;

        SlideViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.intro_slide_image);
            title = view.findViewById(R.id.intro_slide_title);
            description = view.findViewById(R.id.intro_slide_description);
        }
    }

    @Override
    public SlideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.intro_slide, parent, false);
        return new SlideViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SlideViewHolder holder, int position) {
        IntroSlide slide = slides.get(position);
        holder.title.setText(slide.getTitle());
        holder.description.setText(slide.getDescription());
        // getImage() is taken as a drawable resource ID, not as a URL or a file path.
        holder.image.setImageResource(slide.getImage());
    }

    @Override
    public int getItemCount() {
        // slides must be non-null; each slide is exactly one page.
        return slides.size();
    }
}
