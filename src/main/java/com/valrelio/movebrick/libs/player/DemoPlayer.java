package com.valrelio.movebrick.libs.player;

import android.media.MediaPlayer;
import android.view.Surface;
import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlayer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the video that its RendererBuilder opens, through android.media.MediaPlayer, and
 * reports its playback state as ExoPlayer's STATE_* values to the listeners.
 */
public class DemoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {

	/**
	 * Opens the media and hands the player on through onRenderers, or onRenderersError.
	 */
	public interface RendererBuilder {
		void buildRenderers(DemoPlayer player);
	}

	public interface Listener {
		void onStateChanged(boolean playWhenReady, int playbackState);

		void onError(Exception e);

		void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
	}

	private final RendererBuilder rendererBuilder;
	private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	private final MediaController.MediaPlayerControl playerControl = new PlayerControl();
	private MediaPlayer mediaPlayer;
	private Surface surface;
	private int state = ExoPlayer.STATE_IDLE;
	private boolean playWhenReady;
	private boolean backgrounded;
	private long pendingPosition;

	public DemoPlayer(RendererBuilder rendererBuilder) {
		this.rendererBuilder = rendererBuilder;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public MediaController.MediaPlayerControl getPlayerControl() {
		return playerControl;
	}

	public void prepare() {
		releaseMediaPlayer();
		setState(ExoPlayer.STATE_PREPARING);
		rendererBuilder.buildRenderers(this);
	}

	/* package */ void onRenderers(MediaPlayer player) {
		mediaPlayer = player;
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnInfoListener(this);
		player.setOnVideoSizeChangedListener(this);
		if (surface != null && !backgrounded) {
			player.setSurface(surface);
		}
		player.prepareAsync();
	}

	/* package */ void onRenderersError(Exception e) {
		setState(ExoPlayer.STATE_IDLE);
		for (Listener listener : listeners) {
			listener.onError(e);
		}
	}

	public void setSurface(Surface surface) {
		this.surface = surface;
		if (mediaPlayer != null && !backgrounded) {
			mediaPlayer.setSurface(surface);
		}
	}

	public void blockingClearSurface() {
		surface = null;
		if (mediaPlayer != null) {
			mediaPlayer.setSurface(null);
		}
	}

	/**
	 * A backgrounded player keeps playing its sound but draws no video.
	 */
	public void setBackgrounded(boolean backgrounded) {
		this.backgrounded = backgrounded;
		if (mediaPlayer != null) {
			mediaPlayer.setSurface(backgrounded ? null : surface);
		}
	}

	public void setPlayWhenReady(boolean playWhenReady) {
		this.playWhenReady = playWhenReady;
		if (state == ExoPlayer.STATE_READY) {
			if (playWhenReady) {
				mediaPlayer.start();
			} else {
				mediaPlayer.pause();
			}
		}
		reportState();
	}

	public void seekTo(long position) {
		if (state == ExoPlayer.STATE_READY || state == ExoPlayer.STATE_ENDED) {
			mediaPlayer.seekTo((int) position);
			if (state == ExoPlayer.STATE_ENDED) {
				setState(ExoPlayer.STATE_READY);
			}
		} else {
			pendingPosition = position;
		}
	}

	public long getCurrentPosition() {
		if (state == ExoPlayer.STATE_READY || state == ExoPlayer.STATE_ENDED) {
			return mediaPlayer.getCurrentPosition();
		}
		return pendingPosition;
	}

	public long getDuration() {
		return state == ExoPlayer.STATE_READY || state == ExoPlayer.STATE_ENDED ? mediaPlayer.getDuration() : 0;
	}

	public void release() {
		releaseMediaPlayer();
		state = ExoPlayer.STATE_IDLE;
	}

	private void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void setState(int newState) {
		state = newState;
		reportState();
	}

	private void reportState() {
		for (Listener listener : listeners) {
			listener.onStateChanged(playWhenReady, state);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (pendingPosition > 0) {
			mp.seekTo((int) pendingPosition);
		}
		if (playWhenReady) {
			mp.start();
		}
		setState(ExoPlayer.STATE_READY);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setState(ExoPlayer.STATE_ENDED);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		releaseMediaPlayer();
		onRenderersError(new Exception("MediaPlayer error " + what + "," + extra));
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			setState(ExoPlayer.STATE_BUFFERING);
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			setState(ExoPlayer.STATE_READY);
		}
		return false;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		for (Listener listener : listeners) {
			listener.onVideoSizeChanged(width, height, 1f);
		}
	}

	private class PlayerControl implements MediaController.MediaPlayerControl {
		@Override
		public void start() {
			if (state == ExoPlayer.STATE_ENDED) {
				seekTo(0);
			}
			setPlayWhenReady(true);
		}

		@Override
		public void pause() {
			setPlayWhenReady(false);
		}

		@Override
		public int getDuration() {
			return (int) DemoPlayer.this.getDuration();
		}

		@Override
		public int getCurrentPosition() {
			return (int) DemoPlayer.this.getCurrentPosition();
		}

		@Override
		public void seekTo(int pos) {
			DemoPlayer.this.seekTo(pos);
		}

		@Override
		public boolean isPlaying() {
			return playWhenReady && state == ExoPlayer.STATE_READY;
		}

		@Override
		public int getBufferPercentage() {
			return state == ExoPlayer.STATE_READY || state == ExoPlayer.STATE_ENDED ? 100 : 0;
		}

		@Override
		public boolean canPause() {
			return true;
		}

		@Override
		public boolean canSeekBackward() {
			return true;
		}

		@Override
		public boolean canSeekForward() {
			return true;
		}

		@Override
		public int getAudioSessionId() {
			return mediaPlayer == null ? 0 : mediaPlayer.getAudioSessionId();
		}
	}
}
