/*
 * Manages a two-tier image cache. The first tier is a process-wide map of soft references keyed by
 * name; the second is files under Const.G_IMG_DIR on external storage. loadSDCardBitMap with
 * isCache true promotes a disk hit into memory. saveSDCardBitMap writes downloaded bytes to disk.
 * The count and bulk-delete helpers work on any folder path.
 */
package cn.ixtato.util.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.ixtato.base.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * 文件工具类：SD卡路径、缓存目录，以及图片的两级缓存（内存为一级缓存，SD卡为二级缓存）
 */
public class FileUtils {

	/**
	 * 一级缓存，以图片地址的MD5为key；软引用在内存紧张时可被回收
	 */
	private static Hashtable<String, SoftReference<Bitmap>> imageCache = new Hashtable<String, SoftReference<Bitmap>>();

	/**
	 * @return SD卡根目录，以"/"结尾
	 */
	public static String GetSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}

	/**
	 * @return 目录中的文件个数，目录不存在时为0
	 */
	public static int getFilesCount(String dir) {
		File[] files = new File(dir).listFiles();
		// listFiles returns null when the path is missing or not a directory, which is reported as
		// 0.
		return files == null ? 0 : files.length;
	}

	/**
	 * 删除目录中的所有文件
	 */
	public static void deleteAllFiles(String dir) {
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				// Only direct children are removed; File.delete fails on a non-empty subfolder,
				// and its result is ignored.
				file.delete();
			}
		}
	}

	/**
	 * 从一级缓存（内存）读取图片，没有时返回null
	 */
	public static Bitmap loadCacheBitMap(String name) {
		SoftReference<Bitmap> ref = imageCache.get(name);
		// A soft reference cleared by the collector also yields null, so the caller sees a miss
		// and must fall back to disk; the stale map entry stays.
		return ref == null ? null : ref.get();
	}

	public static void addCacheBitMap(String name, Bitmap bitmap) {
		imageCache.put(name, new SoftReference<Bitmap>(bitmap));
	}

	/**
	 * 从二级缓存（SD卡）读取图片，没有时返回null
	 * @param isCache 为true时同时放入一级缓存
	 */
	public static Bitmap loadSDCardBitMap(String name, boolean isCache) {
		// decodeFile returns null for a missing or undecodable file, which is the miss signal
		// here.
		Bitmap bitmap = BitmapFactory.decodeFile(GetSDCardPath() + Const.G_IMG_DIR + "/" + name);
		if (isCache && bitmap != null) {
			addCacheBitMap(name, bitmap);
		}
		return bitmap;
	}

	/**
	 * 把下载的图片数据存入二级缓存（SD卡）
	 */
	public static void saveSDCardBitMap(String name, byte[] data) throws IOException {
		File dir = new File(GetSDCardPath() + Const.G_IMG_DIR);
		if (!dir.exists()) {
			// mkdirs creates missing parents too. Its result is not checked, so a failure shows up
			// as the FileOutputStream below throwing.
			dir.mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(new File(dir, name));
		try {
			fos.write(data);
		} finally {
			// Closing in finally releases the file even when write throws.
			fos.close();
		}
	}
}
