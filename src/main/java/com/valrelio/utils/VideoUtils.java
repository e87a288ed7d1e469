/*
 * Helpers for videos chosen through content URIs: resolving the file path from MediaStore, reading
 * duration and rotation, making a thumbnail, and compressing with the FFmpeg library.
 * CompressVideo chains them. It checks that FFmpeg is free, prepares the output file and reads the
 * duration, stopping with OnFaile if that read fails. It then resolves the input path and runs
 * ffmpeg asynchronously. Progress lines are parsed into elapsed milliseconds and passed with the
 * total length, so the listener can work out a fraction. CompressVideo is an instance method while
 * the other helpers are static.
 */
package com.valrelio.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class VideoUtils {
	
	/**
	 * Reads the DATA column of the first row of the query; the finally block closes the cursor on
	 * every path, including thrown exceptions.
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try { 
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
	
	
	/**
	 * Returns the MediaStore DURATION column, in milliseconds. Any exception, such as a null
	 * cursor, no row or no such column, returns -1, which CompressVideo treats as failure.
	 */
	public static long getVideoLength(Context context,Uri contenturi)
	{
		Cursor cursor = null;
		try{
			cursor = context.getContentResolver().query(
			        contenturi,
			        null,  null,
			        null, null);
			cursor.moveToFirst();
			
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
			return cursor.getLong(column_index);  
		}catch(Exception e)
		{
			return -1;
		}
		finally
		{
			if(cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * Returns the rotation metadata as text, such as "90", or null when the video has none; a
	 * failure to release the retriever is only logged.
	 */
	public static String getVideoOrientation(Context context,Uri contenturi)
	{
		MediaMetadataRetriever m = new MediaMetadataRetriever();
		m.setDataSource(getRealPathFromURI(context,contenturi));
		String s = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		try {
			m.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * createVideoThumbnail grabs a frame of the given MediaStore thumbnail kind. extractThumbnail
	 * then center-crops it to width by height and recycles the larger frame through
	 * OPTIONS_RECYCLE_INPUT.
	 */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height,
            int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }
	
	
	/**
	 * While another FFmpeg command runs, the listener fails at once and its output is left alone.
	 * Otherwise the output is removed first so ffmpeg writes a fresh file; if it does not exist,
	 * the parent folders are created.
	 */
	public void CompressVideo(final Context context,final Uri inputfileuri,
			String outputfileaddr,
			final CompressListener listener)
	{
		if (FFmpeg.getInstance(context).isFFmpegCommandRunning())
		{
			if (listener !=null)
				listener.OnFaile();
			return;
		}
		File outfile = new File(outputfileaddr);
		if(outfile.exists())
		{
			outfile.delete();
		}
		else{
			outfile.getParentFile().mkdirs();
		}
		// The total duration is read before encoding starts, because every progress report is
		// measured against it.
		final long videolength = getVideoLength(context, inputfileuri);
		if(videolength == -1)
		{
			if (listener !=null)
				listener.OnFaile();
		}
		else{
			String videoaddr = getRealPathFromURI(context,inputfileuri);
			// Re-encodes the video to 1280x720 H.264 and copies the audio. Each path is one
			// argument, whatever characters it holds.
			String[] cmd = {"-i", videoaddr, "-vcodec", "libx264", "-preset", "ultrafast", "-tune", "film", "-s", "1280x720", "-acodec", "copy", outputfileaddr};
			FFmpeg ffmpeg = FFmpeg.getInstance(context);
			Log.e("ffmpeg","ffmpeg start" + new Date().toString());
			try {
				// execute returns at once; results arrive later through the handler callbacks.
				ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
					
					@Override
					public void onStart() {
					}
					
					@Override
					public void onProgress(String message) {
						
						// Progress lines look like "... time=00:01:05.00 bitrate=...". The text
						// between the two markers is "00:01:05.00", which parses to 65000 ms.
						// Lines lacking either marker are skipped.
						int startindex = message.indexOf("time=");
						int endindex = message.indexOf("bitrate=");
						if(startindex == -1 || endindex == -1)
							return;
						// Pulls "HH:mm:ss.SS" out of ffmpeg's progress line and prefixes the epoch
						// date, read in UTC, so the parsed time is the elapsed milliseconds.
						String s = "1970-1-1 "+message.substring(startindex + 5, endindex).trim();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS");
						sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
						Date date;
						try {
							date = sdf.parse(s);

							// Both values are in milliseconds, so 65000 against a 130000 ms video
							// is halfway.
							if (listener !=null)
								listener.InProgress(date.getTime(), videolength);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
					}
					
					@Override
					public void onFailure(String message) {
						// Called when ffmpeg ends with an error; onSuccess and onFailure are the
						// two outcomes of a run.
						if (listener !=null)
							listener.OnFaile();
					}
					
					@Override
					public void onSuccess(String message) {
						if (listener !=null)
							listener.OnSuccess();
					}
					
					@Override
					public void onFinish() {
						// Runs after either outcome and only logs the end time.
						Log.e("ffmpeg","ffmpeg finish" + new Date().toString());
					}
				});
			} catch (FFmpegCommandAlreadyRunningException e) {
				// another FFmpeg command is already running
				if (listener !=null)
					listener.OnFaile();
			}
		}
	}
	
	public interface CompressListener
	{
		public void OnSuccess();
		public void OnFaile();
		/**
		 * compressedtime is the encoded position and videolength the full duration, both in
		 * milliseconds.
		 */
		public void InProgress(long compressedtime, long videolength);
	}
}
