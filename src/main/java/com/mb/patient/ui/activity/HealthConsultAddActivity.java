/*
 * Screen for submitting a new health consultation. The user types a question, may attach pictures,
 * and the entry is saved to the Bmob backend under the current user. On confirm, either the
 * pictures are uploaded first and picutureUploadComplete then saves the consultation with them, or
 * the consultation is saved at once without attachments.
 */
package com.mb.patient.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobRelation;
import cn.bmob.v3.listener.SaveListener;

import com.mb.patient.bean.Files;
import com.mb.patient.bean.HealthConsult;
import com.mb.patient.bean.User;
import com.mb.patient.ui.layout.PictureLayout;
import com.xiaomi.patient.R;

import java.util.List;

/**
 * 新增健康咨询
 * 
 */
public class HealthConsultAddActivity extends PictureActivity implements
		View.OnClickListener {
	private EditText et_content;
	private ImageButton ibtn_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_consult_add);
		initView();
		init();
	}

	@Override
	public void picutureUploadComplete(List<Files> attachment) {
		pictureUploadDone();
		addHealthConsult(attachment);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_confirm:
			confirmAddHealthConsult();
			break;

		default:
			break;
		}
	}

	private void initView() {
		et_content = (EditText) findViewById(R.id.et_content);
		ibtn_confirm = (ImageButton) findViewById(R.id.ibtn_confirm);
		// layout_picture is inherited from PictureActivity and must be assigned here, before init
		// configures it.
		layout_picture=(PictureLayout) findViewById(R.id.layout_picture);
		ibtn_confirm.setOnClickListener(this);
	}

	private void init() {
		setTitle("新的咨询");

		layout_picture.setUpload(this, true);
	}

	/**
	 * 确认添加健康咨询
	 */
	private void confirmAddHealthConsult() {
		if (TextUtils.isEmpty(et_content.getText().toString())) {
			showErrorMessage("咨询内容不能为空...");
			return;
		}
		// If the picture layout holds exactly one entry, the consultation is saved with no
		// attachments. Any other count goes through the upload path.
		if(layout_picture.getPictures().size()!=1){
			uploadFiles();
		}else{
			addHealthConsult(null);
		}
	}

	/**
	 * 增加保存内容
	 */
	private void addHealthConsult(List<Files> files) {
		HealthConsult healthConsult = new HealthConsult();
		healthConsult.question = et_content.getText().toString();
		User user = new User();
		// The user is referenced through a new object that has only the current user's objectId
		// set.
		user.setObjectId(BmobUser.getCurrentUser(this).getObjectId());
		healthConsult.user = user;
		if (files != null) {
			// Each uploaded file is added to a relation stored in the attachment field. The detail
			// screen later reads that relation with addWhereRelatedTo.
			BmobRelation relation = new BmobRelation();
			for (Files f : files) {
				relation.add(f);
			}
			healthConsult.attachment = relation;
		}
		healthConsult.save(this, new SaveListener() {

			@Override
			public void onFailure(int error, String msg) {
				ShowToast("保存失败:" + msg);
			}

			@Override
			public void onSuccess() {
				showSuccessDialog("保存成功", "请耐心等待回答...");
			}
		});
	}

}
