/*
 * Hosts AssociationPrinterFragment in the activity_detail layout and wraps the activity's context
 * with Calligraphy; other screens open it through getIntent.
 */
package net.bribenor.app.associationprinter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import net.bribenor.app.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Holds an AssociationPrinterFragment, which brings its own toolbar and sets the result
 * (RESULT_OK from its dashboard button).
 */
public class AssociationPrinterActivity extends AppCompatActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, AssociationPrinterActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        openFragment();
    }

    private void openFragment() {
        AssociationPrinterFragment associationPrinterFragment = new AssociationPrinterFragment();
        // Uses replace rather than add, so any fragment already in fragment_container is swapped
        // out; the tag lets the fragment be found later by AssociationPrinterFragment.TAG.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, associationPrinterFragment, AssociationPrinterFragment.TAG).commit();
        // commit() runs the transaction later, so setting the listener just after it still comes
        // before the fragment is attached.
        associationPrinterFragment.setListener(new AssociationPrinterFragment.Listener() {});
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy's wrapper must be in place before any view is inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
