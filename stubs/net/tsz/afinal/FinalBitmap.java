package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small working replacement for the afinal library's FinalBitmap (no registry serves afinal).
 * An image is downloaded once in the background into the cache folder (file named by the MD5
 * of its url), decoded from that file and set on the ImageView on the main thread.
 */
public class FinalBitmap {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;
	// 列表行会被复用：只显示每个 view 最后请求的 url
	private final Map<View, String> lastUrls = new WeakHashMap<View, String>();

	private FinalBitmap(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static FinalBitmap create(Context context, String cacheDir) {
		File dir = new File(cacheDir);
		dir.mkdirs();
		return new FinalBitmap(dir);
	}

	public void display(final View imageView, final String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		lastUrls.put(imageView, url);
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url);
				handler.post(new Runnable() {
					public void run() {
						if (bitmap != null && url.equals(lastUrls.get(imageView))) {
							((ImageView) imageView).setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			String name = new BigInteger(1, md5.digest(url.getBytes("UTF-8"))).toString(16);
			File file = new File(cacheDir, name);
			if (!file.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				if (conn.getResponseCode() / 100 != 2) {
					conn.disconnect();
					return null;
				}
				// 先写临时文件，下载完整后再改名
				File tmp = File.createTempFile(name, ".tmp", cacheDir);
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				out.close();
				in.close();
				conn.disconnect();
				tmp.renameTo(file);
			}
			// The file is decoded again on every display, even for a url already shown, whereas
			// afinal's FinalBitmap also keeps decoded bitmaps in a memory cache.
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			Log.e("FinalBitmap", "load " + url + ": " + e);
			return null;
		}
	}
}
