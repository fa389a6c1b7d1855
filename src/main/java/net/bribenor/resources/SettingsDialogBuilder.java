/*
 * Shows a cancelable options popup with 3D view, print, send message and delete actions. Each
 * action closes the popup and then calls the matching listener method. The checkPage string
 * decides whether the delete entry and the bar above it appear: they are hidden for "EXPLORE" and
 * "D3MSG" and shown for any other value.
 */
package net.bribenor.resources;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

public class SettingsDialogBuilder {

    public static void openDialog(Context context, final Listener callback, String checkPage)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_settings_popup);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.findViewById(R.id.d3_view_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.on3DViewClick();
            }
        });

        dialog.findViewById(R.id.d3_print_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onPrintClick();
            }
        });


        dialog.findViewById(R.id.send_3d_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onSendMessage();
            }
        });

        // The comparison is exact and case-sensitive. For example, "explore" takes the else branch
        // and shows the delete entry.
        if (checkPage.equals("EXPLORE") || checkPage.equals("D3MSG")) {
            dialog.findViewById(R.id.delete_object_settings).setVisibility(View.GONE);
            dialog.findViewById(R.id.del_up_bar).setVisibility(View.GONE);
        }
        else{
            dialog.findViewById(R.id.delete_object_settings).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.del_up_bar).setVisibility(View.VISIBLE);
        }
        // The handler is attached even when the row is hidden. A GONE view gets no taps, so
        // onDeleteClick can fire only on pages where delete is shown.
        dialog.findViewById(R.id.delete_object_settings).setOnClickListener(new View.OnClickListener() {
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
        void on3DViewClick();
        void onPrintClick();
        void onSendMessage();
    }

}
