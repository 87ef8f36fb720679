/*
 * Runs once when the process starts, before any activity is created. It sets up the OkGo HTTP
 * client with an in-memory cookie store, starts JPush, installs a StrictMode VM policy, and
 * initializes GalleryFinal. GalleryFinal gets a camera/crop/rotate/preview feature set and the
 * Glide-backed GlideImageLoader below for drawing pictures. Every later OkGo request and gallery
 * screen relies on this setup having already happened.
 */
package com.zentetor.sdcx.base;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.StrictMode;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.widget.GFImageView;
import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.zentetor.sdcx.R;

/**
 * Application初始化OkGo，因为这是OkGo的全局配置，
 */

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        OkGo.init(this);        //初始化OkGo引擎
        // JPush
        JPushInterface.init(this);
        // Session cookies live only in memory, so a login cookie is gone once the process dies and
        // the server sees a fresh client.
        OkGo.getInstance().setCookieStore(new MemoryCookieStore());  //全局的 Cookie 使用内存保持

        // StrictMode.setVmPolicy replaces the process-wide VM policy with the one built from this
        // builder.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        //相机设置
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableEdit(true)
                .setEnableCrop(true)
                .setEnableRotate(true)
                .setCropSquare(true)
                .setEnablePreview(true)
                .build();
        // GalleryFinal draws its images through this loader. It is an inner class, so it is
        // created from this Application instance.
        ImageLoader imageLoader = new GlideImageLoader();

        // ThemeConfig.DEFAULT is used as-is. The feature set built above switches on the camera,
        // editing, square cropping, rotation and preview.
        CoreConfig coreConfig = new CoreConfig.Builder(this, imageLoader, ThemeConfig.DEFAULT)
                .setFunctionConfig(functionConfig)
                .build();
        // GalleryFinal must be initialized before any gallery screen opens. Doing it in
        // Application.onCreate guarantees that order.
        GalleryFinal.init(coreConfig);

    }

    /**
     * 图片展示
     */
    public class GlideImageLoader implements ImageLoader {

        @Override
        public void displayImage(final Activity activity, String path, final GFImageView imageView, Drawable defaultDrawable, int width, int height) {
            Glide.with(activity)
                    .load("file://" + path)
                    .placeholder(defaultDrawable)
                    .error(defaultDrawable)
                    .override(width, height)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new ImageViewTarget<GlideDrawable>(imageView) {
                        @Override
                        protected void setResource(GlideDrawable resource) {
                            imageView.setImageDrawable(resource);
                        }

                        // Keeps the Glide request under the keyed tag R.id.iv_head rather than the
                        // view's plain tag. Glide can then find and replace the earlier request
                        // when the same view is reused, while the plain tag stays free.
                        @Override
                        public void setRequest(Request request) {
                            imageView.setTag(R.id.iv_head, request);
                        }

                        @Override
                        public Request getRequest() {
                            return (Request) imageView.getTag(R.id.iv_head);
                        }
                    });
        }

        /**
         * There is nothing to clear here because displayImage never puts images in Glide's memory
         * cache.
         */
        @Override
        public void clearMemoryCache() {

        }
    }
}
