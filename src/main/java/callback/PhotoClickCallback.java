/*
 * Handles a tap in the online photo grid by building a new dialog each time. The tapped index is
 * stored on the activity, and the photo is read from MainActivity.photoItems at that index. Its
 * thumbnail goes into the preview, and the activity fills the credit text. The use button
 * dismisses the dialog, shows the activity's loading dialog and calls returnSelectedImage.
 */
package callback;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.activities.OnlinePhotosListActivity;
import com.galnonia.lovequotesmessages.adapters.OnItemClickListener;
import com.galnonia.lovequotesmessages.models.PhotoItem;
import com.galnonia.lovequotesmessages.util.AppUtils;

/**
 * Action 26, the only one: a tap on an online photo selects it and shows it with its
 * photographer's credit (bindPhotographerCredit); "Use this photo" returns it to the caller.
 */
public class PhotoClickCallback implements OnItemClickListener {
    private final int action;
    private final OnlinePhotosListActivity activity;

    public PhotoClickCallback(int action, OnlinePhotosListActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onItemClick(View v, int position) {
        try {
            // Stored first, before the dialog is built, as the activity's record of the tapped
            // photo.
            activity.selectedIndex = position;
            // The grid position indexes MainActivity.photoItems, so the grid must list exactly
            // that shared list in the same order.
            PhotoItem item = MainActivity.photoItems.get(position);
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_photo_pick);
            Glide.with(activity).load(item.getThumbUrl()).placeholder(R.drawable.bg_splash).into((ImageView) dialog.findViewById(R.id.photoPreview));
            activity.bindPhotographerCredit((TextView) dialog.findViewById(R.id.photoCredit));
            dialog.findViewById(R.id.usePhotoButton).setOnClickListener(button -> {
                dialog.dismiss();
                activity.loadingDialog.show();
                OnlinePhotosListActivity.returnSelectedImage(activity);
            });
            dialog.show();
        } catch (Exception e) {
            // Any failure, such as a position outside photoItems, is logged here instead of
            // crashing the tap.
            AppUtils.logException(e);
        }
    }
}
