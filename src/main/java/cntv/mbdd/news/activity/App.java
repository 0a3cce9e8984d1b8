/*
 * Application object that owns process-wide helpers: an HTTP client, a database on xwlbDb.db and
 * an image loader, each made once and handed to every BaseActivity. It also holds the MainConfig
 * that the splash screen stores after loading the config JSON.
 */
package cntv.mbdd.news.activity;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import cntv.mbdd.entity.MainConfig;

import java.io.File;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

public class App extends Application {

	private static final String DB_NAME = "xwlbDb.db";

	private FinalHttp httpRequest;
	private FinalDb database;
	private FinalBitmap imageLoader;
	private MainConfig mainConfig;

	public static final String main_config_url = "http://config.example/special/2012/xml/news/config/index.json";

	public static boolean cacheMode = true;

	public static String CACHE_PATH_NAME = "/xwlb2013";

	@Override
	public void onCreate() {
		super.onCreate();

		if (httpRequest == null) {
			httpRequest = new FinalHttp();
		}

		if (database == null) {
			database = FinalDb.create(this, DB_NAME);
		}
	}

	/**
	 * Creates the client here if onCreate has not, so every call returns the same instance.
	 */
	public FinalHttp httpRequest() {
		if (httpRequest == null) {
			httpRequest = new FinalHttp();
		}
		return httpRequest;
	}

	public FinalDb Db() {
		if (database == null) {
			database = FinalDb.create(this, DB_NAME);
		}
		return database;
	}

	public MainConfig getMainConfig() {
		return mainConfig;
	}

	public void setMainConfig(MainConfig mainConfig) {
		this.mainConfig = mainConfig;
	}

	/**
	 * Prefers external storage: with media mounted it returns the storage root plus
	 * CACHE_PATH_NAME, e.g. /sdcard/xwlb2013, creating only that last directory; otherwise it
	 * falls back to the app's internal cache directory.
	 */
	public static String getCachePath(Context context) {
		String cache = "";
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File file = new File(Environment.getExternalStorageDirectory().getPath() + CACHE_PATH_NAME);
			if (!file.exists()) {
				file.mkdir();
			}
			cache = file.getPath();
		} else {
			cache = context.getCacheDir().getPath();
		}
		return cache;
	}

	public FinalBitmap getImageLoader() {
		if (imageLoader == null) {
			// Built on first call, so its disk cache lands wherever getCachePath points at that
			// moment.
			imageLoader = FinalBitmap.create(this, getCachePath(this));
		}
		return imageLoader;
	}
}
