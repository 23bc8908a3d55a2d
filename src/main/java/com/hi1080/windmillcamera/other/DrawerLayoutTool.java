/*
 * Fills a side-drawer ListView with four text rows, each inflated from one item layout and
 * labelled from a cached string array. The adapter holds the built row views themselves and hands
 * them back unchanged. Every call to initListView creates a fresh holder, so rows are inflated
 * anew each time, while the labels are resolved only on the first call. Each row's text view
 * carries a click listener that knows its row index.
 */
package com.hi1080.windmillcamera.other;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hi1080.windmillcamera.R;
import com.hi1080.windmillcamera.util.ToastUtil;

/**
 * DrawerLayout 工具类
 */

public class DrawerLayoutTool {

    /**
     * One view per label; this length of four sets how many rows are built and how many entries of
     * sideItems are read.
     */
    private View[] items = new View[4];

    /**
     * Resolved once, from the context of the first call; later calls reuse these labels even when
     * given a different context.
     */
    private static String[] sideItems;

    public static void initListView(final ListView listView) {
        Context context = listView.getContext();
        DrawerLayoutTool mDrawerLayoutTool = new DrawerLayoutTool();
        if (sideItems == null) {
            sideItems = new String[]{context.getResources().getString(R.string.home_side_reset),
                    context.getString(R.string.home_side_manual),
                    context.getResources().getString(R.string.home_side_instructions),
                    context.getResources().getString(R.string.home_side_about)};
        }

        for (int i = 0; i < mDrawerLayoutTool.items.length; i++) {
            if (mDrawerLayoutTool.items[i] == null) {
                View v = View.inflate(context, R.layout.item_side, null);
                TextView textView = (TextView) v.findViewById(R.id.tv_side_item);
                textView.setText(sideItems[i]);
                // The listener sits on the text view rather than the whole row, and i selects the
                // branch in SlideItemClickListener.onClick.
                textView.setOnClickListener(new SlideItemClickListener(i));
                mDrawerLayoutTool.items[i] = v;
            }
        }

        // The layout id only satisfies the ArrayAdapter constructor; because getView is
        // overridden, the adapter never inflates that layout itself.
        listView.setAdapter(new DrawerListAdapter(context, R.layout.item_side, mDrawerLayoutTool.items));
    }

    public static class DrawerListAdapter extends ArrayAdapter<View> {

        private int id;

        public DrawerListAdapter(Context context, int textViewResourceId, View[] objects) {
            super(context, textViewResourceId, objects);
            id = textViewResourceId;
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so each position always maps to the same pre-built view
            // instance.
            View view = getItem(position);// 获取当前项的View实例
            return view;
        }
    }

    public static class SlideItemClickListener implements View.OnClickListener {
        private int index;

        public SlideItemClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Indices 0 to 3 match the four rows and each shows the same not-available message;
            // any other index does nothing.
            switch (index) {
                case 0:
                    ToastUtil.showToastObject(v.getContext().getString(R.string.home_unfunc));
                    break;
                case 1:
                    ToastUtil.showToastObject(v.getContext().getString(R.string.home_unfunc));
                    break;
                case 2:
                    ToastUtil.showToastObject(v.getContext().getString(R.string.home_unfunc));
                    break;
                case 3:
                    ToastUtil.showToastObject(v.getContext().getString(R.string.home_unfunc));
                    break;
            }
        }
    }
}
