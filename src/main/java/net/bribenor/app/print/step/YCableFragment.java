/*
 * Shows the Y-cable instructions and passes the continue tap to whatever host set the Listener;
 * the fragment itself does not move the flow on.
 */
package net.bribenor.app.print.step;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.bribenor.app.R;

/**
 * Print step before the settings check: asks to plug the Y cable into the phone and the printer,
 * and continues through the Listener.
 */
public class YCableFragment extends Fragment {
    public static final String TAG = YCableFragment.class.getSimpleName();

    /**
     * Must be set before the view can be tapped, since the continue button's onClick calls it
     * directly.
     */
    private Listener mCallback;

    public void setListener(Listener listener) {
        mCallback = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_y_cable, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onContinue();
            }
        });
    }

    /**
     * A single callback; the host decides what continuing means.
     */
    public interface Listener {
        void onContinue();
    }
}
