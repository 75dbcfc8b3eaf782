/*
 * Lets the user buy a 1-, 3- or 6-month post-operative care plan through the BP payment call and,
 * once payment succeeds, records a VisitPay entry in Bmob. pay reads the chosen radio button into
 * mMoney and mType, then BP reports an order id and the outcome through its listener. saveVisitPay
 * depends on mType, mMoney and mOrderId having been set by pay and the orderId callback, and turns
 * mType into a validity period starting now. One shared ProgressDialog shows progress while the
 * order is being fetched.
 */
package com.mb.patient.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import c.b.BP;
import c.b.PListener;
import c.b.QListener;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.SaveListener;

import com.mb.patient.bean.User;
import com.mb.patient.bean.VisitPay;
import com.xiaomi.patient.R;

import java.util.Calendar;

/**
 * 付费购买术后康复关怀界面
 *
 */
public class VisitPayActivity extends BaseActivity implements OnClickListener {

	private RadioGroup rg_category;
	private ImageButton ibtn_confirm;
	private String mOrderId = null;
	/**
	 * Plan code set by pay: 1, 2 or 3, mapped to 1, 3 or 6 months in saveVisitPay; stays 0 until a
	 * plan is chosen.
	 */
	private int mType = 0;
	private double mMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_pay);
		initView();
		setTitle("术后康复关怀");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibtn_confirm:
				pay();
				break;
		}
	}
	
	
	private void initView() {
		rg_category = (RadioGroup) findViewById(R.id.rg_category);
		ibtn_confirm = (ImageButton) findViewById(R.id.ibtn_confirm);
		ibtn_confirm.setOnClickListener(this);
	}
	
	private void pay(){

		showDialog("正在获取订单...");
		
		String txt = null;
		// 时间
		if (rg_category.getCheckedRadioButtonId() == R.id.rb_1) {
			txt = "(1个月)";
			mMoney = 0.01;
			mType = 1;
		} else if (rg_category.getCheckedRadioButtonId() == R.id.rb_2) {
			txt = "(3个月)";
			mMoney = 0.01;
			mType = 2;
		} else if (rg_category.getCheckedRadioButtonId() == R.id.rb_3) {
			txt = "(6个月)";
			mMoney = 0.01;
			mType = 3;
		}
		
		// The order body carries the current user's name and object id separated by a space.
		String body = BmobUser.getCurrentUser(this).getUsername() + " " + BmobUser.getCurrentUser(this).getObjectId();
		
		BP.pay(this, "术后康复" + txt, body, mMoney, true, new PListener() {
			// 支付成功
			@Override
			public void succeed() {
				hideDialog();
				saveVisitPay();
			}
			// 支付失败
			@Override
			public void fail(int code,String reason){
				hideDialog();
				showErrorDialog("支付发生错误, 错误代码:" + code);			
			}
			@Override
			public void unknow() {
				hideDialog();
				showErrorDialog("支付失败", "支付过程发生未知错误");
			}

			@Override
			public void orderId(String orderId) {
				// 保存订单号
				mOrderId = orderId;
				showDialog("获取订单成功! 请等待跳转到支付页面~");
			}
		});
	}
	
	private void queryOrderStatus() {
		
		//查询该订单号的支付状态
		BP.query(this, mOrderId, new QListener() {
			@Override
			public void succeed(String status) {
				if (status.equals("SUCCESS")) {
					saveVisitPay();
				}
			}
			@Override
			public void fail(int errorCode, String msg) {
				Toast.makeText(VisitPayActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void saveVisitPay() {
		Calendar c = Calendar.getInstance();
		BmobDate startDate = new BmobDate(c.getTime());
		int month = 0;
		if (mType == 1)
			month = 1;
		else if (mType == 2)
			month = 3;
		else if (mType == 3)
			month = 6;
		// Example: mType 2 gives 3 months, so a purchase made now ends three calendar months
		// later; mType 0 adds nothing and the end date equals the start.
		c.add(Calendar.MONTH, month);
		BmobDate endDate = new BmobDate(c.getTime());
		
		VisitPay vp = new VisitPay();
		vp.orderId = mOrderId;
		vp.type = mType;
		vp.money = mMoney;
		vp.startDate = startDate;
		vp.endDate =  endDate;
		
		// A User holding only the current user's object id serves as the pointer to the buyer.
		User user = new User();
		user.setObjectId(BmobUser.getCurrentUser(this).getObjectId());
		vp.user = user;
		
		vp.save(this, new SaveListener() {

			@Override
			public void onFailure(int arg0, String arg1) {
				showErrorDialog("支付失败", "如果发现银行卡已扣款，请联系客服进行处理");
			}
			
			@Override
			public void onSuccess() {
				showSuccessDialog("支付完成", "您已成功购买了术后康复关怀服务");
			}
		});
	}
	
	ProgressDialog dialog ;
	/**
	 * Reuses one cancelable dialog, creating it on first use and afterwards only changing its
	 * message; exceptions while showing it are swallowed.
	 */
	void showDialog(String message){
		try {
			if(dialog==null){
				dialog = new ProgressDialog(this);
				dialog.setCancelable(true);
			}
			dialog.setMessage(message);
			dialog.show();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Dismisses the dialog only when it exists and is visible, ignoring any exception from
	 * dismissing.
	 */
	void hideDialog(){
		if(dialog!=null&&dialog.isShowing())
			try {
				dialog.dismiss();
			} catch (Exception e) {}
	}

}
