package net.bribenor.app.util;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;

/**
 * Copies bundled assets, single files or whole directory trees, out of the APK into a folder on
 * device storage.
 */
public class AssetUtil {
    private final AssetManager assetManager;

    public AssetUtil(@Nonnull AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    /**
     * The copy is written to destination/<last path segment of assetFilePath>, so a nested asset
     * lands directly under destination.
     */
    public void copyAssetFileToInternalStoragePath(@Nonnull String assetFilePath, @Nonnull String destination) throws IOException {
        File fileToCreate = new File(String.format("%s/%s", destination, new File(assetFilePath).getName()));
        try {
            InputStream in = assetManager.open(assetFilePath);
            OutputStream out = new FileOutputStream(fileToCreate);

            IOUtils.copy(in,out);

            in.close();
            out.close();
        } catch (IOException e) {
            //it's a directory
            String[] fileList = assetManager.list(assetFilePath);

            // Each child is copied into the directory made here, which keeps the asset tree's
            // shape.
            fileToCreate.mkdir();
            for (String file : fileList) {
                copyAssetFileToInternalStoragePath(String.format("%s/%s", assetFilePath, file), fileToCreate.getCanonicalPath());
            }
        }
    }

}
