/*
 * Wraps a plain Dialog whose content is the alert_dialog layout, with setters for the title,
 * message, icon, two buttons and a custom view slot. Each setter looks up its view in that layout.
 * setIcon and the button setters also make their views visible, so they must be called before show
 * to appear as configured.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tunnel.entclass.vpn.R;

/** The app's dialog on the alert_dialog layout. */
public class AppDialog {
    public interface OnButtonClickListener {
        void onClick(AppDialog dialog);
    }

    public final Dialog dialog;
    public final View view;

    public AppDialog(Context context) {
        dialog = new Dialog(context);
        // Inflated without a parent because setContentView attaches it to the dialog.
        view = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
        dialog.setContentView(view);
    }

    public void setTitle(String title, boolean bold) {
        TextView t = view.findViewById(R.id.title);
        t.setText(title);
        // A null family with a style selects the default typeface in that style.
        t.setTypeface(null, bold ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
    }

    public void setMessage(String message) {
        ((TextView) view.findViewById(R.id.message)).setText(message);
    }

    public void setMessageSelectable(boolean selectable) {
        ((TextView) view.findViewById(R.id.message)).setTextIsSelectable(selectable);
    }

    public void setIcon(int res) {
        ImageView icon = view.findViewById(R.id.icon);
        icon.setImageResource(res);
        icon.setVisibility(View.VISIBLE);
    }

    /**
     * A button with no listener dismisses the dialog. A listener replaces that behaviour, so it
     * must call dismiss itself to close the dialog.
     */
    private void button(int id, String text, OnButtonClickListener listener) {
        Button b = view.findViewById(id);
        b.setText(text);
        b.setVisibility(View.VISIBLE);
        b.setOnClickListener(v -> {
            if (listener != null) listener.onClick(this);
            else dismiss();
        });
    }

    public void setPositiveButton(String text, OnButtonClickListener listener) {
        button(R.id.positive, text, listener);
    }

    public void setNegativeButton(String text, OnButtonClickListener listener) {
        button(R.id.negative, text, listener);
    }

    /**
     * Each call adds another child to the custom frame; two calls show both views.
     */
    public void setView(View v) {
        ((FrameLayout) view.findViewById(R.id.custom)).addView(v);
    }

    public void setCancelable(boolean b) {
        dialog.setCancelable(b);
    }

    public void setCanceledOnTouchOutside(boolean b) {
        dialog.setCanceledOnTouchOutside(b);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
