/*
 * Shrinks a local image file. compress reads the image bounds and picks a target size that fits
 * the width and height limits with the aspect ratio kept. It then decodes with a sample size,
 * scales exactly, applies the EXIF rotation, and lowers JPEG quality in steps of 10 until the data
 * fits the size limit. The result comes back as a Bitmap, a Base64 string or a written file,
 * chosen by the Builder's mode. compressWithConfig runs the same path with the Builder's source
 * path and limits.
 */
package com.lanmera.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.lanmera.common.util.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩工具类
 */
public class ImageCompressor {

    private final String TAG = "ImgCompressor";

    /**
     * resultCode is 0 on success and 1 when decoding, reading EXIF or writing the file fails. Which of bitmap,
     * base64Data or outputPath gets filled depends on the mode.
     */
    public static class CompressResult {
        /**
         * 原图地址
         */
        public String sourcePath;
        /**
         * 压缩图输出地址
         */
        public String outputPath;
        /**
         * 压缩后的图片Bitmap
         * 只有MODE_BITMAP模式才会解析出来
         */
        public Bitmap bitmap;
        /**
         * 压缩后的图片Base64Data
         * 只有MODE_BASE64模式才会解析出来
         */
        public String base64Data;
        /**
         * 结果码，0表示成功，1表示失败
         */
        public int resultCode = 0;
    }

    /**
     * 构造
     */
    public ImageCompressor(Builder options) {
        this.options = options;
    }

    private Builder options;

    /**
     * Holds the source path, limits and output mode; the targets are 720 by 1080 pixels and 1024
     * KB.
     */
    public static class Builder {

        final int maxWidth = 720;
        final int maxHeight = 1080;
        final int maxSizeKb = 1024;

        private String sourceUri;
        private String outputPath;

        private int targetWidth = 720;
        private int targetHeight = 1080;
        private int targetSizeKb = 1024;

        /**
         * Values of mode compared in compress; any value other than MODE_BITMAP or MODE_BASE64
         * takes the file path.
         */
        public static int MODE_FILE = 1;
        public static int MODE_BITMAP = 2;
        public static int MODE_BASE64 = 3;
        //返回模式(可扩充)
        private int mode = MODE_FILE; //默认文件模式

        public Builder setSourceUri(String srcPath) {
            sourceUri = srcPath;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public ImageCompressor build() {
            return new ImageCompressor(this);
        }
    }

    /**
     * 开始压缩
     * @return 压缩结果，失败时resultCode为1
     */
    public CompressResult compress(String srcImageUri, int maxWidth, int maxHeight, int maxSizeKb) {

        CompressResult result = new CompressResult();
        result.sourcePath = srcImageUri;
        if (Logger.isEnabled()) {
            Logger.info(TAG, "srcImageUri = " + srcImageUri);
        }

        // 计算目标图片的width和height
        float dstWidth = 0;
        float dstHeght = 0;

        Logger.info(TAG, "开始采样率缩放");

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This decode only fills outWidth and outHeight, so the full image is not loaded just to
        // measure it.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcImageUri, opts);

        float srcWidth = opts.outWidth;
        float srcHeight = opts.outHeight;

        float preW = maxWidth;
        float preH = maxHeight;

        // Compares aspect ratios to find the tighter bound. A 3000×2000 source against 720×1080
        // has 1.5 against 0.67, so width decides and the target is 720×480; a 1000×4000 source has
        // 0.25, so height decides and the target is 270×1080. Images inside both bounds keep their
        // size.
        float scaleWidth = srcWidth / srcHeight;
        float scaleHeight = preW / preH;
        if (srcWidth > preW || srcHeight > preH) {
            // 加入约束条件极端值
            if (scaleWidth < scaleHeight) {
                dstWidth = preH * scaleWidth;
                dstHeght = preH;
            } else if (scaleWidth > scaleHeight) {
                dstHeght = preW / scaleWidth;
                dstWidth = preW;
            } else {
                dstWidth = preW;
                dstHeght = preH;
            }
        } else {
            dstWidth = srcWidth;
            dstHeght = srcHeight;
        }

        // 采样率
        opts.inSampleSize = calculateInSampleSize(opts, dstWidth, dstHeght);

        Bitmap bitmap = null;
        // For a 3000×2000 source aimed at 720×480 the sample size is 4, so this decode yields
        // about 750×500 before the exact scale below.
        opts.inJustDecodeBounds = false;
        try {
            // An OutOfMemoryError leaves bitmap null, which ends in resultCode 1 below.
            bitmap = BitmapFactory.decodeFile(srcImageUri, opts);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        Bitmap scaledBitmap = null;
        if (bitmap != null) {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) dstWidth, (int) dstHeght, true);

            // createScaledBitmap can return its input when the size already matches, and recycling
            // it then would destroy the result.
            if (scaledBitmap != bitmap) {
                bitmap.recycle();
            }
        } else {
            result.resultCode = 1;
            if (Logger.isEnabled()) {
                Logger.info(TAG, "scaledBitmap == null ");
            }
            return result;
        }
        Logger.info(TAG, "开始采样率缩放  成功");
        Logger.info(TAG, "处理图片旋转");

        // 处理图片旋转信息
        int rotationAngle;
        ExifInterface exif = null;
        Bitmap rotatedBitmap = null;
        try {
            exif = new ExifInterface(srcImageUri);
            // A missing tag reads as 0; any orientation other than the three rotations gets the
            // identity matrix and stays unrotated.
            rotationAngle = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            Matrix dstMatrix = new Matrix();
            if (rotationAngle == ExifInterface.ORIENTATION_ROTATE_90) {
                dstMatrix.postRotate(90);
            } else if (rotationAngle == ExifInterface.ORIENTATION_ROTATE_180) {
                dstMatrix.postRotate(180);
            } else if (rotationAngle == ExifInterface.ORIENTATION_ROTATE_270) {
                dstMatrix.postRotate(270);
            }
            rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), dstMatrix, true);
        } catch (IOException e1) {
            e1.printStackTrace();
            Logger.info(TAG, "处理图片旋转 失败");
            // Unreadable EXIF data ends compression with resultCode 1.
            result.resultCode = 1;
            return result;
        }

        Logger.info(TAG, "处理图片旋转 成功");
        Logger.info(TAG, "进行有损压缩");

        // 处理有损压缩以及存储
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // The first encoding at full quality measures the size before any lowering.
        int quality = 100;
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
        int originByteLength = byteArrayOutputStream.toByteArray().length; // 压缩前图片大小(byte)

        if (Logger.isEnabled()) {
            Logger.info(TAG, "压缩前图片大小 = " + originByteLength / 1024);
        }

        // Sizes are compared in whole kilobytes, so 1,049,599 bytes counts as 1024 KB and passes a
        // 1024 KB limit. Quality goes 100, 90, 80 and so on, and the loop stops once the data fits
        // or quality reaches 0, so the result can still be above the limit.
        while (originByteLength / 1024 > maxSizeKb) {
            byteArrayOutputStream.reset();
            quality -= 10;
            quality = Math.max(0, quality);
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
            originByteLength = byteArrayOutputStream.toByteArray().length;
            if(quality == 0){
                break;
            }
        }

        if (Logger.isEnabled()) {
            Logger.info(TAG, "压缩后图片大小 = " + originByteLength/1024);
        }

        Logger.info(TAG, "进行有损压缩 成功");

        // Bitmap mode hands the rotated bitmap to the caller, who then owns it; Base64 mode
        // encodes the final JPEG bytes. Neither writes a file nor sets outputPath.
        if (options.mode == options.MODE_BITMAP) {
            result.bitmap = rotatedBitmap;
            return result;
        } else if (options.mode == options.MODE_BASE64) {
            String base64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            result.base64Data = base64;
            return result;
        }
        rotatedBitmap.recycle();

        String outputPath;
        // Without a configured path the file goes to a fixed folder under the source file's own
        // name.
        if (TextUtils.isEmpty(options.outputPath)) {
            outputPath = buildOutputPath(srcImageUri);
        } else {
            outputPath = options.outputPath;
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(outputPath);
            BufferedOutputStream bos = new BufferedOutputStream(fOut);
            bos.write(byteArrayOutputStream.toByteArray());
            bos.flush();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            result.resultCode = 1;
        } catch (IOException e) {
            e.printStackTrace();
            result.resultCode = 1;
        } finally {
            // Both streams are closed whether or not the write succeeded.
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Write errors above are logged and set resultCode to 1; outputPath is set anyway.
        result.outputPath = outputPath;
        return result;
    }

    /**
     * @param options   图片信息
     * @param reqWidth  预设的宽度，目标宽度
     * @param reqHeight 预设的高度，目标高度
     */
    private int calculateInSampleSize(BitmapFactory.Options options, float reqWidth, float reqHeight) {
        // 源图片的高度和宽度
        float height = options.outHeight;
        float width = options.outWidth;
        // Returns 1 when neither side exceeds its target; otherwise it returns the smaller of the
        // two rounded ratios, so the less reduced side decides.
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int halfWidth = (int) (width);
            final int halfHeight = (int) (height);
            // 取最小值
            inSampleSize = Math.min(Math.round(halfWidth / reqWidth), Math.round(halfHeight / reqHeight));
        }
        return inSampleSize;
    }

    /**
     * Keeps only the file name of the given path and places it in ImgCompressor/Images under the
     * external storage root, creating the folder if needed. A file of that name there is
     * overwritten by the later write.
     */
    private String buildOutputPath(String outputPath) {
        File file = new File(outputPath);
        File dirFolder = new File(Environment.getExternalStorageDirectory().getPath(), "ImgCompressor/Images");
        if (!dirFolder.exists()) {
            dirFolder.mkdirs();
        }
        String imgPath = dirFolder.getAbsolutePath() + File.separator + file.getName();
        return imgPath;
    }

    /**
     * 压缩图片(按照Builder的设置进行压缩)
     */
    public CompressResult compressWithConfig() {
        // The Builder's source path and target limits feed the same compress path.
        int maxWidth = options.targetWidth;
        int maxHeight = options.targetHeight;
        int maxSizeKb = options.targetSizeKb;

        return compress(options.sourceUri, maxWidth, maxHeight, maxSizeKb);
    }
}
