/*
 * Shows short messages and a two-button delete confirmation dialog. The static toast helpers build
 * their toasts on the application context from App, so the caller does not need a Context. The
 * "Object" variants and the instance show() method keep the last toast and cancel it before making
 * a new one, so quick repeated messages replace the visible toast instead of queuing behind it.
 * The two showDelDialog overloads build the same dialog from layout resources and differ only in
 * how the preview image is filled in. Each overload reports the user's choice through DelMethod.
 */
package com.hi1080.windmillcamera.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.hi1080.windmillcamera.R;
import com.hi1080.windmillcamera.application.App;
import com.hi1080.windmillcamera.dialog.UniversalDialog;

/**
 * 信息提示工具类
 *
 */

public class ToastUtil {


    /**
     * Last toast from this object's show(). Each ToastUtil instance keeps its own toast, separate
     * from the static one.
     */
    private Toast mToast;



    /**
     * Shared by both static "Object" variants, so a long toast is cancelled by a following short
     * one and the other way round.
     */
    private static Toast toastObject;

    public static void showToast(CharSequence text) {
        // Each call builds a new toast, so repeated calls queue and show one after another.
        Toast.makeText(App.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(CharSequence text) {
        Toast.makeText(App.getAppContext(), text, Toast.LENGTH_LONG).show();
    }

    public static void showToastObject(CharSequence text) {
        // Cancel before replacing, so only the newest message stays on screen.
        if (toastObject != null) {
            toastObject.cancel();
            toastObject = null;
        }
        toastObject = Toast.makeText(App.getAppContext(), text, Toast.LENGTH_SHORT);
        toastObject.show();
    }
    public static void showToastObjectLong(CharSequence text) {
        if (toastObject != null) {
            toastObject.cancel();
            toastObject = null;
        }
        toastObject = Toast.makeText(App.getAppContext(), text, Toast.LENGTH_LONG);
        toastObject.show();
    }

    public void show(CharSequence text) {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }

        mToast = Toast.makeText(App.getAppContext(), text, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public static void showDelDialog(Context context, String imgPath, final DelMethod del){
        // A null or empty path means there is nothing to preview, so no dialog is shown and
        // neither callback runs.
        if (imgPath==null||imgPath.equals("")){
            return;
        }
        // The id array lists the two clickable views whose taps are delivered to the listener set
        // below.
        UniversalDialog dialog = UniversalDialog.newInstance(context, R.layout.dialog_delete, new int[]{R.id.tv_dialog_del_yes, R.id.tv_dialog_del_no},true);
        dialog.setOnClickViewListener(new UniversalDialog.OnClickViewListener() {
            @Override
            public void onClickView(View v, int id, UniversalDialog dialog) {
                // With a null del, both buttons do nothing in this listener, and any other id is
                // ignored.
                switch (id){
                    case R.id.tv_dialog_del_yes:
                        if(del!=null)
                            del.deleteImp();
                        break;
                    case R.id.tv_dialog_del_no:
                        if(del!=null)
                            del.cancelImp();
                        break;
                }
            }
        });
        ImageView imageView= (ImageView) dialog.getViewForID(R.id.iv_dialog_del_img);
        // Glide loads the path asynchronously, so the dialog can appear before its image does.
        Glide.with(context).load(imgPath).into(imageView);
        dialog.show();
    }



    public static void showDelDialog(Context context, Drawable drawable, final DelMethod del){

        // A null drawable skips the dialog, matching the empty-path check in the other overload.
        if (drawable==null){
            return;
        }
        UniversalDialog dialog = UniversalDialog.newInstance(context, R.layout.dialog_delete, new int[]{R.id.tv_dialog_del_yes, R.id.tv_dialog_del_no},true);
        dialog.setOnClickViewListener(new UniversalDialog.OnClickViewListener() {
            @Override
            public void onClickView(View v, int id, UniversalDialog dialog) {
                switch (id){
                    case R.id.tv_dialog_del_yes:
                        if(del!=null)
                            del.deleteImp();
                        break;
                    case R.id.tv_dialog_del_no:
                        if(del!=null)
                            del.cancelImp();
                        break;
                }
            }
        });
        ImageView imageView= (ImageView) dialog.getViewForID(R.id.iv_dialog_del_img);
        // The drawable is set directly, so the image is in place before show().
        imageView.setImageDrawable(drawable);
        dialog.show();

    }




    /**
     * 创建该方法的动作实现
     */
    public interface DelMethod {
        /**
         * 删除的动作
         */
        void deleteImp();

        /**
         * 删除取消动作
         */
        void cancelImp();
    }

}
