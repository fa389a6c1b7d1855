/*
 * Builds a file URL to the unpacked preview page and passes it as an argument to a D3ViewFragment,
 * which loads it.
 */
package net.bribenor.app.print.step;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;

import net.bribenor.app.R;
import net.bribenor.app.d3Preview.D3ViewFragment;

/**
 * Shows the preview page of the downloaded print archive, which PrintFlowActivity unpacked into
 * files/ono with the preview folder copied beside it.
 */
public class PreviewSliceActivity extends AppCompatActivity {

    /**
     * Must match the key that D3ViewFragment reads, since that fragment looks the URL up under
     * "URL_KEY".
     */
    private static final String URL_KEY = "URL_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        try {
            // getCanonicalPath can throw IOException; the catch rethrows it unchecked, so such a
            // failure ends the activity instead of showing an empty page.
            File previewFolder = new File(getFilesDir().getCanonicalPath() + "/ono/preview");
            openFragment("file:///" + previewFolder.getCanonicalPath() + "/index.html");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void openFragment(String url) {
        D3ViewFragment d3ViewFragment = new D3ViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(URL_KEY, url);
        d3ViewFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, d3ViewFragment, "D3ViewFragment").commit();
    }
}
