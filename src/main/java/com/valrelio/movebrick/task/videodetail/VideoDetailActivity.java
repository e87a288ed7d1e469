/*
 * Shows one video with HLS playback, scrolling danmaku comments over it, a comment list, and
 * buttons to report, add a brick, share to WeChat and subscribe to the uploader. onCreate reads
 * the video and task from the intent extras and posts getvideodetail. Only when that response
 * arrives are the buttons wired, the danmaku view filled and the player controller built, so
 * videoDetail, mediaController and mDanmakuView stay null until then. The player is built from
 * onAudioCapabilitiesChanged and released in onPause and onDestroy; releasePlayer saves the
 * position that preparePlayer seeks back to. Player state changes start and pause the danmaku
 * clock, and two broadcast receivers bring in other users' pushed comments and the WeChat share
 * result.
 */
package com.valrelio.movebrick.task.videodetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.VideoSurfaceView;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.util.Util;
import com.loopj.android.http.RequestParams;
import com.valrelio.movebrick.BaseActivity;
import com.valrelio.movebrick.MBApplication;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.libs.CustomMediaController;
import com.valrelio.movebrick.libs.player.DemoPlayer;
import com.valrelio.movebrick.libs.player.HlsRendererBuilder;
import com.valrelio.movebrick.models.Urls;
import com.valrelio.movebrick.models.task.CommentSendEntity;
import com.valrelio.movebrick.models.task.HomeEntity;
import com.valrelio.movebrick.models.task.TaskDetailEntity;
import com.valrelio.movebrick.models.task.VideoDetailEntity;
import com.valrelio.movebrick.models.user.UserCenter;
import com.valrelio.movebrick.my.MyMoveBrickActivity;
import com.valrelio.utils.ByteUtil;
import com.valrelio.utils.HttpManager;
import com.valrelio.utils.MBGsonResponse;
import com.valrelio.utils.MBJsonResponse;
import com.valrelio.utils.SharedUtils;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

import org.json.JSONObject;

/**
 * Serves as the surface callback, the audio-capabilities listener and the player listener, so
 * every playback event arrives at this one object.
 */
public class VideoDetailActivity extends BaseActivity implements SurfaceHolder.Callback,AudioCapabilitiesReceiver.Listener,DemoPlayer.Listener{


    ProgressBar videoProgressBar;
    VideoSurfaceView surfaceView;
    CustomMediaController mediaController;

    FrameLayout videolayout;
    Button addbrickbtn;
    Button btnsubscribe;
    ListView commentlist;
    TextView txtbrick;
    TextView txtcomment;
    VideoCommentAdapter adapter;
    IDanmakuView mDanmakuView;
    BaseDanmakuParser mParser;
    /**
     * Taken from the "video" extra; its pk keys every request and the push tag, and its video
     * field is the stream handed to the HLS renderer builder.
     */
    TaskDetailEntity.Video video;
    /**
     * Read only when building the share link, for its status.
     */
    HomeEntity.Task_ task;
    WeixinSharedBroadcastReceiver receiver;
    IntentFilter intentFilter;
    /**
     * Flipped by the controller's full-screen button; it decides whether the next press expands or
     * collapses, by rotation or by resizing.
     */
    boolean isfullscreen;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    /**
     * Set whenever the player must run prepare() before playing: on creation and after an error.
     */
    boolean playerNeedsPrepare;
    private DemoPlayer player;
    private AudioCapabilities audioCapabilities;
    /**
     * Null until the getvideodetail response; its comments list is shared by the adapter and the
     * danmaku setup.
     */
    VideoDetailEntity videoDetail;
    /**
     * Last size reported by onVideoSizeChanged, 0 until the first report; the full-screen button
     * compares it with videowidth.
     */
    int videoheight ;
    int videowidth;
    /**
     * Saved by releasePlayer and applied by preparePlayer, so playback resumes where it stopped
     * after a pause.
     */
    private long playerPosition;
    /**
     * True only between starting a WeChat share here and receiving its result, so share broadcasts
     * from other screens are ignored.
     */
    private boolean isSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        // Keeps the comment box from raising the keyboard when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        videoProgressBar = (ProgressBar) findViewById(R.id.videodetail_video_progress);
        videolayout = (FrameLayout)findViewById(R.id.videolayout);

        // A touch-down toggles the controller and touch-up is turned into a click; returning true
        // consumes the whole gesture, so the up event reaches this listener.
        videolayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    toggleControlsVisibility();
                }else if(motionEvent.getAction()==MotionEvent.ACTION_UP){
                    view.performClick();
                }
                return true;
            }
        });

        // The activity must be started with both a "video" and a "task" extra; video is
        // dereferenced straight away.
        video = (TaskDetailEntity.Video) getIntent().getExtras().getSerializable("video");
        task = (HomeEntity.Task_) getIntent().getExtras().getSerializable("task");
        // Tags this device with the video's pk so pushes for this video reach it; onDestroy
        // removes the same tag.
        XGPushManager.setTag(this, video.pk+"");

        addbrickbtn = (Button) findViewById(R.id.videodetail_addbrickbtn);
        btnsubscribe = (Button) findViewById(R.id.videodetail_subscribebtn);
        txtbrick = (TextView) findViewById(R.id.videodetail_brick_lbl);
        txtcomment = (TextView) findViewById(R.id.videodetail_comment_txt);

        RequestParams params = new RequestParams();
        params.add("videoid",video.pk + "");
        // The handler touches adapter and commentlist, which are assigned a few lines below; it
        // depends on the response being delivered after onCreate has returned.
        HttpManager.getManager().post(Urls.apiurl + "getvideodetail/",params,new MBGsonResponse<VideoDetailEntity>(){
            @Override
            public void onSuccess(VideoDetailEntity response) {
                videoDetail = response;
                adapter.setData(videoDetail);
                adapter.notifyDataSetChanged();
                // The subscribed state only changes the button's look; the click listener from
                // setActions is attached anyway.
                if(response.isAtt){
                    btnsubscribe.setText("已订阅");
                    btnsubscribe.setBackgroundResource(R.drawable.video_detail_btn_disable_bg);
                }
                txtbrick.setText("砖：" + videoDetail.brick);
                TextView txtnickname = (TextView) findViewById(R.id.videodetail_nickname_lbl);
                txtnickname.setText(video.user.name);
                txtnickname.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(VideoDetailActivity.this,MyMoveBrickActivity.class);
                        intent.putExtra("otherid",video.user.id+"");
                        VideoDetailActivity.this.startActivity(intent);
                    }
                });
                // Order matters: setActions and initDanmuku read videoDetail, which is set just
                // above, and initVideoPlayer builds the controller that toggleControlsVisibility
                // and the player need.
                setActions();
                initDanmuku();
                initVideoPlayer();
                scrollCommentListViewToBottom();
            }
        }.setType(VideoDetailEntity.class));

        commentlist = (ListView) findViewById(R.id.videodetail_commentlist);
        adapter = new VideoCommentAdapter(this);
        commentlist.setAdapter(adapter);

        IntentFilter filter=new IntentFilter();
        filter.addAction("com.valrelio.movebrick.commentrecivepushmsg");
        // Registered for the whole life of the activity and unregistered only in onDestroy, so
        // pushed comments still arrive while it is paused.
        this.registerReceiver(pushReciver, filter);


        // Only created here; the share receiver is registered in onResume and unregistered in
        // onPause.
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.valrelio.movebrick.wxshare");
        receiver = new WeixinSharedBroadcastReceiver();




    }
    /**
     * Built when the activity object is constructed, so it exists before onCreate registers it.
     */
    PushBroadcastReciver pushReciver=new PushBroadcastReciver();
    /**
     * Hooks the surface and the controller, then registers for audio capabilities; the player
     * itself is built later, from onAudioCapabilitiesChanged.
     */
    void initVideoPlayer(){

        surfaceView = (VideoSurfaceView)findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(this);

        mediaController= new CustomMediaController(this);
        mediaController.setCustomListener(new CustomMediaController.CustomMediaControllerListener() {
            @Override
            public void onFullScreenClick() {
                // A wider-than-tall video goes full screen by rotating, and onConfigurationChanged
                // then resizes; otherwise the layout is resized in place. Before any size report
                // both values are 0, so the resize branch runs.
                if(videoheight < videowidth){
                    if (!isfullscreen) {

                        isfullscreen = true;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        isfullscreen = false;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }else{
                    if (!isfullscreen) {
                        isfullscreen = true;
                        // Expanding stretches the video area to the full display size in pixels,
                        // with no margins.
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        int height = displaymetrics.heightPixels;
                        int width = displaymetrics.widthPixels;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videolayout.getLayoutParams();
                        params.width = width;
                        params.height = height;
                        params.setMargins(0, 0, 0, 0);
                        videolayout.setLayoutParams(params);
                    } else {
                        isfullscreen = false;
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        int width = displaymetrics.widthPixels;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videolayout.getLayoutParams();
                        params.width = width;
                        // Collapsing returns to the full width and a fixed 225 dp height; at
                        // density 2.0 that is 450 px.
                        params.height = (int) (225 * displaymetrics.density);
                        params.setMargins(0, 0, 0, 0);
                        videolayout.setLayoutParams(params);
                    }
                }
            }
        });

        // The controller is positioned over the video area, which also receives the touches that
        // toggle it.
        mediaController.setAnchorView(videolayout);

        // Also registered again in onResume and unregistered in onPause; the null checks there
        // cover the time before the detail has loaded.
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(this, this);
        audioCapabilitiesReceiver.register();

    }



    /**
     * Runs once per load: it copies the timed comments, then adds them to the view only after it
     * reports prepared.
     */
    void initDanmuku(){
        mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);
        // Stroked text with width 3; merging off means identical comments each appear.
        DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3).setDuplicateMergingEnabled(false);


        // Only comments with a playedTime get a place on the timeline; untimed ones stay in the
        // list only.
        for(int i = 0 ; i< videoDetail.comments.size();i++){
            if(videoDetail.comments.get(i).playedTime !=null){
                mDanmakuList.add(videoDetail.comments.get(i));
            }
        }
        // SortComparator orders them by playedTime, largest first.
        if(mDanmakuList.size()>0){
            Comparator comp = new SortComparator();
            Collections.sort(mDanmakuList,comp);
        }

        // The parser supplies no danmaku of its own; every item comes through addDanmuku.
        mParser = new BaseDanmakuParser() {

            @Override
            protected IDanmakus parse() {
                return new Danmakus();
            }
        };

        mDanmakuView.prepare(mParser);
        mDanmakuView.enableDanmakuDrawingCache(true);
        mDanmakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void updateTimer(DanmakuTimer danmakuTimer) {

            }

            @Override
            public void prepared() {
                // Adding waits for this callback because the view must be prepared before it
                // accepts danmaku.
                for(int i= 0 ; i< mDanmakuList.size();i++){
                    VideoDetailEntity.Comment comment = mDanmakuList.get(i);
                    addDanmuku(comment.comment,comment.playedTime,false);
                }
            }
        });
    }

    /**
     * Filled by initDanmuku and never cleared; it holds the comments fed to the danmaku view.
     */
    ArrayList<VideoDetailEntity.Comment> mDanmakuList = new ArrayList<VideoDetailEntity.Comment>();

    /**
     * Creates a danmaku from comment text and a time in seconds and adds it to the view; mParser
     * and mDanmakuView must already be set by initDanmuku.
     */
    void addDanmuku(String comment,long playedTime,boolean islive){
        BaseDanmaku danmaku = DanmakuFactory.createDanmaku(1);
        danmaku.text = comment;
        danmaku.padding = 5;
        danmaku.priority = 1;  // 一定会显示, 一般用于本机发送的弹幕
        danmaku.isLive = islive;
        // Seconds to milliseconds; 12 gives 12000.
        danmaku.time = playedTime * 1000;
        // Scales with screen density: at 3.0 the size is 25 × 2.4 = 60.
        danmaku.textSize = 25 * (mParser.getDisplayer().getDensity() - 0.6f);
        danmaku.textColor = Color.WHITE;
        mDanmakuView.addDanmaku(danmaku);
    }

    /**
     * Orders comments by playedTime in descending order; both arguments must be
     * VideoDetailEntity.Comment.
     */
    class SortComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            VideoDetailEntity.Comment r1 = (VideoDetailEntity.Comment)o1;
            VideoDetailEntity.Comment r2 = (VideoDetailEntity.Comment)o2;
            // For times 5 and 12 this returns 12 − 5 = 7 when the 5 comes first, so the 12 sorts
            // ahead of it.
            return (r2.playedTime - r1.playedTime);
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videolayout.getLayoutParams();
            params.width = width;
            params.height = height;
            params.setMargins(0, 0, 0, 0);
            videolayout.setLayoutParams(params);

        }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videolayout.getLayoutParams();
            params.width = width;
            params.height = (int)(225 * displaymetrics.density);
            params.setMargins(0, 0, 0, 0);
            videolayout.setLayoutParams(params);
        }
    }

    /**
     * Touches can arrive before the detail loads, when no controller exists yet, hence the null
     * check.
     */
    private void toggleControlsVisibility() {
        // The controller exists once the video detail has loaded.
        if (mediaController == null) {
            return;
        }
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            showControls();
        }
    }

    // SurfaceHolder.Callback
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // If the player does not exist yet, preparePlayer attaches the surface when it builds one.
        if (player != null) {
            player.setSurface(holder.getSurface());
        }
        videoProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Do nothing.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        if (player != null) {
            // Waits for the player to let go of the surface before it is destroyed.
            player.blockingClearSurface();
        }
    }


    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        videoProgressBar.setVisibility(View.GONE);
        // On the first call the stored value is null, so equals is false and the player is built.
        boolean audioCapabilitiesChanged = !audioCapabilities.equals(this.audioCapabilities);
        if (player == null || audioCapabilitiesChanged) {
            this.audioCapabilities = audioCapabilities;
            releasePlayer();
            preparePlayer();
        } else if (player != null) {
            // With unchanged capabilities and a live player, playback simply continues in the
            // foreground.
            player.setBackgrounded(false);
        }
    }


    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // At the end of playback the controller is shown so the viewer can replay or seek.
        if(playbackState == ExoPlayer.STATE_ENDED){
            showControls();
        }

        // Ready (at first, or again after buffering or a seek) runs the danmaku from the video's time.
        if(playbackState ==  ExoPlayer.STATE_READY){
            mDanmakuView.start(player.getCurrentPosition());
        }
        // The danmaku view may not be prepared yet during the first buffering, so it is paused
        // only once prepared.
        if(playbackState ==  ExoPlayer.STATE_BUFFERING && mDanmakuView.isPrepared())
            mDanmakuView.pause();


    }

    @Override
    public void onError(Exception e) {
        // The player is kept; the next preparePlayer call prepares it again because of this flag.
        playerNeedsPrepare = true;
        showControls();

    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        // A 1280×720 video with square pixels gives 1280 / 720 ≈ 1.78; a height of 0 falls back to
        // 1 to avoid dividing by zero.
        surfaceView.setVideoWidthHeightRatio(
                height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
        videoheight = height;
        videowidth = width;
    }


    /**
     * Posting lets the list lay out the new rows before it selects the last one; on an empty list
     * the index is −1.
     */
    private void scrollCommentListViewToBottom() {
        commentlist.post(new Runnable() {
            @Override
            public void run() {
                commentlist.setSelection(adapter.getCount() - 1);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the per-video push tag set in onCreate.
        XGPushManager.deleteTag(this,video.pk + "");
        // Both unregisters are wrapped because the share receiver is already unregistered by
        // onPause, and unregistering a receiver that is not registered throws.
        try{
            this.unregisterReceiver(pushReciver);
        }catch (Exception e){}
        try{
            this.unregisterReceiver(receiver);
        }catch (Exception e){}
        releasePlayer();
        if (mDanmakuView != null) {
            // dont forget release!
            mDanmakuView.release();
            mDanmakuView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing saves the current position into playerPosition.
        releasePlayer();
        if (audioCapabilitiesReceiver != null) {
            audioCapabilitiesReceiver.unregister();
        }

        if(mDanmakuView!=null && mDanmakuView.isPrepared()){
            mDanmakuView.pause();
        }
        // Pairs with the register in onResume; onDestroy's later attempt is the one that throws
        // and is swallowed.
        this.unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (audioCapabilitiesReceiver != null) {
            audioCapabilitiesReceiver.register();
        }

        // Resumes the danmaku only if onPause (or buffering) paused it.
        if(mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()){
            mDanmakuView.resume();
        }
        // The share result can come back while this screen is resumed, after returning from
        // WeChat.
        this.registerReceiver(receiver, intentFilter);
    }




    private DemoPlayer.RendererBuilder getRendererBuilder() {

        String userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
        // Builds an HLS pipeline for the video URL with the audio capabilities last received.
        return new HlsRendererBuilder(this, userAgent, video.video, null,audioCapabilities);

    }
    /**
     * Builds the player when needed, then prepares, attaches the surface and starts playing; a
     * preparePlayer after releasePlayer resumes from the saved position.
     */
    private void preparePlayer() {

        if (player == null) {
            player = new DemoPlayer(getRendererBuilder());
            player.addListener(this);
            // Seeks to the saved position, which is 0 on first play.
            player.seekTo(playerPosition);
            playerNeedsPrepare = true;
            mediaController.setMediaPlayer(player.getPlayerControl());
            mediaController.setEnabled(true);
        }
        // Skipped for an existing player that is not marked; after onError the flag makes it
        // prepare again.
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }
        // Attaches the surface even if surfaceCreated has not run yet; surfaceCreated attaches it
        // again once it exists.
        player.setSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(true);

    }


    private void showControls() {

        mediaController.show(0);
    }


    /**
     * Saves the position before release so a later preparePlayer can seek back to it.
     */
    private void releasePlayer() {

        if (player != null) {
            playerPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }

    /**
     * Wires the report, brick, share, subscribe and comment buttons; called from the detail
     * response, since several handlers read videoDetail.
     */
    void setActions(){


        findViewById(R.id.videodetail_reportbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reporting needs a logged-in user; otherwise the login screen opens instead.
                if(UserCenter.getInstance().isLogin()){
                    final String[] choices = new String[]{"色情","暴力","其他"};
                    AlertDialog dialog = new AlertDialog.Builder(VideoDetailActivity.this).setTitle("举报").setItems(choices, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            RequestParams params = new RequestParams();
                            params.add("videoid",video.pk + "");
                            // The chosen label itself, not its index, is posted as the report
                            // content.
                            params.add("content",choices[i]);
                            HttpManager.getManager().post(Urls.apiurl + "reportvideo/",params,new MBJsonResponse(){
                                @Override
                                public void onSuccess(JSONObject response) {
                                    Toast.makeText(VideoDetailActivity.this,"举报成功",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }).create();
                    dialog.show();
                }else{
                    UserCenter.getInstance().StartLoginActivity(VideoDetailActivity.this);
                }
            }
        });


        addbrickbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestParams params =new RequestParams();
                params.add("videoid",video.pk + "");
                // The brick is always sent with a played time of 0, whatever the playback
                // position.
                params.add("playedtime","0");

                HttpManager.getManager().post(Urls.apiurl + "addbrick/",params,new MBJsonResponse(){
                    @Override
                    public void onSuccess(JSONObject response) {

                        int [] location = new int[2];
                        addbrickbtn.getLocationInWindow(location);
                        // The "+1" starts at the layout's top-left, so these offsets move it
                        // straight up, from the button's window y to 20 px above; a button at y
                        // 900 travels 920 px in 1000 ms.
                        TranslateAnimation animation = new TranslateAnimation(location[0], location[0] , location[1] , - 20);
                        animation.setDuration(1000);

                        final TextView txtview = new TextView(VideoDetailActivity.this);
                        txtview.setText("+1");
                        txtview.setTextColor(0xfff8a449);
                        txtview.setTextSize(18);

                        // Added on top of the video and removed again when the animation ends.
                        videolayout.addView(txtview);
                        txtview.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                txtview.clearAnimation();
                                videolayout.removeView(txtview);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        // The shown count is bumped locally instead of being fetched again.
                        videoDetail.brick ++;
                        txtbrick.setText("砖：" + videoDetail.brick);
                    }
                });
            }
        });
        findViewById(R.id.videodetail_sharebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater layoutservice = LayoutInflater.from(VideoDetailActivity.this);
                View sharedialog = layoutservice.inflate(R.layout.dialog_share, null);
                final AlertDialog dialog = new AlertDialog.Builder(VideoDetailActivity.this).setTitle("分享").setView(sharedialog).create();
                sharedialog.findViewById(R.id.share_wx).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The message is built and sent on a new thread; the thumbnail bitmap and
                        // its byte array are produced there.
                        new Thread(){
                            @Override
                            public void run() {
                                WXWebpageObject webpage = new WXWebpageObject();
                                // The link is built from the uploader's id, the task status and
                                // the video pk.
                                webpage.webpageUrl = SharedUtils.getShareUrl(video.user.id,task.status,video.pk);
                                WXMediaMessage msg = new WXMediaMessage(webpage);
                                msg.title = video.require;
                                msg.description = "先有" + video.user.name + "后有天 搬砖在手虐神仙";
                                Bitmap thumb = ByteUtil.urlToBitMap(video.videoThumb);
                                msg.thumbData = ByteUtil.bmpToByteArray(thumb,true);
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.message = msg;
                                // Session sends to a WeChat chat; the other button uses Timeline,
                                // for Moments, and is otherwise the same.
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                MBApplication.wxApi.sendReq(req);
                                // Marks a share as pending so WeixinSharedBroadcastReceiver acts
                                // on the result.
                                isSend = true;
                                dialog.dismiss();
                            }
                        }.start();
                    }
                });
                sharedialog.findViewById(R.id.share_wx_timeline).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new Thread(){
                            @Override
                            public void run() {
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = SharedUtils.getShareUrl(video.user.id,task.status,video.pk);
                                WXMediaMessage msg = new WXMediaMessage(webpage);
                                msg.title = video.require;
                                msg.description = "先有" + video.user.name + "后有天 搬砖在手虐神仙";
                                Bitmap thumb = ByteUtil.urlToBitMap(video.videoThumb);
                                msg.thumbData = ByteUtil.bmpToByteArray(thumb,true);
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.message = msg;
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                MBApplication.wxApi.sendReq(req);
                                isSend = true;
                                dialog.dismiss();
                            }
                        }.start();
                    }
                });
                dialog.show();
            }
        });

        btnsubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Subscribing needs login; on success the button takes the subscribed look, and
                // nothing reverts it.
                if(UserCenter.getInstance().isLogin()){
                    RequestParams params = new RequestParams();
                    params.add("attentionid", video.user.id + "");
                    HttpManager.getManager().post(Urls.apiurl + "attentionuser/",params,new MBJsonResponse(){
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            btnsubscribe.setText("已订阅");
                            btnsubscribe.setBackgroundResource(R.drawable.video_detail_btn_disable_bg);
                        }
                    });
                }else{
                    UserCenter.getInstance().StartLoginActivity(VideoDetailActivity.this);
                }


            }
        });

        findViewById(R.id.videodetail_commentbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty comments are not sent.
                if (txtcomment.getText().length() > 0) {
                    RequestParams params = new RequestParams();
                    params.add("videoid", video.pk + "");
                    params.add("comment", txtcomment.getText().toString());
                    // The position is sent in whole seconds: 65432 ms becomes "65".
                    params.add("playedtime",player.getCurrentPosition()/1000 + "");
                    HttpManager.getManager().post(Urls.apiurl + "usercomment/", params, new MBGsonResponse<CommentSendEntity>() {
                        @Override
                        public void onSuccess(CommentSendEntity response) {
                            txtcomment.setText("");
                            ((InputMethodManager) VideoDetailActivity.this.getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            videoDetail.comments.add(response.comment);
                            adapter.notifyDataSetChanged();
                            // The new danmaku is placed at the current danmaku time plus 300 ms,
                            // cut to whole seconds: 12700 ms gives 13 s, while 12500 ms gives 12
                            // s.
                            addDanmuku(response.comment.comment,(mDanmakuView.getCurrentTime() + 300) / 1000,false);
                            scrollCommentListViewToBottom();
                        }
                    }.setType(CommentSendEntity.class));
                }
            }
        });
    }

    /**
     * Adds a comment pushed by another user to the list and as a live danmaku; the "content" extra
     * must be a JSON object with comment, user, userid and isadmin.
     */
    class PushBroadcastReciver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String content = intent.getStringExtra("content");
            VideoDetailEntity.Comment comment = null;
            try {
                JSONObject jobject = new JSONObject(content);
                // The sender's own comments are skipped because the comment button's response
                // already added them; a missing userid reads as 0.
                if(jobject.optInt("userid")==UserCenter.getInstance().getUID()){
                    return;
                }
                // Comment and User are inner classes, so each needs an outer instance to be
                // created.
                comment = new VideoDetailEntity().new Comment();
                try {
                    comment.comment = jobject.optString("comment");
                    comment.user = new HomeEntity().new User();
                    comment.user.isadmin = jobject.optBoolean("isadmin");
                    comment.user.id = jobject.optInt("userid");
                    comment.user.name = jobject.optString("user");
                    scrollCommentListViewToBottom();
                    // If the danmaku view is not set up yet this throws, and the inner catch still
                    // lets the built comment reach the list below.
                    addDanmuku(comment.comment, (mDanmakuView.getCurrentTime() + 300) / 1000, false);
                }catch (Exception e1){}
            } catch (Exception e) {
            }
            // Before the detail has loaded there is no list to add to; the load brings the comment.
            if(comment!=null && videoDetail!=null){
                videoDetail.comments.add(comment);
                adapter.notifyDataSetChanged();
                scrollCommentListViewToBottom();
            }
        }
    }





    /**
     * Reports a finished WeChat share to the server and shows the result; WeChat's result code
     * comes in the "code" extra.
     */
    private class WeixinSharedBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent mintent) {
            // Results when no share was started here are ignored.
            if(isSend){
                // A missing code reads as −1, which is not ERR_OK, so it counts as a failure.
                int errcode = mintent.getIntExtra("code", -1);
                if (errcode == BaseResp.ErrCode.ERR_OK) {
                    RequestParams params = new RequestParams();
                    // The success report carries no parameters; the server's "error" field decides
                    // between the success toast and its errorMsg.
                    HttpManager.getManager().post(Urls.apiurl + "shardsuccess/",params,new MBJsonResponse(){
                        @Override
                        public void onSuccess(JSONObject response) {
                            if(response.optInt("error") == 0){
                                Toast.makeText(VideoDetailActivity.this,"视频分享成功",Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(VideoDetailActivity.this,response.optString("errorMsg"),Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // Cleared on both outcomes, so each share is reported at most once.
                    isSend = false;
                } else {
                    Toast.makeText(VideoDetailActivity.this,"视频分享失败", Toast.LENGTH_SHORT).show();

                    isSend = false;
                }
            }
        }
    }

}
