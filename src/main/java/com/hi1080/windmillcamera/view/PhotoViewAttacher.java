package com.hi1080.windmillcamera.view;

import android.widget.ImageView;

/**
 * The app's name for PhotoView's attacher (pinch, double tap zoom and photo taps on an ImageView).
 * All the work is done by the library class; its listener types, such as OnPhotoTapListener, are
 * reached through this name too.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
