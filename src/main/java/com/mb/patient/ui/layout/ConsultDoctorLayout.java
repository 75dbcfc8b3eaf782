/*
 * Shows a list of the doctors whose consult flag is true, loaded once from the Bmob backend when
 * the view is inflated. The constructor inflates the layout, puts a DynamicBox over the list for
 * the loading and error states, attaches the inner adapter and starts the query. The query
 * callback appends the results to the list field that the adapter reads directly, then notifies
 * the adapter. The mIsFirstLaunch flag limits the loading and error overlays to the first load.
 * Tapping a row opens ConsultDoctorActivity for that doctor.
 */
package com.mb.patient.ui.layout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.mb.patient.bean.Doctor;
import com.mb.patient.ui.activity.ConsultDoctorActivity;
import com.mb.patient.utils.ImageLoadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.patient.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.dynamicbox.DynamicBox;

public class ConsultDoctorLayout extends LinearLayout
{

    private Context context;
    private ListView lv_doctor;
    private DynamicBox box;
    /**
     * Backing list shared with the adapter, which reads it on every getCount, getItem and getView
     * call; only the query success callback adds to it.
     */
    private ArrayList<Doctor> mConsultDoctorList = new ArrayList<Doctor>();
    private ConsultDoctorAdapter mAdapter;
    /**
     * Stays true until the first successful load, and only while it is true are the DynamicBox
     * loading and exception layouts shown.
     */
    private boolean mIsFirstLaunch = true;

    public ConsultDoctorLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.layout_consult_doctor, this);

        lv_doctor = (ListView) findViewById(R.id.lv_doctor);

        // The box is built around the list view rather than the whole layout, so its loading and
        // exception layouts are tied to the list.
        box = new DynamicBox(context, findViewById(R.id.lv_doctor));
        box.setLoadingMessage(getResources().getString(R.string.dynaimic_box_loading_message));
        box.setOtherExceptionTitle(getResources().getString(R.string.dynaimic_box_exception_title));
        box.setOtherExceptionMessage(getResources().getString(R.string.dynaimic_box_exception_message));
        box.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The adapter is set before the query starts, so the callback's notifyDataSetChanged has
        // an attached list to refresh; until then getCount returns 0.
        mAdapter = new ConsultDoctorAdapter(context);
        lv_doctor.setAdapter(mAdapter);
        queryConsultDoctorList();
    }

    private void queryConsultDoctorList()
    {
        if(mIsFirstLaunch)
        {
            box.showLoadingLayout();
        }

        BmobQuery<Doctor> query = new BmobQuery<Doctor>();
        // Keeps only Doctor rows with consult equal to true, fetches the user and hospital
        // pointers with them, and sorts by hospital so that doctors of one hospital end up next to
        // each other.
        query.addWhereEqualTo("consult", true);
        // getView reads doctor.user and doctor.hospital.name, so both pointers are requested
        // together with each doctor.
        query.include("user,hospital");
        query.order("hospital");
        query.findObjects(context, new FindListener<Doctor>() {
            @Override
            public void onSuccess(List<Doctor> arg0)
            {
                // Results are appended, not replaced, so each call adds to whatever the list
                // already holds.
                mConsultDoctorList.addAll(arg0);
                mAdapter.notifyDataSetChanged();

                if(mIsFirstLaunch)
                {
                    mIsFirstLaunch = false;
                    // Only the first success hides the overlay and clears the flag.
                    box.hideAll();
                }
            }

            @Override
            public void onError(int arg0, String arg1)
            {
                // Once a load has succeeded, later errors leave the current list on screen and
                // show nothing.
                if(mIsFirstLaunch)
                {
                    box.showExceptionLayout();
                }
            }
        });
    }

    /**
     * Row adapter over mConsultDoctorList; as an inner class it reads the outer list and context
     * directly.
     */
    public class ConsultDoctorAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        public ConsultDoctorAdapter(Context context)
        {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mConsultDoctorList.size();
        }

        @Override
        public Object getItem(int position) {
            return mConsultDoctorList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so it changes whenever the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Child views are looked up only when a new row is inflated; a recycled row already
            // carries its ViewHolder in its tag.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.item_consult_doctor, parent, false);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_doctor_title);
                holder.tv_hospital = (TextView) convertView.findViewById(R.id.tv_hospital);
                holder.tv_speciality = (TextView) convertView.findViewById(R.id.tv_speciality);
                holder.tv_experience = (TextView) convertView.findViewById(R.id.tv_experience);
                holder.tv_like_number = (TextView) convertView.findViewById(R.id.tv_like_number);
                holder.iv_avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every field is rewritten on each call because the row may have been showing another
            // doctor before.
            final Doctor doctor = mConsultDoctorList.get(position);
            holder.tv_name.setText(doctor.user.getUsername());
            holder.tv_title.setText(doctor.title);
            holder.tv_hospital.setText(doctor.hospital.name);
            holder.tv_speciality.setText(doctor.speciality);
            holder.tv_experience.setText(doctor.experience);
            // Without an avatar the default image is shown, so a recycled row drops the previous
            // doctor's image.
            if(doctor.user.getAvatar() != null)
            {
                ImageLoader.getInstance().displayImage(doctor.user.getAvatar(), holder.iv_avatar,
                        ImageLoadOptions.getOptions());
            }
            else
            {
                holder.iv_avatar.setImageResource(R.drawable.doctor_avatar_default);
            }
            // With no like count the row shows zero rather than the text null.
            if(doctor.like != null)
            {
                holder.tv_like_number.setText(doctor.like + "个赞");
            }
            else
            {
                holder.tv_like_number.setText("0个赞");
            }

            // The listener is replaced on every bind and captures this call's doctor, so a
            // recycled row opens the doctor it now shows.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(context, ConsultDoctorActivity.class);
                    // The consultation screen gets the doctor's object id and the linked user's
                    // mobile number under these two keys.
                    intent.putExtra("DoctorId", doctor.getObjectId());
                    intent.putExtra("MobilePhoneNumber", doctor.user.getMobilePhoneNumber());
                    context.startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the seven child views of one row so that recycled rows skip findViewById.
     */
    static class ViewHolder
    {
        TextView tv_name;
        TextView tv_title;
        TextView tv_hospital;
        TextView tv_speciality;
        TextView tv_experience;
        TextView tv_like_number;
        CircleImageView iv_avatar;
    }
}
