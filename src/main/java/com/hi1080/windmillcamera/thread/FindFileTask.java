/*
 * Scans the camera's media folder on internal and external storage in an AsyncTask, sorting paths
 * into a photo list and a video list by extension. It then merges both into one combined list, and
 * sorts all three newest first by modification time. One shared instance owns the three lists,
 * which are cleared and refilled on every run. Callers should read them through the getters once
 * FindFileHandler.onPostExecute reports the total count. startFindFileTask cancels an earlier task
 * before launching a new one, and the handler's callbacks arrive through AsyncTask's pre- and
 * post-execute hooks on the UI thread.
 */
package com.hi1080.windmillcamera.thread;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.hi1080.windmillcamera.util.DevMountInfo;
import com.hi1080.windmillcamera.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 查找本地文件
 */

public class FindFileTask {

    private final String TAG = "FindFileTask";
    /**
     * Set by getInstance whenever it is given a non-null context; the background scan reads it to
     * look up the storage paths.
     */
    private static Context context;

    private FileTask mFileTask;
    private ArrayList<String> fileList = new ArrayList<>();
    private ArrayList<String> jpgList = new ArrayList<>();
    private ArrayList<String> videoList = new ArrayList<>();
    private FindFileHandler findFileHandler;

    private static FindFileTask findFileTask;

    public FindFileTask() {
    }

    /**
     * A non-null context replaces the stored one on every call, even when the instance already
     * exists; a null argument still yields an instance but leaves the stored context as it was.
     */
    public static FindFileTask getInstance(Context cont) {
        if (cont != null) {
            context = cont;
            // Locking on the passed context only serialises callers passing that same object.
            synchronized (cont) {
                if (findFileTask == null) {
                    findFileTask = new FindFileTask();
                }
            }
        } else if (findFileTask == null) {
            findFileTask = new FindFileTask();
        }
        return findFileTask;
    }

    /**
     * 启动线程
     */
    public void startFindFileTask(FindFileHandler findFileHandler) {
        // The handler lives in a field, so the task's callbacks reach whichever handler was passed
        // most recently.
        this.findFileHandler = findFileHandler;
        //先取消之前的任务
        if (mFileTask != null) {
            // A cancelled AsyncTask delivers onCancelled instead of onPostExecute, so the caller
            // is told about the new run only.
            mFileTask.cancel(true);
        }
        mFileTask = new FileTask();
        mFileTask.execute();
    }

    /**
     * These getters return the live lists, which the next run clears in the background.
     */
    public ArrayList<String> getJpgList() {
        return jpgList;
    }

    public ArrayList<String> getFileList() {
        return fileList;
    }

    public ArrayList<String> getVideoList() {
        return videoList;
    }

    class FileTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {
            Log.d(TAG, "doInBackground start");
            DevMountInfo info = DevMountInfo.getInstance(context);
            // Emptying all three lists first keeps results from piling up across runs.
            fileList.clear();
            jpgList.clear();
            videoList.clear();
            // With neither storage available the lists stay empty and the run reports 0.
            if (DevMountInfo.internalAvailable() || DevMountInfo.externalAvailable()) {
                if (DevMountInfo.internalAvailable()) {
                    // The folder is the storage root joined with the directory name supplied by
                    // DevMountInfo.
                    File internalfile = new File(info.getInternalPath() + File.separator + info.getDirFile());
                    if (internalfile != null && internalfile.exists() && internalfile.listFiles() != null) {
                        File[] files = internalfile.listFiles();
                        for (int i = 0; i < files.length; i++) {
                            Log.d(TAG, "internalAvailable:" + files[i].getAbsolutePath());
                            // The test uses contains on the full path, so a.jpg.bak counts as a
                            // photo, and a path holding both extensions goes to photos because
                            // that test comes first; other files are skipped.
                            if (files[i].getAbsolutePath().contains(".jpg")) {
                                jpgList.add(files[i].getAbsolutePath());
                            } else if (files[i].getAbsolutePath().contains(".mp4")) {
                                videoList.add(files[i].getAbsolutePath());
                            }
                        }
                    }
                }
                if (DevMountInfo.externalAvailable()) {
                    File externalFile = new File(info.getExternalPath() + File.separator + info.getDirFile());
                    if (externalFile != null && externalFile.exists() && externalFile.listFiles() != null) {
                        File[] files = externalFile.listFiles();
                        Log.e(TAG, "externalAvailable:" + files.length);
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].getAbsolutePath().contains(".jpg")) {
                                jpgList.add(files[i].getAbsolutePath());
                            } else if (files[i].getAbsolutePath().contains(".mp4")) {
                                videoList.add(files[i].getAbsolutePath());
                            }
                        }
                    }
                }
            }
            // Photos are appended before videos; the later sort is stable, so files with equal
            // times keep photos ahead of videos.
            for (int i = 0; i < jpgList.size(); i++) {
                fileList.add(jpgList.get(i));
            }
            for (int i = 0; i < videoList.size(); i++) {
                fileList.add(videoList.get(i));
            }

            Log.e(TAG, "clear:" + fileList.size());
            //按修改时间 倒序
            Collections.sort(jpgList, new Comparator<String>() {

                @Override
                public int compare(String o1, String o2) {
                    if (FileUtil.lastModified(o1) < FileUtil.lastModified(o2)) {
                        return 1;
                    }
                    if (FileUtil.lastModified(o1) > FileUtil.lastModified(o2)) {
                        return -1;
                    }
                    return 0;
                }

            });
            Collections.sort(videoList, new Comparator<String>() {

                @Override
                public int compare(String o1, String o2) {
                    if (FileUtil.lastModified(o1) < FileUtil.lastModified(o2)) {
                        return 1;
                    }
                    if (FileUtil.lastModified(o1) > FileUtil.lastModified(o2)) {
                        return -1;
                    }
                    return 0;
                }

            });
            // The combined list gets the same newest-first order, so photos and videos end up
            // interleaved by time.
            Collections.sort(fileList, new Comparator<String>() {

                @Override
                public int compare(String o1, String o2) {
                    if (FileUtil.lastModified(o1) < FileUtil.lastModified(o2)) {
                        return 1;
                    }
                    if (FileUtil.lastModified(o1) > FileUtil.lastModified(o2)) {
                        return -1;
                    }
                    return 0;
                }

            });
            // The combined photo and video count reaches onPostExecute as result.
            return fileList.size();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Uses the handler stored by startFindFileTask before execute was called.
            findFileHandler.onPostExecute(result);
            Log.e(TAG, "onPostExecute result:" + result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findFileHandler.onPreExecute();
        }
    }

    public interface FindFileHandler {
        void onPostExecute(int result);

        void onPreExecute();
    }
}
