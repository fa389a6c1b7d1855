package net.bribenor.app.print;

import java.io.File;

import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.service.API.CreatePrintRequestCall;
import net.bribenor.service.API.OnoCreationRequest;
import net.bribenor.service.ApiAdapterBuilder;
import net.bribenor.service.ApiList;

import org.apache.commons.io.FileUtils;
import org.robolectric.RuntimeEnvironment;

/**
 * For the print tests: has the stand-in slice the model m1 for the logged-in user, through the
 * calls the print flow makes, and saves the archive under the name PrintFlowActivity saves it.
 */
public final class PrintArchive {

    public static final String FILE = "67ddf0f3-a676-4518-b08a-c12a009a101b.olo";

    /** Queues m1 and sends it to slicing with the resin RES2001, as the print flow does; answers the entry's id. */
    public static String queue(int copies, float scale) throws Exception {
        ApiList api = ApiAdapterBuilder.getApiAdapter();
        String id = api.addPrinterQueue(token(), new CreatePrintRequestCall("m1")).execute().body().response.IdPrinterQueue;
        OnoCreationRequest request = new OnoCreationRequest();
        request.setIdResin("RES2001");
        request.setScale(scale);
        request.setItemsNumber(copies);
        OnoCreationRequest.BedPrint bed = new OnoCreationRequest.BedPrint();
        bed.setWidthMM(58);
        bed.setHeightMM(104);
        request.setBedPrint(bed);
        api.createOno(token(), "/printerqueue/" + id, request).execute();
        return id;
    }

    /** Waits for the entry's slicing, then saves its archive. */
    public static void download(String id) throws Exception {
        ApiList api = ApiAdapterBuilder.getApiAdapter();
        while (!"OK".equals(api.getPrinterQueueStatus(token(), "/printerqueue/" + id + "/status").execute().body().status))
            Thread.sleep(20);
        byte[] zip = api.downloadFilePrinterQueue("/printerqueue/" + id + "/", token()).execute().body().bytes();
        FileUtils.writeByteArrayToFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), FILE), zip);
    }

    private static String token() {
        return UserSessionManager.getInstance().getToken(RuntimeEnvironment.getApplication());
    }
}
