package com.branelin.sdk.customer;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomerCacheFiles {

    public static final String CACHE_DIR_NAME = "Cache";
    public static final String IMAGE_DIR_NAME = "Image";

    public static final String CACHE_PATH_SUFFIX = File.separator + CACHE_DIR_NAME + File.separator;
    public static final String IMAGE_PATH_SUFFIX = File.separator + IMAGE_DIR_NAME + File.separator;


    public static String getCacheRootPath(Context context) {
        if (isExternalStorageMounted()) {
            return context.getExternalCacheDir().getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath() + CACHE_PATH_SUFFIX;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }


    public static String getImageDirPath(Context context) {
        String cachePath = getCacheRootPath(context);
        return cachePath + IMAGE_PATH_SUFFIX;
    }

    public static File createImageFile(Context context) {

        // Create an image file name
        File imageDir;
        imageDir = new File(getImageDirPath(context));

        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";

        return new File(imageDir.getAbsolutePath() + File.separator + imageFileName);
    }
}
