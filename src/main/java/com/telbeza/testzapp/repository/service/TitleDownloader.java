/*
 * Downloads the file for one DownloadEntity into a directory and reports each outcome through an
 * optional callback. run() announces the start and queues an asynchronous REST request for the
 * entity's download_url. On a successful response, an AsyncTask streams the body to
 * fileDir/edition_fileName in the background, updating dwldProgress as it goes. The download then
 * ends in a media scan and downloadCompleted, or with the file deleted and downloadCanceled or
 * downloadFailed. cancelDownload may be called from another thread and stops the copy at its next
 * chunk. setCbk must be called before run for the start event to be seen.
 */
package com.telbeza.testzapp.repository.service;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import com.telbeza.testzapp.repository.api.APIService;
import com.telbeza.testzapp.repository.api.RestAPIConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TitleDownloader implements Runnable{

  private File myFile = null;
  private String edition_fileName = "";
  private String editionId = "";
  private final DownloadEntity down;
  private final Context context;
  private final File fileDir;
  private TitleDownloaderCallbacks cbk;
  private final String TAG = getClass().getSimpleName();

  public TitleDownloader(DownloadEntity down, Context context, File fileDir) {
      this.down = down;
      this.context = context;
      this.fileDir = fileDir;
  }

  public TitleDownloaderCallbacks getCbk() {
      return cbk;
  }

  public void setCbk(TitleDownloaderCallbacks cbk) {
      this.cbk = cbk;
  }

  public void run() {
    String download_url = down.download_url;
    edition_fileName = down.edition_fileName;
    editionId = down.editionId;

    // Fires on the thread calling run, before the request is queued.
    if(cbk != null)
       cbk.downloadStart(down);

    try {
      Call<ResponseBody> call = RestAPIConfig.getRESTApiClient().create(APIService.class).downloadTitleManifest(download_url);

      // enqueue returns at once, so run finishes before any data arrives; every later outcome
      // reaches cbk from the response callback or from the background task.
      call.enqueue(new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
          // Unsuccessful responses and network failures are reported through cbk.downloadFailed.
          if (response.isSuccessful()) {
            AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
              @Override
              protected Void doInBackground(Void... params) {
                writeResponseBodyToDisk(response);
                return null;
              }
            };

            asyncTask.execute();
          } else {
            // Closing the error body releases the underlying connection.
            response.errorBody().close();
            if (cbk != null)
              cbk.downloadFailed(down, new Exception("HTTP " + response.code()));
          }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable e) {
          e.printStackTrace();
          if (cbk != null)
            cbk.downloadFailed(down, new Exception(e));
        }
      });
    }catch (Exception e) {
        e.printStackTrace();
        if (cbk != null)
          cbk.downloadFailed(down, e);
    }
  }

  /**
   * Set from another thread; volatile, so the writing thread sees it at its next chunk.
   */
  private volatile boolean isCancelled = false;

  public  void cancelDownload () {
      isCancelled = true;
  }

  private void writeResponseBodyToDisk(Response<ResponseBody> response)
  {
    // Content length taken from the response, used below as the divisor for the percentage.
    long length  = response.body().contentLength();
    try {
      myFile = new File(fileDir, edition_fileName);

      // Any earlier file with the same name is replaced rather than appended to.
      if(myFile.exists())
        myFile.delete();
      myFile.createNewFile();

      // Set before any bytes are written, so the entity records the path even if the copy later
      // fails.
      down.zipPath = myFile.getPath();

      InputStream input = new BufferedInputStream(response.body().byteStream());
      OutputStream output = new FileOutputStream(myFile);
      byte[] b = new byte[3 * 1024];
      int read;

      long total = 0;
      int lastPercent = 0, percent;
      while ((read = input.read(b)) != -1) {
          total += read;
          // Checked after a read but before the write, so the chunk just read is dropped when
          // cancelling.
          if(isCancelled)
            break;

          // For example, 30720 bytes of 102400 gives 30. Progress is reported only when the whole
          // percent rises, and 100 is never sent as progress because completion is signalled
          // separately.
          percent = (int)((total * 100) / length);

          if(percent > lastPercent) {
            lastPercent = percent;
            down.dwldProgress = lastPercent;
            if (cbk != null && lastPercent != 100)
                cbk.downloadProgress(down, percent);
          }

          output.write(b, 0, read);
      }

      output.flush();
      output.close();
      input.close();

      // The streams are closed first and the file removed afterwards, so a cancelled download
      // leaves no partial file behind.
      if(isCancelled) {
        if (cbk != null)
            cbk.downloadCanceled(down);
          //delete downloaded file

          myFile.delete();
      }else {
          MediaScannerConnection.scanFile(context, new String[]{myFile.getAbsolutePath()}, null, null);
          if (cbk != null)
              cbk.downloadCompleted(down);
      }
    } catch (Exception e) {
        // Any error during the copy deletes the partial file before failure is reported.
        if (myFile != null)
            myFile.delete();
        if(cbk != null)
            cbk.downloadFailed(down, e);
    }
  }



  public interface TitleDownloaderCallbacks {
      void downloadStart(DownloadEntity down);

      void downloadProgress(DownloadEntity down, int progress);

      void downloadCanceled(DownloadEntity down);

      void downloadCompleted(DownloadEntity down);

      void downloadFailed(DownloadEntity down, Exception e);
    }
}
