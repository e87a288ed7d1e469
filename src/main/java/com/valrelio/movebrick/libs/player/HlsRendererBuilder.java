package com.valrelio.movebrick.libs.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.google.android.exoplayer.audio.AudioCapabilities;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the video stream at url, sending the user agent, for a DemoPlayer.
 */
public class HlsRendererBuilder implements DemoPlayer.RendererBuilder {

	private final Context context;
	private final String userAgent;
	private final String url;

	public HlsRendererBuilder(Context context, String userAgent, String url, String contentId,
			AudioCapabilities audioCapabilities) {
		this.context = context;
		this.userAgent = userAgent;
		this.url = url;
	}

	@Override
	public void buildRenderers(DemoPlayer player) {
		MediaPlayer mediaPlayer = new MediaPlayer();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", userAgent);
		try {
			mediaPlayer.setDataSource(context, Uri.parse(url), headers);
		} catch (IOException e) {
			mediaPlayer.release();
			player.onRenderersError(e);
			return;
		}
		player.onRenderers(mediaPlayer);
	}
}
