/*
 * Starts background downloads and keeps each started DownloadTask in a map keyed by the MD5 of its
 * request URL, so callers can later cancel one task by that key or cancel all of them. doWork
 * registers the task before executing it, while downApp runs a DownloadAppTask that is never put
 * in the map, so the delete methods cannot reach it.
 */
package cn.ixtato.service;

import android.os.AsyncTask;

import cn.ixtato.task.DownloadAppTask;
import cn.ixtato.task.DownloadTask;
import cn.ixtato.util.MD5;
import cn.ixtato.util.download.entity.RequestData;
import cn.ixtato.util.download.inter.DownloaderDelegate;
import cn.ixtato.util.log.LogUtil;

import java.util.HashMap;
import java.util.Iterator;

public class DownLoadService {
	
	private static final String TAG = "DownLoadService";

	/**
	 * Key is MD5 of the data URL; starting the same URL twice replaces the entry, so only the
	 * newest task stays cancellable.
	 */
	HashMap<String,AsyncTask> m_downloadTaskRefs = new HashMap<String,AsyncTask>();
	
	/**
	 * 开始下载文件
	 * @param qData 要下载的文件，已有标识
	 * @param delegate 任务回调接口
	 */
	public void doWork(RequestData qData, final DownloaderDelegate delegate) {
		// Holds "-1" until hashing succeeds, so the failure log still has an id.
		String task_id="-1";
		try {
			task_id = MD5.md5(qData.getDataURL());
			DownloadTask dlTask = new DownloadTask();
			// Registered before execute so a deleteWork call made right after doWork already finds
			// the task.
			m_downloadTaskRefs.put(task_id,  dlTask);
			dlTask.setDategate(delegate);
			dlTask.execute(qData);
		} catch (Exception e) {
			LogUtil.e(TAG, task_id+"任务未能启动");
		}
	}
	
	public void downApp(RequestData qData,  final DownloaderDelegate delegate){
		DownloadAppTask dlTask = new DownloadAppTask();
		dlTask.setDategate(delegate);
		dlTask.execute(qData);
	}
	
	/**
	 * 删除工作队列中所有工作对象
	 */
	public synchronized void deleteWorkQueue(){
		if(!m_downloadTaskRefs.isEmpty()){
			Iterator<String> ite2 = m_downloadTaskRefs.keySet().iterator();
			
			while( ite2.hasNext() )
			{
				String fileUrl = ite2.next();
				// cancel(true) also interrupts the task's thread if it is already running.
				m_downloadTaskRefs.get(fileUrl).cancel(true);
			}
			LogUtil.v("DownLoadService", "cancel all downloadtask");
			// Cleared only after every task has been cancelled; cancelled tasks are not reachable
			// afterwards.
			m_downloadTaskRefs.clear();
		}
	}
	
	/**
	 * 从工作队列中删除指定的工作任务
	 */
	public synchronized void deleteWork(String key){
		if(!m_downloadTaskRefs.isEmpty()){
			AsyncTask task = m_downloadTaskRefs.get(key);
			// Callers must pass the MD5 key used in doWork, not the raw URL; an unknown key does
			// nothing.
			if(task!=null)
			task.cancel(true);
			if(m_downloadTaskRefs.remove(key)!=null)
			LogUtil.v("DownLoadService", "cancel downloadtask : "+key+"----当前任务数为"+m_downloadTaskRefs.size());
		}
	}
}
