/*
 * Scans QR codes with the back camera and hands the decoded code to the host activity. initViews,
 * run from onViewCreated, builds and initialises the reader on the camera_view surface; onResume
 * starts it, onPause stops it, and onDestroy stops and releases it. The reader therefore has to be
 * built in onViewCreated before any of the later lifecycle calls use it. On detection the activity
 * result is set and the activity finishes, which ends the scan.
 */
package net.bribenor.app.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import github.nisrulz.qreader.QRDataListener;
import github.nisrulz.qreader.QREader;

import net.bribenor.app.R;

import org.apache.commons.lang3.StringUtils;

public class QRCodeFragment extends Fragment {
    public static final String TAG = QRCodeFragment.class.getSimpleName();
    private QREader qrReader;
    private Listener mCallback;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 3142;

    public QRCodeFragment() {
    }

    /**
     * The arguments bundle is empty; no settings are passed in.
     */
    public static QRCodeFragment newInstance() {
        Bundle args = new Bundle();
        QRCodeFragment fragment = new QRCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.qr_code_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * The scanner runs only while the screen is in front: it starts here and stops in onPause, so
     * the camera is free for other apps meanwhile.
     */
    @Override
    public void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // qrReader was built in onViewCreated, which runs before the first onPause.
        qrReader.stop();
    }

    private void startCamera() {
            Log.d(TAG, "Starting Camera");
            qrReader.start();
    }
    private void initViews(View view) {
        SurfaceView mySurfaceView = (SurfaceView) view.findViewById(R.id.camera_view);

        // Init QREader
        // -----------------------
        // The scanned value is expected to end with the code after its last '/'
         qrReader = new QREader.Builder(getContext(), mySurfaceView, new QRDataListener() {
            @Override
            public void onDetected(final String data) {
                Log.d("QReader", "Value : " + data);

                String code = StringUtils.substringAfterLast(data,"/");
                Intent returnIntent = new Intent();
                returnIntent.putExtra(QRCodeActivity.CODE_EXTRA,code);
                // The result is set before finish() so the caller receives RESULT_OK and the code
                // as soon as the activity closes.
                getActivity().setResult(Activity.RESULT_OK,returnIntent);
                getActivity().finish();
            }
        }).facing(QREader.BACK_CAM)
                .enableAutofocus(true)
                .build();

        // Init camera
        // ---------------------
        qrReader.init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reader is stopped before its camera resources are released; it cannot be restarted
        // after this.
        qrReader.stop();
        qrReader.releaseAndCleanup();
    }

    public void setListener(Listener listener) {
        mCallback = listener;
    }

    public interface Listener {
    }
}
