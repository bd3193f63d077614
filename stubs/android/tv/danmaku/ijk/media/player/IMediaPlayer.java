/*
 * STAND-IN for the ijk player (tv.danmaku.ijk.media.player), a native video player that is not
 * served. Only the members JZMediaIjk calls. It decodes nothing: it keeps the player state
 * (source, surface, playing, position by the clock) and reports prepared, or an error when the
 * source file is missing, and rendering start when it starts playing on a surface, to its listeners.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
