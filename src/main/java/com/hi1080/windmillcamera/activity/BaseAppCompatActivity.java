package com.hi1080.windmillcamera.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.hi1080.windmillcamera.application.AppSettingCache;
import com.hi1080.windmillcamera.util.PermissionsCheckerUtil;

import java.util.HashSet;
import java.util.Set;

public class BaseAppCompatActivity extends AppCompatActivity {

    protected int SDK_INT;
    protected AppSettingCache settingCache;
    /**
     * The permissions already asked for again, so that a second denial is taken as the answer.
     */
    private final Set<String> askedAgain = new HashSet<String>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDK_INT = Build.VERSION.SDK_INT;
        settingCache = AppSettingCache.getInstance();
        // Added here and removed in onDestroy, so the cache lists this activity from creation
        // until destruction.
        settingCache.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        settingCache.deleteActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        settingCache.activityOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        settingCache.activityOnPause();
    }

    public void startActivity(Intent intent, View view){
        super.startActivity(intent,getActivityBundle(view));
    }

    /**
     * 获取开启新activity的动画
     * @param view 开启新activity时所用的view，见startActivity.
     */
    public Bundle getActivityBundle(View view){
        // The reveal grows from the view's top-left corner to its full size; for a 200x80 view it
        // expands from (0,0) to 200x80.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeClipRevealAnimation(view,0,0, view.getWidth(),view.getHeight());
        return options.toBundle();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==PermissionsCheckerUtil.PERMISSION_CODE){
            for (int i = 0; i < permissions.length; i++) {
                String s = permissions[i];
                int grantResult = grantResults[i];
                if(grantResult==PackageManager.PERMISSION_GRANTED){
                    onPermissionSucceed(s);
                } else if (SDK_INT >= 23 && askedAgain.add(s)) {
                    // A denied permission is asked for once again on API 23 and later, one at a
                    // time, with the same request code, so its answer comes back through this
                    // method. A second denial is not asked for again.
                    requestPermissions(new String[]{s},PermissionsCheckerUtil.PERMISSION_CODE);
                }
            }
        }
    }

    public void onPermissionSucceed(String permission){
    }
}
