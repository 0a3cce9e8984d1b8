/*
 * Plays the address passed in the REDIRECT_LIVE_URL extra with the Vitamio VideoView and starts
 * playback once the player is prepared. A custom media controller handles two actions: its exit
 * button stops playback and finishes the activity, and its display-mode button switches between
 * video layouts 2 and 1. The chosen layout is kept in mLayout and applied again whenever the
 * configuration changes.
 */
package cntv.mbdd.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import cntv.mbdd.news.R;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MyMediaController;
import io.vov.vitamio.widget.VideoView;

public class VitamioVideoView extends Activity{
	
	public static final String REDIRECT_LIVE_URL = "REDIRECT_LIVE_URL";

	private VideoView mVideoView;
	private String path = null;
	private VitamioVideoView thisClass = this;
	
	/**
	 * Starts at 0, so the first display-mode click sets 2, then 1, then 2, and so on.
	 */
	private int mLayout = 0;
	
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    // If the library check fails, onCreate returns before any view is set and mVideoView stays
	    // null, which is what the null checks in the listeners and in onConfigurationChanged guard
	    // against.
	    if (!LibsChecker.checkVitamioLibs(this,R.string.init_decoders,R.raw.libarm)) //Vitamio初始化	
	           return;
	    setContentView(R.layout.vitamiovideoview);
	    mVideoView = (VideoView) findViewById(R.id.surface_view);

		Intent intent=getIntent();
		path = intent.getStringExtra(VitamioVideoView.REDIRECT_LIVE_URL);

		
	    mVideoView.setVideoPath(path);
	    mVideoView.setVideoQuality(16);
	    
	    mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	        @Override
	        public void onPrepared(MediaPlayer mp) {
	            mVideoView.setSubShown(false);
	            mVideoView.start();
	        }
	    });
	    
	    MyMediaController mediaController = new MyMediaController(this,false);
	    
	    mediaController.setExitListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mVideoView!=null){
					mVideoView.stopPlayback();
					thisClass.finish();
				}
			}
	    });
	    
	    mediaController.setDisplayModeListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mVideoView!=null){
					// 在两种画面布局之间切换
					if(mLayout!= 2){
						mLayout = 2;
						mVideoView.setVideoLayout(mLayout, 0);
					}else{
						mLayout = 1;
						mVideoView.setVideoLayout(mLayout, 0);
					}

				}
			}
	    });
	    
	    mVideoView.setMediaController(mediaController);
	    mVideoView.requestFocus();
	    
	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(mVideoView!=null){
			// The current layout is applied again, for example after a rotation resizes the
			// surface.
			mVideoView.setVideoLayout(mLayout, 0);
	    }
	    super.onConfigurationChanged(newConfig);
	}
}
