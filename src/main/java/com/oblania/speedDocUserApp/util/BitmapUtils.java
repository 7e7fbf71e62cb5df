/*
 * Shrinks a photo in place. compressImage first reads only the image bounds. If the height is over
 * 960 or the width is over 720, it decodes a subsampled copy and overwrites the same file as JPEG
 * at quality 60 through saveBitmap. Images within both limits are left untouched, and so are files
 * whose bounds cannot be read, since those report sizes of -1.
 */
package com.oblania.speedDocUserApp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getSimpleName();

    /**
     * 图片压缩[压缩到960*720以内、60%质量]
     */
    public static void compressImage(String sourceImgPath) {

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        //此时返回的bitmap为null
        Bitmap bitmap = BitmapFactory.decodeFile(sourceImgPath, newOpts);
        //获取原始图片大小,设置固定缩放比例
        int height = newOpts.outHeight, width = newOpts.outWidth;
        //缩放比,表示分辨率压缩为原来的几分之一
        int hh = 960;// 这里设置高度为960f
        int ww = 720;// 这里设置宽度为720f

        if (height > hh || width > ww) {
            //本行分两步解释：
            //1.首先将图片长宽设为原来的1/scale;
            //2.再降低分辨率倍数；
            int hs = Math.round((float) height / (float) hh);
            int ws = Math.round((float) width / (float) ww);
            newOpts.inSampleSize = hs >= ws ? ws : hs;
            //no ,decode bitmap
            newOpts.inJustDecodeBounds = false;
            // With inSampleSize 1, the full-size image is decoded and only the JPEG quality step
            // shrinks the file.
            bitmap = BitmapFactory.decodeFile(sourceImgPath, newOpts);
        } else {
            return;
        }
        //压缩图片
        try {
            LogUtils.info(TAG, "bitmap:" + bitmap + "   sourceImgPath:" + sourceImgPath);
            // If the second decode fails, bitmap is null and the original file stays as it was.
            if (bitmap != null) {
                saveBitmap(bitmap, sourceImgPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isDecodable(String sourceImgPath) {
        // This decodes the whole image just to test it, so a large file costs a full bitmap
        // allocation.
        Bitmap bitmap = BitmapFactory.decodeFile(sourceImgPath);
        return bitmap != null;
    }

    /**
     * 保存图片到指定目录
     */
    public static void saveBitmap(Bitmap bitmap, String imgPath) throws IOException {
        //文件存在，删除原文件
        File file = new File(imgPath);
        // The output goes to the path given, which compressImage passes as the source path, so the
        // original file is replaced.
        if (file.exists()) {
            file.delete();
        }
        //保存到指定路径
        File outFile = new File(imgPath);
        // An IOException while writing reaches the caller. compressImage catches it and prints the
        // stack trace.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outFile));
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
        bos.flush();
        bos.close();
    }
}
