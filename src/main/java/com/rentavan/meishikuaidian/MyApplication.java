/*
 * Sets up the shared ImageLoader with its default configuration when the process starts, ahead of
 * any ImageLoader.getInstance() display call.
 */
package com.rentavan.meishikuaidian;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * @FileName MyApplication.java
 * @Description 应用入口，初始化图片加载
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
