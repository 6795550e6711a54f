/*
 * Stand-in for the YouTube player API's YouTubePlayerSupportFragment (not served). The player is a
 * renderer and is not rebuilt: a(key, listener) (initialize) always succeeds with a Player that
 * only records what it is asked to do. b() is newInstance. Test hooks: lastPlayer is the player
 * last handed out; on a Player, videoId is the video loaded, playing is set by play (a()) and
 * cleared by pause(), setFullscreen(boolean) stands for the user toggling fullscreen.
 */
package com.google.android.a.a;

import android.support.v4.app.Fragment;

public class e_2 extends Fragment {
    public static Player lastPlayer;
    private Player player;

    public static e_2 b() {
        return new e_2();
    }

    public void a(String developerKey, d_2.c_2 listener) {
        if (player == null) {
            player = new Player();
        }
        lastPlayer = player;
        listener.a(player, false);
    }

    public static class Player implements d_2 {
        public String videoId;
        public boolean playing;
        public boolean fullscreen;
        private d_2.e_2 loadedListener;
        private d_2.d_3 playbackListener;
        private d_2.b_2 fullscreenListener;

        public void a(d_2.e_2 listener) {
            loadedListener = listener;
        }

        public void a(d_2.d_3 listener) {
            playbackListener = listener;
        }

        public void a(d_2.b_2 listener) {
            fullscreenListener = listener;
        }

        public void a(String videoId) {
            this.videoId = videoId;
            if (loadedListener != null) {
                loadedListener.a();
            }
        }

        public void a() {
            playing = true;
            if (playbackListener != null) {
                playbackListener.a();
            }
        }

        public void pause() {
            playing = false;
            if (playbackListener != null) {
                playbackListener.b();
            }
        }

        public void b() {
            setFullscreen(false);
        }

        public void setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
            if (fullscreenListener != null) {
                fullscreenListener.b_(fullscreen);
            }
        }
    }
}
