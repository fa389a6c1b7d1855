/*
 * Hosts the QR scanner and returns its outcome to whichever activity started this one for a
 * result. onCreate puts a new QRCodeFragment in fragment_container; that fragment sets RESULT_OK
 * with the scanned code under CODE_EXTRA and finishes, while a back press ends the activity with
 * RESULT_CANCELED.
 */
package net.bribenor.app.qrcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import net.bribenor.app.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class QRCodeActivity extends AppCompatActivity {
    public static final String CODE_EXTRA = "CODE_EXTRA";

    public static final int QR_CODE_ACTIVITY_REQUEST = 3142;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        openFragment();
    }

    private void openFragment() {
        QRCodeFragment qrCodeFragment = QRCodeFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container,
                        qrCodeFragment,
                        QRCodeFragment.TAG)
                .commit();

        qrCodeFragment.setListener(new QRCodeFragment.Listener(){
        });
    }

    @Override
    public void onBackPressed() {
        // The empty Intent carries no CODE_EXTRA, and finish() is called instead of super, so a
        // cancelled scan always reaches the caller as RESULT_CANCELED.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font handling to views
        // inflated here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
