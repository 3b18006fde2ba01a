/*
 * Runs queued title downloads one at a time as an Android service: each start request becomes a
 * queue entry, the head is handed to a TitleDownloader on a shared executor, and that downloader's
 * callbacks drive the rest. When a download finishes, the service clears the user's title folder
 * except kept files, unzips the archive into the request's save path, fetches a matching manifest,
 * then starts the next entry or stops itself. Progress and results reach clients two ways: binder
 * callbacks registered through the nested Stub, and app-wide broadcast intents. A single status
 * notification is updated alongside. Downloader callbacks become Handler messages, so notification
 * updates and broadcasts run on the handler's looper.
 */
package com.telbeza.testzapp.repository.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.telbeza.testzapp.repository.utils.DownloadUtils;
import com.telbeza.testzapp.repository.utils.FileUtils;
import com.telbeza.testzapp.repository.utils.TitleSchemaHelper;
import com.telbeza.testzapp.repository.utils.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Receives the TitleDownloader callbacks at the end of the class; with onStartCommand and the
 * binder, these are the ways work enters the service.
 */
public class DownloadService extends Service implements
		TitleDownloader.TitleDownloaderCallbacks
{
	private String mEditionSavePath;
	private String mUserId;
	private boolean mIsPurchasedUser;
	private String mProductKey;
	private String mProductUUID;
	private String mZipOrManifestFileName;

	int fileLength;
	private StopDownload stopDownloadReceiver;
	/**
	 * Action the StopDownload receiver listens for; any broadcast with it stops the service,
	 * whatever is queued.
	 */
	private static final String DWLD_BRST = "Download Intent";
	/**
	 * Used both for the channel registered on Android O and later and for the notification
	 * builder; on those versions the two must match for the notification to post.
	 */
	public static final String NOTIFICATION_CHANNEL_ID = "10001";
	/**
	 * Codes 1 to 3 only change the notification; codes 4 to 10 serve both as Handler message codes
	 * and as the action argument of sendBroadCast, so all ten must stay distinct.
	 */
	private static final int UPDATPRG = 1;
	private static final int UPDATQUEUE = 2;
	private static final int RESETNOTI = 3;
	private static final int D_STRT = 4;
	private static final int D_FAILED = 5;
	private static final int D_CMPLT = 6;
	private static final int D_ADDED = 7;
	private static final int D_PRG = 8;
	private static final int EXT_START = 9; 
	private static final int EXT_WAIT = 10;
	public static enum DwldAction{PRG, CMPLT, STRT, FAILED, ADDED};

	/**
	 * Scale of the notification progress bar; download progress arrives as a percentage and is
	 * passed through unchanged.
	 */
	private static int MAX_PROGRESS = 100;

	/**
	 * Static, so the queue belongs to the class rather than to one service instance and keeps its
	 * entries if the service is destroyed and created again in the same process.
	 */
	private static final DownloadQueue downloadTracksQueue = new DownloadQueue();

	private DownloadBinder mBinder;
	/**
	 * Built in a field initializer, so it uses the looper of the thread that constructs the
	 * service, which Android does on the main thread; every message below is handled there.
	 */
	MyHandler handler = new MyHandler();

	/**
	 * Binder clients registered through DownloadBinder; each broadcast in sendBroadCast pairs
	 * beginBroadcast with finishBroadcast.
	 */
	RemoteCallbackList<IDownloadServiceCallback> callbacks = new RemoteCallbackList<IDownloadServiceCallback>();
	private final Lock lock = new ReentrantLock();

	/**
	 * The downloader for the queue head, replaced by each startDownload; cancel calls from the
	 * binder go to it.
	 */
	private TitleDownloader currentDownloadTask;
	private Intent mStartIntent;
	RemoteViews contentView;
	File fileDir;

	Notification notification;
	NotificationCompat.Builder mNotificationBuilder;
	NotificationManager mNotificationManager;

	/**
	 * Set only when a manifest download finishes without an exception; downloadCompleted resets it
	 * before extraction and reads it to choose between completed and failed.
	 */
	private boolean mIsEditionManifestDownloadComplete = false;

	/**
	 * Each private BroadCast helper forwards one code to sendBroadCast and is called from the
	 * handler.
	 */
	private void downloadStartBroadCast(DownloadEntity downloadEntity)
	{
		sendBroadCast(downloadEntity, D_STRT);
	}

	private void downloadCompleteBroadCast(DownloadEntity downloadEntity)
	{
		sendBroadCast(downloadEntity, D_CMPLT);
	}

	private void extractionStartBroadCast(DownloadEntity downloadEntity)
	{
		sendBroadCast(downloadEntity, EXT_START);
	}

	private void extractionWaitBroadCast(DownloadEntity downloadEntity)
	{
		sendBroadCast(downloadEntity, EXT_WAIT);
	}

	/**
	 * Shows the completed notification, then sends an intent whose action is the package name
	 * joined directly to the suffix, so com.example.app gives com.example.appDOWNLOAD_COMPLETED;
	 * receivers must register that exact string.
	 */
	public void fireDownloadCompleteBroadCast(DownloadEntity downloadEntity)
	{
		showDownloadCompletedNotification();
		Intent intent = new Intent();
		intent.putExtra("edition_id", downloadEntity.editionId);
		// Read from the original start intent kept in the entity, defaulting to false when the
		// extra is absent.
		intent.putExtra("is_purchased_user", downloadEntity.request.getBooleanExtra("is_purchased_user", false));
		intent.setAction(getApplicationContext().getPackageName() 
				+ "DOWNLOAD_COMPLETED");
		sendBroadcast(intent);
	}

	public void fireExtractionStartBroadCast(DownloadEntity downloadEntity)
	{
		Intent intent = new Intent();
		intent.putExtra("edition_id", downloadEntity.editionId);
		intent.putExtra("is_purchased_user", downloadEntity.request.getBooleanExtra("is_purchased_user", false));
		intent.setAction(getApplicationContext().getPackageName() 
				+ "EXTRACTION_STARTED");
		sendBroadcast(intent);
	}

	public void fireExtractionWaitBroadCast(DownloadEntity downloadEntity)
	{
		Intent intent = new Intent();
		intent.putExtra("edition_id", downloadEntity.editionId);
		intent.putExtra("is_purchased_user", downloadEntity.request.getBooleanExtra("is_purchased_user", false));
		intent.setAction(getApplicationContext().getPackageName() 
				+ "EXTRACTION_WAIT");
		sendBroadcast(intent);
	}

	public void fireDownloadProgressBroadCast(DownloadEntity downloadEntity)
	{
		Intent intent = new Intent();
		intent.putExtra("edition_id", downloadEntity.editionId);
		intent.putExtra("is_purchased_user", downloadEntity.request.getBooleanExtra("is_purchased_user", false));
		// Carries the percentage that downloadProgress stored in the entity.
		intent.putExtra("download_percentage", downloadEntity.dwldProgress);
		intent.setAction(getApplicationContext().getPackageName()
				+ "DOWNLOAD_PROGRESS");
		sendBroadcast(intent);
	}

	public void fireDownloadStartBroadCast(DownloadEntity downloadEntity)
	{
		Intent intent = new Intent();
		intent.putExtra("edition_id", downloadEntity.editionId);
		intent.putExtra("is_purchased_user", downloadEntity.request.getBooleanExtra("is_purchased_user", false));
		intent.setAction(getApplicationContext().getPackageName()
				+ "DOWNLOAD_STARTED");
		sendBroadcast(intent);
	}

	public void fireDownloadFailedBroadCast(DownloadEntity downloadEntity)
	{
		// Switches the shared notification to the failed state before broadcasting.
		showDownloadFailedNotification();
		Intent intent = new Intent();
		intent.putExtra("edition_id", downloadEntity.editionId);
		intent.putExtra("is_purchased_user", downloadEntity.request.getBooleanExtra("is_purchased_user", false));
		intent.setAction(getApplicationContext().getPackageName() 
				+ "DOWNLOAD_FAILED");
		sendBroadcast(intent);
	}

	/**
	 * Returns true only when clearing, unzipping and deleting the archive all finish without an
	 * exception; on failure, whatever was already deleted stays deleted and the result is false.
	 */
	private boolean checkAndExtractUpdatedEdition(String zipFilePath)
	{
		try
		{
			String userRootFolder = TitleSchemaHelper.getTitleStorePath(getApplicationContext(), mUserId, mIsPurchasedUser);
			File userRootFolderFile = new File(userRootFolder);
			// Keeps every file whose path contains the zip path with .zip removed: for
			// /data/t/ed1.zip the key is /data/t/ed1, so /data/t/ed1.zip survives while
			// /data/t/other.pdf is deleted. replace removes every .zip in the path, not only the
			// suffix.
			deleteContentsExceptDownloadedZipManifestFileAndReceipt(userRootFolderFile, 
					userRootFolder, zipFilePath.replace(".zip", ""));
			// Unzips into the save path of the request that started this download, as setUpRequest
			// stored it.
			ZipUtils.unzip(this, zipFilePath, mEditionSavePath);
			FileUtils.deleteFile(zipFilePath);
			return true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Walks the tree depth first. A directory whose path contains Receipts is neither entered nor
	 * deleted; other directories are emptied, then deleted unless they are the root. A directory
	 * still holding a kept file survives, because File.delete fails on a non-empty directory. Each
	 * call catches its own exceptions, so a failure stops only that subtree.
	 */
	public void deleteContentsExceptDownloadedZipManifestFileAndReceipt(File file, String userRootFolder, String currentZipFileNameNoExtension)
	{
		try
		{
			if (file != null && file.exists())
			{
				if (file.isDirectory() && !file.getPath().contains("Receipts"))
				{
					File[] files = file.listFiles();
					if (files != null && files.length > 0)
					{
						for (File child : files)
						{
							deleteContentsExceptDownloadedZipManifestFileAndReceipt(child, userRootFolder, currentZipFileNameNoExtension);
						}
					}
					// Compares path strings, so the root is spared only when its File path equals
					// the string passed in.
					if(!file.getPath().equals(userRootFolder))
						file.delete();
				}
				else
				{
					// Plain files are kept when their path contains the key or Receipts anywhere
					// as a substring.
					if(!file.getPath().contains(currentZipFileNameNoExtension) && !file.getPath().contains("Receipts"))
						file.delete();
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Replaces any earlier copy of the file, then copies the response body in 1024-byte chunks;
	 * the completion flag is set only if every step ran without an exception.
	 */
	private void downloadEditionManifest(String url, String destinationPath, String manifestFileName)
	{   
		try
		{
			int count;
			URL dwnurl = new URL(url);
			URLConnection connection = dwnurl.openConnection();
			connection.connect();
			InputStream input = connection.getInputStream();
			int lengthOfFile = connection.getContentLength();
			File file = new File(destinationPath + manifestFileName);
			if(file.exists())
				file.delete();
			file.createNewFile();
			// Opened in append mode, but the file was just recreated empty, so writing starts at
			// its beginning.
			FileOutputStream output = new FileOutputStream(destinationPath + manifestFileName, true);

			byte data[] = new byte[1024];
			int total = 0;
			count = 0;
			int progress = 0;
			// Without a Content-Length the length is -1 and the body is read to its end.
			while ((lengthOfFile < 0 || total < lengthOfFile) && (count != -1))
			{
				count = input.read(data);
				if (count > -1)
				{
					output.write(data, 0, count);
					total += count;
					// Integer percentage of bytes read: for 512 of 2048 bytes, 512 * 100 / 2048 =
					// 25.
					int percent = total * 100 / lengthOfFile;
					if (percent > progress)
					{
						progress = percent;
					}
				}
			}
			output.flush();
			output.close();
			input.close();
			mIsEditionManifestDownloadComplete = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void downloadAddedBroadCast(DownloadEntity downloadEntity)
	{
		sendBroadCast(downloadEntity, D_ADDED);
	}

	private void downloadProgressBroadCast(DownloadEntity downloadEntity)
	{
		sendBroadCast(downloadEntity, D_PRG);
	}

	private void downloadFailedBroadCast(DownloadEntity downloadEntity)
	{
		sendBroadCast(downloadEntity, D_FAILED);
	}

	/**
	 * Prepares the notification builder before anything can post to it, creates the binder that
	 * onBind returns, and registers the stop receiver that onDestroy unregisters.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		createNotification();
		mBinder = new DownloadBinder();
		DownloadUtils.getSingleInstance(getApplicationContext());
		stopDownloadReceiver = new StopDownload();
		registerReceiver(stopDownloadReceiver, new IntentFilter(DWLD_BRST));
	}

	/**
	 * Makes a fresh builder on each call, discarding earlier title, text and auto-cancel settings.
	 * Tapping the notification launches an activity for an implicit action built from the package
	 * name, with two boolean extras set to true.
	 */
	private void createNotification()
	{
		try
		{
			mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notificationIntent = new Intent();
			notificationIntent.setAction(getApplicationContext().getPackageName() + ".action.download.notification.launch");
			notificationIntent.putExtra("from Notification", true);
			notificationIntent.putExtra("download notification", true);
			// The channel is registered before the builder refers to it by id.
			createNotificationChannel();
			mNotificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
			mNotificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
			mNotificationBuilder.setContentTitle("Starting...");
			mNotificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			mNotificationBuilder.setProgress(MAX_PROGRESS, 0, false);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Channels exist only from Android O; on older versions NotificationCompat ignores the channel
	 * id.
	 */
	private void createNotificationChannel()
	{
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel notificationChannel =
					new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Download Notification", NotificationManager.IMPORTANCE_LOW);
			notificationChannel.setDescription("Shows Title Download Progress"); // set notification channel description
			mNotificationManager.createNotificationChannel(notificationChannel);
		}
	}

	/**
	 * Every status update uses notification id 12, so each post replaces the one shown instead of
	 * adding another.
	 */
	private void showNotification()
	{
		try
		{
			mNotificationManager.notify(12, mNotificationBuilder.build());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void cancelNotification()
	{
		try
		{
			mNotificationManager.cancel(12);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Rebuilds the notification for the download about to start; when others wait behind it the
	 * text gives their count, so a queue of 3 shows Titles Queued :: 2. The notification is posted
	 * once, at the end.
	 */
	private void resetNotificationView(String trackTitle)
	{
		try
		{
			createNotification();
			mNotificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
			mNotificationBuilder.setProgress(MAX_PROGRESS, 0, false);
			if(downloadTracksQueue.size() > 1)
				updateQueueInfoForNotification(downloadTracksQueue.size() - 1, false);
			showNotification();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void showDownloadFailedNotification()
	{
		try
		{
			mNotificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
			mNotificationBuilder.setContentTitle("Download Failed");
			mNotificationBuilder.setContentText("Check Internet Connection");
			// A progress of 0 out of 0 removes the progress bar.
			mNotificationBuilder.setProgress(0, 0, false);
			showNotification();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void showDownloadCompletedNotification()
	{
		try
		{
			mNotificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
			mNotificationBuilder.setContentTitle("Download Completed Successfully");
			mNotificationBuilder.setContentText("Tap here to open");
			mNotificationBuilder.setProgress(0, 0, false);
			// Only the completed state is cancelled on tap; the builder keeps that flag until
			// createNotification replaces the builder.
			mNotificationBuilder.setAutoCancel(true);
			showNotification();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Runs on the handler's looper with the percentage from downloadProgress; the same value feeds
	 * the bar and the text.
	 */
	private void updateProgress(int progress)
	{
		try
		{
			mNotificationBuilder.setContentTitle("Downloading/Updating Contents");
			mNotificationBuilder.setProgress(MAX_PROGRESS, progress, false);
			mNotificationBuilder.setContentText(progress+"%");
			showNotification();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * count is the number of entries waiting behind the current one; passing false lets the caller
	 * post once after further changes.
	 */
	private void updateQueueInfoForNotification(int count, boolean withNotification)
	{
		try
		{
			mNotificationBuilder.setContentText("Titles Queued :: " + count);
			if(withNotification)
				showNotification();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Turns the start intent into a queue entry and starts it at once if nothing else is queued.
	 * START_REDELIVER_INTENT asks the system to deliver the last intent again if it kills the
	 * service. Any exception, including one from a null intent, is swallowed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try
		{
			super.onStartCommand(intent, flags, startId);
			mStartIntent = intent;
			String downloadUrl = intent.getStringExtra("edition_dwld_url");
			String editionId = intent.getStringExtra("edition_id");

			DownloadEntity downloadEntity = new DownloadEntity();
			downloadEntity.editionId = editionId;
			downloadEntity.download_url = downloadUrl;
			downloadEntity.edition_fileName = intent.getStringExtra("zip_manifest_file_name") + ".zip";
			// One download per file that it saves: a request for another title or user is queued.
			downloadEntity.trackid = intent.getStringExtra("edition_save_path") + File.separator + downloadEntity.edition_fileName;
			downloadEntity.request = intent;

			if (!downloadTracksQueue.contains(downloadEntity))
			{
				downloadTracksQueue.enQueue(downloadEntity);
				downloadAddedBroadCast(downloadEntity);
				// Size 1 means this entry is the only one, so nothing is running and it starts
				// now; otherwise it waits for the downloads ahead of it.
				if (downloadTracksQueue.size() == 1)
				{
					resetNotificationView(downloadEntity.editionId);
					startDownload();	
				}
				if(downloadTracksQueue.size() > 1)
				{
					Message message = new Message();
					message.what = UPDATQUEUE;
					// Counts the entries behind the running one: with 3 queued the notification
					// reads 2.
					message.arg1 = downloadTracksQueue.size() - 1;
					handler.sendMessage(message);
				}
			}
		}
		catch(Exception e)
		{

		}
		return START_REDELIVER_INTENT;
	}

	/**
	 * Does nothing when head returns null. Otherwise the downloader runs on the executor from
	 * DownloadUtils, and its callbacks come back into this service.
	 */
	private void startDownload()
	{
		DownloadEntity downloadEntity = downloadTracksQueue.head();
		if (downloadEntity != null)
		{
			// Must run before the downloader is built, because it sets fileDir, which the
			// downloader receives.
			setUpRequest(downloadEntity.request);
			TitleDownloader titleDownloader = new TitleDownloader(downloadEntity, getApplicationContext(), fileDir);
			titleDownloader.setCbk(this);
			currentDownloadTask = titleDownloader;
			DownloadUtils.getSingleInstance(getApplicationContext()).getExecutor().submit(titleDownloader);
		}
	}

	/**
	 * Takes the paths and names of the request that queued the download about to start; its
	 * extraction and manifest download use them too, before the next download starts.
	 */
	private void setUpRequest(Intent intent)
	{
		mEditionSavePath = intent.getStringExtra("edition_save_path");
		mUserId = intent.getStringExtra("user_id");
		mIsPurchasedUser = intent.getBooleanExtra("is_purchased_user", false);
		mProductKey = intent.getStringExtra("product_key");
		mProductUUID = intent.getStringExtra("product_uuid");
		mZipOrManifestFileName = intent.getStringExtra("zip_manifest_file_name");

		File dwnFile = new File(mEditionSavePath + File.separator);
		if (!dwnFile.exists())
		{
			// mkdir creates only the last path level and returns false if a parent is missing.
			dwnFile.mkdir();
		}
		fileDir = dwnFile;
	}

	/**
	 * Runs after each download completes, fails or is cancelled, before the next one starts; it
	 * calls deQueue and cancels the notification if the queue is then empty.
	 */
	private void updateTrackList(String trackTitle)
	{
		try
		{
			if (downloadTracksQueue.size() == 1)
			{
				// The ticker is set only on the builder and appears with the next post.
				mNotificationBuilder.setTicker(trackTitle);
			}
			downloadTracksQueue.deQueue();
			if(downloadTracksQueue.size() == 0)
			{
				cancelNotification();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Unregisters the receiver from onCreate; an exception here is printed rather than thrown.
	 */
	@Override
	public void onDestroy()
	{
		try
		{
			super.onDestroy();
			unregisterReceiver(this.stopDownloadReceiver);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	/**
	 * Interface given to bound clients; calls from other processes run on binder threads, not on
	 * the handler's looper.
	 */
	private class DownloadBinder extends IDownloadService.Stub
	{

		@Override
		public void registerCallback(IDownloadServiceCallback cbk)
				throws RemoteException
		{
			callbacks.register(cbk);
		}

		@Override
		public void unregisterCallback(IDownloadServiceCallback cbk)
				throws RemoteException
		{
			callbacks.unregister(cbk);
		}

		@Override
		public List<DownloadEntity> getDownloadList() throws RemoteException
		{
			// Returns the result of getQueueCopy rather than the queue itself.
			return downloadTracksQueue.getQueueCopy();
		}

		@Override
		public boolean isDownloadEntityExists(DownloadEntity downloadEntity)
				throws RemoteException
		{
			try
			{
				return downloadTracksQueue.contains(downloadEntity);
			}
			catch(Exception e)
			{

			}
			return false;
		}

		@Override
		public void cancelDownload(DownloadEntity downloadEntity)
				throws RemoteException
		{
			// The head is cancelled only through the running downloader and is not removed here;
			// the service stops only if the queue is already empty at this point.
			if (downloadEntity.equals(downloadTracksQueue.head()))
			{
				currentDownloadTask.cancelDownload();
				if(downloadTracksQueue.size() == 0)
					stopSelf();
			}
			else
			{
				downloadTracksQueue.removeDownload(downloadEntity);
				try
				{
					// Shows the count behind the head without reposting: with 4 left after removal
					// the text is Queued :: 3, and it appears on the next post.
					mNotificationBuilder.setContentText("Queued :: " + (downloadTracksQueue.size()-1));
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}

		/**
		 * Cancels the running downloader, empties the queue, removes the notification and stops
		 * the service.
		 */
		@Override
		public void cancelAllDownload() throws RemoteException
		{
			if (currentDownloadTask != null)
			{
				currentDownloadTask.cancelDownload();
			}
			downloadTracksQueue.clear();
			cancelNotification();
			stopSelf();
		}
	}
	
	/**
	 * Builds the manifest URL from the stored product UUID and file name, using File.separator
	 * between URL parts, and saves the response as that name plus .manifest in the user's title
	 * store folder.
	 */
	private void downloadEditionManifest(DownloadEntity downloadEntity)
	{
		String url = "https://download.vendor.example/download/ota/testzapp/" + mProductUUID 
				+ File.separator + mZipOrManifestFileName + ".manifest";

		downloadEditionManifest(url, TitleSchemaHelper.getTitleStorePath(getApplicationContext(), 
				mUserId, mIsPurchasedUser) + File.separator, mZipOrManifestFileName + ".manifest");
	}

	/**
	 * Runs every status change on its looper; start, progress and result events reach it as
	 * messages, so notification and broadcast work runs on the looper, not on the thread that made
	 * the callback.
	 */
	class MyHandler extends Handler
	{
		int preProgress = 0;
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case UPDATPRG:
				updateProgress(msg.arg1);
				break;
			case UPDATQUEUE:
				updateQueueInfoForNotification(msg.arg1, true);
				break;
			case RESETNOTI:
				resetNotificationView((String) msg.obj);
				break;
			case D_STRT:
				downloadStartBroadCast((DownloadEntity) msg.obj);
				break;
			case D_FAILED:
				downloadFailedBroadCast((DownloadEntity) msg.obj);
				break;
			case D_CMPLT:
				downloadCompleteBroadCast((DownloadEntity) msg.obj);
				break;
			case D_ADDED:
				downloadAddedBroadCast((DownloadEntity) msg.obj);
				break;
			case D_PRG:
				downloadProgressBroadCast((DownloadEntity) msg.obj);
				break;
			case EXT_START:
				extractionStartBroadCast((DownloadEntity) msg.obj);
				break;
			case EXT_WAIT:
				extractionWaitBroadCast((DownloadEntity) msg.obj);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void downloadCompleted(DownloadEntity element)
	{
		// Ends the entry before extraction, so the queue size checked below counts only what is
		// left. Extraction and the manifest fetch run on the thread that makes this callback, so
		// the next download waits for both.
		updateTrackList(element.editionId);
		// Each download is extracted and its manifest fetched before the next one starts.
		String zipFilePath = element.zipPath;
		Message extractionStartMessage = new Message();
		extractionStartMessage.what = EXT_START;
		extractionStartMessage.obj = element;
		handler.sendMessage(extractionStartMessage);
		Message extractionWaitMessage = new Message();
		extractionWaitMessage.what = EXT_WAIT;
		extractionWaitMessage.obj = element;
		// Set to go out 6000 ms after the start broadcast; it is not removed when extraction ends,
		// so clients get it even if the result came sooner.
		handler.sendMessageDelayed(extractionWaitMessage, 1000 * 6);
		mIsEditionManifestDownloadComplete = false;
		if(checkAndExtractUpdatedEdition(zipFilePath))
			downloadEditionManifest(element);
		// Completed once the edition is extracted and its manifest saved; failed otherwise.
		Message resultMessage = new Message();
		resultMessage.what = mIsEditionManifestDownloadComplete ? D_CMPLT : D_FAILED;
		resultMessage.obj = element;
		handler.sendMessage(resultMessage);
		// With entries left, the next download starts right away; otherwise the service stops
		// itself.
		if(downloadTracksQueue.size() != 0)
		{
			startDownload();
		}
		else
		{
			stopSelf();
		}
	}

	@Override
	public void downloadFailed(DownloadEntity element, Exception e)
	{
		// Moves on to the next entry before reporting the failure; with an empty queue
		// startDownload does nothing.
		updateTrackList(element.editionId);
		startDownload();
		Message message = new Message();
		message.what = D_FAILED;
		message.obj = element;
		handler.sendMessage(message);
	}

	@Override
	public void downloadStart(DownloadEntity element)
	{
		// Two messages in order: the notification is rebuilt first, then clients hear of the
		// start.
		Message resetMessage = new Message();
		resetMessage.what = RESETNOTI;
		resetMessage.obj = element.editionId;
		handler.sendMessage(resetMessage);
		Message message = new Message();
		message.obj = element;
		message.what = D_STRT;
		handler.sendMessage(message);
	}

	@Override
	public void downloadProgress(DownloadEntity entity, int progress)
	{
		Message message = new Message();
		message.what = UPDATPRG;
		message.arg1 = progress;
		message.obj = entity;
		handler.sendMessage(message);

		// Stored before the D_PRG message is sent, because the handler reads the percentage from
		// the entity when it handles that message.
		entity.dwldProgress = progress;

		Message bcMessage = new Message();
		bcMessage.what = D_PRG;
		bcMessage.obj = entity;
		handler.sendMessage(bcMessage);
	}

	@Override
	public void downloadCanceled(DownloadEntity downloadEntity)
	{
		try
		{
			// Moves on to the next entry without any broadcast; an exception is printed, not
			// thrown.
			updateTrackList(downloadEntity.editionId);
			startDownload();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A client whose call fails is passed over, so the others still hear and every broadcast is
	 * finished.
	 */
	public synchronized void sendBroadCast(DownloadEntity element, int action)
	{
		// synchronized keeps two threads from overlapping beginBroadcast calls, which
		// RemoteCallbackList rejects. Clients are visited from the last index down. D_ADDED
		// reaches only binder clients, the two extraction codes reach only intent receivers, and
		// the other codes reach both, binder clients first.
		switch (action)
		{
		case D_STRT:
			try
			{
				// beginBroadcast returns the client count and must be matched by finishBroadcast
				// before another broadcast can begin.
				int N = callbacks.beginBroadcast();
				while (N > 0)
				{
					N--;
					IDownloadServiceCallback callback = callbacks.getBroadcastItem(N);
					try
					{
						callback.downStarted(element);
					}
					catch(RemoteException e)
					{
					}
				}
				callbacks.finishBroadcast();
				fireDownloadStartBroadCast(element);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			break;
		case D_FAILED:
			try
			{
				int N = callbacks.beginBroadcast();
				while (N > 0)
				{
					N--;
					IDownloadServiceCallback callback = callbacks.getBroadcastItem(N);
					try
					{
						callback.downFailed(element);
					}
					catch(RemoteException e)
					{
					}
				}
				callbacks.finishBroadcast();
				fireDownloadFailedBroadCast(element);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			break;
		case D_CMPLT:
			try
			{
				int N = callbacks.beginBroadcast();
				while (N > 0)
				{
					N--;
					IDownloadServiceCallback callback = callbacks.getBroadcastItem(N);
					try
					{
						callback.downCompleted(element);
					}
					catch(RemoteException e)
					{
					}
				}
				callbacks.finishBroadcast();
				fireDownloadCompleteBroadCast(element);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			break;
		case D_ADDED:
			try
			{
				int N = callbacks.beginBroadcast();
				while (N > 0)
				{
					N--;
					IDownloadServiceCallback callback = callbacks.getBroadcastItem(N);
					try
					{
						callback.downAdded(element);
					}
					catch(RemoteException e)
					{
					}
				}
				callbacks.finishBroadcast();
			
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			break;
		case D_PRG:
			try
			{
				int N = callbacks.beginBroadcast();
				while (N > 0)
				{
					N--;
					IDownloadServiceCallback callback = callbacks.getBroadcastItem(N);
					try
					{
						// Passes the percentage held by the entity when the message is handled.
						callback.downPercentage(element, element.dwldProgress);
					}
					catch(RemoteException e)
					{
					}
				}
				callbacks.finishBroadcast();
				fireDownloadProgressBroadCast(element);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			break;
		case EXT_START:
			try
			{
				// Clients hear downCompleted once, when the edition is extracted and its manifest saved.
				fireExtractionStartBroadCast(element);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			break;
		case EXT_WAIT:
			try
			{
				// Clients hear downCompleted once, when the edition is extracted and its manifest saved.
				fireExtractionWaitBroadCast(element);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Any broadcast with the Download Intent action stops the service; it does not touch the queue
	 * or the running downloader.
	 */
	private class StopDownload extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			stopSelf();
		}
	}

	/**
	 * When the app's task is removed, only the notification is cancelled and a line logged; the
	 * queue and the running download are left as they are.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		super.onTaskRemoved(rootIntent);
		cancelNotification();
		Log.e("DownloadService", "On task removed called");
	}
}
