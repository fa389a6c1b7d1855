/*
 * Downloads a model preview as a zip archive and shows it in an embedded page. The model id
 * arrives in the launching intent. `onCreate` reads it and calls `get3DView`, which requests the
 * preview. On success, `saveFile` writes the archive, unpacks it into a fresh `ono` folder and
 * copies the bundled `preview` assets beside it. `onFinishedDownloadShow` then points a
 * `D3ViewFragment` at the local `index.html`. Any unsuccessful response or failed call, or an
 * exception while saving, closes the activity.
 */
package net.bribenor.app.d3Preview;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.bribenor.app.R;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.app.util.AssetUtil;
import net.bribenor.app.util.FileUtil;
import net.bribenor.service.ApiAdapterBuilder;

import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class D3ViewActivity extends AppCompatActivity {


    public static final String TAG = "D3ViewActivity";
    /**
     * Intent extra key holding the model id that `getIntent` stores and `onCreate` reads.
     */
    private static final String OBJECT_ID_KEY = "OBJECT_ID_KEY";
    /**
     * Argument key under which `openFragment` hands the page URL to `D3ViewFragment`.
     */
    private static final String URL_KEY = "URL_KEY";

    String objectID;


    /**
     * Callers pass the bare model id, not a full URL.
     */
    public static Intent getIntent(Context context, String objectID) {
        Intent intent = new Intent(context, D3ViewActivity.class);
        intent.putExtra(OBJECT_ID_KEY, objectID);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        // Expects the activity to be started with `getIntent(Context, String)`; without that
        // extra, `getExtras()` returns null here.
        objectID = getIntent().getExtras().getString(OBJECT_ID_KEY);

        get3DView(getBaseContext());
    }


    /**
     * Sends an authenticated request for `/model/<id>/preview`; for id `42` the path is
     * `/model/42/preview`. The callback then saves the body and opens the viewer.
     */
    public void get3DView(final Context context) {
        String token = UserSessionManager.getInstance().getToken(context);
        Call<ResponseBody> call = ApiAdapterBuilder.getApiAdapter().get3dPreview(token, "/model/"+objectID+"/preview");

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Check HTTP status
                if (response.isSuccessful()) {
                    try {
                        // Download was a success. Do UI updates here.
                        // Write file to disk
                        saveFile(response.body());
                        Log.d(TAG, "File Write was a success!");
                        onFinishedDownloadShow();

                    } catch (Exception e) {
                        Log.e(TAG, "File Write ERROR!");
                        e.printStackTrace();
                        // A save or display error ends the activity instead of leaving the loading
                        // screen up.
                        finish();
                    }
                } else {
                    Log.d(TAG, "server contact failed");
                    // A non-2xx status also ends the activity, since there is nothing to show.
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "FAIL CALL");
                // A failed call also ends the activity, since there is nothing to show.
                finish();
            }
        });
    }



    /**
     * Order matters: the archive must be on disk before extraction, and the assets are copied
     * after extraction so they sit in the same `ono` tree that `onFinishedDownloadShow` reads.
     */
    private void saveFile(ResponseBody body) {

        // Fixed name, so each download overwrites the previous archive instead of piling up files.
        String fileLocalName = "67ddf0f3-a676-4518-b08a-c12a009a101b.olo";

        try {
            // `MODE_PRIVATE` writes into the app's own files directory, which is why the next
            // lines can find it again via `getFilesDir()`.
            try (FileOutputStream outputStream = openFileOutput(fileLocalName, Context.MODE_PRIVATE)) {
                outputStream.write(body.bytes());
            }

            File fileZip = new File(getFilesDir().getCanonicalPath(), fileLocalName);
            File oloFolder = new File(getFilesDir().getCanonicalPath() + "/ono");

            // The old folder is removed first so files from a previously viewed model cannot mix
            // with the new one.
            if (oloFolder.exists())
                FileUtils.deleteQuietly(oloFolder);
            oloFolder.mkdir();


            FileUtil.extractZipToFolder(fileZip, oloFolder.toString());

            AssetManager assetManager = getAssets();
            AssetUtil assetUtil = new AssetUtil(assetManager);
            // Copies the bundled `preview` asset folder into `ono`, giving the
            // `ono/preview/index.html` path that `onFinishedDownloadShow` opens.
            assetUtil.copyAssetFileToInternalStoragePath("preview", oloFolder.getCanonicalPath());

        } catch (Exception e) {
            e.printStackTrace();
            // The caller finishes the activity on this error.
            throw new RuntimeException(e);
        }
    }


    private void onFinishedDownloadShow() {

        try {
            // Built from the same `getFilesDir()` base and `ono` folder that `saveFile` populated.
            File oloFolder = new File(getFilesDir().getCanonicalPath() +"/ono/preview");
            openFragment("file:///" + oloFolder.getCanonicalPath() + "/index.html");

        } catch (IOException e) {
            throw new RuntimeException();
        }
    }

    /**
     * Hides the `gif` view and replaces whatever is in `fragment_container` with a new viewer
     * fragment that receives the URL as an argument.
     */
    private void openFragment(String url) {
        findViewById(R.id.gif).setVisibility(View.GONE);
        D3ViewFragment d3ViewFragment = new D3ViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(URL_KEY, url);
        d3ViewFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, d3ViewFragment, "D3ViewFragment").commit();
    }

}
