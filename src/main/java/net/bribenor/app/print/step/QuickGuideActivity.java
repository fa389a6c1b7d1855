/*
 * Shows a FinalInformationFragment in its container, and back closes the activity directly.
 */
package net.bribenor.app.print.step;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import net.bribenor.app.R;

public class QuickGuideActivity extends AppCompatActivity {

    @SuppressWarnings("unused")
    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_guide);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            openFinalInformationFragment();
        }
    }

    /**
     * The fragment is added under its TAG and pushed on the back stack with that same name.
     */
    private void openFinalInformationFragment(){
        FinalInformationFragment finalInformationFragment = FinalInformationFragment.newInstance();

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, finalInformationFragment, FinalInformationFragment.TAG)
                .addToBackStack(FinalInformationFragment.TAG)
                .commit();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
