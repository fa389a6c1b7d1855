/*
 * Queues one print, downloads its archive and reads curing.dat out of it. DecryptUtil with
 * GenerateKeyUtil's key turns that text back into JSON that Gson maps onto
 * OnoFilePrintInstructions. The test then checks the slice list and durations against what the
 * slicer writes.
 */
package net.bribenor.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;

import net.bribenor.app.StandInTest;
import net.bribenor.app.print.GenerateKeyUtil;
import net.bribenor.app.print.PrintArchive;
import net.bribenor.app.print.model.OnoFilePrintInstructions;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * DecryptUtil opens the curing.dat of an archive the stand-in sliced, with the key GenerateKeyUtil
 * derives for the logged-in user, and the text parses as PrintActivity parses it.
 */
public class DecryptUtilTest extends StandInTest {

    @Test
    public void undoesTheStandInsEncryptionOfCuringDat() throws Exception {
        System.setProperty("stub.sliceMillis", "0");
        Context app = RuntimeEnvironment.getApplication();
        // Logging in first gives GenerateKeyUtil the user to derive the key from, and the archive
        // is encrypted for that same user.
        logIn(ANNA);
        PrintArchive.download(PrintArchive.queue(1, 1f));
        File olo = new File(app.getFilesDir(), PrintArchive.FILE);
        String text = FileUtil.getStringFromFileInZip(olo, "curing.dat");
        OnoFilePrintInstructions instructions = new Gson().fromJson(
                DecryptUtil.decrypt(text, new GenerateKeyUtil().getKey(app)), OnoFilePrintInstructions.class);
        // 43 = 3 raft layers plus 40 model layers, the slicer's cap.
        assertEquals(43, instructions.grow.slices.length);
        assertTrue(instructions.grow.slices[2].isRaft);
        // Index 3 is the first slice after the three raft layers.
        assertEquals("slices/layer_001.svg", instructions.step.slices[3].file);
        // 6000 ms = 3 raft layers × 2000 ms each.
        assertEquals(6000, instructions.step.raftDuration);
    }
}
