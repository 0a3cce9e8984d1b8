package cn.ixtato.util.download.inter;

import android.graphics.Bitmap;
import android.view.View;

import cn.ixtato.util.download.entity.ResultData;

/**
 * 下载任务的回调接口
 */
public interface DownloaderDelegate {

	/**
	 * 启动数据下载
	 */
	void startDownLoadTask();

	/**
	 * 下载完成（成功或失败）时在主线程调用
	 */
	void downLoadfinish(ResultData result);

	/**
	 * 刷新图片
	 * @param views 图片控件，或按tag查找图片控件的上一级view
	 * @param tag 图片控件的tag（图片地址的MD5）
	 * @param bitmap 加载成功的图片
	 * @param imgid 图片控件id
	 */
	void refershItemImage(View views, String tag, Bitmap bitmap, int imgid);
}
