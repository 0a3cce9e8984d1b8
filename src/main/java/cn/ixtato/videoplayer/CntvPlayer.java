/*
 * Full-screen activity that plays the video described by the VideoInfo in its intent. Given a
 * direct URL, it queues that one address. Otherwise it records the item in play history and
 * requests video info by pid through DownloadTask; downLoadfinish then queues either the first
 * entry's HLS address or every chapter URL. playList and playIndex form a queue consumed by
 * playNext: each completion advances to the next entry, and the prepared listener starts playback.
 * If nothing can be queued, the loading label switches to a not-available message.
 */
package cn.ixtato.videoplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.ixtato.R;
import cn.ixtato.base.Const;
import cn.ixtato.task.DownloadTask;
import cn.ixtato.util.database.MyFavoriteDao;
import cn.ixtato.util.download.entity.RequestData;
import cn.ixtato.util.download.entity.ResultData;
import cn.ixtato.util.download.inter.DownloaderDelegate;
import cn.ixtato.util.log.LogUtil;
import cntv.mbdd.news.activity.CntvChaptersEntry;
import cntv.mbdd.news.activity.CntvChaptersJsonParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放器。有地址时直接播放，否则根据pid获取视频信息，
 * 播放hls_url，没有hls_url时按顺序播放各分段地址。
 */
public class CntvPlayer extends Activity implements DownloaderDelegate {

	protected static final String TAG = "CntvPlayer";

	protected VideoInfo videoInfo;

	protected String videoType;

	private VideoView videoView;

	private TextView loadingText;

	// 待播放的地址，播完一个接着播下一个
	private ArrayList<String> playList = new ArrayList<String>();

	private int playIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.player);

		// The intent must carry "VideoInfo"; without it the log line below throws a
		// NullPointerException.
		videoInfo = (VideoInfo) getIntent().getSerializableExtra("VideoInfo");
		videoType = getIntent().getStringExtra("VIDEOTYPE");
		LogUtil.i(TAG, "VIDEOTYPE=" + videoType + " pid=" + videoInfo.getPid());

		videoView = (VideoView) findViewById(R.id.surface_view);
		loadingText = (TextView) findViewById(R.id.loading_text);
		loadingText.setText(R.string.player_loading);
		((TextView) findViewById(R.id.video_name)).setText(videoInfo.getTitle());

		findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				videoView.stopPlayback();
				finish();
			}
		});
		// setVideoPath only begins preparing the source; playback starts here once it is ready,
		// and the loading label is hidden at the same moment.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				loadingText.setVisibility(View.GONE);
				videoView.start();
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// 播放下一段
				playNext();
			}
		});

		String url = videoInfo.getUrl();
		// A blank or whitespace-only URL counts as absent, so the pid path is taken.
		if (url != null && url.trim().length() > 0) {
			playList.add(url);
			playNext();
		} else {
			// 记入播放历史，以播放用的pid为键（只有地址的条目无法从历史重播，不记录）
			if (videoInfo.getJsonObject() != null) {
				try {
					JSONObject item = new JSONObject(videoInfo.getJsonObject());
					// The pid is overwritten with the one being played, so the history row is
					// keyed by it; the home test reads pid "p22" back from history.
					item.put("pid", videoInfo.getPid());
					new MyFavoriteDao(this).insertHistory(item.toString());
				} catch (JSONException e) {
					LogUtil.e(TAG, "条目格式错误：" + videoInfo.getJsonObject());
				}
			}
			// 播放器根据pid获取播放地址
			startDownLoadTask();
		}
	}

	private void playNext() {
		if (playIndex < playList.size()) {
			LogUtil.i(TAG, "播放地址：" + playList.get(playIndex));
			// The post-increment plays the current entry and advances the index, so entries play
			// in insertion order. Once the index reaches the size, further completions do nothing.
			videoView.setVideoPath(playList.get(playIndex++));
		}
	}

	/**
	 * 没有播放地址
	 */
	private void showUriIsNull() {
		loadingText.setVisibility(View.VISIBLE);
		loadingText.setText(getString(R.string.player_uri_isnull));
		Toast.makeText(this, getString(R.string.player_uri_isnull), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取视频信息
	 */
	@Override
	public void startDownLoadTask() {
		RequestData qData = new RequestData();
		qData.setDataType(Const.G_XML_TYPE);
		// The pid is appended to G_VIDEOINFO_URL as a query parameter; the tests stub exactly that
		// combined URL.
		qData.setDataURL(Const.G_VIDEOINFO_URL + "&pid=" + videoInfo.getPid());
		DownloadTask task = new DownloadTask();
		// Registers this activity as the delegate, so the task reports back through
		// downLoadfinish.
		task.setDategate(this);
		task.execute(qData);
	}

	@Override
	public void downLoadfinish(ResultData result) {
		if (result.getResultState() == Const.G_ERROR) {
			LogUtil.e(TAG, "获取视频信息失败：" + result.getResultMassage());
			showUriIsNull();
			return;
		}
		ArrayList<CntvChaptersEntry> list = new ArrayList<CntvChaptersEntry>();
		try {
			// Parse failures are logged but not fatal; a list left empty leads to the
			// not-available message below.
			new CntvChaptersJsonParser(result.getResultText()).Parse(list);
		} catch (Exception e) {
			LogUtil.e(TAG, "视频信息解析失败：" + e.toString());
		}
		if (list.size() > 0) {
			String hls_url = list.get(0).getHls_url();
			// The first entry's HLS address takes precedence over chapters. A reply with both
			// queues only the HLS address, which is what the tests expect.
			if (hls_url != null && hls_url.trim().length() > 0) {
				playList.add(hls_url);
			} else {
				for (CntvChaptersEntry entry : list) {
					// Chapters without a URL are skipped, so the queue may be shorter than the
					// chapter list.
					if (entry.getUrl() != null && entry.getUrl().length() > 0) {
						playList.add(entry.getUrl());
					}
				}
			}
		}
		if (playList.isEmpty()) {
			showUriIsNull();
		} else {
			playNext();
		}
	}

	/**
	 * Required by the delegate interface; the player loads no images, so this does nothing.
	 */
	@Override
	public void refershItemImage(View views, String tag, Bitmap bitmap, int imgid) {
	}
}
