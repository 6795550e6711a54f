/*
 * Stand-in for the YouTube player API's YouTubePlayerSupportFragment (not served). The player is a
 * renderer and is not rebuilt: initialize always succeeds with a Player that only records what it
 * is asked to do. Test hooks: lastPlayer is the player last handed out; on a Player, videoId is
 * the video loaded, playing is set by play() and cleared by pause(), setFullscreen(boolean) also
 * stands for the user toggling fullscreen.
 */
package com.google.android.youtube.player;

import android.support.v4.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment {
    public static Player lastPlayer;
    private Player player;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /**
     * The key is ignored, and success is reported before initialize returns, not asynchronously as
     * with the player API.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (player == null) {
            player = new Player();
        }
        lastPlayer = player;
        listener.onInitializationSuccess(player, false);
    }

    public static class Player implements YouTubePlayer {
        public String videoId;
        public boolean playing;
        public boolean fullscreen;
        private YouTubePlayer.PlayerStateChangeListener loadedListener;
        private YouTubePlayer.PlaybackEventListener playbackListener;
        private YouTubePlayer.OnFullscreenListener fullscreenListener;

        public void setPlayerStateChangeListener(YouTubePlayer.PlayerStateChangeListener listener) {
            loadedListener = listener;
        }

        public void setPlaybackEventListener(YouTubePlayer.PlaybackEventListener listener) {
            playbackListener = listener;
        }

        public void setOnFullscreenListener(YouTubePlayer.OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        /**
         * loadVideo leaves playing false and fires only onLoaded, though the real player starts
         * playing what it loads.
         */
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            if (loadedListener != null) {
                loadedListener.onLoaded();
            }
        }

        public void play() {
            playing = true;
            if (playbackListener != null) {
                playbackListener.onPlaying();
            }
        }

        public void pause() {
            playing = false;
            if (playbackListener != null) {
                playbackListener.onPaused();
            }
        }

        public void setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreen(fullscreen);
            }
        }
    }
}
