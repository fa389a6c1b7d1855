/*
 * Shows a cancelable, titleless confirmation popup whose message is the given string resource. It
 * calls onDeleteClick only when the delete area is tapped; cancelling with back or an outside tap
 * calls nothing.
 */
package net.bribenor.resources;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class DeleteDialogBuilder {
    public static void openDialog(Context context, @StringRes int text, final Listener callback)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_delete_popup);

        // The message view is looked up inside the popup's own layout, so this must come after
        // setContentView. The text argument is a string resource id, not literal text.
        TextView textView = (TextView)dialog.findViewById(R.id.text);
        textView.setText(text);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.findViewById(R.id.delete_now_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onDeleteClick();
            }
        });

        dialog.show();
    }

    public interface Listener {
        void onDeleteClick();
    }

}
