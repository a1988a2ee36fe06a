/*
 * Glide module that sets app-wide defaults: decoded images prefer 32-bit ARGB_8888, and the disk
 * cache is a "cache" folder in the app's internal cache storage.
 */
package com.security.antivirus.scan.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.RequestOptions;

public class GlideCache implements GlideModule {
    /**
     * Disk cache limit in bytes (100 MiB). It is read once when applyOptions builds the cache
     * factory, so later changes do not resize that cache.
     */
    public static int diskCacheSize = 100 * 1024 * 1024;
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        builder.setDefaultRequestOptions(RequestOptions.formatOf(DecodeFormat.PREFER_ARGB_8888));

        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context, "cache", diskCacheSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }
}
