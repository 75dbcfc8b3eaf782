/*
 * Changes the signed-in user's password from three text fields: the old password and the new one
 * typed twice. The confirm button runs local checks and, only if they pass, sends the change to
 * the Bmob user service, reporting the outcome in a dialog.
 */
package com.mb.patient.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.UpdateListener;

import com.xiaomi.patient.R;

public class PasswordSetActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_old_password;
	private EditText et_new_password_1;
	private EditText et_new_password_2;
	private ImageButton ibtn_confirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_set);	
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_confirm:
			resetPassword();
			break;

		default:
			break;
		}
	}
	
	private void initView(){
		et_old_password = (EditText) findViewById(R.id.et_old_password);
		et_new_password_1 = (EditText) findViewById(R.id.et_new_password_1);
		et_new_password_2 = (EditText) findViewById(R.id.et_new_password_2);
		ibtn_confirm = (ImageButton) findViewById(R.id.ibtn_confirm);
		setTitle("修改密码");
		ibtn_confirm.setOnClickListener(this);
	}
	
	/**
	 * Both new fields must be non-empty and equal; the old password is not checked here and is
	 * left for the server to verify.
	 */
	private void resetPassword(){
		String oldPassword = et_old_password.getText().toString();
		String password_1 = et_new_password_1.getText().toString();
		String password_2 = et_new_password_2.getText().toString();
		// An empty field is reported before a mismatch, so two blank fields show the empty
		// message.
		if (TextUtils.isEmpty(password_1) || TextUtils.isEmpty(password_2)) {
			ShowToast("新密码不能为空");
		}else if(!password_1.equals(password_2)){
			ShowToast("密码输入不一致");
		}else {
			// Success or failure arrives asynchronously through the listener, after this method
			// has returned.
			BmobUser.updateCurrentUserPassword(this, oldPassword, password_1, new UpdateListener() {
				
				@Override
				public void onSuccess() {
					showSuccessDialog("密码修改成功", "可以用新密码进行登录啦");
				}
				
				@Override
				public void onFailure(int code, String msg) {
					showErrorDialog("密码修改失败");
				}
			});
		}
	}
}
