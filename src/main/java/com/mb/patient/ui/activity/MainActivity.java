/*
 * Hosts the main tabbed screen: a FragmentTabHost with four fragment tabs and an unread-message
 * badge on the second tab. init registers a logout receiver and a new-message listener, and
 * onDestroy removes both. It also starts queries that store all doctors and patients in the
 * application object, and checks the newest version record against the installed versionCode.
 * After the user confirms, the new package is downloaded, its package name is checked, and it is
 * handed to the installer. onActivityResult turns prefixed scan strings into a doctor detail
 * screen, and leaving needs two back presses within two seconds.
 */
package com.mb.patient.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.jauker.widget.BadgeView;
import com.mb.patient.app.CustomApplcation;
import com.mb.patient.bean.Doctor;
import com.mb.patient.bean.Patient;
import com.mb.patient.bean.PatientAppVersion;
import com.mb.patient.config.AppConstants;
import com.mb.patient.messege.NewMessageEventListener;
import com.mb.patient.ui.chat.DemoHelper;
import com.mb.patient.ui.fragment.DiscoveryFragment;
import com.mb.patient.ui.fragment.HomeFragment;
import com.mb.patient.ui.fragment.MyConversationListFragment;
import com.mb.patient.ui.fragment.MyFragment;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;
import com.xiaomi.patient.R;

import java.io.File;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener, NewMessageEventListener {
    private LayoutInflater layoutInflater;
    private FragmentTabHost mTabHost;

    /**
     * The three tab arrays are indexed together by tab position in initView, so entries at the
     * same index form one tab, and the other two arrays need at least as many entries as
     * fragmentArray.
     */
    private Class<?> fragmentArray[] = {HomeFragment.class, MyConversationListFragment.class, DiscoveryFragment.class, MyFragment.class};

    private int mImageViewArray[] = {R.drawable.tab_consult_btn, R.drawable.tab_home_btn, R.drawable.tab_found_btn, R.drawable.tab_my_btn};
    private String mTextviewArray[];

    /**
     * Created lazily on the first update download and released in onDestroy.
     */
    private ThinDownloadManager downloadManager;

    /**
     * Time of the previous back press in milliseconds; because it is static, it outlives this
     * activity instance.
     */
    private static long firstTime;

    private LogoutReceiver mLogoutReceiver;

    //注册环信未读消息
    BadgeView badgeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the badge on each resume from the total unread count, and hides it when that
        // count is zero.
        Integer unreadMsgCount = EMChatManager.getInstance().getUnreadMsgsCount();
        if (unreadMsgCount == 0) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setText(String.valueOf(unreadMsgCount));
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        // Posts the badge update to the UI thread, because views may only be changed there and the
        // event can arrive on any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Integer unreadMsgCount = EMChatManager.getInstance().getUnreadMsgsCount();
                if (unreadMsgCount == 0) {
                    badgeView.setVisibility(View.GONE);
                } else {
                    badgeView.setText(String.valueOf(unreadMsgCount));
                    badgeView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the receiver registration and the listener added in init; init runs once from
        // onCreate, so each is removed once here.
        unregisterReceiver(mLogoutReceiver);
        DemoHelper.getInstance().removeNewMessageEventListener(this);
        if (downloadManager != null) {
            downloadManager.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, a press at t=10000 stores firstTime, and a press at t=11500 satisfies
            // 10000+2000 > 11500, so the task moves to the background instead of finishing; a
            // press at t=12500 would only show the hint again.
            if (firstTime + 2000 > System.currentTimeMillis()) {
                moveTaskToBack(false);
            } else {
                ShowToast("再按一次退出程序");
            }
            // Updated on every back press, so the two-second window always counts from the latest
            // press.
            firstTime = System.currentTimeMillis();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result, whatever its request code, is read as a scan carrying a "result"
        // string.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            if (!scanResult.startsWith("mobkits://")) {
                ShowToast("无法识别的格式");
            } else {
                scanResult = scanResult.replaceAll("mobkits://", "");
                showDoctorDetail(scanResult);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar: //头像
                Intent intent = new Intent(this, SetMyInfoActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void initView() {
        layoutInflater = LayoutInflater.from(this);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTextviewArray = getResources().getStringArray(R.array.home_tab);

        int count = fragmentArray.length;
        for (int i = 0; i < count; i++) {
            // Each tab is tagged with its label text and gets a custom indicator built from the
            // matching icon and label.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
        }

        //register badge
        badgeView = new BadgeView(this);
        // Index 1 holds MyConversationListFragment, so unread counts appear on the conversation
        // tab.
        badgeView.setTargetView(mTabHost.getTabWidget().getChildTabViewAt(1));
        //角标显示的位置
        badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
    }

    private void init() {
        initLogoutReceiver();
        // These queries run asynchronously in no set order; their results go to the application
        // object and nothing here waits for them.
        queryAllDoctorList();
        queryAllPatientList();
        checkAppUpdate();
        DemoHelper.getInstance().addNewMessageEventListener(this);
    }

    private void initLogoutReceiver() {
        mLogoutReceiver = new LogoutReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.ACTION_LOGOUT);
        registerReceiver(mLogoutReceiver, intentFilter);
    }

    private View getTabItemView(int index) {
        View view = layoutInflater.inflate(R.layout.item_tab_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(mImageViewArray[index]);
        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(mTextviewArray[index]);
        return view;
    }

    private void showDoctorDetail(String doctorId) {
        Intent intent = new Intent(this, DoctorDetailActivity.class);
        intent.putExtra("DoctorId", doctorId);
        startActivity(intent);
    }

    public class LogoutReceiver extends BroadcastReceiver {

        /**
         * Only the ACTION_LOGOUT action is registered for this receiver, so every broadcast that
         * reaches it means logout.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //关闭掉主界面
            MainActivity.this.finish();
        }
    }

    /**
     * 获取所有的医生
     */
    private void queryAllDoctorList() {
        BmobQuery<Doctor> query = new BmobQuery<Doctor>();
        // Asks for the listed user fields to be included with each doctor, so the stored list
        // carries name, avatar and phone.
        query.include("user.username,user.avatar,user.mobilePhoneNumber");
        query.findObjects(this, new FindListener<Doctor>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(List<Doctor> arg0) {
                // Replaces the application-wide doctor list; on error the setter is not called, so
                // any list stored earlier stays.
                CustomApplcation.getInstance().setConsultDoctorList(arg0);
            }
        });
    }

    /**
     * 获取所有的患者信息
     */
    private void queryAllPatientList() {
        BmobQuery<Patient> query = new BmobQuery<Patient>();
        query.include("user.username,user.avatar,user.mobilePhoneNumber");
        query.findObjects(this, new FindListener<Patient>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(List<Patient> arg0) {
                // Same pattern as the doctor query, storing the patient list in the application
                // object.
                CustomApplcation.getInstance().setPatientList(arg0);
            }
        });
    }

    /**
     * 检查应用更新
     */
    private void checkAppUpdate() {
        BmobQuery<PatientAppVersion> query = new BmobQuery<PatientAppVersion>();
        // Only records with type 1 are considered, and the newest-first order with a limit of 1
        // returns the latest of them.
        query.addWhereEqualTo("type", 1);
        query.setLimit(1);
        query.order("-createdAt");
        query.findObjects(this, new FindListener<PatientAppVersion>() {
            @Override
            public void onError(int i, String s) {
                ShowToast("检查更新失败:" + s);
            }

            @Override
            public void onSuccess(List<PatientAppVersion> list) {
                // An empty result means there is no version record, so no prompt is shown.
                if (list.size() > 0) {
                    compareVersion(getVersionCode(MainActivity.this), list.get(0).versionCode.intValue(), list.get(0).url);
                }

            }
        });
    }

    /**
     * 比较版本
     *
     * @param versionCode
     * @param versionCode_new
     * @param url
     */
    private void compareVersion(int versionCode, int versionCode_new, final String url) {
        // A null or empty url is reported as an error even when no newer version exists. Otherwise
        // the prompt appears only for a strictly greater code: installed 12 and server 13 prompts,
        // while 13 and 13 does nothing.
        if (url != null && !TextUtils.isEmpty(url)) {
            if (versionCode_new > versionCode) {
                //弹出确定对话框
                new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("检测到新版本，是否更新")
                        .setContentText("温馨提示:建议在wifi环境下更新")
                        .setCancelText("取消")
                        .setConfirmText("更新")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                ShowToast("已切换至后台下载");
                                updateApp(url);
                            }
                        }).show();
            }
        } else {
            ShowToast("更新版本发生错误");
        }
    }

    /**
     * 获取当前版本的VersionCode
     *
     * @param context
     * @return
     */
    private int getVersionCode(Context context) {
        // Stays 0 if the package lookup fails, so any positive server versionCode then counts as
        // newer.
        int versionCode = 0;
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 更新应用
     *
     * @param url
     */
    private void updateApp(final String url) {
        // Creates the target directory under external storage before the download manager writes
        // into it.
        File dirFile = new File(Environment.getExternalStorageDirectory().toString() + "/Patient/");
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        final String apkPath = Environment.getExternalStorageDirectory().toString() + "/Patient/XiaoMiPatient.apk";
        final File f = new File(apkPath);
        if (f.exists()) { //删除原先的文件
            f.delete();
        }

        Uri downloadUri = Uri.parse(url);
        Uri destinationUri = Uri.parse(Environment.getExternalStorageDirectory().toString() + "/Patient/XiaoMiPatient.apk");
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setRetryPolicy(new DefaultRetryPolicy())
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        // The downloaded archive must parse and carry this app's package name;
                        // otherwise it is deleted and no installer is started.
                        if (!isUpdatePackage(apkPath)) {
                            f.delete();
                            ShowToast("更新文件校验失败");
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Opens the saved archive with the package-archive MIME type so the system
                        // installer handles it.
                        intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
                        startActivity(intent);
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                        ShowToast("更新文件下载失败:" + errorMessage);
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downlaodedBytes, int progress) {
                    }
                });

        if (downloadManager == null) {
            downloadManager = new ThinDownloadManager();
        }
        // Cancelling pending requests first leaves only the newest download running when the
        // update is confirmed more than once, since every download writes to the same path.
        downloadManager.cancelAll();
        downloadManager.add(downloadRequest);//开始下载
    }

    /**
     * 判断下载的安装包是否为本应用的更新包（系统安装时会校验签名与当前应用一致）
     *
     * @param apkPath
     * @return
     */
    private boolean isUpdatePackage(String apkPath) {
        PackageInfo info = getPackageManager().getPackageArchiveInfo(apkPath, 0);
        // getPackageArchiveInfo returns null for a file that cannot be read as a package, and that
        // counts as not an update.
        return info != null && getPackageName().equals(info.packageName);
    }
}
