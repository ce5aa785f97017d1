// Stand-in for Toasty's es.dmoral.toasty.Toasty (not served by any registry here): Toasts whose
// view is a coloured, rounded TextView, red for errors, green for success and amber for warnings,
// optionally led by an icon. The text is the TextView's (toast.getView()).
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

    private static final int ERROR_COLOR = Color.parseColor("#D50000");
    private static final int SUCCESS_COLOR = Color.parseColor("#388E3C");
    private static final int WARNING_COLOR = Color.parseColor("#FFA900");

    private Toasty() {
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return make(context, message, duration, ERROR_COLOR, android.R.drawable.ic_delete);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return make(context, message, duration, SUCCESS_COLOR, android.R.drawable.checkbox_on_background);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, WARNING_COLOR, withIcon ? android.R.drawable.ic_dialog_alert : 0);
    }

    /**
     * Unlike the library, which uses its own drawables for the frame and the white icons, this
     * stub draws a rounded rectangle and uses platform icons, left untinted.
     */
    private static Toast make(Context context, CharSequence message, int duration, int color, int icon) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = Math.round(12 * density);

        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(24 * density);

        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setBackground(background);
        text.setPadding(padding * 2, padding, padding * 2, padding);
        if (icon != 0) {
            text.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            text.setCompoundDrawablePadding(padding);
        }

        Toast toast = new Toast(context);
        toast.setView(text);
        toast.setDuration(duration);
        return toast;
    }
}
