/*
 * Returns a file's modification time in milliseconds, 0 when absent.
 */
package com.hi1080.windmillcamera.util;

import java.io.File;

public class FileUtil {
    public static long lastModified(String path){
        File file=new File(path);
        return file.lastModified();
    }
}
