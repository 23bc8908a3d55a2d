/*
 * Handles the files the camera writes and how recording lengths are shown. getCurrentPath asks
 * DevMountInfo for a base directory and a subdirectory name, creates that subdirectory if needed,
 * and returns a timestamped file name inside it. That path can then go to mediaScanner so the
 * system media library indexes the finished file.
 */
package com.hi1080.windmillcamera.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MediaUtil {

    public static void deleteFile(String path){
        File mp4File = new File(path);
        if (mp4File.exists())
            mp4File.delete();
    }

    /**
     * 指示系统扫描本地文件到多媒体库
     * @param path
     */
    public static void mediaScanner(String path, Context context){
        // A null or empty path sends no broadcast.
        if(path!=null&&path.length()>0){
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(path));
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        }
    }

    public static String getCurrentPath(boolean isPhoto, Context context) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        Date date = new Date(now);

        // Millisecond precision keeps two captures in the same second from sharing a name; the
        // suffix is .jpg for photos and .mp4 otherwise.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");

        String paths;

        String fileName = format.format(date)+(isPhoto?".jpg":".mp4");
        DevMountInfo devMountInfo=DevMountInfo.getInstance(context);

        String path=devMountInfo.getMemoryAvailable(isPhoto);
        // When DevMountInfo gives no base path the method returns null, and callers must handle
        // it.
        if(path==null){
            paths=null;
        }
        else{
            File dir=new File(path+File.separator+devMountInfo.getDirFile());
            if(!dir.exists()){Log.d("paths", "paths:"+"exists");
                dir.mkdirs();
            }
            paths = path+File.separator+devMountInfo.getDirFile()+File.separator + fileName;
            Log.d("paths", "paths:"+paths);
        }
        return paths;
    }

    private static String addZero(String day){
        if(day.length()==1){
            return "0"+day;
        }
        return day;
    }

    public static String getTimeString(int time) {
        // Example: 125 seconds gives 2 and 5, padded to 02:05; minutes are not capped at 59 or
        // wrapped into hours, so 6000 gives 100:00.
        int minutes = time / 60;
        int seconds = time % 60;
        String minuteText, secondText;
        if (String.valueOf(minutes).length() == 1) {
            minuteText = "0" + minutes;
        } else {
            minuteText = minutes + "";
        }
        if (String.valueOf(seconds).length() == 1) {
            secondText = "0" + seconds;
        } else {
            secondText = seconds + "";
        }
        return minuteText + ":" + secondText;
    }
}
