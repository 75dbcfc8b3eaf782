/*
 * Shows a paged, newest-first list of health consultations loaded with BmobQuery, with
 * pull-to-refresh and load-more driven by the XListView callbacks. onRefresh and onLoadMore both
 * call queryHealthConsultList. It keeps mCurPageIndex in step with the skip offset, then replaces
 * or appends to mHealthConsultList and notifies HealthConsultAdapter. Each bound row asks
 * queryAttachment for up to three attachment URLs, which are cached per object id in cacheUrls and
 * shown in a nested grid through MyGridAdapter. DynamicBox covers the list with a loading view on
 * the first query and an empty view when nothing is held.
 */
package com.mb.patient.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.listener.FindListener;

import com.mb.patient.bean.Files;
import com.mb.patient.bean.HealthConsult;
import com.mb.patient.config.AppConstants;
import com.mb.patient.control.xlist.XListView;
import com.mb.patient.utils.ImageLoadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.patient.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import mehdi.sakout.dynamicbox.DynamicBox;

public class HealthConsultListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private ImageButton ibtn_add;
    private XListView listview;

    private HealthConsultAdapter mAdapter;

    /**
     * Backing list read by HealthConsultAdapter; it is cleared on a refresh and appended to on
     * load-more, and only the query callbacks change it.
     */
    private ArrayList<HealthConsult> mHealthConsultList = new ArrayList<HealthConsult>(); //健康咨询列表
    /**
     * Page numbers start at 1, and page n skips (n-1) times NORMAL_PAGE_SIZE items.
     */
    private int mCurPageIndex = 1; //加载更多时，请求的页号
    /**
     * Only the first query shows DynamicBox's loading layout; later refreshes rely on the list's
     * own header and footer.
     */
    private boolean mIsFirstLaunch = true; //是否是第一次启动

    /**
     * Holds attachment URLs keyed by consultation object id, so rows scrolled back into view reuse
     * them instead of querying again; entries stay for the life of the activity.
     */
    private HashMap<String, ArrayList<String>> cacheUrls = new HashMap<String, ArrayList<String>>();

    private DynamicBox box;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_consult_list);

        initView();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 every time the screen comes to the foreground, including right after
        // onCreate, so items added on the add screen show up on return.
        this.onRefresh();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        ibtn_add = (ImageButton) findViewById(R.id.ibtn_add);
        listview = (XListView) findViewById(R.id.listview);

        //设置XListView相关属性
        listview.setPullLoadEnable(true); //开启加载更多
        listview.setXListViewListener(this);
        //设置刷新时间
        listview.setRefreshTime(GlobalVar.YMD_HM_FORMAT.format(new Date()));
        //设置监听器
        ibtn_add.setOnClickListener(this);

        // The key "EmptyView" registered here must match the one passed to showCustomView when the
        // list turns out empty.
        box = new DynamicBox(this, listview);
        View emptyCollectionView = getLayoutInflater().inflate(R.layout.view_empty, null);
        box.addCustomView(emptyCollectionView, "EmptyView");
    }

    /**
     * 初始化控件
     */
    private void init() {
        setTitleWithoutDoneButton("健康咨询");

        mAdapter = new HealthConsultAdapter(this);
        listview.setAdapter(mAdapter);
    }

    /**
     * 停止加载
     */
    private void stopLoad() {
        // Both header and footer are stopped because this one method ends either kind of load.
        listview.stopRefresh();
        listview.stopLoadMore();
        //设置刷新时间
        listview.setRefreshTime(GlobalVar.YMD_HM_FORMAT.format(new Date()));
    }

    /**
     * 处理加载失败
     *
     * @param loadMore
     */
    private void handleLoadFail(boolean loadMore) {
        if (loadMore) {
            // Undoes the increment made in queryHealthConsultList, so the next load-more asks for
            // the same page again; a refresh resets the page to 1 anyway, so it needs no rollback.
            mCurPageIndex--;
        }//加载出错，将页号减1
        stopLoad();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_add:
                startActivity(new Intent(HealthConsultListActivity.this, HealthConsultAddActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        queryHealthConsultList(false);
    }

    @Override
    public void onLoadMore() {
        queryHealthConsultList(true);
    }

    /**
     * The page number is bumped for load-more or reset to 1 for refresh before the skip is
     * computed; with a page size of 10, a refresh skips 0 and the second load-more after it
     * reaches page 3 and skips 20.
     */
    private void queryHealthConsultList(final boolean loadMore) {
        if (mIsFirstLaunch) {
            box.showLoadingLayout();
            mIsFirstLaunch = false;
        }

        if (loadMore) {
            mCurPageIndex++;
        } else {
            mCurPageIndex = 1;
        }

        BmobQuery<HealthConsult> query = new BmobQuery<HealthConsult>();
        // getView reads item.user's username and avatar, so the user pointer has to be resolved
        // with each consultation.
        query.include("user"); //级联查询用户信息
        // Sorting descending by createdAt lists the newest consultations first.
        query.order("-createdAt");
        query.setLimit(AppConstants.NORMAL_PAGE_SIZE);
        query.setSkip((mCurPageIndex - 1) * AppConstants.NORMAL_PAGE_SIZE);

        query.findObjects(this, new FindListener<HealthConsult>() {
            @Override
            public void onError(int i, String s) {
                handleLoadFail(loadMore);
                // Hides the overlay so a failed first load does not leave the loading layout
                // showing.
                box.hideAll();//隐藏加载的动画
            }

            @Override
            public void onSuccess(List<HealthConsult> arg0) {
                // A refresh replaces the list, so the clear must come before addAll, or page 1
                // would be appended after the old items.
                if (!loadMore) {
                    mHealthConsultList.clear(); //这里特别重要，要清空集合
                }
                mHealthConsultList.addAll(arg0);
                mAdapter.notifyDataSetChanged();
                stopLoad();

                // A short page means the server has no more items, so load-more is switched off; a
                // full page keeps it on. For example, a page size of 10 with 7 results disables
                // the footer.
                if (arg0.size() < AppConstants.NORMAL_PAGE_SIZE) {
                    listview.setPullLoadEnable(false);
                } else {
                    listview.setPullLoadEnable(true);
                }

                //显示没有数据的EmptyView
                if (mHealthConsultList.size() == 0) {
                    // Reached only when the whole accumulated list is empty, not just this page,
                    // so an empty load-more page never hides items already shown.
                    box.showCustomView("EmptyView");
                } else {
                    box.hideAll();
                }
            }

        });
    }

    /**
     * Row adapter over mHealthConsultList: each row shows the user's name, avatar and question,
     * plus an attachment grid that fills in asynchronously.
     */
    class HealthConsultAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public HealthConsultAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mHealthConsultList.size();
        }

        @Override
        public Object getItem(int position) {
            return mHealthConsultList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the ViewHolder stored in a recycled view's tag, so findViewById runs only
            // when a row is first inflated.
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_health_consult, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.iv_avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
                viewHolder.gridview = (GridView) convertView.findViewById(R.id.gridview);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final HealthConsult item = mHealthConsultList.get(position);

            viewHolder.tv_content.setText(item.question);
            viewHolder.tv_name.setText(item.user.getUsername());
            // Without an avatar URL the default drawable is set explicitly, which also replaces an
            // image left by a recycled row.
            if (item.user.getAvatar() != null) {
                ImageLoader.getInstance().displayImage(item.user.getAvatar(), viewHolder.iv_avatar, ImageLoadOptions.getOptions());
            } else {
                viewHolder.iv_avatar.setImageResource(R.drawable.doctor_avatar_default);
            }

            // Runs on every bind, recycled rows included, and retags the grid with this item so a
            // late reply for the row's previous item is not shown.
            queryAttachment(item, viewHolder);

            // Only the question text is clickable, and the detail screen receives the object id
            // under the "Id" extra.
            viewHolder.tv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HealthConsultListActivity.this, HealthConsultDetailActivity.class);
                    intent.putExtra("Id", item.getObjectId());
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Fills a row's grid from the cache, or else queries up to three Files linked to the
     * consultation through its "attachment" relation, fetching only their url column.
     */
    private void queryAttachment(final HealthConsult healthConsult, final ViewHolder viewHolder) {
        final String objectId = healthConsult.getObjectId();
        // The tag marks which item currently owns this recycled grid, and the query callback
        // checks it before setting an adapter.
        viewHolder.gridview.setTag(objectId);
        if (cacheUrls.containsKey(objectId)) {
            viewHolder.gridview.setAdapter(new MyGridAdapter(cacheUrls.get(objectId), HealthConsultListActivity.this));
        } else {
            // Clears thumbnails left by the row's previous item while the query runs.
            viewHolder.gridview.setAdapter(null);
            BmobQuery<Files> query = new BmobQuery<Files>();
            query.addWhereRelatedTo("attachment", new BmobPointer(healthConsult));
            query.addQueryKeys("url");
            query.setLimit(3);
            query.findObjects(this, new FindListener<Files>() {
                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onSuccess(List<Files> list) {
                    ArrayList<String> urls = new ArrayList<String>();
                    for (Files file : list) {
                        urls.add(file.url);
                    }
                    // The result is cached even when it is empty, so items without attachments are
                    // not queried again.
                    cacheUrls.put(healthConsult.getObjectId(), urls);
                    // The row may have been rebound before the reply arrived: if row A's grid now
                    // shows item B, the tag holds B's id, so A's URLs are only cached and not
                    // displayed.
                    if (objectId.equals(viewHolder.gridview.getTag())) {
                        viewHolder.gridview.setAdapter(new MyGridAdapter(urls, HealthConsultListActivity.this));
                    }
                }
            });
        }
    }

    static class MyGridViewHolder {
        ImageView imageView;
    }

    /**
     * Thumbnail adapter over one item's URL list; a null list counts as zero cells.
     */
    class MyGridAdapter extends BaseAdapter {
        private ArrayList<String> files;
        private LayoutInflater mLayoutInflater;

        public MyGridAdapter(ArrayList<String> files, Context context) {
            this.files = files;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return files == null ? 0 : files.size();
        }

        @Override
        public String getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyGridViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new MyGridViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.gridview_item, parent, false);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.album_image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MyGridViewHolder) convertView.getTag();
            }
            String url = getItem(position);
            ImageLoader.getInstance().displayImage(url, viewHolder.imageView, ImageLoadOptions.getOptions());
            // Each click copies the whole URL list into an array and opens the pager at this cell;
            // tapping the second of three thumbnails opens index 1 with all three URLs.
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] urlArray = new String[files.size()];
                    for (int i = 0; i < files.size(); i++) {
                        urlArray[i] = files.get(i);
                    }
                    imageBrower(position, urlArray);
                }
            });
            return convertView;
        }
    }

    static class ViewHolder {
        TextView tv_name; //姓名
        TextView tv_content; //内容
        CircleImageView iv_avatar; //头像
        GridView gridview;
    }

    /**
     * 打开网络图片预览
     *
     * @param position
     * @param urls
     */
    private void imageBrower(int position, String[] urls) {
        // Passes the URL array and the starting index under the "image_urls" and "image_index"
        // extras.
        Intent intent = new Intent(HealthConsultListActivity.this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }
}
