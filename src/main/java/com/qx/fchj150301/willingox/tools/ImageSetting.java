/*
 * Holds the image-loading setup for the ImageLoader singleton. init builds the app-wide default
 * display options and loader configuration, and must run before any image is loaded. setRoundImage
 * returns a separate option set for head images, which callers pass with each display call.
 */
package com.qx.fchj150301.willingox.tools;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qx.fchj150301.willingox.R;

/**
 * 配置图片显示属性的类
 */
public class ImageSetting {

    /**
     * 配置ImageLoader
     * @param mContext
     */
    public static void init(Context mContext) {
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.showImageOnLoading(R.drawable.img_def);  // 加载中显示的图片
        options.showImageForEmptyUri(R.drawable.img_def);  // URI为空时显示的图片
        options.showImageOnFail(R.drawable.img_def);  // 加载失败显示的图片
        options.cacheInMemory(false);  // 图片是否缓存在内存中
        options.cacheOnDisk(true);  // 图片是否缓存在硬盘中
        options.considerExifParams(true);  // 是否考虑JPEG图像EXIF参数（旋转、翻转）
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888 and drops alpha, halving the
        // memory each bitmap needs.
        options.bitmapConfig(Bitmap.Config.RGB_565);  // 设置图片解码类型
        options.imageScaleType(ImageScaleType.EXACTLY);  // 设置图片缩放方式

        ImageLoaderConfiguration.Builder configBuild = new ImageLoaderConfiguration.Builder(mContext);
        // NORM_PRIORITY is 5, so loader threads run at priority 3.
        configBuild.threadPriority(Thread.NORM_PRIORITY - 2);  // 设置当前线程的优先级
        configBuild.denyCacheImageMultipleSizesInMemory();  // 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
        configBuild.diskCacheFileNameGenerator(new Md5FileNameGenerator());  // 设置缓存文件的名字
        // 2 * 1024 * 1024 is 2,097,152 bytes of memory cache; the disk limit below is 50 * 1024 *
        // 1024 = 52,428,800 bytes.
        configBuild.memoryCacheSize(2 * 1024 * 1024);  // 内存缓存的最大值
        configBuild.diskCacheSize(50 * 1024 * 1024);  // 磁盘缓存的最大值
        // LIFO serves the most recently queued request first, so new requests are not held behind
        // older ones.
        configBuild.tasksProcessingOrder(QueueProcessingType.LIFO);  // 设置图片下载和显示的工作队列排序
        configBuild.defaultDisplayImageOptions(options.build());
        // Configures the process-wide singleton; the options built above become the default for
        // every display call that passes no options of its own.
        ImageLoader.getInstance().init(configBuild.build());
    }

    public static DisplayImageOptions setRoundImage() {
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.showImageOnLoading(R.drawable.headimg);  // 加载中显示的图片
        options.showImageForEmptyUri(R.drawable.headimg);  // URI为空时显示的图片
        options.showImageOnFail(R.drawable.headimg);  // 加载失败显示的图片
        // Unlike the app-wide defaults, head images are also kept in the memory cache.
        options.cacheInMemory(true);  // 图片是否缓存在内存中
        options.cacheOnDisk(true);  // 图片是否缓存在硬盘中
        options.considerExifParams(true);  // 是否考虑JPEG图像EXIF参数（旋转、翻转）
        options.resetViewBeforeLoading(true);// 设置图片在下载前是否重置，复位
        options.bitmapConfig(Bitmap.Config.RGB_565);  // 设置图片解码类型
        options.displayer(new RoundedBitmapDisplayer(270));// 设置成圆角图片
        return options.build();
    }
}
