/*
 * The "my" tab shows the current user's name and avatar, links to the doctor and request lists,
 * and logs out. Name and avatar are read again on each resume from the locally cached user, so
 * changes made elsewhere show on return. Logout clears the backend session and the chat login,
 * broadcasts the logout action, and opens the login screen.
 */
package com.mb.patient.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.mb.patient.bean.User;
import com.mb.patient.config.AppConstants;
import com.mb.patient.ui.activity.LoginActivity;
import com.mb.patient.ui.activity.MyAddRequestActivity;
import com.mb.patient.ui.activity.MyDoctorActivity;
import com.mb.patient.ui.chat.DemoHelper;
import com.mb.patient.utils.ImageLoadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.patient.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 我的：头像、姓名、我的医生、我的申请和退出登录.
 */
public class MyFragment extends Fragment implements View.OnClickListener {
	private TextView tv_name;
	private CircleImageView iv_avatar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 头像的点击由 MainActivity.onClick 处理(android:onClick)
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		iv_avatar = (CircleImageView) view.findViewById(R.id.iv_avatar);
		view.findViewById(R.id.tv_my_doctor).setOnClickListener(this);
		view.findViewById(R.id.tv_my_add_request).setOnClickListener(this);
		view.findViewById(R.id.btn_logout).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Null once logged out, in which case the fields keep their old values.
		User user = BmobUser.getCurrentUser(getActivity(), User.class);
		if (user != null) {
			tv_name.setText(user.getUsername());
			// With no avatar address, the view keeps the image it already had.
			if (user.getAvatar() != null) {
				ImageLoader.getInstance().displayImage(user.getAvatar(), iv_avatar, ImageLoadOptions.getOptions());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_my_doctor:
			startActivity(new Intent(getActivity(), MyDoctorActivity.class));
			break;
		case R.id.tv_my_add_request:
			startActivity(new Intent(getActivity(), MyAddRequestActivity.class));
			break;
		case R.id.btn_logout:
			logout();
			break;
		}
	}

	private void logout() {
		// The backend logout comes first, so LoginActivity finds no current user and shows its
		// form instead of jumping back to the main screen.
		BmobUser.logOut(getActivity());
		DemoHelper.getInstance().logout();
		// Components listening for this action are told of the logout. This fragment does not
		// finish its own activity.
		getActivity().sendBroadcast(new Intent(AppConstants.ACTION_LOGOUT));
		startActivity(new Intent(getActivity(), LoginActivity.class));
	}
}
