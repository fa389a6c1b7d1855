package net.bribenor.app.d3Preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import java.io.File;

import net.bribenor.app.R;
import net.bribenor.app.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The 3D preview: the archive of /model/{id}/preview unpacked into files/ono with the preview page
 * beside it, and that page shown in D3ViewFragment.
 */
public class D3ViewTest extends StandInTest {

    @Test
    public void previewPageIsLoadedFromTheUnpackedArchive() throws Exception {
        logIn(ANNA);
        ActivityController<D3ViewActivity> preview = Robolectric.buildActivity(D3ViewActivity.class,
                D3ViewActivity.getIntent(RuntimeEnvironment.getApplication(), "m2")).setup();
        waitUntil(() -> preview.get().getSupportFragmentManager().findFragmentByTag("D3ViewFragment") != null);
        Fragment fragment = preview.get().getSupportFragmentManager().findFragmentByTag("D3ViewFragment");
        waitUntil(() -> fragment.getView() != null);

        File ono = new File(preview.get().getFilesDir().getCanonicalPath(), "ono");
        File page = new File(ono, "preview/index.html");
        assertTrue(page.isFile());
        assertTrue(new File(ono, "model.png").length() > 0);
        assertEquals("file:///" + page.getCanonicalPath(), shadowOf((WebView) fragment.getView()).getLastLoadedUrl());
        assertEquals(View.GONE, preview.get().findViewById(R.id.gif).getVisibility());
        preview.pause().stop().destroy();
    }
}
