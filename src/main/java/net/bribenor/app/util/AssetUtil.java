/*
 * Copies one asset, or a whole asset directory tree, from the app's bundled assets into a folder
 * on the device, using the AssetManager given at construction. The method first tries to open the
 * path as a file. When that throws, it lists the path and, if there are children, creates a
 * matching directory and calls itself for each child.
 */
package net.bribenor.app.util;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;

public class AssetUtil {
    private final AssetManager assetManager;

    public AssetUtil(@Nonnull AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    public void copyAssetFileToInternalStoragePath(@Nonnull String assetFilePath, @Nonnull String destination) throws IOException {
        // Only the last segment of the asset path is kept: asset "fonts/a.ttf" with destination
        // "/data/x" becomes "/data/x/a.ttf".
        File fileToCreate = new File(String.format("%s/%s", destination, new File(assetFilePath).getName()));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(assetFilePath);
            out = new FileOutputStream(fileToCreate);

            IOUtils.copy(in,out);

            in.close();
            out.close();
        } catch (IOException e) {
            //it's a directory, unless nothing is listed under it: then the copy itself failed
            String[] fileList = assetManager.list(assetFilePath);
            if (fileList == null || fileList.length == 0) {
                throw e;
            }

            // Each child is copied into this new directory by a recursive call, so deeper levels
            // are rebuilt the same way.
            fileToCreate.mkdir();
            for (String file : fileList) {
                copyAssetFileToInternalStoragePath(String.format("%s/%s", assetFilePath, file), fileToCreate.getCanonicalPath());
            }
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

}
