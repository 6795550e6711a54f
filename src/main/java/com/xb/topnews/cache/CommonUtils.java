/*
 * Stateless helpers for UI and device queries. They resolve a theme color and fetch a decoded
 * image synchronously through the Fresco pipeline. They also format byte sizes and elapsed time,
 * open system settings, and check for su binaries and enabled location providers. Each method
 * takes everything it needs as arguments.
 */
package com.xb.topnews.cache;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.xb.tin.R;
import com.xb.topnews.ArticlePositionCache;

import java.io.File;

public final class CommonUtils {

	/**
	 * get theme color
	 */
	public static int getThemeColor(Context ctx, int id) {

		// Resolves the attribute id against the context's theme, falling back to
		// R.color.textcolor_normal when it does not point to a resource; the TypedArray must be
		// recycled before returning.
		TypedArray a = ctx.obtainStyledAttributes(new int[] { id });

		int colorId = a.getResourceId(0, R.color.textcolor_normal);

		a.recycle();

		return ctx.getResources().getColor(colorId);

	}

	public static Bitmap getBitmap(String url) {

		if (url == null) {

			return null;
		}

		Uri uri = Uri.parse(url);

		int width = 0, height = 0;
		// When ArticlePositionCache has an entry for the URL, its first two values are used as
		// width and height. Resizing is requested only when both are positive; otherwise the image
		// decodes at full size.
		int[] size = ArticlePositionCache.get(url);

		if (size != null) {
			width = size[0];
			height = size[1];
		}

		ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);

		requestBuilder.setResizeOptions((width > 0 && height > 0) ? new ResizeOptions(width, height) : null);

		ImageRequest request = requestBuilder.build();
		ImagePipelineFactory imagePipelineFactory = ImagePipelineFactory.getInstance();

		// With CallerThreadExecutor, getResult returns whatever result exists at that moment; a
		// null reference means no image, and the method then returns null.
		DataSource<CloseableReference<CloseableImage>> dataSource =
				imagePipelineFactory.getImagePipeline().fetchDecodedImage(request, CallerThreadExecutor.getInstance());
		Bitmap bitmap = null;
		try {

			CloseableReference<CloseableImage> imageReference = dataSource.getResult();
			if (imageReference != null) {
				try {
				    bitmap = ((CloseableBitmap) imageReference.get()).getUnderlyingBitmap();
				} finally {
					// The reference and the data source are both closed in finally blocks, so a
					// failed cast still releases them.
					CloseableReference.closeSafely(imageReference);
				}
			}
		} finally {
			dataSource.close();
		}

		return bitmap;
	}

	public static String formatSize(long size) {
		String hrSize = null;


		if (size < 1024) {
			hrSize = size + " B";

		} else {
			// exp is the whole power of 1024 below size and picks the prefix letter. For example,
			// 1536 gives exp 1, prefix K, and 1536/1024 = 1.5, printed as "1.5 KB" with the
			// default locale's decimal separator. Values under 1024, negatives included, print as
			// plain bytes.
			int exp = (int) (Math.log(size) / Math.log(1024));
			String pre = "" + "KMGTPE".charAt(exp - 1);
			hrSize = String.format("%.1f %sB", size / Math.pow(1024, exp), pre);

		}
		return hrSize;

	}

	/**
	 * 
	 * @param context
	 * @param timestamp 秒级时间戳
	 * @return
	 */
	public static String formatTimeAgo(Context context, long timestamp) {

		if (timestamp <= 0) {
			return "";
		}

		// timestamp is in seconds, so the current time is converted from milliseconds; a future
		// timestamp gives a negative span and the seconds string.
		long timeSpan = (System.currentTimeMillis() / 1000) - timestamp;

		if (timeSpan < 0) {

			return context.getString(R.string.pub_time_sec);
		}

		// 年
		int year = (int) (timeSpan / 31536000);
		// Units use fixed lengths: 31536000 s is 365 days and 2592000 s is 30 days. The first
		// nonzero unit from the largest down is returned, so a span of 90000 s gives 0 years, 0
		// months and 1 day.
		if (year > 0) {

			return context.getString(R.string.pub_time_year_format, year);
		}

		// 月
		int month = (int) (timeSpan % 31536000 / 2592000);
		if (month > 0) {

			return context.getString(R.string.pub_time_month_format, month);
		}

		// 日
		int day = (int) (timeSpan % 2592000 / 86400);
		if (day > 0) {

			return context.getString(R.string.pub_time_day_format, day);
		}

		// 小时
		int hour = (int) (timeSpan % 86400 / 3600);
		if (hour > 0) {

			return context.getString(R.string.pub_time_hour_format, hour);
		}

		// 分钟
		int min = (int) (timeSpan % 3600 / 60);
		if (min > 0) {

			return context.getString(R.string.pub_time_min_format, min);
		}

		// 秒
		return context.getString(R.string.pub_time_sec);

	}



	/**
	 * Open the system settings screen (the Wireless settings screen on older devices).
	 */
	public static void openWirelessSettings(Context context) {
	    Intent intent = new Intent();

	    // From API 14 the general settings screen opens; older devices target the wireless
	    // settings activity by explicit class name. FLAG_ACTIVITY_NEW_TASK allows starting from a
	    // non-Activity context.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
	        intent = new Intent(Settings.ACTION_SETTINGS);
	    } else {
	        intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
	    }

	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(intent);
	}

	/**
	 * 判断设备是否root
	 *
	 */
	public static boolean isRooted() {

		boolean result = false;

		try {

			// Only the existence of an su binary at these two paths is checked; any exception
			// during the check yields false.
			result = new File("/system/bin/su").exists()
					|| new File("/system/xbin/su").exists();

		} catch (Exception ignored) {
		}

		return result;
	}

	public static boolean isLocationEnabled(Context context) {

		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// Returns true when either the GPS or the network provider is enabled.
		boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		return gpsEnabled || networkEnabled;
	}
}
