/*
 * Hosts a PositionObjectFragment for the ObjectDetail passed in its launch intent. When the
 * fragment continues, the activity returns the OnoCreationRequest with RESULT_OK and finishes. Its
 * base context is wrapped by Calligraphy for font handling.
 */
package net.bribenor.app.print.step.positionobject;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import net.bribenor.app.R;
import net.bribenor.service.API.ObjectDetail;
import net.bribenor.service.API.OnoCreationRequest;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PositionObjectActivity extends AppCompatActivity {

    public static final String ONO_CREATION_REQUEST = "ONO_CREATION_REQUEST";
    public static final String OBJECT_DETAIL_KEY = "OBJECT_DETAIL_KEY";

    /**
     * Launch through this factory so the ObjectDetail extra exists. Without any extras,
     * getExtras() in onCreate returns null and the lookup throws.
     */
    public static Intent getIntent(Context context, ObjectDetail objectDetail) {
        Intent i = new Intent(context, PositionObjectActivity.class);
        i.putExtra(OBJECT_DETAIL_KEY, objectDetail);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        ObjectDetail objectDetail = getIntent().getExtras().getParcelable(OBJECT_DETAIL_KEY);
        // Runs on every creation, including recreation, and replace swaps out whatever fragment
        // already fills the container.
        openPositionObjectFragment(objectDetail );
    }

    private void openPositionObjectFragment(ObjectDetail objectDetail) {
        PositionObjectFragment fragment = PositionObjectFragment.newInstance(objectDetail);
        fragment.setListener(new PositionObjectFragment.Listener() {
            @Override
            public void onContinue(OnoCreationRequest onoRequest) {
                // The request is put in the result intent under ONO_CREATION_REQUEST, where the
                // caller reads it.
                Intent intent = new Intent();
                intent.putExtra(ONO_CREATION_REQUEST, onoRequest);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        getSupportFragmentManager().beginTransaction().
                replace(R.id.fragment_container, fragment, PositionObjectFragment.TAG).commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
