/*
 * Declares the player contract that screens program against. A caller registers listeners for
 * state changes (loaded), playback events (playing, paused) and fullscreen toggles, then loads a
 * video by id and plays it or switches fullscreen. OnInitializedListener learns whether a player
 * came up: it gets the player itself on success, or an initialization result on failure.
 * ErrorReason lists the failure kinds a player may name.
 */
package com.google.android.youtube.player;

public interface  YouTubePlayer {   
    
  static enum ErrorReason
  {
    EMBEDDING_DISABLED,
    BLOCKED_FOR_APP,
    NOT_PLAYABLE,
    NETWORK_ERROR,
    UNAUTHORIZED_OVERLAY,
    PLAYER_VIEW_TOO_SMALL,
    PLAYER_VIEW_NOT_VISIBLE,
    EMPTY_PLAYLIST,
    AUTOPLAY_DISABLED,
    USER_DECLINED_RESTRICTED_CONTENT,
    USER_DECLINED_HIGH_BANDWIDTH,
    UNEXPECTED_SERVICE_DISCONNECTION,
    INTERNAL_ERROR,  
    UNKNOWN;
    private ErrorReason() {}
  }
	static  interface OnFullscreenListener
	{
	  public abstract void onFullscreen(boolean isFullscreen);
	}
	static interface PlaybackEventListener {  
    abstract void onPlaying();  
    abstract void onPaused();  
	}  
	static interface PlayerStateChangeListener {  
	    abstract void onLoaded();   
	} 

  public abstract void setPlayerStateChangeListener(PlayerStateChangeListener stateChangeListener);  
  public abstract void setPlaybackEventListener(PlaybackEventListener playbackListener);  
  public abstract void setOnFullscreenListener(OnFullscreenListener fullscreenListener);  
  public abstract void loadVideo(String videoId);

  public abstract void play();  
  public abstract void setFullscreen(boolean fullscreen);  

  public static interface Provider
  {
  } 
  public static interface OnInitializedListener
  {  
    abstract public void onInitializationSuccess(YouTubePlayer player, boolean wasRestored);
    abstract public void onInitializationFailure(YouTubeInitializationResult result);
  }
}
