/*
 * Base class for the app's screens, providing title bar setup, bottom error banners, a reused long
 * toast, and SweetAlert success and error dialogs. The title helpers look up fixed view ids
 * (tv_title, ibtn_back, ibtn_confirm) in the subclass layout, so subclasses call them after
 * setContentView. Most dialog helpers finish the activity when the dialog is dismissed; the
 * three-argument success dialog hands dismissal to the caller's listener instead.
 */
package com.mb.patient.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.devspark.appmsg.AppMsg;
import com.xiaomi.patient.R;

/**
 * 基础Activity类.
 * 
 * @ClassName BaseActivity
 * 
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Never assigned in this class; ConsultDoctorActivity uses its own local dialog instead.
	 */
	protected ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化标题样式.
	 * 
	 * @param title
	 *            标题
	 */
	protected void setTitle(String title) {
		// The layout must contain tv_title; otherwise findViewById returns null and setText throws
		// a NullPointerException.
		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText(title);
		ImageButton ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		// The back button is optional; when the layout has one, tapping it finishes the screen.
		if (ibtn_back != null)
			ibtn_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	}

	/**
	 * 初始化标题样式.
	 * @Description 去掉右上角完成按钮
	 * 
	 * @param title
	 *            标题
	 */
	protected void setTitleWithoutDoneButton(String title) {
		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText(title);

		// Hiding with GONE also frees the button's space, so screens without a done action can
		// share the same title bar layout.
		ImageButton ibtn_confirm = (ImageButton) findViewById(R.id.ibtn_confirm);
		if (ibtn_confirm != null) {
			ibtn_confirm.setVisibility(View.GONE);
		}
		ImageButton ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		if (ibtn_back != null) {
			ibtn_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * One Toast reused by both ShowToast overloads, so a new message replaces the one on screen
	 * instead of queueing behind it.
	 */
	private Toast mToast;

	/**
	 * 在底部显示错误提示条.
	 * 
	 * @param text
	 */
	public void showErrorMessage(String text) {
		AppMsg.makeText(this, text, AppMsg.STYLE_ALERT).setAnimation(
				android.R.anim.slide_in_left, android.R.anim.slide_out_right)
				.setLayoutGravity(Gravity.BOTTOM).show();
	}

	/**
	 * 显示长时Toast，文本为空时不显示.
	 * 
	 * @param text
	 */
	public void ShowToast(final String text) {
		// Null or empty text is ignored. The toast work is posted through runOnUiThread, so this
		// can be called from background callbacks such as Bmob listeners.
		if (!TextUtils.isEmpty(text)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The first call creates the toast with the application context; later calls
					// only change its text and show it again.
					if (mToast == null) {
						mToast = Toast.makeText(getApplicationContext(), text,
								Toast.LENGTH_LONG);
					} else {
						mToast.setText(text);
					}
					mToast.show();
				}
			});
		}
	}

	/**
	 * 显示长时Toast.
	 * 
	 * @param resId
	 */
	public void ShowToast(final int resId) {
		// Unlike the String overload there is no empty check; resId must name a real string
		// resource.
		runOnUiThread(new Runnable() {
			public void run() {
				if (mToast == null) {
					mToast = Toast.makeText(getApplicationContext(), resId,
							Toast.LENGTH_LONG);
				} else {
					mToast.setText(resId);
				}
				mToast.show();
			}
		});
	}

	/**
	 * 显示成功对话框，关闭后结束当前页面.
	 * 
	 * @param title
	 * @param text
	 */
	protected void showSuccessDialog(String title, String text) {
		SweetAlertDialog dlg = new SweetAlertDialog(this,
				SweetAlertDialog.SUCCESS_TYPE);

		// Any dismissal finishes the activity, which is how AddressSetActivity closes after a
		// successful save.
		dlg.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});

		dlg.setTitleText(title);
		dlg.setContentText(text);
		dlg.setConfirmText("好的，我知道了");
		dlg.show();
	}

	/**
	 * 显示成功对话框，关闭时回调指定的监听器.
	 * @param title
	 * @param text
	 * @param listener
	 */
	protected void showSuccessDialog(String title, String text,
			OnDismissListener listener) {
		SweetAlertDialog dlg = new SweetAlertDialog(this,
				SweetAlertDialog.SUCCESS_TYPE);

		// The caller's listener takes the place of finish-on-dismiss; a null listener leaves the
		// screen open.
		dlg.setOnDismissListener(listener);

		dlg.setTitleText(title);
		dlg.setContentText(text);
		dlg.setConfirmText("好的，我知道了");
		dlg.show();
	}

	/**
	 * 显示错误对话框，关闭后结束当前页面.
	 * 
	 * @param text
	 */
	protected void showErrorDialog(String text) {
		SweetAlertDialog dlg = new SweetAlertDialog(this,
				SweetAlertDialog.ERROR_TYPE);

		// This one-argument form puts the text in the title and sets no content text.
		dlg.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});

		dlg.setTitleText(text);
		dlg.setConfirmText("好的，我知道了");
		dlg.show();
	}

	/**
	 * 显示带内容的错误对话框，关闭后结束当前页面.
	 * 
	 * @param title
	 * @param content
	 */
	protected void showErrorDialog(String title, String content) {
		SweetAlertDialog dlg = new SweetAlertDialog(this,
				SweetAlertDialog.ERROR_TYPE);

		dlg.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});

		dlg.setTitleText(title);
		dlg.setContentText(content);
		dlg.setConfirmText("好的，我知道了");
		dlg.show();
	}
}
