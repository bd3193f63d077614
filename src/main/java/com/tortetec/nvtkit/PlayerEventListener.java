/*
 * Forwards LibVLC media player events to VideoEngine.messageHandler as what-1 messages whose
 * object is the event type as an Integer. Only EndReached and PositionChanged do anything, and
 * every other type, named or numbered, is ignored. It relies on VideoEngine.createPlayer having
 * set both the player and the handler before events arrive.
 */
package com.tortetec.nvtkit;

import android.os.Message;

import org.videolan.libvlc.MediaPlayer;

final class PlayerEventListener implements MediaPlayer.EventListener {
    @Override
    public final void onEvent(MediaPlayer.Event e) {
        switch (e.type) {

            case 257:
                break;
            case MediaPlayer.Event.Opening:
                break;
            case MediaPlayer.Event.Buffering:
                break;
            case MediaPlayer.Event.Playing:
                break;
            case MediaPlayer.Event.Paused:
                break;
            case MediaPlayer.Event.Stopped:

                break;
            case 263:
                break;
            case MediaPlayer.Event.EndReached:
                // rewind to the start and report the event
                VideoEngine.getMediaPlayer().setPosition(0);
                Message msg = VideoEngine.messageHandler.obtainMessage(1,
                        Integer.valueOf(MediaPlayer.Event.EndReached));
                VideoEngine.messageHandler.sendMessage(msg);
                break;
            case MediaPlayer.Event.EncounteredError:
                break;
            case MediaPlayer.Event.PositionChanged:
                // Position updates also use what 1, so the receiver tells them apart from the end
                // event only by the Integer in obj.
                Message positionMsg = VideoEngine.messageHandler.obtainMessage(1,
                        Integer.valueOf(MediaPlayer.Event.PositionChanged));
                VideoEngine.messageHandler.sendMessage(positionMsg);
                break;
            case MediaPlayer.Event.SeekableChanged:
                break;
            case 271:
                break;
            case MediaPlayer.Event.LengthChanged:
                break;
            case MediaPlayer.Event.Vout:
            case 275:
                break;
            default:
                break;
        }
    }
}
