/*
 * STAND-IN for the ijk player (tv.danmaku.ijk.media.player), a native video player that is not
 * served. Only the members JZMediaIjk calls. It decodes nothing: it keeps the player state
 * (source, surface, playing, position by the clock) and reports prepared, or an error when the
 * source file is missing, and rendering start when it starts playing on a surface, to its listeners.
 */
package tv.danmaku.ijk.media.player;

import android.view.Surface;

import java.io.File;
import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
    private OnPreparedListener onPrepared;
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private Surface surface;
    private String source;
    private boolean playing;
    private long position;
    private long startedAt;

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    /**
     * Ignored: this player never reports completion.
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }

    public void setDataSource(String path) throws IOException {
        source = path;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void prepareAsync() {
        // Calls back before returning; the ijk player prepares in the background first.
        String path = source.startsWith("file://") ? source.substring(7) : source;
        if (source.contains("://") && !source.startsWith("file://") || new File(path).isFile()) {
            onPrepared.onPrepared(this);
        } else if (onError != null) {
            onError.onError(this, 1, -1004);
        }
    }

    public void start() {
        if (!playing) {
            playing = true;
            startedAt = System.currentTimeMillis();
            if (surface != null && onInfo != null) {
                onInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        }
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long ms) {
        position = ms;
        startedAt = System.currentTimeMillis();
    }

    public long getCurrentPosition() {
        return playing ? position + System.currentTimeMillis() - startedAt : position;
    }

    public long getDuration() {
        // Always 0: nothing is decoded.
        return 0;
    }

    public void setVolume(float left, float right) {
    }

    public void release() {
        playing = false;
    }
}
