package net.bribenor.resources;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * Tells that the account is not confirmed yet and offers to send the confirmation e-mail again.
 */
public class SendConfirmationDialogBuilder {
    public static void openDialog(Context context, final Listener callback)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_send_confirmation);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling by back or an outside tap never calls onSendClick.
                dialog.dismiss();
                callback.onSendClick();
            }
        });

        dialog.show();
    }

    public interface Listener {
        void onSendClick();
    }
}
