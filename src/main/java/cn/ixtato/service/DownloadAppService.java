/*
 * Started service that downloads an APK from the "Url" extra into an app folder on external
 * storage while showing progress in a notification, then renames it to .apk and opens the package
 * installer. onStart reads title, order and package_size from the "downappInfo" JSON, posts a
 * notification whose id is order, records it in a static map keyed by title, and starts a worker
 * thread. The worker calls downloadUpdateFile and posts DOWNLOAD_COMPLETE or DOWNLOAD_FAIL to a
 * MyHandler, which updates the notification, drops the map entry and stops the service. The fields
 * url, updateDir and updateNotificationManager are shared and rewritten by each start.
 */
package cn.ixtato.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.ixtato.R;
import cn.ixtato.util.CntvUtils;
import cn.ixtato.util.file.FileUtils;
import cn.ixtato.util.log.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class DownloadAppService extends Service {
	
	public int titleId = 0;
	
	private File updateDir = null;

	private NotificationManager updateNotificationManager = null;

	private RemoteViews rv;  
	
	private String url;
	
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	private static final int DOWNLOAD_OK = 2;
	
	private static final String TAG = "DownLoadService";
	
	private static Map<String, Notification> notificationMap = null;
	
	/**
	 * Lazily created under the class lock; Hashtable is synchronized, so onStart and handlers can
	 * read and write it without extra locking.
	 */
	public static synchronized Map<String, Notification> getNotificationMap(){
		if(notificationMap == null){
			notificationMap = new Hashtable<String, Notification>();
		}
		return notificationMap;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		if(intent != null) {
			Bundle bundle = intent.getExtras();
			url = (String) bundle.get("Url");
			JSONObject downAppInfoObj = null;
			try {
				downAppInfoObj = new JSONObject(bundle
						.getString("downappInfo"));
			} catch (Exception e) {}
			// Bad or missing JSON leaves this null and the start is silently ignored.
			if (downAppInfoObj != null) {
					String title = downAppInfoObj.optString("title");
					int order = downAppInfoObj.optInt("order");
					if (LogUtil.DEBUG) {
						LogUtil.i(TAG, "url = " + url);
					}
					titleId = intent.getIntExtra("titleId", 0);
					// Nothing is downloaded and no notification appears when no SD card is
					// available.
					if(CntvUtils.checkSDCard()) {
						File tmpFile = new File(FileUtils.GetSDCardPath() + "CntvNews/app");
						if (!tmpFile.exists()) {
							tmpFile.mkdir();
						}
						updateDir = new File(FileUtils.GetSDCardPath()
								+ "CntvNews/app");
						File updateFile = new File(updateDir.getPath(), title + ".TMPS");
						if (LogUtil.DEBUG) {
							LogUtil.e("updateDir = " + updateDir + ", updateFile = "+ updateFile);
						}
						// The title comes from the JSON, so a title containing separators such as
						// "../x" would put the file outside the app folder; such starts return
						// before any notification is made.
						if (!isDirectChild(updateDir, updateFile)) {
							return;
						}

						/* 创建Notification */
						updateNotificationManager = (NotificationManager) this
								.getSystemService(NOTIFICATION_SERVICE);
						Intent updateIntent = new Intent(this, DownloadAppService.class);
						PendingIntent updatePendingIntent = PendingIntent.getActivity(
								DownloadAppService.this, 0, intent, 0);

						Notification updateNotification = new Notification(
								R.drawable.cntvicon_min, title + "正在下载",
								SystemClock.uptimeMillis());
						// FLAG_ONLY_ALERT_ONCE makes the default sound play on the first notify
						// only, not on each later progress update with the same id.
						updateNotification.defaults = Notification.DEFAULT_SOUND;
						updateNotification.flags = Notification.FLAG_ONGOING_EVENT;
						updateNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
						updateNotification.flags |= Notification.FLAG_AUTO_CANCEL; 
						rv = new RemoteViews(this.getPackageName(),R.layout.download_notification);
						rv.setProgressBar(R.id.content_view_progress, 100, 0, false);
				        updateNotification.contentIntent = updatePendingIntent;  
				        updateNotification.contentView = rv; 
						
				        updateNotification.contentView.setProgressBar(R.id.content_view_progress, 100, 0, false);
						updateNotification.contentView.setTextViewText(R.id.content_view_text,title + "0%");
						// The id is the JSON order, so progress updates replace this entry; two
						// downloads with the same order share one status-bar entry.
						updateNotificationManager.notify(order, updateNotification);
						getNotificationMap().put(title, updateNotification);

						// updateRunnable's constructor runs here, so its MyHandler binds to the
						// looper of the thread calling onStart, and completion handling runs there
						// rather than on the worker.
						new Thread(new updateRunnable(downAppInfoObj, updateNotification, updateIntent, order, updateFile))
								.start();
						super.onStart(intent, startId);
					}
			}
		}
	}

	/*
	 * 开启线程，执行下载任务 以及下载成功时的操作
	 */
	class updateRunnable implements Runnable {
		/**
		 * One Message per job; its what is set before it is sent exactly once.
		 */
		Message message = new Message();
		private JSONObject downAppInfoObj = null;
		private String title = "";
		private Notification updateNotification;
		private MyHandler updateHandler;
		private File updateFile;
		// This job's address, taken before a later start replaces the service's field.
		private String url = DownloadAppService.this.url;

		public updateRunnable(JSONObject downAppInfoObj,
				Notification updateNotification, Intent updateIntent, int order, File updateFile) {
			this.downAppInfoObj = downAppInfoObj;
			this.title = downAppInfoObj.optString("title");
			this.updateNotification = updateNotification;
			this.updateFile = updateFile;
			this.updateHandler = new MyHandler(updateNotification, title, order, updateIntent);
		}

		@Override
		public void run() {
			// Starts as success and is switched to DOWNLOAD_FAIL on every failure path before
			// sending.
			message.what = DOWNLOAD_COMPLETE;

			try {
				if (!updateDir.exists()) {
					boolean isOk = updateDir.mkdirs();
					if (LogUtil.DEBUG) {
						LogUtil.i("updateDir.mkdirs : " + isOk);
					}
				}

				if (!updateFile.exists()) {
					boolean isOk = updateFile.createNewFile();
					if (LogUtil.DEBUG) {
						LogUtil.i("updateDir.mkdirs : " + isOk);
					}
				}

				long downloadSize = downloadUpdateFile(url, updateFile, downAppInfoObj, updateNotification);
				// A download that reads zero bytes counts as a failure.
				if (downloadSize > 0) {
					try {
						// 下载成功
						/* 在开始安装之前，自动把下载包重命名成应用程序的名字 */
						updateFile.renameTo(new File(updateFile.getParent(), title + ".apk"));
						// renameTo leaves the File object pointing at the old .TMPS path, so a new
						// File is built for the handler to open.
						updateFile = new File(updateFile.getParent(), title + ".apk");
						updateHandler.setUpdateFile(updateFile);
						updateHandler.sendMessage(message);
					} catch (Exception e) {
						message.what = DOWNLOAD_FAIL;
						// 下载失败
						updateHandler.sendMessage(message);
					}
				} else if (downloadSize <= 0) {
					message.what = DOWNLOAD_FAIL; // 下载失败
					updateHandler.sendMessage(message);
				}
			} 
			catch (Exception ex) {
				ex.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				// 下载失败
				updateHandler.sendMessage(message);
			}
		}
	}

	/**
	 * 下载文件
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile,
			JSONObject downAppInfoObj, Notification updateNotification) throws Exception {
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		String title = downAppInfoObj.optString("title");
		int order = downAppInfoObj.optInt("order");
		// Fallback total used when the server gives no length; 0 means unknown.
		int filesize = downAppInfoObj.optInt("package_size", 0);
		LogUtil.v(TAG, "filesize:"+filesize);
		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");

			if (currentSize > 0) {
				// 设置断点续传的开始位置
				httpConnection.setRequestProperty("RANGE", "bytes="
						+ currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			updateTotalSize = httpConnection.getContentLength();
			// getContentLength returns -1 when the server sends no length, so the JSON size is
			// used instead.
			if(updateTotalSize == -1 && filesize != 0){
				updateTotalSize = filesize; 
			}
			// Only 404 is rejected here; other error codes make getInputStream throw, which also
			// reaches the caller as a failure.
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			// false truncates the file, so each download starts from byte 0.
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[4096 * 1];
			int readsize = 0;
			// 设置通知栏进度条标志
			int count = 1;
			while ((readsize = is.read(buffer)) != -1) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 为了防止频繁的通知导致应用吃紧，百分比每增加4才通知一次
				int progress = (int) (totalSize * 100 / updateTotalSize);
				// count marks the next 4% step: 1 first needs 4%, then 8%, so a jump from 3% to 9%
				// posts once at 9% and again on the next read, because 9 is still at least 8.
				if (progress >= 4 * count) {
					count ++;
					updateNotification.contentView.setProgressBar(R.id.content_view_progress, 100, progress, false);
					updateNotification.contentView.setTextViewText(R.id.content_view_text,title+":"+progress+"%");

					updateNotificationManager.notify(order, updateNotification);
				}
			}
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return totalSize;
	}

	/**
	 * Carries the per-download notification, title, id and target file, because the service fields
	 * may already belong to a later start.
	 */
	public class MyHandler extends Handler {
		private Intent updateIntent;
		private Notification updateNotification;
		private String title;
		private int order;
		private File updateFile;

		public MyHandler(Notification updateNotification, String title,
				int order, Intent updateIntent) {
			this.updateNotification = updateNotification;
			this.title = title;
			this.order = order;
			this.updateIntent = updateIntent;
		}

		public File getUpdateFile() {
			return updateFile;
		}

		public void setUpdateFile(File updateFile) {
			this.updateFile = updateFile;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				/* 设置下载完成时显示 */
				updateNotification.vibrate = new long[] { 100, 250, 100, 500};			
				updateNotification.tickerText = title
						+ "下载完成" ;
				updateNotification.contentView.setProgressBar(R.id.content_view_progress, 100, 100, false);
				updateNotification.contentView.setTextViewText(R.id.content_view_text,title+ "已完成下载,请安装." );
				
				// The final state is posted with vibration and ticker and then removed from the
				// status bar under the same id before the installer opens.
				updateNotificationManager.notify(order, updateNotification);
				updateNotificationManager.cancel(order);
				
				// 弹出安装页面
				openFile(updateFile);
				// Uses the field directly; onStart has already created the map through
				// getNotificationMap before any handler exists.
				notificationMap.remove(title);
				try {
					// updateIntent names this service class, so this stops the service as a whole.
					stopService(updateIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// Unlike success, the entry stays in the status bar showing the failure text.
			case DOWNLOAD_FAIL:
				updateNotification.tickerText = title + "下载失败";
				updateNotification.contentView.setTextViewText(R.id.content_view_text,title+ "下载失败." );
				
				updateNotificationManager.notify(order,updateNotification);
				notificationMap.remove(title);
				try {
					stopService(updateIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DOWNLOAD_OK:
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				startActivity(installIntent);
				notificationMap.remove(title);
				break;
			default:
				// 停止掉当前的服务
				if (updateIntent != null) {
					stopService(updateIntent);
				}
				break;
			}
		}
	}

	private String getUrlName() {
		String fileName = Uri.parse(url).getLastPathSegment();
		if (LogUtil.DEBUG) {
			LogUtil.e("fileName = " + fileName);
		}
		// 路径中取不到apk名字时，从最后一个'&'之后截取
		if (TextUtils.isEmpty(fileName)
				|| !fileName.endsWith(".apk")) {
			if (url.lastIndexOf('&') > -1 && url.endsWith(".apk")) {
				fileName = url.substring(url.lastIndexOf('&') + 1);
			}
			if (LogUtil.DEBUG) {
				LogUtil.e(TAG + " = ", fileName);
			}
		}
		return fileName;
	}

	private String getName() {
		String sdCardPath = updateDir.getPath();
		File compFile = new File(sdCardPath);
		File[] list = compFile.listFiles();
		for (File fi : list) {
			if (fi.isFile()) {
				String name = fi.getName();
				if (name.equals(getUrlName())) {
					return name;
				}
			}
		}
		return null;
	}
	
	/**
	 * Compares canonical paths, so "." and ".." segments and symlinks are resolved first; an
	 * IOException counts as not a child.
	 */
	private static boolean isDirectChild(File dir, File file) {
		try {
			return dir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

	private void openFile(File file) {
		LogUtil.e("OpenFile", file.getName());
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		startActivity(intent);
	}
}
