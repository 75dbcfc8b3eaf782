/*
 * Doctor detail screen: it reads a doctor id from the "DoctorId" extra, loads that Doctor from
 * Bmob together with its hospital and user, and fills the text views and avatar. The like icon
 * raises the doctor's like count on the server using the same id. The consult button opens
 * ChatActivity with the fixed peer id "customer", not this doctor's id.
 */
package com.mb.patient.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.UpdateListener;

import com.mb.patient.bean.Doctor;
import com.mb.patient.config.AppConstants;
import com.mb.patient.ui.chat.ChatActivity;
import com.mb.patient.utils.ImageLoadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.patient.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 咨询医生.
 * 
 * @ClassName ConsultDoctorActivity
 * 
 */
public class ConsultDoctorActivity extends BaseActivity implements
		OnClickListener {
	private CircleImageView iv_avatar;
	private TextView tv_name, tv_office, tv_medicine_age, tv_speciality,
			tv_experience, tv_position, tv_consult;
	private ImageView iv_like;
	/**
	 * Set once in init from the intent; both the detail query and the like update rely on it.
	 */
	private String mDoctorId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_doctor);
		initView();
		init();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_consult:
			consult();
			break;
		case R.id.iv_like:
			increaseLike();
			break;
		default:
			break;
		}
	}

	private void initView() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_office = (TextView) findViewById(R.id.tv_office);
		tv_position = (TextView) findViewById(R.id.tv_position);
		tv_speciality = (TextView) findViewById(R.id.tv_speciality);
		tv_experience = (TextView) findViewById(R.id.tv_experience);
		tv_medicine_age = (TextView) findViewById(R.id.tv_medicine_age);
		iv_avatar = (CircleImageView)findViewById(R.id.iv_avatar);
		iv_like = (ImageView) findViewById(R.id.iv_like);
		tv_consult = (TextView) findViewById(R.id.tv_consult);
		tv_consult.setOnClickListener(this);
		iv_like.setOnClickListener(this);
	}

	private void init() {
		setTitleWithoutDoneButton("名医咨询");
		mDoctorId = getIntent().getStringExtra("DoctorId");
		queryDoctorInfo();
	}

	/**
	 * 查询医生基本信息.
	 */
	private void queryDoctorInfo() {
		// A local dialog, not BaseActivity.progress; touching outside will not close it, but the
		// back key can.
		final ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage(getResources().getString(
				R.string.progress_bar_loading));
		progress.setCanceledOnTouchOutside(false);
		progress.show();
		BmobQuery<Doctor> query = new BmobQuery<Doctor>();
		// include loads the hospital and user objects in the same request, so obj.user arrives
		// filled in rather than as a bare pointer.
		query.include("hospital,user.username,user.avatar");
		query.getObject(this, mDoctorId, new GetListener<Doctor>() {
			@Override
			public void onSuccess(Doctor obj) {
				progress.dismiss();
				// Precondition: the doctor record must have a user, or this line throws.
				tv_name.setText(obj.user.getUsername());
				tv_office.setText(obj.office);
				tv_position.setText(obj.position);
				tv_speciality.setText(obj.speciality);
				tv_experience.setText(obj.experience);
				// Appends the year unit, e.g. medicineAge 12 shows as "12年".
				tv_medicine_age.setText(obj.medicineAge+"年");
			
				//显示医生头像
				if (obj.user.getAvatar() != null) {
					ImageLoader.getInstance().displayImage(obj.user.getAvatar(),
							iv_avatar, ImageLoadOptions.getOptions());
				}
				
			}

			@Override
			public void onFailure(int code, String error) {
				progress.dismiss();
				// On failure the fields keep their layout defaults and the screen stays open.
				ShowToast(getResources().getString(R.string.fail_get_data_from_server));
			}
		});
	}

	/**
	 * 咨询医生.
	 */
	private void consult() {
		// EXTRA_USER_ID carries the chat peer id; here it is always "customer", whichever doctor
		// is shown.
		startActivity(new Intent(this, ChatActivity.class).putExtra(AppConstants.EXTRA_USER_ID, "customer"));
	}

	/**
	 * 更新医生点赞记录.
	 */
	private void increaseLike() {
		// A bare Doctor holding only the id, so the update sends the increment and nothing else.
		Doctor doctor = new Doctor();
		doctor.setObjectId(mDoctorId);

		// The server adds 1 to like, so concurrent likes from several patients are all counted;
		// each tap adds another 1, and no view on this screen is refreshed.
		doctor.increment("like");
		doctor.update(this, new UpdateListener() {

			@Override
			public void onSuccess() {
				ShowToast("点赞成功");
			}

			@Override
			public void onFailure(int code, String msg) {
				ShowToast("点赞失败:" + msg);
			}
		});
	}
}
