/*
 * The fragment keeps the file list and each item's selection flag in mListDatas, which the inner
 * adapter reads directly, so every change is followed by notifyDataSetChanged. Only resetUI fills
 * the list, from the last folder scan held by FindFileTask. The activity calls it after the resume
 * message. Selection mode is the isLongClick flag, shared by the click handlers, the adapter and
 * the methods the activity calls to select, count or clear items.
 */
package com.hi1080.windmillcamera.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.hi1080.windmillcamera.R;
import com.hi1080.windmillcamera.activity.ImagePagerActivity;
import com.hi1080.windmillcamera.activity.PlayMp4Activity;
import com.hi1080.windmillcamera.constants.Constants;
import com.hi1080.windmillcamera.thread.FindFileTask;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the gallery: a grid of thumbnails of FindFileTask's pictures (type 0) or videos
 * (type 1), newest first. A long press enters selection mode, where taps toggle items; otherwise
 * a tap opens the file in ImagePagerActivity or PlayMp4Activity. The attached activity hears of
 * it through FragmentEvent with the Constants.MSG_GALLERY_* codes.
 */
public class GalleryFragment extends Fragment {

    /**
     * The activity the fragment is attached to.
     */
    public interface FragmentEvent {
        /**
         * Receives the Constants.MSG_GALLERY_* codes.
         */
        void sendMessage(int msg);
    }

    //0 图片, 1 视频
    private int type;
    //1 while the view exists
    private int state;
    /**
     * While true, a tap toggles an item's selection and the adapter shows the check icons.
     */
    private boolean isLongClick;
    private FragmentEvent fragmentEvent;
    private GridView gridView;
    private GalleryAdapter adapter;
    /**
     * An item's index here equals its position in the grid.
     */
    private ArrayList<GalleryInfo> mListDatas = new ArrayList<GalleryInfo>();
    /**
     * One drawable is shared by every cell as placeholder and error image.
     */
    private final Drawable placeholder = new ColorDrawable(Color.DKGRAY);

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host activity implements FragmentEvent.
        fragmentEvent = (FragmentEvent) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        gridView = (GridView) view.findViewById(R.id.gv_gallery);
        adapter = new GalleryAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (isLongClick) {
                    GalleryInfo info = mListDatas.get(position);
                    info.setSelect(!info.isSelect());
                    adapter.notifyDataSetChanged();
                    // Lets the activity refresh its selection count after each toggle.
                    fragmentEvent.sendMessage(Constants.MSG_GALLERY_FRAGMENT_ITEMCLICK);
                } else {
                    open(position);
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // A long press while already selecting does nothing, but returning true still
                // keeps it from also counting as a tap.
                if (!isLongClick) {
                    isLongClick = true;
                    mListDatas.get(position).setSelect(true);
                    adapter.notifyDataSetChanged();
                    fragmentEvent.sendMessage(Constants.MSG_GALLERY_LONGCLICK_COMPILE);
                }
                return true;
            }
        });
        state = 1;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity rescans the folder and then calls resetUI.
        fragmentEvent.sendMessage(Constants.MSG_GALLERY_FRAGMENT_RESUME);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        state = 0;
    }

    /**
     * Reloads the list from the last scan, all items unselected.
     */
    public void resetUI() {
        FindFileTask findFileTask = FindFileTask.getInstance(getActivity());
        // Any type other than 0 takes the video list.
        List<String> paths = type == 0 ? findFileTask.getJpgList() : findFileTask.getVideoList();
        mListDatas.clear();
        for (String path : paths) {
            mListDatas.add(new GalleryInfo(path));
        }
        // Needs the view to exist, since adapter is only created in onCreateView.
        adapter.notifyDataSetChanged();
    }

    private void open(int position) {
        // The whole list is passed so the viewer can page through it, starting at the tapped
        // index.
        ArrayList<String> paths = new ArrayList<String>();
        for (GalleryInfo info : mListDatas) {
            paths.add(info.getPath());
        }
        Intent intent;
        if (type == 0) {
            intent = new Intent(getActivity(), ImagePagerActivity.class);
            intent.putStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, paths);
            intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
        } else {
            intent = new Intent(getActivity(), PlayMp4Activity.class);
            // The video player reads these plain keys.
            intent.putStringArrayListExtra("paths", paths);
            intent.putExtra("index", position);
        }
        startActivity(intent);
    }

    public boolean isLongClick() {
        return isLongClick;
    }

    /**
     * Enters (true) or leaves (false) selection mode; leaving clears the selection.
     */
    public void longClickVisible(boolean is) {
        isLongClick = is;
        // Leaving selection mode clears every flag, so the next long press starts from none
        // selected.
        if (!is) {
            for (GalleryInfo info : mListDatas) {
                info.setSelect(false);
            }
        }
        // May be called before the view exists, when adapter is still null.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * True while at least one item is unselected.
     */
    public boolean isCanSelectAll() {
        // An empty list returns false, so there is nothing to select.
        for (GalleryInfo info : mListDatas) {
            if (!info.isSelect()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Selects (entering selection mode) or unselects every item.
     */
    public void setSelectAllNotifyView(boolean select) {
        if (select) {
            // Selecting all enters selection mode. Unselecting all leaves the mode unchanged.
            isLongClick = true;
        }
        for (GalleryInfo info : mListDatas) {
            info.setSelect(select);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public int getSelectCount() {
        int count = 0;
        for (GalleryInfo info : mListDatas) {
            if (info.isSelect()) {
                count++;
            }
        }
        return count;
    }

    public List<GalleryInfo> getDatas() {
        return mListDatas;
    }

    private int getFirstSelectPosition() {
        for (int i = 0; i < mListDatas.size(); i++) {
            // The first selected item in list order.
            if (mListDatas.get(i).isSelect()) {
                return i;
            }
        }
        return -1;
    }

    public String getFirstSelectPath() {
        int position = getFirstSelectPosition();
        // Null when nothing is selected.
        return position < 0 ? null : mListDatas.get(position).getPath();
    }

    /**
     * The thumbnail shown for the first selected item, or null when it is not on screen.
     */
    public Drawable getFirstSelectCacheBitmap() {
        int position = getFirstSelectPosition();
        if (position < 0 || gridView == null) {
            return null;
        }
        // Only visible rows have child views, so the index is offset. Position 10 with first
        // visible 8 is child 2, and an off-screen item gives null.
        View item = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
        return item == null ? null : ((ImageView) item.findViewById(R.id.iv_gallery_item)).getDrawable();
    }

    private class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mListDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the list has no other key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled cells reuse their view, and every field is set again below.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false);
            }
            ImageView iv_item = (ImageView) convertView.findViewById(R.id.iv_gallery_item);
            ImageView iv_select = (ImageView) convertView.findViewById(R.id.iv_gallery_item_select);
            GalleryInfo info = mListDatas.get(position);
            // A video path gives Glide a frame of the video; the placeholder stays if it can't.
            Glide.with(GalleryFragment.this).load(info.getPath()).centerCrop()
                    .placeholder(placeholder).error(placeholder).into(iv_item);
            // The check icon shows only in selection mode.
            iv_select.setVisibility(isLongClick ? View.VISIBLE : View.GONE);
            iv_select.setImageResource(info.isSelect() ? R.drawable.picture_select_all : R.drawable.picture_select_notall);
            return convertView;
        }
    }
}
