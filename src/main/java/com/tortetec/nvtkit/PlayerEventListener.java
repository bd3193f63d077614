package com.tortetec.nvtkit;

import android.os.Message;

import org.videolan.libvlc.MediaPlayer;

/**
 * Only end of playback (265) and 268 are forwarded to VideoEngine.messageHandler, both as what 1
 * with the code boxed as an Integer; all other event types are ignored.
 */
final class PlayerEventListener implements MediaPlayer.EventListener {
    @Override
    public final void onEvent(MediaPlayer.Event e) {
        switch (e.type) {

            case 257:
                break;
            case 258:
                break;
            case 259:
                break;
            case 260:
                break;
            case 261:
                break;
            case 262:

                break;
            case 263:
                break;
            case 265:
                // rewind to the start and report the event
                VideoEngine.getMediaPlayer().setPosition(0);
                Message msg = VideoEngine.messageHandler.obtainMessage(1,
                        Integer.valueOf(265));
                VideoEngine.messageHandler.sendMessage(msg);
                break;
            case 266:
                break;
            case 268:
                Message msgESA = VideoEngine.messageHandler.obtainMessage(1,
                        Integer.valueOf(268));
                VideoEngine.messageHandler.sendMessage(msgESA);
                break;
            case 269:
                break;
            case 271:
                break;
            case 273:
                break;
            case 274:
            case 275:
                break;
            default:
                break;
        }
    }
}
