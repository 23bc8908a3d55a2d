/*
 * Shows a list of local image files from the launching intent as swipeable, zoomable pages, with a
 * page counter and the file's base name in a top bar. onCreate picks the start page, with saved
 * state winning over the intent index, and builds the adapter. A page-change listener keeps the
 * counter, the name and the shared Position field in step with the selected page, and the delete
 * and share buttons act on Position. Tapping a photo toggles the top bar and arms clickHandler to
 * hide it after a delay. Glide requests pause and resume with the activity, and onDestroy unbinds
 * drawables and clears Glide's memory cache.
 */
package com.hi1080.windmillcamera.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.hi1080.windmillcamera.R;
import com.hi1080.windmillcamera.constants.Constants;
import com.hi1080.windmillcamera.util.ToastUtil;
import com.hi1080.windmillcamera.view.HackyViewPager;
import com.hi1080.windmillcamera.view.PhotoViewAttacher;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Bundle key for the current page; onCreate reads it after the intent index, so a recreated
     * activity reopens on the page it showed rather than the one first requested.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    /**
     * Intent extra holding an ArrayList of paths; each entry is loaded with Uri.fromFile and
     * deleted with new File, so entries must be file system paths.
     */
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    /**
     * Zero-based index of the first page to show; onCreate uses 0 when the extra is missing.
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";

    private HackyViewPager mPager;
    private int pagerPosition;
    private TextView indicator;
    private FrameLayout video_top_layout;
    private LinearLayout video_trash_layout;
    private LinearLayout video_export_layout;
    private LinearLayout back_layout;
    private LinearLayout visibility_titleLayout;
    private TextView PictureName;
    private clickHandler ch;
    /**
     * Index of the selected page, written only by onPageSelected and read by the delete and share
     * listeners; it starts at 0, which matches the pager's item before setCurrentItem runs.
     */
    private int Position = 0;
    /**
     * What code of the delayed message that hides the top bar; resetTime posts it and clickHandler
     * handles it.
     */
    private static final int MSG_CLICK = 0;

    private ArrayList<String> urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);

        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);

        mPager = (HackyViewPager) findViewById(R.id.hacky_view_pager);
        final int width = getWindowManager().getDefaultDisplay().getWidth();
        final int height = getWindowManager().getDefaultDisplay().getHeight();

        ImagePagerAdapter mAdapter = new ImagePagerAdapter(urls, width, height);
        mPager.setAdapter(mAdapter);

        indicator = (TextView) findViewById(R.id.indicator);
        PictureName = (TextView) findViewById(R.id.picture_name);
        video_trash_layout = (LinearLayout) findViewById(R.id.video_trash_layout);
        video_export_layout = (LinearLayout) findViewById(R.id.video_export_layout);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(this);
        video_top_layout = (FrameLayout) findViewById(R.id.video_top_layout);
        // The counter starts as page 1 of n; when the start index is not 0, the jump at the end of
        // onCreate changes the item and onPageSelected rewrites it.
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager
                .getAdapter().getCount());
        indicator.setText(text);
        ch = new clickHandler();

        // The name is the text between the last "/" and the last "."; for
        // "/sdcard/DCIM/img_01.jpg" that is "img_01". A path lacking either character leaves the
        // name field unchanged.
        if (urls.get(pagerPosition).contains("/") && urls.get(pagerPosition).contains(".")) {
            String name = urls.get(pagerPosition).substring(urls.get(pagerPosition).lastIndexOf("/") + 1, urls.get(pagerPosition).lastIndexOf("."));
            PictureName.setText(name);
        }

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                CharSequence text = getString(R.string.viewpager_indicator,
                        position + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
                // Kept in a field because the bottom-bar listeners are shared by all pages and
                // need to know which file is on screen.
                Position = position;

                if (urls.get(position).contains("/") && urls.get(position).contains(".")) {
                    String name = urls.get(position).substring(urls.get(position).lastIndexOf("/") + 1, urls.get(position).lastIndexOf("."));
                    PictureName.setText(name);
                }

            }
        });

        // Called after the listener is attached, so moving to pagerPosition also updates the
        // counter, the name and Position.
        mPager.setCurrentItem(pagerPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the page on screen now, not the one from the intent, so swiping survives
        // recreation.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
        }

    }

    /**
     * Inflates one page per path, each with its own ImageView and zoom attacher; pages are added
     * to and removed from the pager's container as ViewPager asks.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private ArrayList<String> fileList;
        private PhotoViewAttacher mAttacher;
        private int width;
        private int height;

        public ImagePagerAdapter(ArrayList<String> fileList, int width, int height) {
            this.fileList = fileList;
            this.width = width;
            this.height = height;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages.
            return fileList == null ? 0 : fileList.size();
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.e("ImagePager", "instantiateItem container:" + container + " , position:" + position);
            View view = LayoutInflater.from(ImagePagerActivity.this).inflate(R.layout.item_image_pager, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.title_img);

            // The trash and export views belong to the activity, so these listeners are replaced
            // each time any page is built; they read Position instead of position so they act on
            // the selected file rather than the page that set them.
            video_trash_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToastUtil.showDelDialog(ImagePagerActivity.this, fileList.get(Position), new ToastUtil.DelMethod() {
                        @Override
                        public void deleteImp() {
                            File file = new File(fileList.get(Position));
                            // The viewer closes only when the file existed and delete was called;
                            // for a missing file the dialog callback does nothing.
                            if (file.exists()) {
                                file.delete();
                                onBackPressed();
                            }
                        }

                        @Override
                        public void cancelImp() {

                        }
                    });
                }
            });


            video_export_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes empty text so shareMsg picks the MIME type from the file's extension.
                    shareMsg("share", "", fileList.get(Position));
                }
            });

            // Each page keeps its own attacher; the load below updates this page's one.
            final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
            attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View arg0, float arg1, float arg2) {
                    // Each tap flips the bar; the hide timer is restarted only when the bar
                    // becomes visible, so a shown bar disappears after the delay.
                    video_top_layout.setVisibility(video_top_layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    if (video_top_layout.getVisibility() == View.VISIBLE) {
                        resetTime();
                    }
                }
            });
            // With the disk cache off, each page reads the file itself; fitCenter scales the image
            // to fit inside the page.
            Glide.with(ImagePagerActivity.this)
                    .load(Uri.fromFile(new File(fileList.get(position)))).diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().into(new GlideDrawableImageViewTarget(imageView) {

                @Override
                public void onResourceReady(GlideDrawable drawable, GlideAnimation anim) {
                    super.onResourceReady(drawable, anim);
                    // Runs after the drawable is set so the attacher recomputes its zoom bounds
                    // for the loaded image's size.
                    attacher.update();
                }
            });
            // The same view is added and returned, since isViewFromObject matches pages by
            // identity.
            container.addView(view);

            return view;
        }


        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    /**
     * Walks the tree depth first, clearing each background drawable's callback, then empties every
     * ViewGroup after its children are handled.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on the pager so each page's drawables are detached before Glide's memory cache is
        // cleared.
        unbindDrawables(mPager);
        Glide.get(ImagePagerActivity.this).clearMemory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Glide.with(this).resumeRequests();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
    }

    public void shareMsg(String activityTitle, String msgText, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain"); // 纯文本
        } else {
            File f = new File(imgPath);

            Log.i("testaaa", imgPath);
            Log.i("testaaa", "low:" + imgPath.toLowerCase());
            String lower = imgPath.toLowerCase();
            // extension after the last dot, so dots in directory names are skipped
            String suffix = lower.substring(lower.lastIndexOf(".") + 1);
            Log.i("testaaa", "suffix:" + suffix);

            if (f != null && f.exists() && f.isFile() && isPic(suffix)) {
                intent.setType("image/jpg");
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            } else if (f != null && f.exists() && f.isFile() && suffix.equals("mp4")) {
                intent.setType("video/*");
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        startActivity(Intent.createChooser(intent, activityTitle));
    }

    /**
     * Matches case-sensitively, so callers pass a lowercased suffix.
     */
    private boolean isPic(String suffix) {
        if (suffix.equals("jpg") || suffix.equals("jpeg") || suffix.equals("png")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Created in onCreate on the main thread, so its messages run there and may change views.
     */
    private class clickHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLICK:
                    video_top_layout.setVisibility(View.GONE);
                    break;
            }

        }
    }

    public void resetTime() {
        // Dropping the pending message first means repeated taps restart the delay instead of
        // queuing several hides.
        ch.removeMessages(MSG_CLICK);
        ch.sendEmptyMessageDelayed(MSG_CLICK, Constants.HIDI_VIEW_DELAY_TIME);
    }


}
