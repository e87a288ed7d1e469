package com.valrelio.movebrick.task.detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.valrelio.movebrick.libs.SpeedCloudManager;
import com.valrelio.movebrick.task.TaskTestBase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.State;

/**
 * The device's parts are played here as the device would: the gallery picker answers with a
 * content Uri, the MediaStore row gives the file's path and duration, the media retriever reads
 * its rotation, and FFmpegAndroid runs Debian's ffmpeg from where its loadBinary puts its own.
 */
public class UploadVideoTest extends TaskTestBase {

    /** The device's MediaStore: one row per picked video (path, duration in ms). */
    public static class MediaStoreRows extends android.content.ContentProvider {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION});
            c.addRow(new Object[]{path, 1000L});
            return c;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, android.content.ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    File dcim;

    @Before
    public void device() throws Exception {
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
        // FFmpegAndroid runs <files dir of the context its singleton was first given>/ffmpeg (that
        // of an earlier test's application, maybe). MBApplication's loadBinary (an AsyncTask) must
        // be over first: it deletes a binary whose checksum it doesn't know.
        CountDownLatch loaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        loaded.await();
        Context ffmpegContext = ReflectionHelpers.getField(FFmpeg.getInstance(RuntimeEnvironment.getApplication()), "context");
        File bin = new File(ffmpegContext.getFilesDir(), "ffmpeg");
        Files.copy(new File("/usr/bin/ffmpeg").toPath(), bin.toPath(), StandardCopyOption.REPLACE_EXISTING);
        assertTrue(bin.setExecutable(true));
        dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
    }

    /** The camera's clip: one second of a test picture, filmed upright (rotate=90). */
    File film(String name) throws Exception {
        File f = new File(dcim, name);
        Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10",
                "-t", "1", "-metadata:s:v", "rotate=90", f.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        return f;
    }

    /** 我来上传, then the picker answers with the video at this path. */
    static void pick(TaskDetailActivity a, File video, String rotation, boolean tips) {
        MediaStoreRows.path = video.getPath();
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, rotation);
        a.onOptionsItemSelected(new RoboMenuItem(1));
        if (tips) {
            confirm();
        }
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 7)));
    }

    @Test
    public void uploadsPickedVideo() throws Exception {
        login("wangwu", "111111");
        TaskDetailActivity a = TaskDetailActivityTest.open("1001");
        File clip = film("my clip.mp4");   // a space in the path, as media folders often have
        pick(a, clip, "90", true);
        // a second pick while ffmpeg still runs is refused at once
        waitFor("ffmpeg to run", FFmpeg.getInstance(a)::isFFmpegCommandRunning);
        pick(a, clip, "90", false);
        assertEquals("压缩视频失败", ShadowToast.getTextOfLatestToast());
        waitFor("上传成功", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the new video", () -> a.taskentity.videos.size() == 3);
        assertEquals("wangwu", a.taskentity.videos.get(2).user.name);
        byte[] sent = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "mbcache/mvuploadtmp.mp4").toPath());
        synchronized (server.state) {
            State.Video v = server.state.videos.get(server.state.videos.size() - 1);
            assertEquals(3, v.userId);
            assertEquals("Portrait", v.rotation);
            assertArrayEquals(sent, server.state.files.get(v.video.substring(v.video.lastIndexOf('/') + 1)));
        }
    }

    @Test
    public void failuresEndWithScreenMessages() throws Exception {
        login("wangwu", "111111");
        TaskDetailActivity a = TaskDetailActivityTest.open("1001");
        int files;
        synchronized (server.state) {
            files = server.state.files.size();
        }
        File broken = new File(dcim, "broken.mp4");
        Files.write(broken.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        pick(a, broken, "0", true);
        waitFor("压缩视频失败", () -> "压缩视频失败".equals(ShadowToast.getTextOfLatestToast()));

        SpeedCloudManager.getInstance().setAPIKey(null);
        pick(a, film("clip.mp4"), "90", false);
        waitFor("上传失败", () -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server.state) {
            assertEquals(files, server.state.files.size());
            assertEquals(2, server.state.videosOf(server.state.taskNo("1001")).size());
        }
    }
}
