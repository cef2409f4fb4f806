/*
 * Builds the "more" screen: a set of rows that open the message, company, help, about and feedback
 * screens, share an invite, check for an app update, or show and clear an image cache on external
 * storage. initView binds every row to onClick and measures the cache folder, and initData fills
 * in the installed version name. onResume reloads the saved access and refresh tokens and, when
 * logged in, fetches the invite code into preferences. onClick relies on that order: feedback and
 * sharing test the token read in onResume, and sharing also needs the invite code that
 * getInviteCode stored.
 */
package com.alrebex.rongronglc.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.activities.AboutRTDActivity;
import com.alrebex.rongronglc.activities.CompanyCenterActivity;
import com.alrebex.rongronglc.activities.FeedbackActivity;
import com.alrebex.rongronglc.activities.HelpCenterActivity;
import com.alrebex.rongronglc.activities.MessageCentralActivity2;
import com.alrebex.rongronglc.base.BaseFragment;
import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.domain.Parent_object;
import com.alrebex.rongronglc.domain.RefreshToken;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.MyToastUtils;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;
import com.alrebex.rongronglc.utils.UpdateVersionUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.concurrent.Executor;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import sharedsdk.OnekeyShare;

/**
 * 更多
 *
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener{
    private RelativeLayout more_fragment_message_center;
    private RelativeLayout more_fragment_company_center;
    private RelativeLayout more_help_center;
    private RelativeLayout more_fragment_about_us;
    private RelativeLayout more_fragment_feed_back_argument;
    private RelativeLayout more_fragment_send_friends;
    private RelativeLayout more_fragment_banben;
    private TextView more_fragment_code;
    private TextView more_fragment_Cache;
    private RelativeLayout more_fragment_cleanCache;
    private int version;
    private String versionName;
    /**
     * Loaded from preferences in onResume; the empty string means no login, and both the feedback
     * and the invite rows check it before acting.
     */
    private String token;//令牌
    private String refresh;//刷新码
    private Callback.Cancelable cancelable=null;


    private int PoolSize = 3;  //设置同时下载个数
    private final Executor exec = new PriorityExecutor(PoolSize, true);  //下载线程池
    String sdpath = Environment.getExternalStorageDirectory() + "/";
    final String sd_path = sdpath + "rongdais/rongdai.apk"; //安装包保存路径

    /**
     * External storage root with no trailing separator; the image cache is the rongdais/Cache/img
     * folder beneath it, measured in initView and cleared from onClick.
     */
    String path = Environment.getExternalStorageDirectory().toString();//手机存储根目录
    @Override
    public View initView(LayoutInflater inflater) {
        // Inflates without a parent, then finds each row and registers this fragment as its click
        // listener, so every tap arrives in onClick keyed by view id.
        View view = View.inflate(context, R.layout.morefragment,null);
        more_fragment_message_center = (RelativeLayout) view.findViewById(R.id.more_fragment_message_center);
        more_fragment_message_center.setOnClickListener(this);
        more_fragment_company_center = (RelativeLayout) view.findViewById(R.id.more_fragment_company_center);
        more_fragment_company_center.setOnClickListener(this);
        more_help_center = (RelativeLayout) view.findViewById(R.id.more_help_center);
        more_help_center.setOnClickListener(this);
        more_fragment_about_us = (RelativeLayout) view.findViewById(R.id.more_fragment_about_us);
        more_fragment_about_us.setOnClickListener(this);
        more_fragment_feed_back_argument = (RelativeLayout) view.findViewById(R.id.more_fragment_feed_back_argument);
        more_fragment_feed_back_argument.setOnClickListener(this);
        more_fragment_send_friends = (RelativeLayout) view.findViewById(R.id.more_fragment_send_friends);
        more_fragment_send_friends.setOnClickListener(this);
        more_fragment_banben = (RelativeLayout) view.findViewById(R.id.more_fragment_banben);
        more_fragment_banben.setOnClickListener(this);
        more_fragment_code = (TextView) view.findViewById(R.id.more_fragment_code);
        more_fragment_Cache = (TextView) view.findViewById(R.id.more_fragment_Cache);
        File file = new File(path+"/rongdais/Cache/img");
        try {
            // When the cache folder does not exist, listFiles returns null and the resulting
            // exception is caught below, so the cache label keeps the text from the layout.
            long size=getFolderSize(file);
            // The size is measured once, when the view is built; clearing later writes 0.0KB
            // rather than measuring again.
            more_fragment_Cache.setText(formatFileSize(size));
        } catch (Exception e) {
            e.printStackTrace();
        }
        more_fragment_cleanCache = (RelativeLayout) view.findViewById(R.id.more_fragment_cleanCache);
        more_fragment_cleanCache.setOnClickListener(this);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Reads versionCode and versionName of this app's own installed package; the name is shown
        // after a leading V, and a failed lookup only prints the stack trace.
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
             version=info.versionCode;
             versionName=info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        more_fragment_code.setText("V"+versionName);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.more_fragment_message_center://消息中心
                // Each of the four plain rows starts its screen from the fragment's context with
                // FLAG_ACTIVITY_NEW_TASK; they differ only in the target activity.
                intent = new Intent(context, MessageCentralActivity2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.more_fragment_company_center://公司中心
                intent = new Intent(context, CompanyCenterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.more_help_center://帮助中心
                intent = new Intent(context, HelpCenterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.more_fragment_about_us://关于我们
                intent = new Intent(context, AboutRTDActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.more_fragment_feed_back_argument://意见反馈
                // Feedback needs a login: token is the value read in onResume, and an empty one
                // only shows a please-log-in toast.
                if (!token.equals("")){
                    intent = new Intent(context, FeedbackActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else{
                    MyToastUtils.getShortToastByString(context,"请登录");
                }
                break;
            case R.id.more_fragment_send_friends://推荐好友
                if (!token.equals("")){
                    // The invite code comes from preferences, where getInviteCode stores it after
                    // onResume; until that request has succeeded, this row shows a no-invite-code
                    // toast instead of the share panel.
                    if(!SharedPreferencesUtils.getString(context, ConsTants.INVITE_CODE,"").isEmpty()){
                        // A null platform with true opens the share panel with its edit page,
                        // rather than sending silently to one fixed platform.
                        showShare(context, null, true);
                    }else{
                        MyToastUtils.getShortToastByString(context,"暂无邀请码！");//现在没有邀请码
                    }
                }else{
                    MyToastUtils.getShortToastByString(context,"请登录");
                }
                break;
            case R.id.more_fragment_cleanCache:
                // Clears the same folder whose size initView displayed; delAllFile also resets
                // that label to 0.0KB.
                delAllFile(path+"/rongdais/Cache/img");
                MyToastUtils.getShortToastByString(context,"清除缓存成功");
                break;
            case R.id.more_fragment_banben:
                // The version check is handed to UpdateVersionUtils, calling getVersion before
                // updateVersion with this context.
                UpdateVersionUtils.getVersion();
                UpdateVersionUtils.updateVersion(context);
                break;
        }
    }
  //清空缓存
    public void delAllFile(String path) {
        // Deletes every file under path, descending into subfolders, but leaves the folders
        // themselves in place; a missing path or a plain file returns at once without touching the
        // cache label.
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (!file.isDirectory()) {
            return;
        }
       // 获目录下的所有文件及目录
        String[] tempList = file.list();
        File temp = null;
        //当前目录为空
        if (tempList.length<=0){
            more_fragment_Cache.setText("0.0KB");
        }
        for (int i = 0; i < tempList.length; i++) {
            // Adds a separator only when path lacks a trailing one, e.g. .../img plus a.jpg gives
            // .../img/a.jpg rather than .../imga.jpg.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // The recursive path is joined with '/', which is File.separator on Android, so
                // nested folders are emptied depth-first.
                delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
            }
        }
        // Set at the end of every call, recursive ones included, so the label reads 0.0KB once the
        // outermost call finishes.
        more_fragment_Cache.setText("0.0KB");
    }

    public long getFolderSize(File file) throws Exception {
        // Adds up file lengths in bytes, recursing into subfolders; e.g. a folder holding a
        // 1000-byte file and a subfolder with a 2000-byte file returns 3000.
        long size = 0;
        File[] fileList = file.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            // 如果下面还有文件
            if (fileList[i].isDirectory()) {
                size = size + getFolderSize(fileList[i]);
            } else {
                size = size + fileList[i].length();
            }
        }
        return size;
    }

    public String formatFileSize(long fileL) {
        // Picks KB below 1024*1024 bytes and M at or above it, with up to two decimals from
        // ###.##: 1536 bytes gives 1.5KB, 512000 gives 500KB, and 3145728 gives 3M.
        String size = "";
        DecimalFormat df = new DecimalFormat("###.##");
        if ((float) fileL / (1024 * 1024) < 1) {
            float tempSize = fileL / 1024F;
            size = df.format(tempSize) + "KB";
        } else {
            float tempSize = fileL / (1024F * 1024F);
            size = df.format(tempSize) + "M";
        }
        return size;
    }

    /**
     * Holds the most recent share panel; each showShare call replaces it with a new OnekeyShare.
     */
    private static OnekeyShare oks;

    /**
     * Static, so it needs no fragment instance; show is the last step, after silent mode, the
     * optional platform and both callbacks are set.
     */
    public static void showShare(Context context,
                                 String platformToShare, boolean showContentEdit) {
        oks = new OnekeyShare();
        // 不显示编辑页时直接分享
        oks.setSilent(!showContentEdit);
        // 指定分享平台，和slient一起使用可以直接分享到指定的平台
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }

        // 分享的操作结果通过OneKeyShareCallback回调
        oks.setCallback(new OneKeyShareCallback());
        // 自定义各平台的分享内容
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
        oks.show(context);
    }
    //在里面获取用户信息
    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so a login or token refresh made while another screen was in
        // front is seen here before the next click.
        token = SharedPreferencesUtils.getString(context, SystemVariables.ACCESS_TOKEN, "");
        refresh = SharedPreferencesUtils.getString(context, SystemVariables.REFRESH_TOKEN, "");
        if (!token.equals("")) {
            getInviteCode();//获取邀请码
        }
    }
    //获取邀请码
    private void getInviteCode() {
        // Sends a GET to the invite-code endpoint with an Authorization header of bearer followed
        // by the current access token.
        RequestParams params = new RequestParams(ConsTants.GET_YQM);
        params.addHeader("Authorization", "bearer " + token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson=new Gson();
                Parent_object parent_object = gson.fromJson(result, Parent_object.class);
                // The response's data field is saved as the invite code, which the send-friends
                // row checks before opening the share panel.
                SharedPreferencesUtils.saveString(context,ConsTants.INVITE_CODE,parent_object.getData());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    // On 401 the refresh token is exchanged through RefreshToken; on success both
                    // tokens are reread from preferences and the request is sent again with the
                    // new access token. A failed refresh does nothing, and errors other than 401
                    // and 404 show nothing.
                    if (responseCode==401) {
                        new RefreshToken(context, refresh, new RefreshToken.SuccessToken() {
                            @Override
                            public void success() {
                                token = SharedPreferencesUtils.getString(context, SystemVariables.ACCESS_TOKEN, "");
                                refresh = SharedPreferencesUtils.getString(context, SystemVariables.REFRESH_TOKEN, "");
                                getInviteCode();
                            }

                            @Override
                            public void error() {

                            }

                        });
                    }
                    else if(responseCode==404){
                        MyToastUtils.getShortToastByString(context,"请开户");//需要开户
                    }
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        }
}
