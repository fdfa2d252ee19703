/*
 * Builds the picture pager's pages from the static MainActivity.quoteImageList. The page count
 * follows that list's size. For each position the pager asks for, a page is inflated from
 * item_quote_image and its picture is loaded asynchronously by Glide. The page view itself is the
 * key object, which the pager later hands back to isViewFromObject and destroyItem.
 */
package ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.DetailQuoteImageActivity;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;

/**
 * Pages of the picture pager, one per picture of MainActivity.quoteImageList: the picture
 * (AppUtils.buildServeUrl) in the page's imageView. Each page is tagged "View" + its position, so
 * the reload finds the visible one.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final DetailQuoteImageActivity activity;

    public ImagePagerAdapter(DetailQuoteImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing instead of throwing.
        return MainActivity.quoteImageList == null ? 0 : MainActivity.quoteImageList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This identity check works only because instantiateItem returns the page view itself as
        // its key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated with attachToRoot false because the page is attached explicitly by addView
        // below; attaching it here as well would add it twice.
        View page = LayoutInflater.from(activity).inflate(R.layout.item_quote_image, container, false);
        // The tag is built from the position, for example "View3" for position 3, so the page can
        // be found later with findViewWithTag.
        page.setTag("View" + position);
        AppCompatImageView imageView = page.findViewById(R.id.imageView);
        // Glide shows bg_splash while the load runs, swaps in error_image if it fails, and
        // fitCenter scales the whole picture into the view without cropping.
        Glide.with(activity)
                .load(AppUtils.buildServeUrl(MainActivity.quoteImageList.get(position).getImagePath()))
                .placeholder(R.drawable.bg_splash)
                .error(R.drawable.error_image)
                .fitCenter()
                .into(imageView);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same view that instantiateItem added, which the pager passes back as object.
        container.removeView((View) object);
    }
}
