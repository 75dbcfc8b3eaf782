/* Stand-in for the multi-picture chooser library (pic.choose.imageloader): a grid (android.R.id.list) of the device's
 * pictures from MediaStore; a tap toggles a picture in MyAdapter.mSelectedImage, the button (android.R.id.button1)
 * returns RESULT_OK. */
package pic.choose.imageloader;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PictureMultiChooseActivity extends Activity {

	private MyAdapter mAdapter;
	private Button btn_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final List<String> paths = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		GridView gridview = new GridView(this);
		gridview.setId(android.R.id.list);
		gridview.setNumColumns(3);
		mAdapter = new MyAdapter(this, paths);
		gridview.setAdapter(mAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				if (!MyAdapter.mSelectedImage.remove(path)) {
					MyAdapter.mSelectedImage.add(path);
				}
				mAdapter.notifyDataSetChanged();
				showCount();
			}
		});
		layout.addView(gridview, new LinearLayout.LayoutParams(-1, 0, 1));
		btn_confirm = new Button(this);
		btn_confirm.setId(android.R.id.button1);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		layout.addView(btn_confirm);
		setContentView(layout);
		showCount();
	}

	private void showCount() {
		btn_confirm.setText("确定(" + MyAdapter.mSelectedImage.size() + ")");
	}
}
