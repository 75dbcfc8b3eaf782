/*
 * Collects a patient's registration details, checks them, and signs up a Bmob user. After the user
 * dismisses the success dialog, it creates a linked Patient record and a chat account on the
 * EaseMob server. onClick sends the confirm button to register and both gender views to the picker
 * dialog. The picker fills mGender and the gender field, which register later requires. The two
 * post-signup steps run independently of each other, and each closes the activity when it
 * succeeds.
 */
package com.mb.patient.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.bmob.v3.listener.SaveListener;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.mb.patient.bean.Patient;
import com.mb.patient.bean.User;
import com.mb.patient.utils.DialogUtils;
import com.xiaomi.patient.R;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageButton ibtn_confirm;
	private EditText et_name;
	private EditText et_mobile;
	private EditText et_password_1;
	private EditText et_password_2;
	private EditText et_age;
	private EditText et_gender;
	private RelativeLayout rl_gender;
	/**
	 * Set only by the gender picker: the first option stores 1 and the second stores 2. It stays
	 * null until a choice is made.
	 */
	private Integer mGender;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		init();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_confirm:
			register();
			break;
		case R.id.rl_gender:
		// Tapping either the gender row or its field opens the same picker.
		case R.id.et_gender:
			selectGender();
			break;
		}
	}
	
	private void initView() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_password_1 = (EditText) findViewById(R.id.et_password_1);
		et_password_2 = (EditText) findViewById(R.id.et_password_2);
		et_age = (EditText) findViewById(R.id.et_age);
		et_gender = (EditText) findViewById(R.id.et_gender);
		rl_gender = (RelativeLayout) findViewById(R.id.rl_gender);
		ibtn_confirm = (ImageButton) findViewById(R.id.ibtn_confirm);
		
		// The activity itself handles all three clicks, and onClick tells them apart by view id.
		ibtn_confirm.setOnClickListener(this);
		et_gender.setOnClickListener(this);
		rl_gender.setOnClickListener(this);
	}

	private void init() {
		setTitle("注 册");
	}
	
	private void selectGender() {
		final String[] typeArray = {"男", "女"};

		DialogUtils.getAlertDialog(this, true).setItems(typeArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the 0-based item index, so picking the second option stores 2 and puts
				// that option's label in the field. That non-empty field is what register checks
				// for.
				mGender = which + 1;
				et_gender.setText(typeArray[which]);
			}
		}).show();
	}
	
	private void register() {
		// The checks run in a fixed order and only the first failing one is reported. The second
		// password only has to equal the first, so two empty passwords are caught by the earlier
		// check.
		if (TextUtils.isEmpty(et_name.getText().toString())) {
			showErrorMessage("姓名不能为空");
		} else if (TextUtils.isEmpty(et_mobile.getText().toString())) {
			showErrorMessage("手机不能为空");
		} else if (TextUtils.isEmpty(et_age.getText().toString())) {
			showErrorMessage("年龄不能为空");
		} else if (TextUtils.isEmpty(et_gender.getText().toString())) {
			showErrorMessage("请选择性别");
		} else if (TextUtils.isEmpty(et_password_1.getText().toString())) {
			showErrorMessage("请设置登录密码");
		} else if (!et_password_1.getText().toString().equals(et_password_2.getText().toString())) {
			showErrorMessage("密码不一致");
		} else {
			final User user = new User();
			user.setUsername(et_name.getText().toString());
			user.setPassword(et_password_1.getText().toString());
			user.setMobilePhoneNumber(et_mobile.getText().toString());
			user.type = 2;
			
			// signUp is asynchronous and its listener reports the outcome. On failure only an
			// error dialog is shown, so the activity stays open with the form filled in.
			user.signUp(RegisterActivity.this, new SaveListener() {
				@Override
				public void onSuccess() {
					showSuccessDialog("恭喜! 注册成功", "你可以使用注册时的手机号进行登录", new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// The new user's objectId is only known once signup succeeds, so the
							// patient record is created here and points back to it. This call and
							// the chat registration start together on dismissal, and each calls
							// finish() on its own success.
							initPatientInfo(user.getObjectId());
							registerChatAccount(et_mobile.getText().toString(), "12345678");
						}
					});
				}

				@Override
				public void onFailure(int code, String msg) {
					showErrorDialog("非常抱歉, 注册失败 " + msg);
				}
			});
		}
	}
	
	private void initPatientInfo(String userId) {
		final ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage("正在初始化...");
		progress.setCanceledOnTouchOutside(false);
		progress.show();
		
		Patient patient = new Patient();
		patient.age = Integer.parseInt(et_age.getText().toString());
		patient.gender = mGender;
		// A User carrying only the objectId is enough for the patient record to reference the
		// signed-up account.
		User user = new User();
		user.setObjectId(userId);
		patient.user = user;
		// The progress dialog ignores outside touches, so it stays until a callback dismisses it.
		// On failure the activity remains open and only a toast is shown.
		patient.save(this, new SaveListener() {
			
			@Override
			public void onSuccess() {
				progress.dismiss();
				finish();
			}
			
			@Override
			public void onFailure(int code, String msg) {
				progress.dismiss();
				ShowToast("初始化患者信息失败:" + msg);
			}
		});
	}
	
	private void registerChatAccount(final String mobile, final String pwd) {
		// createAccountOnServer blocks on the network, so it runs on a new thread. Every UI
		// update, including finish(), is posted back with runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {
					// call method in SDK
					EMChatManager.getInstance().createAccountOnServer(mobile, pwd);
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									getResources().getString(com.easemob.easeui.R.string.Registered_successfully), Toast.LENGTH_SHORT)
									.show();
							finish();
						}
					});
				} catch (final EaseMobException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							// Four specific SDK error codes each pick a dedicated message
							// resource. Any other code shows the generic failure text followed by
							// the exception message.
							int errorCode = e.getErrorCode();
							if (errorCode == -1001) {
								Toast.makeText(getApplicationContext(),
										getResources().getString(com.easemob.easeui.R.string.network_anomalies), Toast.LENGTH_SHORT)
										.show();
							} else if (errorCode == -1015) {
								Toast.makeText(getApplicationContext(),
										getResources().getString(com.easemob.easeui.R.string.User_already_exists), Toast.LENGTH_SHORT)
										.show();
							} else if (errorCode == -1021) {
								Toast.makeText(getApplicationContext(),
										getResources().getString(com.easemob.easeui.R.string.registration_failed_without_permission),
										Toast.LENGTH_SHORT).show();
							} else if (errorCode == -1025) {
								Toast.makeText(getApplicationContext(),
										getResources().getString(com.easemob.easeui.R.string.illegal_user_name), 
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(),
										getResources().getString(com.easemob.easeui.R.string.Registration_failed) + e.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		}).start();
	}
	
}
