/*
 * Plays one video in a SurfaceView, fitted and centred inside the view, and reports its end to
 * native code. The caller sets a source with setVideo. When the surface is created, the player
 * gets the display and prepares. onPrepared then sizes the holder, offsets the view and starts
 * playback. On completion or a failed prepare, the player and descriptor are released, the view
 * removes itself from its LinearLayout parent, and onPlayVideoEnd receives the video ID. Touches
 * are swallowed while it shows.
 */
package com.quadania.loltd;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import java.io.IOException;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback,
		View.OnTouchListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, 
		MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener {

	
	final private static String TAG = "VideoView";
	
	// ----------------------------------------------------------------

	private MediaPlayer mPlayer = null;
	private Activity gameActivity = null;
	private AssetFileDescriptor fd = null;
	private Uri uri = null;
	private int videoID = 0;
	/**
	 * Receives the ID given to the constructor, so native code can tell which video ended.
	 */
	public static native void onPlayVideoEnd(int videoId);

	public VideoView(Activity gameActivity, int videoID) {

		super(gameActivity);

		this.videoID = videoID;
		this.gameActivity = gameActivity;

		// 回调
		getHolder().addCallback(this);

		// 点击事件
		setOnTouchListener(this);

		// One player per view, with every playback event routed back to this view.
		mPlayer = new MediaPlayer();
		mPlayer.setScreenOnWhilePlaying(true);

		// 播放事件
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnInfoListener(this);
		
	}

	// 资源销毁
	private void dispose() {

		// 释放播放器
		mPlayer.release();
		// With the player null, a later surfaceDestroyed skips its stop, reset and re-set.
		mPlayer = null;

		// 仅在读取asset时需要
		if (fd != null) {
			try {
				fd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			fd = null;
		}

	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		Log.i(TAG, "onCompletion");

		dispose();

		// 从父布局移除
		LinearLayout ll = (LinearLayout) getParent();
		// The parent must be a LinearLayout or null, since any other parent type makes the cast
		// throw.
		if (ll != null) {
			ll.removeView(this);
		}

		onPlayVideoEnd(this.videoID);
		
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false leaves the error unhandled, so onCompletion fires: the view goes and
		// onPlayVideoEnd is sent.
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Marks every info event as handled and does nothing with it.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

		Log.i(TAG, "onPrepared");

		int windowW = getWidth();
		int windowH = getHeight();

		int videoW = mPlayer.getVideoWidth();
		int videoH = mPlayer.getVideoHeight();

		float scaleW = videoW / (float) windowW;
		float scaleH = videoH / (float) windowH;
		// The larger ratio makes the whole video fit, keeping its aspect: 1280x720 in 1920x1200
		// gives ratios 0.667 and 0.6, so the video scales to 1920x1080 with offY 60.
		float scale = Math.max(scaleW, scaleH);

		videoW = (int) Math.ceil(videoW / scale);
		videoH = (int) Math.ceil(videoH / scale);
		
		int offX = (windowW - videoW) / 2;
		int offY = (windowH - videoH) / 2;

		setX(offX);
		setY(offY);
		
		// 缩放
		getHolder().setFixedSize(videoW, videoH);

		mPlayer.start();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes every touch so none reaches views below while the video plays.
		return true;
	}

	public void setVideo(AssetFileDescriptor fd) {

		// Kept so that dispose can close it and surfaceDestroyed can set it again.
		this.fd = fd;

		try {
			mPlayer.setDataSource(fd.getFileDescriptor(),
					fd.getStartOffset(), fd.getLength());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setVideo(Uri uri) {

		// Kept so that surfaceDestroyed can set it again after the reset.
		this.uri = uri;
		try {
			mPlayer.setDataSource(gameActivity, uri);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		Log.i(TAG, "surfaceCreated");

		// The display must be attached before prepare so frames draw on this surface, and a source
		// must already be set.
		mPlayer.setDisplay(holder);

		try {
			mPlayer.prepare();
		} catch (Exception e) {
			// A source that can't be prepared ends the video at once.
			e.printStackTrace();
			onCompletion(mPlayer);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		Log.i(TAG, "surfaceDestroyed");

		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.reset();
			// The reset drops the source: set it again, so that a new surface prepares the video.
			if (fd != null) {
				setVideo(fd);
			} else if (uri != null) {
				setVideo(uri);
			}
		}

	}

	public void stop() {
		
		// Stops and releases only, without removing the view or calling onPlayVideoEnd.
		mPlayer.stop();
		dispose();

	}

}
