/*
 * Logs a user in with mobile number and password, then looks up the matching patient record. It
 * stores the patient id in the local cache and logs into the chat service before opening the main
 * screen. Each step runs from the previous one's success callback: login, then queryPatient, then
 * loginChat, whose success or failure both open MainActivity on the UI thread. One progress dialog
 * stays up across the chain, and each end of the chain dismisses it. A user already logged in
 * skips the form and goes straight to the main screen.
 */
package com.mb.patient.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.easemob.EMCallBack;
import com.mb.patient.bean.Patient;
import com.mb.patient.bean.User;
import com.mb.patient.config.AppConstants;
import com.mb.patient.ui.chat.DemoHelper;
import com.mb.patient.utils.CacheUtils;
import com.xiaomi.patient.R;

import java.util.List;

/**
 * 登录.
 * 
 * @ClassName LoginActivity
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_mobile;
	private EditText et_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 已登录则直接进入主界面
		if (BmobUser.getCurrentUser(this) != null) {
			showMain();
			// Returns before setContentView, so the form is never bound on this path and the
			// activity finishes at once.
			return;
		}
		setContentView(R.layout.activity_login);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_password = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		}
	}

	private void login() {
		final String mobile = et_mobile.getText().toString();
		String pwd = et_password.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			showErrorMessage("手机号不能为空");
			return;
		} else if (TextUtils.isEmpty(pwd)) {
			showErrorMessage("密码不能为空");
			return;
		}

		// progress is an inherited field. Every end of the callback chain below dismisses it.
		progress = new ProgressDialog(this);
		progress.setMessage("正在登录...");
		progress.setCanceledOnTouchOutside(false);
		progress.show();

		User u = new User();
		u.setUsername(mobile);
		u.setPassword(pwd);
		u.login(this, new SaveListener() {
			@Override
			public void onSuccess() {
				queryPatient();
			}

			@Override
			public void onFailure(int code, String msg) {
				progress.dismiss();
				showErrorMessage("登录失败:" + msg);
			}
		});
	}

	/**
	 * 查询当前用户的患者编号并缓存.
	 */
	private void queryPatient() {
		BmobQuery<Patient> query = new BmobQuery<Patient>();
		// Matches the patient whose user field equals the object id of the user just logged in.
		query.addWhereEqualTo("user", BmobUser.getCurrentUser(this).getObjectId());
		query.findObjects(this, new FindListener<Patient>() {
			@Override
			public void onSuccess(List<Patient> list) {
				// Finding no patient counts as a failure. onError is called directly so the user
				// is logged out again and the dialog is closed.
				if (list.size() == 0) {
					onError(0, "没有患者信息");
					return;
				}
				// Only the first match is kept. SetMyInfoActivity later reads this cached id to
				// fetch the profile.
				CacheUtils.saveStringValue(LoginActivity.this, AppConstants.PATIENT_ID, list.get(0).getObjectId());
				// The chat login uses the account's mobile phone number as its user name.
				loginChat(BmobUser.getCurrentUser(LoginActivity.this).getMobilePhoneNumber());
			}

			@Override
			public void onError(int code, String msg) {
				progress.dismiss();
				// Logging out of the backend too means the next launch shows the login form
				// instead of skipping to the main screen.
				BmobUser.logOut(LoginActivity.this);
				showErrorMessage("获取患者信息失败:" + msg);
			}
		});
	}

	/**
	 * 登录环信，失败时仍进入主界面.
	 */
	private void loginChat(String mobile) {
		DemoHelper.getInstance().login(mobile, "12345678", new EMCallBack() {
			@Override
			public void onSuccess() {
				// The chat callback may run off the main thread, so dialog and navigation work is
				// posted with runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						progress.dismiss();
						showMain();
					}
				});
			}

			@Override
			public void onError(int code, final String message) {
				// A chat failure only shows a toast, and the user still reaches the main screen.
				ShowToast("聊天登录失败:" + message);
				runOnUiThread(new Runnable() {
					public void run() {
						progress.dismiss();
						showMain();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	private void showMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
