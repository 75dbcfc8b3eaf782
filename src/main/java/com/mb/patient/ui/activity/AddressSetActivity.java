/*
 * Screen that edits the patient's address: it prefills the text box from the "Address" intent
 * extra, and on confirm writes the text to the Patient whose object id is cached under PATIENT_ID.
 * A successful save shows a dialog that closes the screen when dismissed; a failure shows a toast
 * with the server message and leaves the screen open for another try.
 */
package com.mb.patient.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.bmob.v3.listener.UpdateListener;

import com.mb.patient.bean.Patient;
import com.mb.patient.config.AppConstants;
import com.mb.patient.utils.CacheUtils;
import com.mb.patient.utils.EditTextUtils;
import com.xiaomi.patient.R;

/**
 * 修改地址.
 * 
 * @ClassName AddressSetActivity
 * 
 */
public class AddressSetActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_address;
	private ImageButton ibtn_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_set);
		initView();
		// initView must run first, because init writes into et_address and setTitle needs the
		// layout set above.
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_confirm:
			modifyAddress();
			break;
		default:
			break;
		}
	}

	private void initView() {
		et_address = (EditText) findViewById(R.id.et_address);
		ibtn_confirm = (ImageButton) findViewById(R.id.ibtn_confirm);
		ibtn_confirm.setOnClickListener(this);
	}

	private void init() {
		// Empty title text; BaseActivity.setTitle also makes the back button finish the screen.
		setTitle("");
		// A missing extra gives null, which the EditText shows as empty text.
		et_address.setText(getIntent().getStringExtra("Address"));
		EditTextUtils.fixSelection(et_address);
	}

	/**
	 * 修改地址.
	 */
	private void modifyAddress() {
		// A fresh Patient holding only objectId and address, so the update carries the address and
		// no other patient data.
		Patient patient = new Patient();
		patient.setObjectId(CacheUtils.getStringValue(this,
				AppConstants.PATIENT_ID));
		patient.address = et_address.getText().toString();
		patient.update(this, new UpdateListener() {
			@Override
			public void onFailure(int error, String msg) {
				ShowToast("保存失败, 失败原因:" + msg);
			}

			@Override
			public void onSuccess() {
				showSuccessDialog("保存成功", "地址已保存");
			}
		});
	}
}
