// Stand-in for GalleryFinal (not served by any registry): the gallery hands back the newest picture, the camera (a device) a plain image.
package cn.finalteam.galleryfinal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GalleryFinal {

    private static CoreConfig coreConfig;

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    /** Picks the newest image file in the device's pictures folder. */
    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        // Unlike GalleryFinal, which opens its own picker screen and reports the user's choice
        // later, this stub chooses without showing anything and calls back before returning.
        File newest = newestImage(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), null);
        if (newest == null) {
            callback.onHanlderFailure(requestCode, "相册中没有图片");
            return;
        }
        deliver(requestCode, newest, callback);
    }

    /** Camera stand-in: "takes" a plain grey picture into the cache folder. */
    public static void openCamera(int requestCode, OnHanlderResultCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        File file = new File(coreConfig.getContext().getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        if (!save(bitmap, file)) {
            callback.onHanlderFailure(requestCode, "拍照失败");
            return;
        }
        deliver(requestCode, file, callback);
    }

    private static void deliver(int requestCode, File file, OnHanlderResultCallback callback) {
        if (coreConfig.getFunctionConfig().isCrop()) {
            // square centre crop into a new file
            Bitmap src = BitmapFactory.decodeFile(file.getPath());
            if (src == null) {
                callback.onHanlderFailure(requestCode, "图片无法读取");
                return;
            }
            int side = Math.min(src.getWidth(), src.getHeight());
            Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
            file = new File(coreConfig.getContext().getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            if (!save(square, file)) {
                callback.onHanlderFailure(requestCode, "裁剪失败");
                return;
            }
        }
        List<PhotoInfo> list = new ArrayList<>();
        list.add(new PhotoInfo(file.getPath()));
        callback.onHanlderSuccess(requestCode, list);
    }

    private static File newestImage(File dir, File newest) {
        File[] files = dir.listFiles();
        if (files == null) {
            return newest;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                newest = newestImage(f, newest);
            } else if (f.getName().toLowerCase().matches(".*\\.(jpe?g|png|webp|gif|bmp)")
                    && (newest == null || f.lastModified() > newest.lastModified())) {
                newest = f;
            }
        }
        return newest;
    }

    private static boolean save(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
