/*
 * Background job that takes a user and product from its intent, downloads that product's title
 * manifest, picks the edition the user should have, and hands that edition's download to
 * DownloadService when the local copy is missing or older. onHandleWork stores the intent extras
 * in fields and runs the whole chain inline on the job's worker thread. The chain is: manifest
 * download, broadcast, parsing into a Title, edition choice (receipt, then voucher, then the
 * manifest's current edition), then a timestamp comparison. The fields carry state between these
 * steps. mSample must be set from the parsed Title before any timestamp or edition-download method
 * runs, because non-purchased users are served the sample edition. Receipts, manifests and
 * editions are found on disk through TitleSchemaHelper paths.
 */
package com.telbeza.testzapp.repository.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.telbeza.testzapp.repository.models.Title;
import com.telbeza.testzapp.repository.utils.FileUtils;
import com.telbeza.testzapp.repository.utils.TitleSchemaHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TitleFetcherService extends JobIntentService {

    /**
     * Id passed to enqueueWork for every request of this service; JobIntentService expects one id
     * per service class.
     */
    private static final int JOB_ID = 1004;


    /**
     * Path of the manifest file created by the last download attempt, recorded before its body is
     * written.
     */
    private String mTitleManifestFilePath;
    /**
     * Set by the three-argument downloadTitleManifest and read right after it by the one-argument
     * overload; it is true only when that download finished without an exception.
     */
    private boolean mIsTitleManifestDownloadComplete = false;


    /**
     * The intent supplies user id, product key, product UUID and purchased edition; mSample is
     * filled later from the parsed manifest and names the edition that non-purchased users get.
     */
    private String mUserId, mProduct_key, mProduct_UUID,mPurchasedEdition, mSample ;
    /**
     * The voucher flag defaults to false when its extra is absent; mIsPurchasedUser becomes true
     * when a receipt or a voucher exists.
     */
    private Boolean mIsSNORVoucherAvailable, mIsPurchasedUser;
    private Title mTitle;

    @Override
    protected void onHandleWork(Intent intent) {
        // getExtras() is dereferenced directly, so the intent must carry an extras bundle; a
        // missing key yields a null string.
        mUserId = intent.getExtras().getString("user_id");
        mProduct_key = intent.getExtras().getString("product_key");
        mProduct_UUID = intent.getExtras().getString("product_uuid");
        mIsSNORVoucherAvailable = intent.getBooleanExtra("is_sn_voucher_available", false);
        mPurchasedEdition = intent.getExtras().getString("purchased_edition");
        // Runs the whole fetch chain inline; JobIntentService treats the work as done once
        // onHandleWork returns.
        downloadTitleManifest(mUserId );
    }

    /**
     *
     * @param userId -- UserID, signedin or guest
     */

    private void downloadTitleManifest(String userId) {
        // For example, UUID "u1" and key "k" give .../testzapp/u1/k.manifest; the same base URL is
        // reused for edition manifests and zips.
        String title_manifest_url = "https://download.vendor.example/download/ota/testzapp/" + mProduct_UUID + File.separator + mProduct_key + ".manifest";
        // The trailing separator is needed because the downloader joins store_path and file_name
        // with plain concatenation.
        String store_path = TitleSchemaHelper.getTitleManifestStorePath(getApplicationContext()) + File.separator  ;
        downloadTitleManifest(title_manifest_url, store_path, mProduct_key + ".manifest");
        // Skipped entirely if the download threw, so then no broadcast is sent and no edition
        // check happens.
        if (mIsTitleManifestDownloadComplete) {
            sendTitleManifestDownloadedBroadcast();
            // Parses the file just written; getTitle reads the same store path plus the key and
            // .manifest.
            mTitle = getTitle( mProduct_key);
            if(mTitle != null) {
                // Must be set before checkAndUpdateEdition, whose helpers substitute mSample for
                // the edition when the user has not purchased.
                mSample = mTitle.getSample();
                String edition = null;
                // A receipt wins over a voucher: with a receipt, the edition from the intent is
                // ignored even when a voucher is flagged.
                Boolean hasReceipt =  checkIfReceiptAvailable(userId);
                if (hasReceipt) {                                                                   //User has receipt
                    edition = getPurchasedEditionFromReceipt(userId);
                } else if (mIsSNORVoucherAvailable) {                                               // Does not have receipt, Redeem Voucher values
                   edition = mPurchasedEdition;
                }else {                                                                             // No receipt and no voucher, fetch the current
                    edition = mTitle.getCurrentEdition();
                }
                // A voucher alone counts as purchased, so voucher users get their edition rather
                // than the sample.
                mIsPurchasedUser = hasReceipt || mIsSNORVoucherAvailable;
                // edition is null, for example, when the receipt cannot be read or the manifest
                // has no current entry; then nothing is downloaded.
                if (edition != null) {
                    checkAndUpdateEdition(userId, edition, mIsPurchasedUser);
                }


                /*
                Book edition is chosen based on receipts, if available, use that
                else check the voucher if its a SN redemption
                 */
            }
        }
    }


    /**
     * Scans every file in <store>/<userId>/Receipts and overwrites the result each time, so the
     * file File.listFiles returns last decides, in an order that method does not define. For
     * productId "a.b.ed20a" the part after the last dot, "ed20a", is mapped to "ed20"; a productId
     * with no dot is kept whole. Any read or JSON error, including a missing productId, is logged
     * and yields null.
     */
    public String getPurchasedEditionFromReceipt(String userId){
        try {
            String purchasedEdition = null;
            String receiptStorePath = TitleSchemaHelper.getTitleManifestStorePath(getApplicationContext()) + File.separator + userId + File.separator + "Receipts";

            File receiptDir = new File(receiptStorePath);
            if(receiptDir.exists() && receiptDir.isDirectory()) {
                File[] receipts = receiptDir.listFiles();
                if (receipts != null && receipts.length > 0) {
                    for (File receiptFile : receipts) {
                        String fileContent = FileUtils.readFile(getApplicationContext(), receiptFile.getAbsolutePath());
                        JSONObject jsonObject = new JSONObject(fileContent);
                        purchasedEdition = jsonObject.getString("productId");
                        purchasedEdition = purchasedEdition.substring(purchasedEdition.lastIndexOf(".") + 1);
                        if(purchasedEdition.equals("ed16a")){
                            purchasedEdition = "ed16";
                        }
                        if(purchasedEdition.equals("ed20a")){
                            purchasedEdition = "ed20";
                        }
                    }
                }
            }
            return purchasedEdition;
        } catch (Exception e) {
            Log.e("TAG", "Error in reading: " + e.getLocalizedMessage());
        }
        return null;
    }


    /**
     * The action is the package name with MAIN_MANIFEST_DOWNLOADED appended without a separator,
     * so receivers must register for that exact string; it is sent before parsing and only signals
     * that the file exists.
     */
    private void sendTitleManifestDownloadedBroadcast() {
        Intent broadcast_intent = new Intent();
        broadcast_intent.setAction(getApplicationContext().getPackageName() + "MAIN_MANIFEST_DOWNLOADED" );
        this.sendBroadcast(broadcast_intent);
    }

    /**
     * Static entry point for callers; the intent should hold user_id, product_key, product_uuid,
     * purchased_edition and optionally is_sn_voucher_available.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, TitleFetcherService.class, JOB_ID, intent);
    }

    /**
     * Returns null only when reading or parsing fails before the Title is created; later JSON
     * errors are caught and the partly filled Title is returned.
     */
    public Title getTitle(String product_key){
        Title title = null;
        try {
            String title_manifest_file_store_path = TitleSchemaHelper.getTitleManifestStorePath(getApplicationContext()) + File.separator + product_key + ".manifest";
            String fileContent = FileUtils.readFile(getApplicationContext(), title_manifest_file_store_path);
            JSONObject jsonObject = new JSONObject(fileContent);
            title = new Title();
            if(jsonObject.has("current")) {
                title.setCurrentEdition(jsonObject.getString("current"));
            }
            if(jsonObject.has("sample")) {
                title.setSample(jsonObject.getString("sample"));
            }
            if(jsonObject.has("editions")) {
                JSONObject editions = jsonObject.getJSONObject("editions");
                Iterator<String> editionsList = editions.keys();
                while(editionsList.hasNext()) {
                    String currentEdition = editionsList.next();
                    // Reads "current" again for each key, so an editions object without a
                    // top-level current throws here and leaves only sample set; only the key equal
                    // to current contributes display name and in-app data.
                    if(currentEdition.equals(jsonObject.getString("current"))) {

                        JSONObject currentEditionObject = editions.getJSONObject(currentEdition);
                        if (currentEditionObject.has("title")) {
                            title.setCurrentEditionDisplayName(currentEditionObject.getString("title"));
                        }
                        if (currentEditionObject.has("InApp")) {
                            // Only the first InApp entry is used; an empty array throws and ends
                            // parsing with the fields set so far.
                            JSONObject inApp = currentEditionObject.getJSONArray("InApp").getJSONObject(0);
                            if (inApp.has("ProductID")) {
                                title.setCurrentEditionInAppProductID(inApp.getString("ProductID"));
                            }
                            if (inApp.has("Price_Android")) {
                                title.setCurrentEditionInAppPrice(inApp.getString("Price_Android"));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }


    /**
     * @param userId -- UserID whose receipts directory is checked
     */
    public boolean checkIfReceiptAvailable(String userId){
        // True when <store>/<userId>/Receipts exists and lists at least one entry, file or
        // subdirectory; errors are logged and give false. This is the same directory
        // getPurchasedEditionFromReceipt reads.
        try {
            String receiptStorePath = TitleSchemaHelper.getTitleManifestStorePath(getApplicationContext()) + File.separator + userId + File.separator + "Receipts";
            File receiptDir = new File(receiptStorePath);
            if(receiptDir.exists() && receiptDir.isDirectory()) {
                File[] receipts = receiptDir.listFiles();
                if (receipts != null && receipts.length > 0) {
                    return true;
                }
            }
        }
        catch (Exception e){
            Log.e("TAG", "Error in reading: " + e.getLocalizedMessage());
        }
        return false;
    }


    /**
     * @param userId -- UserID, signedin or guest
     * @param isPurchasedUser
     */
    private void checkAndUpdateEdition(String userId, String edition, boolean isPurchasedUser ) {

        // For non-purchased users both timestamps refer to the sample edition. A missing local
        // timestamp forces a download even when the remote one is null; otherwise a download
        // happens only if remote is strictly newer, e.g. local 100 and remote 120 downloads, while
        // remote 100 or null does nothing.
        Long localManifestTimeStamp = getLocalManifestTimeStamp(userId, edition, isPurchasedUser);
        Long remoteManifestTimeStamp = getRemoteManifestTimeStamp(userId, edition, isPurchasedUser);



        if(localManifestTimeStamp == null){
            downloadEdition(userId, edition, isPurchasedUser);
        }
        else if(remoteManifestTimeStamp != null && remoteManifestTimeStamp > localManifestTimeStamp){
            downloadEdition(userId, edition, isPurchasedUser);
        }
    }

    /**
     * Builds the zip name from key and edition, e.g. key "k" and edition "ed20" give k.ed20 and
     * .../u1/k.ed20.zip. For non-purchased users the sample replaces the edition in the name and
     * URL, while edition_id still carries the chosen edition.
     */
    private void downloadEdition(String userId, String edition,  boolean isPurchasedUser){
        String editionToBeDownloaded = isPurchasedUser ? edition : mSample;

        String zip_manifest_file_name = mProduct_key + "." + editionToBeDownloaded;
        String edition_dwld_url = "https://download.vendor.example/download/ota/testzapp/" + mProduct_UUID + File.separator + zip_manifest_file_name + ".zip";

        Intent downloadServiceIntent = new Intent(this,DownloadService.class);
        downloadServiceIntent.putExtra("edition_id",edition);
        downloadServiceIntent.putExtra("user_id",userId);
        downloadServiceIntent.putExtra("is_purchased_user",isPurchasedUser);
        downloadServiceIntent.putExtra("product_key",mProduct_key);
        downloadServiceIntent.putExtra("product_uuid",mProduct_UUID);
        downloadServiceIntent.putExtra("edition_dwld_url",edition_dwld_url);
        downloadServiceIntent.putExtra("zip_manifest_file_name",zip_manifest_file_name);
        // The save location depends on user and purchase status, matching the directory
        // getLocalManifestTimeStamp searches.
        downloadServiceIntent.putExtra("edition_save_path", TitleSchemaHelper.getTitleStorePath(this,userId,isPurchasedUser));
        // The actual download runs in DownloadService; this job does not wait for it.
        startService(downloadServiceIntent);

    }


    /**
     * Fetches <base>/<uuid>/<key>.<edition>.manifest, whose body is expected to be a bare number;
     * lines are joined without separators, so a body of 1700 followed by a newline returns 1700.
     */
    private Long getRemoteManifestTimeStamp(String userId, String edition, boolean isPurchasedUser) {
        edition = isPurchasedUser ? edition : mSample;
        StringBuilder result = new StringBuilder();
        try {
            URL url = new URL("https://download.vendor.example/download/ota/testzapp/" + mProduct_UUID + File.separator + mProduct_key + "."+ edition + ".manifest");

            try (BufferedReader rd = new BufferedReader(new InputStreamReader(url.openStream()))) {
                String line;
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // A network error leaves result empty and returns null, and text that is not a whole
        // number also returns null, so a remote failure alone never triggers a download.
        if("".equals(result.toString().trim())) return null;
        else {
            try {
                return Long.valueOf(result.toString().trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return null;
            }
        }

    }



    /**
     * Reads the timestamp from the first matching .manifest file in the user's title store path,
     * with newlines removed before parsing. Any failure, such as a missing file or non-numeric
     * content, is swallowed and returns null, which checkAndUpdateEdition treats as a reason to
     * download.
     */
    private Long getLocalManifestTimeStamp(String userId, String edition, boolean isPurchasedUser) {
        edition = isPurchasedUser ? edition : mSample;
        String local_manifest_file_store_path = TitleSchemaHelper.getTitleStorePath(getApplicationContext(),userId,isPurchasedUser);
        try {
            String fileName = getLocalManifestFileName(local_manifest_file_store_path, edition, ".manifest");
            if (fileName != null) {
                String fileContent = FileUtils.readFile(getApplicationContext(), local_manifest_file_store_path + File.separator + fileName);
                fileContent = fileContent.replace("\n", "").trim();
                if("".equals(fileContent)) return null;
                else {
                    return  Long.valueOf(fileContent);
                }
            }
        } catch(Exception ex){
        }
        return null;
    }

    /**
     * Returns the first regular file whose name contains both strings anywhere, so the pick
     * depends on listFiles order; directories are skipped, and null means no match.
     */
    public String getLocalManifestFileName(String dirPath, String edition, String extension) {
        File dir = new File(dirPath);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();

            for (File file : files) {
                if (file.isFile()) {
                    String fileName = file.getName();
                    if (fileName != null && fileName.contains(edition) && fileName.contains(extension)) {
                        return fileName;
                    }
                }
            }
        }
        return null;
    }


    /**
     * This method downloads the manifest file containing the list of items that is needed to be downloaded for a
     * product.
     * @param url
     * @param store_path
     */
    private void downloadTitleManifest(String url, String store_path, String file_name) {
        // Reset first, so a failure in this call cannot leave a true value from an earlier one.
        mIsTitleManifestDownloadComplete = false;
        try {
            URL downloadURL = new URL(url);
            URLConnection connection = downloadURL.openConnection();
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar

            InputStream input = connection.getInputStream();
            int file_length = connection.getContentLength();

            // Any previous file is deleted and recreated, so the append-mode stream below starts
            // from an empty file.
            File file = new File(store_path + file_name);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            this.setTitleManifestFilePath(file.getPath());
            FileOutputStream output = new FileOutputStream(store_path + file_name, true);
            byte data[] = new byte[1024];
            long total = 0;
            int count = 0;
            int last_percentage = 0;
            int progress = 0;
            // Without a Content-Length the length is -1 and the body is read to its end.
            while ((file_length < 0 || total < file_length) && count != -1) {
                // Reads up to 1024 bytes per pass; -1 ends the loop, and with a known length the
                // loop also stops once that many bytes have arrived.
                count = input.read(data);
                if(count > - 1) {
                    total += count;
                    // Percentage of bytes received, e.g. 512 of 1024 gives 50; it is kept only in
                    // last_percentage.
                    progress = (int) total * 100 / file_length;
                    if (progress > last_percentage) {
                        last_percentage = progress;
                    }
                    output.write(data, 0, count);
                }
            }

            output.flush();
            output.close();
            input.close();

            // Reached only when every step above finished without an exception; a partly written
            // file leaves the flag false.
            mIsTitleManifestDownloadComplete = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * To set the downloaded manifest file's store path.
     */
    private void setTitleManifestFilePath(String absolutePath) {
        mTitleManifestFilePath = absolutePath;
    }


}
