/*
 * Lists picture and video files found by a file scan on two swipeable pages, and lets the user
 * pick several to share or delete. Both pages are GalleryFragment instances kept in fragmentList
 * and served to a ViewPager, and currIndex, set by the page listener, decides which page each
 * button acts on. The pages report back through sendMessage: a long press enters or leaves
 * selection mode, an item click refreshes the select-all label, and a page resume starts a scan
 * whose result redraws the pages. Selection mode is one shared state, set by setSelect: the bottom
 * bar shown, paging locked and the header label switched.
 */
package com.hi1080.windmillcamera.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hi1080.windmillcamera.R;
import com.hi1080.windmillcamera.constants.Constants;
import com.hi1080.windmillcamera.model.GalleryFragment;
import com.hi1080.windmillcamera.model.GalleryInfo;
import com.hi1080.windmillcamera.thread.FindFileTask;
import com.hi1080.windmillcamera.util.ToastUtil;
import com.hi1080.windmillcamera.view.ControlSlideViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseAppCompatActivity implements View.OnClickListener, GalleryFragment.FragmentEvent{

    public static final String TAG = "GalleryFragment";
    //进入时进行searchPic的线程
    private FindFileTask findFileTask;
    //批量操作或者分享的父viewGroup
    private RelativeLayout rl_select;
    //长按/全选部分
    private TextView tv_select;
    private LinearLayout ll_allselect;
    private ImageView iv_allselect;
    private TextView tv_allselect;
    //分享/删除部分
    private ImageView iv_share;
    private ImageView iv_del;
    private View v_margin;
    //排版部分
    private ImageView iv_pic;
    private TextView tv_pic;
    private ImageView iv_video;
    private TextView tv_video;

    private ControlSlideViewPager mViewPager;
    private GalleryFragment mPicFragment;
    private GalleryFragment mVideoFragment;
    /**
     * Backs the pager adapter; index 0 is the picture page and index 1 the video page, matching
     * the values of currIndex.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    private boolean lastChangeAllSelect;
    /**
     * True from the start of a scan until its result arrives, so resumes of both pages during one
     * scan start it only once.
     */
    private boolean inFindFile=false;
    @Override
    public void sendMessage(int msg) {
        switch (msg){
            case Constants.MSG_GALLERY_LONGCLICK_COMPILE:
                Log.e("GalleryFragment","长按批量删除");
                setSelect(true);
                break;
            case Constants.MSG_GALLERY_LONGCLICK_CANCEL:
                Log.e("GalleryFragment","长按取消");
                setSelect(false);
                break;
            case Constants.MSG_GALLERY_FRAGMENT_RESUME:
                if(!inFindFile){
                    Log.e("GalleryFragment","MSG_GALLERY_FRAGMENT_RESUME -- findFile()");
                    inFindFile=true;
                    findFile();
                }
                break;
            case Constants.MSG_GALLERY_FRAGMENT_ITEMCLICK:

                // isCanSelectAll is true while some item is still unselected, so the label keeps
                // offering select-all; once every item is selected it offers unselect-all.
                if(currIndex==0) {
                    if (mPicFragment.isCanSelectAll()) {
                        changeAllSelect(false);
                    } else {
                        changeAllSelect(true);
                    }
                }else{
                    if (mVideoFragment.isCanSelectAll()) {
                        changeAllSelect(false);
                    } else {
                        changeAllSelect(true);
                    }
                }
                break;

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are built fresh in InitViewPager, so the fragment manager is not given the
        // saved state from which it would restore the old, untyped ones in their place.
        super.onCreate(null);
        setContentView(R.layout.activity_gallery);
        findFileTask=FindFileTask.getInstance(this);

        initView();
        InitViewPager();
    }

    private void initView() {
        findViewById(R.id.gallery_back).setOnClickListener(this);
        iv_share = (ImageView) findViewById(R.id.gallery_share);
        iv_share.setOnClickListener(this);

        iv_del = (ImageView) findViewById(R.id.gallery_delate);
        iv_del.setOnClickListener(this);

        tv_select = (TextView) findViewById(R.id.tv_gallery_select);

        rl_select = (RelativeLayout) findViewById(R.id.rl_gallery_select);
        v_margin = findViewById(R.id.v_gallery_select_margin);

        ll_allselect = (LinearLayout) findViewById(R.id.ll_gallery_allselect);
        tv_allselect=(TextView)findViewById(R.id.tv_gallery_allselect);
        iv_allselect = (ImageView) findViewById(R.id.iv_gallery_allselect);

        iv_pic = (ImageView) findViewById(R.id.iv_gralley_pic);
        tv_pic = (TextView) findViewById(R.id.tv_gralley_pic);
        iv_video = (ImageView) findViewById(R.id.iv_gralley_video);
        tv_video = (TextView) findViewById(R.id.tv_gralley_video);

        iv_pic.setOnClickListener(this);
        iv_video.setOnClickListener(this);


        tv_select.setOnClickListener(this);
        ll_allselect.setOnClickListener(this);
    }

    private int attachIndex=0;
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if(fragment.getClass()==GalleryFragment.class){
            attachIndex %= 2;
            attachIndex++;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.gallery_back:
                onBackPressed();
                break;
            case R.id.tv_gallery_select:
                // The label toggles selection mode on the current page: an active long-click state
                // is turned off, otherwise it is turned on.
                if(currIndex==0){
                    if(mPicFragment.isLongClick()){
                        setCurrent(false);
                    }else {
                        setCurrent(true);
                    }
                }else{
                    if(mVideoFragment.isLongClick()){
                        setCurrent(false);
                    }else {
                        setCurrent(true);
                    }
                }
                break;
            case R.id.iv_gralley_pic:
                switchPicOrVideo(0);
                break;
            case R.id.iv_gralley_video:
                switchPicOrVideo(1);
                break;
            case R.id.ll_gallery_allselect:
                if(currIndex==0){
                    setAllSelect(mPicFragment);

                }else{
                    setAllSelect(mVideoFragment);
                }

                break;
            case R.id.gallery_share:
                // Selection mode is left before sharing; share still reads the selected flags held
                // in the page's data, which setSelect does not touch.
                setSelect(false);
                if(currIndex==0) {
                    share(mPicFragment);
                }else{
                    share(mVideoFragment);
                }
                break;
            case R.id.gallery_delate:
                // Paging is unlocked before the dialog opens; its delete and cancel callbacks then
                // call setSelect(false) to hide the bar.
                mViewPager.setSlide(true);
                //获取选中的图片
                final String path;
                Drawable drawable;
                if(currIndex==0) {
                    // Only the first selected item is previewed in the dialog; the delete itself
                    // goes through every selected item.
                    path=mPicFragment.getFirstSelectPath();
                    drawable=mPicFragment.getFirstSelectCacheBitmap();
                }else{
                    path=mVideoFragment.getFirstSelectPath();
                    drawable=mVideoFragment.getFirstSelectCacheBitmap();

                }

                ToastUtil.DelMethod method=new ToastUtil.DelMethod() {
                    @Override
                    public void deleteImp() {
                        setSelect(false);
                        if(currIndex==0) {
                            GalleryActivity.this.delete(mPicFragment);
                        }else{
                            GalleryActivity.this.delete(mVideoFragment);
                        }
                    }

                    @Override
                    public void cancelImp() {
                        // Cancel turns off long-click mode on both pages, not just the current
                        // one.
                        setSelect(false);

                        mPicFragment.longClickVisible(false);
                        mVideoFragment.longClickVisible(false);
                    }
                };
                // The cached image is preferred over the path; with neither, no dialog opens.
                if(drawable!=null) {
                    Log.e("GalleryFragment","drawable != null");
                    ToastUtil.showDelDialog(this, drawable, method);
                }else if(path!=null) {
                    Log.e("GalleryFragment","drawable == null");
                    ToastUtil.showDelDialog(this, path, method);
                }

                break;

        }
    }

    /**
     * Builds both pages fresh on each call and hands the list to the adapter; type 0 goes to the
     * picture page and 1 to the video page, in the same order as the list.
     */
    public void InitViewPager() {
        mViewPager = (ControlSlideViewPager) findViewById(R.id.gallery_viewpager);
        fragmentList.clear();	//清除掉所有已存在的Fragment对象
        mPicFragment=newInstance(0);
        mVideoFragment=newInstance(1);
        mPicFragment.setType(0);
        mVideoFragment.setType(1);
        fragmentList.add(mPicFragment);
        fragmentList.add(mVideoFragment);

        mViewPager.setAdapter(new MyFragmentPagerAdapter(
                this.getSupportFragmentManager(), fragmentList));
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }
    /**
     * The caller in sendMessage sets inFindFile beforehand, and onPostExecute clears it.
     */
    public void findFile(){
        Log.e("GalleryFragment","findFile");
        findFileTask.startFindFileTask(new FindFileTask.FindFileHandler() {
            @Override
            public void onPreExecute() {

            }
            @Override
            public void onPostExecute(int result) {
                Log.e("GalleryFragment","onPostExecute:"+result);
                // The screen was left during the scan: onDestroy has cleared the pages.
                if (mPicFragment == null) {
                    return;
                }
                Log.e("GalleryFragment","mPicFragment.getState():"+mPicFragment.getState());

                // Only a page whose getState() returns 1 is reset; the other page is left as it
                // is.
                if(mPicFragment.getState()==1) {
                    mPicFragment.resetUI();
                    Log.e("GalleryFragment","mPicFragment.resetUI();");
                }
                if(mVideoFragment.getState()==1) {
                    mVideoFragment.resetUI();
                }
                // Cleared only after a scan finishes on a live screen, letting the next page
                // resume start another.
                inFindFile=false;
            }

        });
    }
    /**
     * 设置长按,长按图标
     */
    private void setCurrent(boolean is) {
        // Only the current page's long-click state changes; the bar and label are shared, so
        // setSelect updates them once for both pages.
        if(currIndex==0){
            mPicFragment.longClickVisible(is);
        }else{
            mVideoFragment.longClickVisible(is);
        }
        setSelect(is);

    }
    /**
     * Entering selection mode locks paging so the page with chosen items stays on screen; leaving
     * unlocks it and resets the select-all label to its select-all form. The visibility checks
     * leave the views unchanged on a repeated call.
     */
    private void setSelect(boolean is){

        if(is) {
            tv_select.setText(getResources().getString(R.string.fragment_gallery_unselect));
            mViewPager.setSlide(false);

            if(rl_select.getVisibility()!=View.VISIBLE) {
                rl_select.setVisibility(View.VISIBLE);
                v_margin.setVisibility(View.GONE);
            }
        }else{
            mViewPager.setSlide(true);
            tv_select.setText(getResources().getString(R.string.fragment_gallery_select));
            changeAllSelect(false);
            if(rl_select.getVisibility()==View.VISIBLE) {
                rl_select.setVisibility(View.GONE);
                v_margin.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Image loads for thumbnails are paused while the screen is in the background and resumed
        // here.
        Glide.with(this).resumeRequests();
    }


    @Override
    protected void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so a scan that finishes after the screen closes returns early in onPostExecute.
        mPicFragment=null;
        mVideoFragment=null;
        Glide.get(this).clearMemory();
    }
    private void delete(GalleryFragment galleryFragment) {
        // Each selected item whose file exists is handled in turn: the file is deleted, the media
        // scanner is told, and the entry is removed from the list getDatas returns. Removing at i
        // shifts the next entry into i, so i steps back; e.g. with A (selected) and B, A goes at
        // i=0, i becomes -1 then 0, and B is checked next. A selected item whose file is missing
        // stays in the list.
        if(galleryFragment.getSelectCount()>0) {
            List<GalleryInfo> mListDatas = galleryFragment.getDatas();
            for (int i = 0; i < mListDatas.size(); i++) {
                if (mListDatas.get(i).isSelect()) {
                    File file = new File(mListDatas.get(i).getPath());
                    if (file.exists()) {
                        file.delete();
                        mediaScanner(file);
                        mListDatas.remove(i);
                        // With the list empty the loop ends here instead of stepping i back.
                        if(mListDatas.size()==0){
                            break;
                        }
                        i--;
                    }
                }

            }
        }
        // Long-click mode on the page is turned off whether or not anything was selected.
        galleryFragment.longClickVisible(false);
    }
    private void share(GalleryFragment galleryFragment) {
        // Collects a file Uri for each selected item whose file exists, and takes one MIME type
        // for the whole batch from the first such file.
        if(galleryFragment.getSelectCount()>0) {
            ArrayList<Uri> uris=new ArrayList<Uri>();
            String type=null;
            List<GalleryInfo> mListDatas =  galleryFragment.getDatas();

            for (int i = 0; i < mListDatas.size(); i++) {
                if (mListDatas.get(i).isSelect()) {
                    File file = new File(mListDatas.get(i).getPath());
                    if (file.exists()) {
                        uris.add(Uri.fromFile(file));
                        if(type==null) {
                            String lowerPath = file.getPath().toLowerCase();
                            String suffix = lowerPath.substring(lowerPath.lastIndexOf('.') + 1);
                            if (isPic(suffix)) {
                                type = "image/jpg";
                            } else {
                                type = "video/*";
                            }

                        }
                    }
                }
            }
            shareMsg("share",type,uris);
        }
        galleryFragment.longClickVisible(false);
    }

    /**
     * 设置全选
     */
    public void setAllSelect(GalleryFragment galleryFragment) {
        // Selecting all also turns selection mode on, while clearing all leaves the mode as it is.
        if(galleryFragment.isCanSelectAll()){
            //有未选中元素,将所有选择改为是
            galleryFragment.setSelectAllNotifyView(true);
            changeAllSelect(true);
            setSelect(true);
        }else{
            //无未选中元素,将所有选择改为否
            galleryFragment.setSelectAllNotifyView(false);
            changeAllSelect(false);
        }

    }
    /**
     * Views are touched only when the value changes. lastChangeAllSelect starts false, so the
     * layout's initial label and icon must be the "select all" ones.
     */
    public void changeAllSelect(boolean is){
        // true means every item is selected, so the label offers to unselect all; false restores
        // the select-all form.
        if(is){
            if(is!=lastChangeAllSelect) {
                tv_allselect.setText(getResources().getString(R.string.fragment_gallery_unallselect));
                iv_allselect.setImageResource(R.drawable.picture_select_all);
            }
        }else{
            if(is!=lastChangeAllSelect){
                tv_allselect.setText(getResources().getString(R.string.fragment_gallery_allselect));
                iv_allselect.setImageResource(R.drawable.picture_select_notall);
            }
        }
        lastChangeAllSelect=is;
    }


    /*******************    左右 ViewPager切换   *********************/
    public void switchPicOrVideo(int curr){
        // Tapping the other tab while the selection bar is showing only leaves selection mode; a
        // second tap then switches the page.
        if(curr!=currIndex) {
            if(rl_select.getVisibility()==View.VISIBLE){
                setCurrent(false);
            }else{
                mViewPager.setCurrentItem(curr);

            }
        }
    }
    /**
     * 0 for pictures and 1 for videos; written only by onPageSelected, and its default of 0
     * matches the first page shown.
     */
    private int currIndex;

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int curr) {

            // Every handler picks its page through currIndex, so it is updated first, before the
            // tab colours.
            currIndex=curr;
            if(curr==0){
                iv_video.setImageResource(R.drawable.picture_button_gray);
                tv_video.setTextColor(getResources().getColor(R.color.colorGalleryTextGray));
                iv_pic.setImageResource(R.drawable.picture_button_picture);
                tv_pic.setTextColor(getResources().getColor(R.color.colorWhite));
            }else {
                iv_pic.setImageResource(R.drawable.picture_button_picture_gray);
                tv_pic.setTextColor(getResources().getColor(R.color.colorGalleryTextGray));
                iv_video.setImageResource(R.drawable.picture_button_video);
                tv_video.setTextColor(getResources().getColor(R.color.colorWhite));
            }

        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            Log.e("GalleryFragment","arg0:"+arg0+",arg1:"+arg1+",arg2:"+arg2);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
    /**
     * Serves pages straight from the given list; FragmentPagerAdapter asks getItem only for a page
     * the fragment manager does not already hold.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> list;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

    }
    /**
     * Sends all Uris in one ACTION_SEND_MULTIPLE intent through a chooser titled with
     * activityTitle, under one MIME type for every file.
     */
    public void shareMsg(String activityTitle, String type,ArrayList<Uri> uris) {
        Intent mulIntent= new Intent(Intent.ACTION_SEND_MULTIPLE);
        mulIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        mulIntent.setType(type);//此处可发送多种文件
        mulIntent.putExtra(Intent.EXTRA_TEXT, "");
        Intent intent = Intent.createChooser(mulIntent, activityTitle);
        startActivity(intent);
    }
    /**
     * Matches lowercase suffixes only, so the caller lowercases the path first.
     */
    private boolean isPic(String suffix){
        return suffix.equals("jpg")||suffix.equals("jpeg")||suffix.equals("png");
    }
    /**
     * Asks the media scanner to rescan the path so the system media store picks up the deletion.
     */
    private void mediaScanner(File refreshFile) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(refreshFile);
        intent.setData(uri);
        sendBroadcast(intent);
    }
    @Override
    public void onBackPressed() {
        // Back first leaves selection mode; only with the bar hidden does it close the screen.
        if(rl_select.getVisibility()==View.VISIBLE) {
            setCurrent(false);
        }else{
            super.onBackPressed();
        }
    }

    public GalleryFragment newInstance(int type){
        return new GalleryFragment();
    }
}
