/*
 * AsyncTask that only delegates. On a worker thread, doInBackground parses the first string as an
 * integer type and passes it, with the next two strings, to the download listener. On the main
 * thread, onPostExecute hands the integer result to the process listener. Both listeners must be
 * set before execute.
 */
package cntv.mbdd.util;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 异步任务，参数为{类型, 地址, 本地目录}；下载工作由FurtherDownloadListener在后台线程完成，
 * 其结果交给FurtherProcessListener在主线程处理
 */
public class DownloadTask extends AsyncTask<String, Void, Integer> {

	private FurtherDownloadListener furtherDownloadListener;

	private FurtherProcessListener furtherProcessListener;

	public DownloadTask(Context context) {
	}

	public void setFurtherDownloadListener(FurtherDownloadListener furtherDownloadListener) {
		this.furtherDownloadListener = furtherDownloadListener;
	}

	public void setFurtherProcessListener(FurtherProcessListener furtherProcessListener) {
		this.furtherProcessListener = furtherProcessListener;
	}

	@Override
	protected Integer doInBackground(String... params) {
		if (furtherDownloadListener == null) {
			// Without a download listener the result is -1, which still reaches the process
			// listener.
			return -1;
		}
		// Needs at least three params, the first numeric: execute("2", url, dir) calls
		// onFurtherDownload(2, url, dir). A non-numeric first param throws NumberFormatException.
		return furtherDownloadListener.onFurtherDownload(Integer.parseInt(params[0]), params[1], params[2]);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (furtherProcessListener != null) {
			furtherProcessListener.onFurtherProcess(result);
		}
	}

	public interface FurtherDownloadListener {
		int onFurtherDownload(int type, String desURL, String srcDir);
	}

	public interface FurtherProcessListener {
		void onFurtherProcess(int result);
	}
}
