/*
 * Opens a full-screen, cancelable popup that loads the terms page into a WebView and reports
 * acceptance through the listener. The close button only dismisses the popup. The accept button
 * dismisses it and then calls onClick, so the callback fires only on acceptance.
 */
package net.bribenor.resources;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

public class TermsConditionsDialogBuilder {
    public static void openDialog(Context context, final Listener callback)
    {
        // The fullscreen no-title theme makes the popup cover the whole screen. FEATURE_NO_TITLE
        // is requested before setContentView, as the platform requires.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_terms_conditions_popup);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.accept_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onClick();
            }
        });
        WebView wv = (WebView)dialog.findViewById(R.id.termini_condizioni);
        // Loading starts before show(), so the page may still be fetching when the popup appears.
        wv.loadUrl("https://www.app-site.example/terms-conditions/");
        dialog.show();
    }

    public interface Listener {
        void onClick();
    }
}
