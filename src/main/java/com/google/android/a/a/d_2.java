package com.google.android.a.a;

public interface  d_2 {   
    
  static enum a_2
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
    private a_2() {}
  }
	static  interface b_2
	{
	  public abstract void b_(boolean state);
	}
	static interface d_3 {  
    abstract void a();  
    abstract void b();  
	}  
	static interface e_2 {  
	    abstract void a();   
	} 

  /**
   * These overloads differ only by parameter type, so a call like a(null) is ambiguous and won't
   * compile.
   */
  public abstract void a(e_2 readyListener);  
  public abstract void a(d_3 playbackListener);  
  public abstract void a(b_2 stateListener);  
  public abstract void a(String videoId);

  public abstract void a();  
  public abstract void b();  

  public static interface f
  {
  } 
  public static interface c_2
  {  
    abstract public void a(d_2 player, boolean showAd);
    /**
     * Fully qualified because the nested b_2 above would otherwise shadow the package-level b_2.
     */
    abstract public void a(com.google.android.a.a.b_2 listener);
  }
}
