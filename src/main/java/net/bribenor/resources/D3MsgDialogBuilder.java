/*
 * Shows a titleless, cancelable popup with a transparent window background, and reports a tap on
 * its send button to the caller's listener. Closing it with back or an outside tap calls nothing.
 */
package net.bribenor.resources;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

public class D3MsgDialogBuilder {
    public static void openDialog(Context context, final Listener callback)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_d3msg_popup);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.findViewById(R.id.send_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup before calling back, so the callback runs with the dialog
                // already gone.
                dialog.dismiss();
                callback.onOkClick();
            }
        });

        dialog.show();
    }

    public interface Listener {
        void onOkClick();
    }
}
