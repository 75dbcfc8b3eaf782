/* Stand-in for the QR code scanner screen (com.zxing.activity): the camera is a device that is not rebuilt here, so the
 * code the camera would read is typed into an EditText (android.R.id.edit); the button (android.R.id.button1) returns
 * RESULT_OK with the extra "result". */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView hint = new TextView(this);
		hint.setText("请输入二维码内容");
		layout.addView(hint);
		final EditText et_code = new EditText(this);
		et_code.setId(android.R.id.edit);
		layout.addView(et_code);
		Button btn_ok = new Button(this);
		btn_ok.setId(android.R.id.button1);
		btn_ok.setText("确定");
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("result", et_code.getText().toString().trim());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout.addView(btn_ok);
		setContentView(layout);
	}
}
