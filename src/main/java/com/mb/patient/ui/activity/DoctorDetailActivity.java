/*
 * Shows a doctor's profile and lets the logged-in patient ask to make that doctor their attending
 * doctor. onCreate reads the doctor id from the intent and starts a chain of server queries: the
 * doctor record with its hospital and user fields, then the patient's current doctor, then the
 * patient's add requests. Each step starts the next one only on success. The add button is made
 * visible only at the end of that chain. Tapping it saves a new waiting request and, once the save
 * succeeds, texts the phone number captured by the first query.
 */
package com.mb.patient.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;

import com.mb.patient.bean.AddRequest;
import com.mb.patient.bean.Doctor;
import com.mb.patient.bean.Patient;
import com.mb.patient.config.AppConstants;
import com.mb.patient.utils.CacheUtils;
import com.mb.patient.utils.ImageLoadOptions;
import com.mb.patient.utils.SmsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.patient.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 
 * @描述	医生资料，可添加为主治医生
 */
public class DoctorDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView tv_doctor_title, tv_hospital, tv_name, tv_position, tv_specialty;
	private EditText et_experience;
	private Button btn_add;
	private CircleImageView iv_avatar;
	/**
	 * Taken from the "DoctorId" intent extra; used both as the object id for the doctor query and
	 * as the doctor pointer id in the saved request.
	 */
	private String mDoctorId;
	/**
	 * Set only after the doctor query succeeds; addDoctorRequest sends the SMS to this number, so
	 * the add button stays hidden until the doctor and the patient's requests are loaded.
	 */
	private String mDoctorMobilePhoneNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_detail);
		initView();
		init();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			addDoctorRequest();
			break;
		default:
			break;
		}
	}

	private void initView() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_hospital = (TextView) findViewById(R.id.tv_hospital);
		tv_position = (TextView) findViewById(R.id.tv_position);
		tv_doctor_title = (TextView) findViewById(R.id.tv_doctor_title);
		tv_specialty = (TextView) findViewById(R.id.tv_specialty);
		et_experience = (EditText) findViewById(R.id.et_experience);
		iv_avatar = (CircleImageView) findViewById(R.id.iv_avatar);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);
	}
	
	private void init() {
		setTitleWithoutDoneButton("医生资料");
		mDoctorId = getIntent().getStringExtra("DoctorId");
		queryDoctorInfo();
	}
	
	/**
	 * 
	 * @描述 加载医生信息
	 */
	private void queryDoctorInfo() {
		final ProgressDialog progress = new ProgressDialog(DoctorDetailActivity.this);
		progress.setMessage(getResources().getString(R.string.progress_bar_loading));
		progress.setCanceledOnTouchOutside(false);
		progress.show();
		BmobQuery<Doctor> query = new BmobQuery<Doctor>();
		// Including hospital and the linked user fields brings them back in the same response, so
		// obj.hospital.name and the obj.user getters can be read without further queries.
		query.include("hospital,user.username,user.mobilePhoneNumber,user.avatar");
		query.getObject(DoctorDetailActivity.this, mDoctorId, new GetListener<Doctor>() {

			@Override
			public void onSuccess(Doctor obj) {
				progress.dismiss();
				tv_name.setText(obj.user.getUsername());
				tv_hospital.setText(obj.hospital.name);
				tv_position.setText(obj.position);
				tv_doctor_title.setText(obj.title);
				tv_specialty.setText(obj.speciality);
				et_experience.setText(obj.experience);
				mDoctorMobilePhoneNumber = obj.user.getMobilePhoneNumber();
				
				// 显示头像
				if(obj.user.getAvatar() != null && !TextUtils.isEmpty(obj.user.getAvatar())){
					// With no avatar URL the bundled default doctor avatar is shown instead.
					ImageLoader.getInstance().displayImage(obj.user.getAvatar(), iv_avatar, ImageLoadOptions.getOptions());
				} else {
					iv_avatar.setImageDrawable(getResources().getDrawable(R.drawable.doctor_avatar_default));
				}
				
				// 判断该医生是不是自己的医生
				queryIsMyDoctor(obj.getObjectId());
			}

			@Override
			public void onFailure(int code, String error) {
				progress.dismiss();
			}
		});
	}
	
	/**
	 * 
	 * @描述 查询要添加的医生是不是我的主治医生
	 * @param doctorId 医生ID
	 */
	private void queryIsMyDoctor(final String doctorId) {
		// The cached PATIENT_ID value identifies the patient here and again as the patient pointer
		// in addDoctorRequest.
		final String patientId = CacheUtils.getStringValue(DoctorDetailActivity.this, AppConstants.PATIENT_ID);
		BmobQuery<Patient> query = new BmobQuery<Patient>();
		// Only the doctor pointer is fetched; comparing its object id is enough, so the doctor
		// record itself is not included.
		query.addQueryKeys("doctor");
		query.getObject(DoctorDetailActivity.this, patientId, new GetListener<Patient>() {

			@Override
			public void onSuccess(Patient obj) {
				// A null doctor means the patient has no attending doctor yet, so the flow falls
				// through to the pending-request check.
				if(obj.doctor != null && obj.doctor.getObjectId().equals(doctorId)) {
					btn_add.setVisibility(View.GONE);
					ShowToast("已经是我的主治医生");
				} else {
					queryHasAddRequest(patientId, doctorId);
				}
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				ShowToast(getResources().getString(R.string.fail_get_data_from_server));
			}
		});
	}
	
	/**
	 * 
	 * @描述	查询患者是否已经有处理中的添加请求
	 * @param patientId
	 * @param doctorId
	 */
	private void queryHasAddRequest(String patientId, String doctorId) {
		BmobQuery<AddRequest> query = new BmobQuery<AddRequest>();
		// Filters by patient only, so a waiting request sent to any doctor, not just this one,
		// also hides the button.
		query.addWhereEqualTo("patient", patientId);
		query.findObjects(DoctorDetailActivity.this, new FindListener<AddRequest>() {

			@Override
			public void onError(int arg0, String arg1) {
				ShowToast(getResources().getString(R.string.fail_get_data_from_server));
			}

			@Override
			public void onSuccess(List<AddRequest> list) {
				int len = list.size();
				boolean hasWaittingRequest = false;
				// Stops at the first request in waiting status; an empty list leaves the flag
				// false and the button is shown.
				for(int i=0;i<len;i++) {
					if(list.get(i).status == AppConstants.ADD_REQUEST_STATUS_WATING) {
						hasWaittingRequest = true;
						break;
					}
				}
				if(hasWaittingRequest) {
					ShowToast("已经有处理中的添加请求了...");
					btn_add.setVisibility(View.GONE);
				} else {
					btn_add.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * 
	 * @描述 添加医生请求
	 */
	private void addDoctorRequest() {
		AddRequest addRequest = new AddRequest();
		Patient patient = new Patient();
		// Both pointers are built from object ids alone, which is all the saved request needs to
		// reference the records.
		patient.setObjectId(CacheUtils.getStringValue(DoctorDetailActivity.this, AppConstants.PATIENT_ID));
		addRequest.patient = patient;
		Doctor doctor = new Doctor();
		doctor.setObjectId(mDoctorId);
		addRequest.doctor = doctor;
		// Saved as waiting, which is the status queryHasAddRequest treats as pending on later
		// visits to any doctor's page.
		addRequest.status = AppConstants.ADD_REQUEST_STATUS_WATING;
		progress = new ProgressDialog(DoctorDetailActivity.this);
		progress.setMessage(getResources().getString(R.string.progress_bar_saving));
		progress.setCanceledOnTouchOutside(false);
		progress.show();
		addRequest.save(DoctorDetailActivity.this, new SaveListener() {
			
			@Override
			public void onSuccess() {
				progress.dismiss();
				// Hiding the button after a successful save keeps this screen from sending a
				// second request.
				btn_add.setVisibility(View.GONE);
				StringBuilder sb = new StringBuilder();
				// The SMS text names the current user's phone number and username so the doctor
				// can tell who sent the request.
				sb.append("手机号为").append(BmobUser.getCurrentUser(DoctorDetailActivity.this).getMobilePhoneNumber()).append("的患者")
						.append(BmobUser.getCurrentUser(DoctorDetailActivity.this).getUsername()).append("添加您为TA的主治医生，请登录小泌助手app进行处理。");
				// Sent only after the save succeeds, to the number stored by queryDoctorInfo.
				SmsUtils.send(getApplicationContext(), mDoctorMobilePhoneNumber, sb.toString());
				showSuccessDialog("已成功发出请求", "请耐心等待医生回复");
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				progress.dismiss();
				ShowToast(getResources().getString(R.string.fail_save_data_to_server));
			}
		});
	}
}
