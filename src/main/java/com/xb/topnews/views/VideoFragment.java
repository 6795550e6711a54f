/*
 * Plays one video, muted and looping, on a TextureView, taking the file from the VideoCache
 * directory or downloading it there first. onViewCreated sets up the views and thumbnail, then
 * either hands a cached file to setLocalFile or starts an OkHttp download to a .tmp file that is
 * renamed into the cache on success. Playback needs both a local file URI and a player on the
 * texture surface. setLocalFile starts playback if a player exists, and onSurfaceTextureAvailable
 * builds a player and starts it if the URI is set, so whichever arrives second starts playback.
 * onPrepared sizes the view to the video's aspect ratio and starts the player.
 */
package com.xb.topnews.views;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.xb.tin.R;
import com.xb.topnews.cache.CommonUtils;
import com.xb.topnews.cache.VideoCache;
import com.xb.topnews.widget.ProgressDrawable;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;

import okhttp3.Call;

public final class VideoFragment extends Fragment implements
        MediaPlayer.OnPreparedListener, TextureView.SurfaceTextureListener {

    /**
     * Wraps the texture's SurfaceTexture. It is created when the texture becomes available and
     * released when the texture is destroyed.
     */
    private Surface surface;
    private ProgressBar progressBar;
    private TextureView textureView;
    /**
     * Null until the surface texture is available, and null again after the texture is destroyed.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set once the current player is prepared; before that it can be neither started nor paused.
     */
    private boolean prepared;
    private ImageView previewView;

    private String localUri;
    String videoUrl;
    /**
     * The pending download, kept so onDestroyView can cancel it. It stays null when the video came
     * from the cache.
     */
    private RequestCall downloadTask;
    private String thumbUrl;

    public static VideoFragment newInstance(String thumbUrl, String url) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString("extra.thumb", thumbUrl);
        args.putString("extra.url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_view, container, false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        thumbUrl = args.getString("extra.thumb");
        videoUrl = args.getString("extra.url");
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        previewView = (ImageView) view.findViewById(R.id.iv_preview);
        progressBar = (ProgressBar) view.findViewById(R.id.iv_progress);
        textureView = (TextureView) view.findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(this);
        // The bar shows a percentage. It is fed first by download progress and later by the
        // player's buffering percent.
        progressBar.setMax(100);
        final ProgressDrawable drawable = new ProgressDrawable();
        int background = Color.argb(0x66, 0x00, 0x00, 0x00);
        drawable.setBackgroundColor(background);
        int progress = Color.argb(0x66, 0xff, 0xff, 0xff);
        drawable.setProgressColor(progress);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());
        drawable.setHeight(height);
        progressBar.setProgressDrawable(drawable);
        // When the thumbnail and video URLs are equal, the preview view keeps the visibility given
        // in the layout.
        if (!TextUtils.equals(thumbUrl, videoUrl)) {
            Bitmap bitmap = CommonUtils.getBitmap(thumbUrl);
            if (bitmap != null) {
                previewView.setImageBitmap(bitmap);
                previewView.setVisibility(View.VISIBLE);
            } else {
                previewView.setVisibility(View.GONE);
            }
        }

        final VideoCache videoCache = VideoCache.getInstance(getActivity().getApplicationContext());
        File file = null;
        // Both this lookup and onResponse derive the cache path from VideoCache.hashKey of the
        // URL, so the two must stay in step.
        String hashKey = VideoCache.hashKey(videoUrl);
        String path = VideoCache.path + File.separator + hashKey;
        File dstFile = new File(path);
        if (dstFile.exists()) {
            // A cache hit is passed to videoCache.touch before playback uses it, while trimCache
            // runs after each new file is added.
            videoCache.touch(dstFile);
            file = dstFile;
        }
        if (file != null) {
            progressBar.setVisibility(View.GONE);
            setLocalFile(file);
        } else {
            // The download is written under a .tmp name, so a partial file never sits at the path
            // that the existence check above looks for.
            final String tempName = VideoCache.hashKey(videoUrl) + ".tmp";
            downloadTask = OkHttpUtils.get().url(videoUrl).build();
            downloadTask.execute(new FileCallBack(VideoCache.getPath(), tempName) {
                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);
                    // Progress arrives as a fraction, e.g. 0.37 becomes 37 on the 0–100 bar.
                    progressBar.setProgress((int) (progress * 100));
                }


                @Override
                public void onError(Call call, Exception e) {
                    // A failed download only deletes its partial .tmp file. The progress bar stays
                    // and no playback starts.
                    File tmpFile = new File(VideoCache.getPath() + File.separator + tempName);
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                }

                @Override
                public void onResponse(File srcFile) {
                    String hashKey = VideoCache.hashKey(videoUrl);
                    String path = VideoCache.path + File.separator + hashKey;
                    File dstFile = new File(path);
                    // Any file already at the final path is deleted first, so the rename can take
                    // its place.
                    if (dstFile.exists()) {
                        dstFile.delete();
                    }
                    // On a successful rename, the cache is trimmed and the file played. If the
                    // rename fails, dstFile becomes null, nothing plays and the .tmp file stays
                    // where it is.
                    if (srcFile.renameTo(dstFile)) {
                        videoCache.trimCache();
                    } else {
                        dstFile = null;
                    }
                    if (dstFile != null) {
                        setLocalFile(dstFile);
                    }
                }
            });
        }
    }

    /**
     * Returns the height on the texture view's layout params, which onPrepared fills in from the
     * video ratio. Before that, it is whatever the layout declares.
     */
    public final int getPlayerHeight() {
        return textureView.getLayoutParams().height;
    }

    /**
     * Records the URI. If a player already exists, playback starts now. Otherwise
     * onSurfaceTextureAvailable or onResume starts it once they build a player.
     */
    private void setLocalFile(File file) {
        localUri = Uri.fromFile(file).toString();
        if (mediaPlayer != null) {
            startPlayback();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Acts only when the TextureView surface is ready. An existing prepared player resumes, one
        // still preparing is started by onPrepared; otherwise a new one is built and started.
        if (textureView.isAvailable()) {
            if (mediaPlayer != null) {
                if (prepared) {
                    mediaPlayer.start();
                }
            } else {
                prepareMediaPlayer();
                startPlayback();
            }
        }
    }

    /**
     * Builds a new player on the current surface, muted and looping, with listeners for
     * preparation, buffering and the first frame. prepared is reset, so pause and resume wait for
     * onPrepared. Setup errors are only printed.
     */
    private void prepareMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        prepared = false;
        try {
            mediaPlayer.setSurface(surface);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            // The first rendered frame hides the thumbnail and the progress bar,
                            // so the preview covers the texture until video appears.
                            previewView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            break;
                    }
                    // Returning false reports that the info event was not handled here.
                    return false;
                }
            });
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(0f, 0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the data source and prepares asynchronously, and playback continues in onPrepared.
     * Nothing happens until localUri is set, and mediaPlayer must already have been built by
     * prepareMediaPlayer.
     */
    private void startPlayback() {
        if (localUri != null) {
            try {
                mediaPlayer.setDataSource(localUri);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fits the video inside the screen while keeping its aspect ratio, and the wider ratio decides
     * which side fills. Example: a 1280×720 video (1.78) on a 1080×1920 screen (0.5625) is wider,
     * so the view becomes 1080 wide and 1080/1.78 = 607 high. If the activity is gone, the player
     * is marked prepared but not started.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (getActivity() != null) {
            final float videoRatio = (float) mediaPlayer.getVideoWidth()
                    / (float) mediaPlayer.getVideoHeight();
            final int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            final int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
            final float screenRatio = (float) screenWidth / (float) screenHeight;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textureView
                    .getLayoutParams();
            if (videoRatio > screenRatio) {
                layoutParams.width = screenWidth;
                layoutParams.height = (int) (screenWidth / videoRatio);
            } else {
                layoutParams.width = (int) (screenHeight * videoRatio);
                layoutParams.height = screenHeight;
            }
            // Centring in the RelativeLayout parent leaves equal bars on both sides of the fitted
            // view.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            textureView.setLayoutParams(layoutParams);
            mp.start();
        }
    }

    /**
     * Buffering percent goes to the same bar the download used, and the bar is hidden once the
     * first frame renders.
     */
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            progressBar.setProgress(percent);
        }
    };

    @Override
    public final void onPause() {
        super.onPause();
        // Only a prepared player is paused, since pausing before preparation is not a valid player
        // state.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Each newly available texture gets a new surface and a new player. Playback starts here
        // if the file is already known, and otherwise setLocalFile starts it later.
        surface = new Surface(surfaceTexture);
        prepareMediaPlayer();
        startPlayback();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is stopped and released together with its surface, and the texture is left
        // to the view to release.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        surface.release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (downloadTask != null) {
            // Cancels any download still in progress when the view is torn down.
            downloadTask.cancel();
        }
    }
}
