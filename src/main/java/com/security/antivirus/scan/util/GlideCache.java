package com.security.antivirus.scan.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideCache implements GlideModule {
    public static int diskCacheSize = 100 * 1024 * 1024;
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        builder.a(DecodeFormat.PREFER_ARGB_8888);

        builder.a(new com.bumptech.glide.c.b.b.f(context, "cache", diskCacheSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }
}
