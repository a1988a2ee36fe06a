/*
 * Loads installed apps' icons through PackageManager, shrinks bitmap icons to 40dp squares and
 * keeps them in one process-wide LruCache keyed by package name. getAppIcon returns a Bitmap and
 * renders non-bitmap icons with drawableToBitmap, while showAppIconOrDefault writes straight into
 * an ImageView and caches only bitmap icons. Both read and fill the same cache, so an icon loaded
 * by either is reused by the other.
 */
package com.security.antivirus.scan.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.security.antivirus.scan.app.ApplicationEx;

public class AppIconCache {
    /**
     * The budget is one sixteenth of the heap limit, counted in bytes because sizeOf reports
     * getByteCount; with a 256 MB limit the cache holds about 16 MB of icons before evicting the
     * least recently used.
     */
    private static LruCache<String, Bitmap> iconCache = new LruCache<String, Bitmap>((int)Runtime.getRuntime().maxMemory()/16){
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return sizeOfBitmap(key, bitmap);
        }

        protected int sizeOfBitmap(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public static Bitmap getAppIcon(final String packageName) {
        if (StringUtils.isNullOrEmpty(packageName)) {
            return null;
        }

        // For an unknown package the lookup throws inside the try, and null is returned without
        // caching, so the next call tries again.
        Bitmap icon = iconCache.get(packageName);
        if (icon == null) {
            try {
                PackageManager pm = ApplicationEx.getInstance().getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
                Drawable drawable = ai.loadIcon(pm);
                if (drawable instanceof BitmapDrawable) {
                    icon = ((BitmapDrawable)drawable).getBitmap();
                    // Scaling to a fixed 40dp square without filtering gives every bitmap entry
                    // the same small size, whatever the source density.
                    icon = Bitmap.createScaledBitmap(icon, ScreenUtil.dpToPx(40), ScreenUtil.dpToPx(40), false);
                    iconCache.put(packageName, icon);
                } else {
                    // Non-bitmap icons are drawn at their intrinsic size and not scaled, so these
                    // entries can be larger than 40dp.
                    icon = drawableToBitmap(drawable);
                    iconCache.put(packageName, icon);
                }
            } catch (Exception e) {
            }
        }

        return icon;
    }

    public static void showAppIcon(final  String packageName, ImageView image) {
        showAppIconOrDefault(packageName, image, true);
    }

    public static void showAppIconOrDefault(final  String packageName, ImageView image, boolean useDefault) {
        if (image == null) {
            return;
        }

        // An empty name shows the system default icon even when useDefault is false; that flag
        // only affects load failures.
        if (TextUtils.isEmpty(packageName)) {
            image.setImageResource(android.R.drawable.sym_def_app_icon);
            return;
        }

        Bitmap icon = iconCache.get(packageName);
        if (icon != null) {
            image.setImageBitmap(icon);
        } else {
            try {
                PackageManager pm = ApplicationEx.getInstance().getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
                Drawable drawable = ai.loadIcon(pm);
                if (drawable instanceof BitmapDrawable) {
                    icon = ((BitmapDrawable)drawable).getBitmap();
                    icon = Bitmap.createScaledBitmap(icon, ScreenUtil.dpToPx(40), ScreenUtil.dpToPx(40), false);
                    image.setImageBitmap(icon);
                    iconCache.put(packageName, icon);
                } else {
                    // Non-bitmap icons are shown as they are and not cached, so each call for such
                    // a package queries PackageManager again.
                    image.setImageDrawable(drawable);
                }
            } catch (Exception e) {
                // With useDefault false, a failed load leaves the ImageView's current image in
                // place.
                if (useDefault) {
                    image.setImageResource(android.R.drawable.sym_def_app_icon);
                }
            }
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        // 如果当前的Drawable本身就是Bitmap类型，那就只需要对Bitmap进行类型转换便可
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            if (bd.getBitmap() != null) {
                return bd.getBitmap();
            }
        }
        Bitmap bitmap;
        // fall back to a 1x1 bitmap when the intrinsic size is unknown
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap
                    .createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, because a drawable's bounds start empty; here the
        // drawable fills the whole canvas, which is 1x1 for a drawable with no intrinsic size.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
