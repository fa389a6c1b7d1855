/*
 * Tests D3ViewActivity for model m2. On success, the model's preview archive from the server is
 * unpacked into files/ono next to a copy of the preview page, and D3ViewFragment's WebView loads
 * that page. The activity finishes instead when the archive file cannot be written or the service
 * cannot be reached. AssetUtil's copy of the preview page must throw IOException when its target
 * folder is missing.
 */
package net.bribenor.app.d3Preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;

import net.bribenor.app.R;
import net.bribenor.app.StandInTest;
import net.bribenor.app.util.AssetUtil;
import net.bribenor.service.ApiAdapterBuilder;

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
        // The fragment is added only after the archive has arrived and been unpacked, which takes
        // several looper runs.
        waitUntil(() -> preview.get().getSupportFragmentManager().findFragmentByTag("D3ViewFragment") != null);
        Fragment fragment = preview.get().getSupportFragmentManager().findFragmentByTag("D3ViewFragment");
        // The fragment's view, the WebView, exists only after the fragment has been created.
        waitUntil(() -> fragment.getView() != null);

        // Canonical paths are used because the activity builds the loaded address from the
        // canonical path of the page.
        File ono = new File(preview.get().getFilesDir().getCanonicalPath(), "ono");
        File page = new File(ono, "preview/index.html");
        assertTrue(page.isFile());
        assertTrue(new File(ono, "model.png").length() > 0);
        assertEquals("file:///" + page.getCanonicalPath(), shadowOf((WebView) fragment.getView()).getLastLoadedUrl());
        // The animation shown during the download is gone once the page is loaded.
        assertEquals(View.GONE, preview.get().findViewById(R.id.gif).getVisibility());
        preview.pause().stop().destroy();
    }

    @Test
    public void previewClosesWithoutItsArchive() throws Exception {
        logIn(ANNA);
        // the archive cannot be written: a folder is in its place
        File archive = new File(RuntimeEnvironment.getApplication().getFilesDir(), "67ddf0f3-a676-4518-b08a-c12a009a101b.olo");
        assertTrue(new File(archive, "in-the-way").mkdirs());
        ActivityController<D3ViewActivity> preview = Robolectric.buildActivity(D3ViewActivity.class,
                D3ViewActivity.getIntent(RuntimeEnvironment.getApplication(), "m2")).setup();
        waitUntil(preview.get()::isFinishing);
        preview.pause().stop().destroy();

        // the service cannot be reached
        System.setProperty(ApiAdapterBuilder.API_URL_PROPERTY, "http://127.0.0.1:1");
        ActivityController<D3ViewActivity> offline = Robolectric.buildActivity(D3ViewActivity.class,
                D3ViewActivity.getIntent(RuntimeEnvironment.getApplication(), "m2")).setup();
        waitUntil(offline.get()::isFinishing);
        offline.pause().stop().destroy();
    }

    /** The preview page's copy that cannot be written (here its folder is missing) is an error, not a folder. */
    @Test
    public void failedCopyOfThePreviewPageIsReported() throws Exception {
        File missing = new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing");
        try {
            // The target folder "missing" was never created, so the copy has nowhere to write.
            new AssetUtil(RuntimeEnvironment.getApplication().getAssets()).copyAssetFileToInternalStoragePath("preview/index.html", missing.getPath());
            fail("the copy reported success");
        } catch (IOException expected) {
            // the copy's own error
        }
    }
}
