/*
 * Runs one installer download on a background thread and hands the result to the delegate on the
 * main thread. The file name is the MD5 of the address plus .apk, so downloading the same address
 * again overwrites the same file. Connection setup and byte copying reuse DownloadTask's helpers,
 * and both streams and the connection are closed in finally blocks.
 */
package cn.ixtato.task;

import android.os.AsyncTask;

import cn.ixtato.base.Const;
import cn.ixtato.util.MD5;
import cn.ixtato.util.download.entity.RequestData;
import cn.ixtato.util.download.entity.ResultData;
import cn.ixtato.util.download.inter.DownloaderDelegate;
import cn.ixtato.util.file.FileUtils;
import cn.ixtato.util.log.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 下载应用安装包到SD卡的CntvNews/app目录，结果（类型5，resultText为文件路径）交给委托
 */
public class DownloadAppTask extends AsyncTask<RequestData, Void, ResultData> {

	private static final String TAG = "DownloadAppTask";

	private DownloaderDelegate delegate;

	public void setDategate(DownloaderDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	protected ResultData doInBackground(RequestData... params) {
		RequestData qData = params[0];
		ResultData result = new ResultData();
		// The result type is G_FILE_TYPE whatever type the request carried, and the request's
		// order is copied through.
		result.setResultType(Const.G_FILE_TYPE);
		result.setOrder(qData.getOrder());
		File dir = new File(FileUtils.GetSDCardPath() + Const.G_DOWNAPP_DIR);
		File file = new File(dir, MD5.md5(qData.getDataURL()) + ".apk");
		try {
			// If the directory cannot be created, opening the file throws, and the task reports
			// G_ERROR_MAS_1 just as it does for a network failure.
			dir.mkdirs();
			HttpURLConnection conn = DownloadTask.openConnection(qData.getDataURL());
			try {
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);
				try {
					DownloadTask.copy(is, fos);
				} finally {
					fos.close();
					is.close();
				}
			} finally {
				conn.disconnect();
			}
			result.setResultState(Const.G_OK);
			result.setResultText(file.getPath());
		} catch (Exception e) {
			LogUtil.e(TAG, "下载失败：" + qData.getDataURL() + " " + e);
			result.setResultState(Const.G_ERROR);
			result.setResultMassage(Const.G_ERROR_MAS_1);
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResultData result) {
		if (delegate != null) {
			delegate.downLoadfinish(result);
		}
	}
}
