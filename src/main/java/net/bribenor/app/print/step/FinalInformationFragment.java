/*
 * Inflates the quick-guide layout and gives its close button a single job: finishing whichever
 * activity hosts the fragment.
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
 * The quick guide: the last instructions before and after a print. The close button ends the
 * hosting activity.
 */
public class FinalInformationFragment extends Fragment {
    public static final String TAG = FinalInformationFragment.class.getSimpleName();

    /**
     * Takes no arguments; the layout is fixed.
     */
    public static FinalInformationFragment newInstance() {
        return new FinalInformationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_final_information, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole activity rather than popping this fragment, so whatever else
                // the activity holds closes as well.
                getActivity().finish();
            }
        });
    }
}
