/*
 * Keeps one LibVLC player and all of its state in static fields, driven through static calls. The
 * constructor must run first, since it stores the Context that createPlayer hands to LibVLC and
 * that updateLayout casts to Activity. createPlayer then releases any earlier player and stores
 * the caller's handler. It may start a DeviceSocketManager reconnect for RTSP links, attaches the
 * player to a TextureView or SurfaceView, starts playback and posts a "reSize" message.
 * setAspectMode and updateLayout stretch the views and apply the chosen ratio through the player's
 * scale and aspect ratio, and they need a player from createPlayer.
 */
package com.tortetec.nvtkit;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tortetec.util.Util;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public final class VideoEngine {

    /**
     * Null until createPlayer runs; it then gets what-1 messages that hold either a text such as
     * "reSize" or a BRC level, or an Integer event type from PlayerEventListener.
     */
    static Handler messageHandler;
    private static String LOG_TAG = "VideoEngine";
    private static String pendingText;
    private static FrameLayout container;
    /**
     * Static but written by the constructor, so each new VideoEngine replaces the context for
     * every caller; updateLayout needs it to be an Activity.
     */
    private static Context context;
    private static SurfaceView surfaceView;
    private static TextureView textureView;
    private static View.OnLayoutChangeListener layoutChangeListener;
    private static SurfaceHolder surfaceHolder;
    private static LibVLC libVlc;
    static MediaPlayer mediaPlayer;
    private static int reserved1;
    private static int reserved2;
    private static int reserved3;
    private static int reserved4;
    private static int reserved5;
    private static int reserved6;

    // a Handler is created while the class loads; the instance is not kept
    static {
        new Handler();
    }

    /**
     * True while a reconnect started by createPlayer or restartStream is in effect; stopPlayer and
     * each new createPlayer clear it first.
     */
    public static boolean reconnecting = false;
    private static int bufferTimeMs = 300;
    /**
     * createPlayer sets this to true when the link holds the word rtsp, and nothing in this class
     * sets it back to false.
     */
    private static boolean isRtsp = false;

    // 影片比例常數
    private static final int RATIO_ORIGINAL = 0;  // 原始比例
    private static final int RATIO_FIT = 1;       // 符合螢幕 (依影片比例)
    private static final int RATIO_FILL = 2;      // 填滿螢幕 (依影片比例)
    private static final int RATIO_16_9 = 3;     // 強制 16:9
    private static final int RATIO_4_3 = 4;     // 強制 4:3
    private static final int RATIO_100 = 5;      // 100% 原尺寸

    /**
     * Holds one of the RATIO_ values and is 0 by default; a value outside 0 to 5 matches no case,
     * so updateLayout then leaves the player's scale and aspect ratio as they were.
     */
    private static int aspectMode;

    public VideoEngine(Context ctx) {
        this.context = ctx;
    }

    private static final Handler placeholderHandler = null;

    public static void createPlayer(String media,
                                    FrameLayout container,
                                    boolean autoReconnect,
                                    Handler handler,
                                    SurfaceView surfaceView,
                                    TextureView textureView,
                                    View.OnLayoutChangeListener layoutChangeListener) {
        Log.e(LOG_TAG, "createPlayer");
        // Stops and releases any earlier player before a new one is built; stopPlayer returns at
        // once when no LibVLC has been created yet.
        stopPlayer();
        // libVlc is non-null only after an earlier createPlayer, so on the first call nothing is
        // released; the released objects stay in the fields until they are replaced below.
        if (libVlc != null) {
            mediaPlayer.release();
            libVlc.release();
        }

        reconnecting = false;
        messageHandler = handler;

        //check media link is it rtsp
        if (Util.isContainExactWord(media, "rtsp")) {
            isRtsp = true;
        }

        // A reconnect starts only when the caller asked for one and the link is RTSP, and
        // reconnecting is raised only after startReconnect has been called.
        if (autoReconnect && isRtsp) {
            DeviceSocketManager.startReconnect();
            reconnecting = true;
        }

        ArrayList<String> options = new ArrayList<String>();
        libVlc = new LibVLC(context, options);
        Log.e(LOG_TAG, "mLibVLC.version : " + libVlc.version());
        mediaPlayer = new MediaPlayer(libVlc);

        VideoEngine.container = container;
        VideoEngine.surfaceView = surfaceView;
        VideoEngine.textureView = textureView;

        // Set up video output
        final IVLCVout vout = mediaPlayer.getVLCVout();
        // When both views are given, the TextureView wins, and updateLayout makes the same choice
        // when it picks which view to size.
        if (textureView != null) {
            vout.setVideoView(textureView);
        } else {
            vout.setVideoView(surfaceView);
        }
        vout.attachViews();

        Media m = new Media(libVlc, Uri.parse(media));
        // Links in which the check finds "://" are parsed as a Uri, and anything else is passed on
        // as a plain path.
        if (Util.isContainExactWord(media, "://")) {
            m = new Media(libVlc, Uri.parse(media));
        } else {
            m = new Media(libVlc, media);
        }
        mediaPlayer.setMedia(m);
        mediaPlayer.setEventListener(eventListener);
        m.release();
        mediaPlayer.play();

        //Listen to layout changes, such as Landscape <--> Portrait
        VideoEngine.container.addOnLayoutChangeListener(layoutChangeListener);
        Message msg = messageHandler.obtainMessage(1, "reSize");
        messageHandler.sendMessage(msg);
    }

    public static void setAspectMode(int mode) {
        aspectMode = mode;
        updateLayout();
    }

    public static void sendBrcLevel(boolean isUp) {
        Message msg;
        if (isUp) {
            msg = messageHandler.obtainMessage(1, "BRC_LEVEL_UP");
        } else {
            msg = messageHandler.obtainMessage(1, "BRC_LEVEL_DOWN");
        }
        messageHandler.sendMessage(msg);
    }

    /**
     * Sleeps 60 ms on the calling thread first; an interrupt is only printed, and the restart goes
     * on.
     */
    public static void restartStream() {
        try {
            Thread.sleep(60);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        reconnecting = false;
        DeviceSocketManager.startReconnect();
        reconnecting = true;
    }

    private static void setReconnecting(boolean reconnecting) {
        VideoEngine.reconnecting = reconnecting;
    }

    /**
     * A null libVlc means no player exists yet; otherwise the player is stopped and its views
     * detached, but it is kept, and only the next createPlayer releases it.
     */
    public static void stopPlayer() {
        if (libVlc == null) {
            return;
        }

        reconnecting = false;
        mediaPlayer.stop();
        mediaPlayer.getVLCVout().detachViews();
    }

    public static void replay() {
        mediaPlayer.stop();
        mediaPlayer.play();
    }

    public static void setBufferTimeMs(int ms) {
        bufferTimeMs = ms;
    }

    public static boolean isReconnecting() {
        return reconnecting;
    }

    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public static int getBufferTimeMs() {
        return bufferTimeMs;
    }

    // applies the current aspect mode for the given display size
    private static void applyAspectMode(int width, int height) {
        switch (aspectMode) {
            case RATIO_ORIGINAL:
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0);
                break;

            case RATIO_FIT:
            case RATIO_FILL:
                Media.VideoTrack vtrack = mediaPlayer.getCurrentVideoTrack();
                if (vtrack == null) {
                    return;
                }
                final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                        || vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
                final boolean fillScreen = aspectMode == RATIO_FIT;
                if (fillScreen) {
                    int videoWidth = vtrack.width;
                    int videoHeight = vtrack.height;
                    if (videoSwapped) {
                        int swap = videoWidth;
                        videoWidth = videoHeight;
                        videoHeight = swap;
                    }
                    if (vtrack.sarNum != vtrack.sarDen) videoWidth = videoWidth * vtrack.sarNum / vtrack.sarDen;

                    float scale1 = (float) width / (float) videoWidth;
                    float scale2 = (float) height / (float) videoHeight;
                    float scaleFactor = (float) width / (float) height >= (float) videoWidth / (float) videoHeight
                            ? scale1 : scale2;

                    mediaPlayer.setScale(scaleFactor);
                    mediaPlayer.setAspectRatio(null);
                } else {
                    mediaPlayer.setScale(0);
                    mediaPlayer.setAspectRatio(!videoSwapped ? "" + width + ":" + height
                            : "" + height + ":" + width);
                }
                break;

            case RATIO_16_9:
                mediaPlayer.setAspectRatio("16:9");
                mediaPlayer.setScale(0);
                break;

            case RATIO_4_3:
                mediaPlayer.setAspectRatio("4:3");
                mediaPlayer.setScale(0);
                break;

            case RATIO_100:
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(1);
                break;
        }
    }

    public static void updateLayout() {
        // Sizes come from the window's decor view, so before the first layout they are 0, and the
        // check below returns without changing anything.
        int width = ((Activity) context).getWindow().getDecorView().getWidth();
        int height = ((Activity) context).getWindow().getDecorView().getHeight();

        if (width * height == 0) {
            Log.e(LOG_TAG, "Invalid surface size");
            return;
        }

        // The vout gets the full window size, the same width and height used for the ratio math
        // below.
        mediaPlayer.getVLCVout().setWindowSize(width, height);

        ViewGroup.LayoutParams lp;
        if (textureView != null) {
            lp = textureView.getLayoutParams();
        } else {
            lp = surfaceView.getLayoutParams();
        }

        // Both the video view and the container are stretched to their parent, so framing is left
        // to the player's scale and aspect ratio rather than to view sizes.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        if (textureView != null) {
            textureView.setLayoutParams(lp);
        } else {
            surfaceView.setLayoutParams(lp);
        }

        ViewGroup.LayoutParams frameLayoutParams = container.getLayoutParams();
        frameLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        frameLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        container.setLayoutParams(frameLayoutParams);

        switch (aspectMode) {
            case RATIO_ORIGINAL:
                // 原始比例，自動依影片設定
                mediaPlayer.setAspectRatio(null);
                // Scale 0 lets the player fit the video to the window, and a null aspect ratio
                // keeps the video's own.
                mediaPlayer.setScale(0);
                break;

            case RATIO_FIT:
            case RATIO_FILL:
                // 依影片比例符合/填滿螢幕
                Media.VideoTrack vtrack = mediaPlayer.getCurrentVideoTrack();
                if (vtrack == null) {
                    // Before a video track is known there is nothing to measure, so the earlier
                    // scale and aspect ratio stay until a later call.
                    return;
                }
                // These orientations are turned a quarter turn, so the track's width and height
                // trade places on screen.
                final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                        || vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
                // RATIO_FIT takes the scaling branch below, and RATIO_FILL takes the aspect-ratio
                // branch.
                final boolean fillScreen = aspectMode == RATIO_FIT;
                if (fillScreen) {
                    int videoWidth = vtrack.width;
                    int videoHeight = vtrack.height;
                    if (videoSwapped) {
                        int swap = videoWidth;
                        videoWidth = videoHeight;
                        videoHeight = swap;
                    }
                    // A non-square sample aspect widens or narrows the width, with integer
                    // division after the multiply: 720 wide at 16:15 gives 720 * 16 / 15 = 768.
                    if (vtrack.sarNum != vtrack.sarDen) videoWidth = videoWidth * vtrack.sarNum / vtrack.sarDen;

                    float scale1 = (float) width / (float) videoWidth;
                    float scale2 = (float) height / (float) videoHeight;
                    // The larger of the two factors is picked, so the video covers the whole
                    // display and the overflow is cut off: a 1280x720 track on a 1080x1920 window
                    // has 0.5625 < 1.78, so scale2 = 1920 / 720 ≈ 2.67, and the width spills past
                    // the screen.
                    float scaleFactor = (float) width / (float) height >= (float) videoWidth / (float) videoHeight
                            ? scale1 : scale2;

                    mediaPlayer.setScale(scaleFactor);
                    mediaPlayer.setAspectRatio(null);
                } else {
                    mediaPlayer.setScale(0);
                    // The window's own shape becomes the aspect ratio, so a 1080x1920 window gives
                    // "1080:1920", or "1920:1080" for a turned track, and the picture takes the
                    // window's shape.
                    mediaPlayer.setAspectRatio(!videoSwapped ? "" + width + ":" + height
                            : "" + height + ":" + width);
                }
                break;

            case RATIO_16_9:
                // 強制 16:9
                mediaPlayer.setAspectRatio("16:9");
                mediaPlayer.setScale(0);
                break;

            case RATIO_4_3:
                // 強制 4:3
                mediaPlayer.setAspectRatio("4:3");
                mediaPlayer.setScale(0);
                break;

            case RATIO_100:
                // 100% 原尺寸
                mediaPlayer.setAspectRatio(null);
                // Scale 1 shows one video pixel per screen pixel, whatever the window size.
                mediaPlayer.setScale(1);
                break;
        }
    }

    private static LibVLC getLibVlc() {
        return libVlc;
    }

    private static boolean isRtsp() {
        return isRtsp;
    }

    /**
     * One listener instance is shared by every player that createPlayer builds.
     */
    private static MediaPlayer.EventListener eventListener = new PlayerEventListener();
}
