/*
 * Builds a full-screen translucent dialog from a layout resource and routes clicks on chosen views
 * to one listener. The constructor inflates the layout and registers the dialog as click listener
 * for each id in clickIds. onClick passes the view, its id and the dialog to OnClickViewListener,
 * then dismisses when that was requested. View lookups by id allow parts of the layout to be shown
 * or hidden.
 */
package com.hi1080.windmillcamera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 通用对话框：显示给定布局，给定id的view可点击，点击回调给 OnClickViewListener
 */
public class UniversalDialog extends Dialog implements View.OnClickListener {

    public interface OnClickViewListener {
        void onClickView(View v, int id, UniversalDialog dialog);
    }

    private final View contentView;
    /**
     * 点击给定的view后是否关闭对话框
     */
    private final boolean dismissOnClick;
    private OnClickViewListener onClickViewListener;

    private UniversalDialog(Context context, int layoutId, int[] clickIds, boolean dismissOnClick) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.dismissOnClick = dismissOnClick;
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(contentView);
        if (clickIds != null) {
            for (int id : clickIds) {
                // Each id must exist in the layout. Otherwise findViewById returns null and this
                // call throws.
                contentView.findViewById(id).setOnClickListener(this);
            }
        }
    }

    public static UniversalDialog newInstance(Context context, int layoutId, int[] clickIds) {
        // By default the dialog stays open after a click.
        return new UniversalDialog(context, layoutId, clickIds, false);
    }

    public static UniversalDialog newInstance(Context context, int layoutId, int[] clickIds, boolean dismissOnClick) {
        return new UniversalDialog(context, layoutId, clickIds, dismissOnClick);
    }

    public void setOnClickViewListener(OnClickViewListener listener) {
        this.onClickViewListener = listener;
    }

    public View getViewForID(int id) {
        return contentView.findViewById(id);
    }

    public void showForID(int id) {
        getViewForID(id).setVisibility(View.VISIBLE);
    }

    public void hideForID(int id) {
        // GONE also frees the view's space in the layout, unlike INVISIBLE.
        getViewForID(id).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (onClickViewListener != null) {
            // The listener runs before any dismiss, so it can still read the dialog's views.
            onClickViewListener.onClickView(v, v.getId(), this);
        }
        if (dismissOnClick) {
            dismiss();
        }
    }
}
