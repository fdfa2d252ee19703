package listeners;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/** A link in the photographer's credit: a tap goes to listener; drawn in the link colour, not underlined. */
public class LinkSpan extends ClickableSpan {
    public View.OnClickListener listener;

    @Override
    public void onClick(@NonNull View widget) {
        // With no listener set, a tap does nothing.
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint paint) {
        // super applies the link colour and underline; only the underline is then taken off.
        super.updateDrawState(paint);
        paint.setUnderlineText(false);
    }
}
