/*
 * Shows the patient's attending doctor and an optional transfer doctor, or a QR scan prompt when
 * no doctor is linked, and sends taps to related screens. refresh starts the patient lookup, which
 * chains into one detail query per doctor. Those callbacks fill the two sets of name, hospital,
 * position and avatar views and store each doctor's mobile number, which chat reads later,
 * preferring the transfer doctor. queryHasPaidVisit decides separately whether the visit entry is
 * tappable or the pay prompt is shown. refresh resets that to tappable at once, so the order in
 * which a caller uses the two decides what is visible.
 */
package com.mb.patient.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.GetListener;

import com.mb.patient.ui.activity.VisitListActivity;
import com.mb.patient.bean.Doctor;
import com.mb.patient.bean.Patient;
import com.mb.patient.bean.VisitPay;
import com.mb.patient.config.AppConstants;
import com.mb.patient.constant.PatientConstant;
import com.mb.patient.ui.activity.MyConditionActivity;
import com.mb.patient.ui.activity.RetainedManageListActivity;
import com.mb.patient.ui.activity.VisitPayActivity;
import com.mb.patient.ui.chat.ChatActivity;
import com.mb.patient.utils.CacheUtils;
import com.mb.patient.utils.ImageLoadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.patient.R;
import com.zxing.activity.CaptureActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;

public class MyDoctorLayout extends LinearLayout implements View.OnClickListener
{
    private Context context;

    private RelativeLayout layout_doctor_info;
    private RelativeLayout layout_scan_qr;
    private ImageView iv_scan_qr;
    private TextView tv_name;
    private TextView tv_hospital;
    private TextView tv_position;

    private TextView tv_name_2;
    private TextView tv_hospital_2;
    private TextView tv_position_2;
    private Button btn_chat;
    private RelativeLayout layout_condition;
    private RelativeLayout layout_visit;
    private RelativeLayout layout_retained_manage;
    private CircleImageView iv_avatar_1;
    private CircleImageView iv_avatar_2;
    private TextView tv_pay;

    /**
     * Filled in by the asynchronous doctor detail callbacks, so these stay null until they run;
     * chat reads them when tapped.
     */
    private String mMyDoctorMobile;
    private String mTransferDoctorMobile;

    /**
     * Only inflates and wires the views; nothing is loaded until refresh or queryHasPaidVisit is
     * called.
     */
    public MyDoctorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.layout_my_doctor, this);
        initView();
    }

    @Override
    public void onClick(View v)
    {
        // One listener serves every clickable child and dispatches on the view id; layout_visit
        // only reaches this switch while refresh or queryHasPaidVisit has attached this listener
        // to it.
        switch (v.getId())
        {
            case R.id.iv_scan_qr:
                scanDoctorQr();
                break;
            case R.id.layout_condition:
                showMyCondition();
                break;
            case R.id.layout_visit:
                showMyVisit();
                break;
            case R.id.layout_retained_manage:
                context.startActivity(new Intent(context, RetainedManageListActivity.class));
                break;
            case R.id.btn_chat:
                chat();
                break;
            case R.id.tv_pay:
                context.startActivity(new Intent(context, VisitPayActivity.class));
                break;
        }
    }

    /**
     * The pay prompt is hidden and the visit entry made clickable right away, while the doctor
     * lookup finishes later in its callback.
     */
    public void refresh()
    {
        queryMyDoctor();
        tv_pay.setVisibility(View.GONE);
        layout_visit.setOnClickListener(this);
    }

    /**
     * layout_visit is not given a listener here, so it does nothing when tapped until refresh or
     * queryHasPaidVisit runs.
     */
    private void initView()
    {
        layout_doctor_info = (RelativeLayout) findViewById(R.id.layout_doctor_info);
        layout_scan_qr = (RelativeLayout) findViewById(R.id.layout_scan_qr);
        layout_condition = (RelativeLayout) findViewById(R.id.layout_condition);
        layout_visit = (RelativeLayout) findViewById(R.id.layout_visit);
        layout_retained_manage = (RelativeLayout) findViewById(R.id.layout_retained_manage);

        iv_scan_qr = (ImageView) findViewById(R.id.iv_scan_qr);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        tv_position = (TextView) findViewById(R.id.tv_position);

        tv_name_2 = (TextView) findViewById(R.id.tv_name_2);
        tv_hospital_2 = (TextView) findViewById(R.id.tv_hospital_2);
        tv_position_2 = (TextView) findViewById(R.id.tv_position_2);
        btn_chat = (Button) findViewById(R.id.btn_chat);
        // The attending doctor's avatar is found under the id iv_avatar, while the transfer
        // doctor's uses iv_avatar_2.
        iv_avatar_1 = (CircleImageView) findViewById(R.id.iv_avatar);
        iv_avatar_2 = (CircleImageView) findViewById(R.id.iv_avatar_2);
        tv_pay = (TextView) findViewById(R.id.tv_pay);

        iv_scan_qr.setOnClickListener(this);
        btn_chat.setOnClickListener(this);
        layout_condition.setOnClickListener(this);
        layout_retained_manage.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
    }

    private void scanDoctorQr()
    {
        // The cast requires the view's context to be an Activity; the scan result goes to that
        // Activity's onActivityResult under REQUEST_SCAN_QR, not to this view.
        Intent openCameraIntent = new Intent(context, CaptureActivity.class);
        ((Activity) context).startActivityForResult(openCameraIntent, PatientConstant.REQUEST_SCAN_QR);
    }

    private void showMyCondition()
    {
        Intent intent = new Intent(context, MyConditionActivity.class);
        context.startActivity(intent);
    }

    private void showMyVisit()
    {
        Intent intent = new Intent(context, VisitListActivity.class);
        context.startActivity(intent);
    }

    private void queryMyDoctor()
    {
        // The patient id is read from the local cache, so it must have been saved there before
        // refresh is called.
        String patientId = CacheUtils.getStringValue(context, AppConstants.PATIENT_ID);

        BmobQuery<Patient> query = new BmobQuery<Patient>();
        // Only the two doctor pointers are requested here; the detail queries below load names,
        // hospitals and avatars.
        query.addQueryKeys("doctor,transferDoctor");
        query.include("doctor.user.mobilePhoneNumber");
        query.getObject(context, patientId, new GetListener<Patient>() {

            @Override
            public void onSuccess(Patient obj)
            {
                if(obj.doctor != null)
                {
                    layout_doctor_info.setVisibility(VISIBLE);
                    layout_scan_qr.setVisibility(GONE);

                    // The attending doctor's mobile number is also cached under MY_DOCTOR_MOBILE
                    // for code outside this view.
                    CacheUtils.saveStringValue(context, AppConstants.MY_DOCTOR_MOBILE, obj.doctor.user.getMobilePhoneNumber());

                    queryDoctorInfo(obj.doctor.getObjectId());
                    // Cleared before the optional transfer lookup, so a transfer doctor from an
                    // earlier refresh stops being the chat target once the patient no longer has
                    // one.
                    mTransferDoctorMobile = null;
                    if(obj.transferDoctor != null)
                    {
                        queryTransferDoctorInfo(obj.transferDoctor.getObjectId());
                    }
                }
                else
                {
                    // With no attending doctor the info panel is swapped for the scan prompt and
                    // no detail query runs.
                    layout_scan_qr.setVisibility(VISIBLE);
                    layout_doctor_info.setVisibility(GONE);
                }
            }

            @Override
            public void onFailure(int arg0, String arg1) {
                Toast.makeText(context, "获取医生信息失败:" + arg1, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void queryDoctorInfo(String doctorId)
    {
        BmobQuery<Doctor> query = new BmobQuery<Doctor>();
        query.include("hospital,user.username, user.avatar");
        query.getObject(context, doctorId, new GetListener<Doctor>() {
            @Override
            public void onSuccess(Doctor obj)
            {
                tv_name.setText(obj.user.getUsername());
                tv_hospital.setText(obj.hospital.name);
                tv_position.setText(obj.position);
                // Stored for chat, which uses it whenever no transfer doctor number has been
                // loaded.
                mMyDoctorMobile = obj.user.getMobilePhoneNumber();

                if(obj.user.getAvatar() != null)
                {
                    ImageLoader.getInstance().displayImage(obj.user.getAvatar(), iv_avatar_1,
                            ImageLoadOptions.getOptions());
                }
            }

            @Override
            public void onFailure(int arg0, String arg1)
            {
                Toast.makeText(context, "主治医生信息查询失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Works like queryDoctorInfo but fills the second set of views and sets mTransferDoctorMobile,
     * which makes this doctor the chat target.
     */
    private void queryTransferDoctorInfo(String doctorId)
    {
        BmobQuery<Doctor> query = new BmobQuery<Doctor>();
        query.include("hospital,user.username,user.avatar");
        query.getObject(context, doctorId, new GetListener<Doctor>() {

            @Override
            public void onSuccess(Doctor obj)
            {
                tv_name_2.setText(obj.user.getUsername());
                tv_hospital_2.setText(obj.hospital.name);
                tv_position_2.setText(obj.position);
                mTransferDoctorMobile = obj.user.getMobilePhoneNumber();

                if(obj.user.getAvatar() != null)
                {
                    ImageLoader.getInstance().displayImage(obj.user.getAvatar(), iv_avatar_2,
                            ImageLoadOptions.getOptions());
                }
            }

            @Override
            public void onFailure(int arg0, String arg1) {
                Toast.makeText(context, "转诊医生信息查询失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void chat()
    {
        // The doctor's mobile number is passed to ChatActivity as the user id to chat with, and
        // the transfer doctor is chosen whenever its number has been loaded.
        if(mTransferDoctorMobile != null)
        {
            context.startActivity(new Intent(context, ChatActivity.class).putExtra(AppConstants.EXTRA_USER_ID, mTransferDoctorMobile));
        }
        else
        {
            context.startActivity(new Intent(context, ChatActivity.class).putExtra(AppConstants.EXTRA_USER_ID, mMyDoctorMobile));
        }
    }

    public void queryHasPaidVisit()
    {
        BmobQuery<VisitPay> query = new BmobQuery<VisitPay>();
        // One timestamp is used for both bounds, so a record counts only if startDate <= now <=
        // endDate; a payment covering ten days counts on its fifth day but not on the day after it
        // ends.
        BmobDate date = new BmobDate(new Date());
        // BmobUser.getCurrentUser must return a logged-in user here; payments are matched on that
        // user's object id.
        query.addWhereEqualTo("user", BmobUser.getCurrentUser(context).getObjectId());
        query.addWhereGreaterThanOrEqualTo("endDate", date);
        query.addWhereLessThanOrEqualTo("startDate", date);
        query.count(context, VisitPay.class, new CountListener() {

            @Override
            public void onSuccess(int arg0)
            {
                // One or more active payments route the visit entry to VisitListActivity; zero
                // removes that route and shows the pay prompt, which opens VisitPayActivity.
                if(arg0 > 0)
                {
                    tv_pay.setVisibility(View.GONE);
                    layout_visit.setOnClickListener(MyDoctorLayout.this);
                }
                else
                {
                    tv_pay.setVisibility(View.VISIBLE);
                    layout_visit.setOnClickListener(null);
                }
            }

            @Override
            public void onFailure(int arg0, String arg1) {
                // On failure the current prompt visibility and visit listener are left as they
                // are.
                Toast.makeText(context, "查询术后康复付费情况失败:" + arg1, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
