/*
 * Shows one retained-item record, passed in by the caller, as a read-only detail screen. init
 * reads the Serializable "Retained" extra and, when it is present, fills the name, date and remark
 * fields and makes them non-focusable. It also reveals the handle-date row and hides the template
 * text.
 */
package com.mb.patient.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mb.patient.bean.RetainedManage;
import com.mb.patient.utils.DateUtils;
import com.xiaomi.patient.R;

/**
 * 显示留置物详情
 */

public class RetainedManageActivity extends BaseActivity {
	
	private TextView tv_template;
	private EditText et_date;
	private EditText et_name;
	private EditText et_remark;
	private EditText et_handle_date;
	private LinearLayout layout_handle_date;
	
	private RetainedManage mRetained;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retained_manage);
		initView();
		init();
	}
	
	private void initView() {
		et_date = (EditText) findViewById(R.id.et_date);
		et_name = (EditText) findViewById(R.id.et_name);
		et_remark = (EditText) findViewById(R.id.et_remark);
		et_handle_date = (EditText) findViewById(R.id.et_handle_date);
		tv_template = (TextView) findViewById(R.id.tv_template);
		layout_handle_date = (LinearLayout) findViewById(R.id.layout_handle_date);
	}
	
	private void init() {
		setTitleWithoutDoneButton("留置物管理");
		
		// This is null when the screen is opened without the extra; the fields then keep their
		// layout defaults and stay editable.
		mRetained = (RetainedManage) getIntent().getSerializableExtra("Retained");
		
		if (mRetained != null) {
			et_name.setText(mRetained.name);
			et_date.setText(DateUtils.bmobDateToChineseYmd(mRetained.date));
			et_remark.setText(mRetained.remark);
			et_name.setFocusable(false);
			et_date.setFocusable(false);
			et_remark.setFocusable(false);
			et_date.setOnClickListener(null);
			layout_handle_date.setVisibility(View.VISIBLE);
			
			// A null handleDate means the item has not been handled, so the field stays empty
			// while its row is still shown.
			if (mRetained.handleDate != null) {
				et_handle_date.setText(DateUtils.bmobDateToChineseYmd(mRetained.handleDate));
			}
			
			tv_template.setVisibility(View.GONE);
		} 
	}
	
}
