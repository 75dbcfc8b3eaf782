/*
 * Shows two entry links, to the doctor consultation list and the health consultation list, above a
 * list of medical news. The news is fetched each time the view is created. The JSON reply is
 * parsed with Gson into an array that replaces mNews, and the adapter reads that array directly,
 * so swapping the field and notifying is the whole update. A tapped news item opens its Uri in
 * whatever app handles ACTION_VIEW.
 */
package com.mb.patient.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mb.patient.bean.News;
import com.mb.patient.ui.activity.BaseActivity;
import com.mb.patient.ui.activity.ConsultDoctorListActivity;
import com.mb.patient.ui.activity.HealthConsultListActivity;
import com.mk.doctor.http.MedicalNewsGet;
import com.mk.doctor.http.OnHttpRequestListener;
import com.xiaomi.patient.R;

/**
 * 发现：咨询医生、健康咨询和医学资讯.
 */
public class DiscoveryFragment extends Fragment implements View.OnClickListener {
	/**
	 * Starts empty so the adapter works before the reply arrives. It is never null, because a
	 * failed parse stores an empty array.
	 */
	private News[] mNews = new News[0];
	/**
	 * Created with the fragment and reused by each new view, since it reads mNews from this
	 * fragment.
	 */
	private NewsAdapter mAdapter = new NewsAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_discovery, container, false);
		view.findViewById(R.id.tv_consult_doctor).setOnClickListener(this);
		view.findViewById(R.id.tv_health_consult).setOnClickListener(this);
		ListView listview = (ListView) view.findViewById(R.id.listview);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				News news = mAdapter.getItem(position);
				// Items without a Uri do nothing when tapped.
				if (news.Uri != null) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.Uri)));
				}
			}
		});
		// Runs on every onCreateView, so a view rebuilt from the back stack fetches the news
		// again.
		queryNews();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_consult_doctor:
			startActivity(new Intent(getActivity(), ConsultDoctorListActivity.class));
			break;
		case R.id.tv_health_consult:
			startActivity(new Intent(getActivity(), HealthConsultListActivity.class));
			break;
		}
	}

	/**
	 * 获取医学资讯.
	 */
	private void queryNews() {
		MedicalNewsGet newsGet = new MedicalNewsGet();
		newsGet.setHttpRequestListener(new OnHttpRequestListener() {
			@Override
			public void onRequest(String jsonResult) {
				News[] news = null;
				try {
					// Malformed JSON makes Gson throw a runtime exception, which is swallowed here
					// and leaves news null for the branch below.
					news = new Gson().fromJson(jsonResult, News[].class);
				} catch (RuntimeException e) {
				}
				if (news == null) {
					// The fragment may be detached by the time the reply comes, so the toast is
					// skipped then. The list is still reset to empty.
					if (getActivity() != null) {
						((BaseActivity) getActivity()).ShowToast("获取资讯失败");
					}
					news = new News[0];
				}
				mNews = news;
				mAdapter.notifyDataSetChanged();
			}
		});
		newsGet.get();
	}

	class NewsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mNews.length;
		}

		@Override
		public News getItem(int position) {
			return mNews[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused. All four text fields are set each time so a recycled row shows no
			// old text.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
			}
			News news = getItem(position);
			((TextView) convertView.findViewById(R.id.tv_title)).setText(news.Title);
			((TextView) convertView.findViewById(R.id.tv_description)).setText(news.Description);
			((TextView) convertView.findViewById(R.id.tv_author)).setText(news.Author);
			((TextView) convertView.findViewById(R.id.tv_publish_time)).setText(news.PublishTime);
			return convertView;
		}
	}
}
