/*
 * Writes images and byte buffers to files, and loads bitmaps from the app's assets. A bitmap is
 * compressed to full-quality JPEG bytes and passed to the byte-array saveFile. That method uses a
 * dated default folder under external storage when no folder is given, creates the folder if
 * needed, and returns the written file's path, or an empty string on failure.
 */
package com.bradanix.xdsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {

    public FileUtil() {
    }

    public static String saveFile(Context context, String file_name, Bitmap bm) {
        // The empty directory makes the dated default folder be used.
        return saveFile(context, "", file_name, bm);
    }

    public static String saveFile(Context context, String file_path, String file_name, Bitmap bm) {
        byte[] buffer = bitmapToBytes(bm);
        return saveFile(context, file_path, file_name, buffer);
    }

    public static byte[] bitmapToBytes(Bitmap b) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail at the largest JPEG size. b must not be null.
        b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    public static String saveFile(Context context, String file_path, String file_name, byte[] buf) {
        FileOutputStream fos = null;
        String path = "";
        // The pattern gives eight digits (year, month, day), so the default location gets one
        // folder per calendar day.
        String tmpdir = (new SimpleDateFormat("yyyyMMdd", Locale.CHINA)).format(new Date());
        try {
            if (file_path == null || file_path.trim().length() == 0) {
                file_path = Environment.getExternalStorageDirectory() + "/Txwy/" + tmpdir + "/";
            }
            File file = new File(file_path);
            if (!file.exists())
                file.mkdirs();
            // Concatenating with "" turns a null file_name into a file named "null" instead of
            // throwing.
            path = new File(file_path, file_name + "").getPath();
            fos = new FileOutputStream(new File(file_path, file_name + ""));
            fos.write(buf);
            // The finally block still runs after this return. If closing the stream throws, its
            // return of an empty string replaces this path.
            return path;
        } catch (Exception e) {
            // failures fall through to an empty path
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    return "";
                }
            }
        }
        return "";
    }

    public static Bitmap getBitmapFromAssets(Activity activity, String icon) {
        LogUtil.d("FileUtil", "--getBitmapFromAssets--");
        Bitmap bitmap = null;
        // Returns null when the asset cannot be opened or decoded; the stream is closed either way.
        try (InputStream in = activity.getAssets().open(icon)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The success log is skipped for a null result, so a missing or undecodable asset shows
        // only the entry log and any stack trace.
        if (bitmap != null)
            LogUtil.d("FileUtil", "--getBitmapFromAssets--is not null");
        return bitmap;
    }

}
