/*
 * Builds, fills and shows a full-screen dialog in one static call; Picasso loads the picture into
 * it asynchronously, while the dialog is already up.
 */
package net.bribenor.resources;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows one of the model's camera views full screen; a tap on the picture closes it.
 */
public class CameraViewDialogBuilder {
    public static void openFullImageDialog(Context context, String url)
    {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back closes it too, besides the tap on the picture.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_camera_view);

        ImageView imageView = (ImageView) dialog.findViewById(R.id.image_view);
        // The dialog shows before the image arrives, so the view stays empty until the load ends.
        Picasso.with(context).load(url).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
