/* Stand-in for the multi-picture chooser library (pic.choose.imageloader): the grid adapter of the chooser and the
 * shared static list of the chosen picture paths. */
package pic.choose.imageloader;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class MyAdapter extends BaseAdapter {

	/** Paths of the pictures chosen, in the order they were tapped. */
	public static List<String> mSelectedImage = new LinkedList<String>();

	private final Context context;
	private final List<String> paths;

	public MyAdapter(Context context, List<String> paths) {
		this.context = context;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public String getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setLayoutParams(new AbsListView.LayoutParams(-1, 300));
		}
		String path = paths.get(position);
		boolean chosen = mSelectedImage.contains(path);
		// a chosen picture gets a green frame and is dimmed
		iv.setPadding(chosen ? 10 : 0, chosen ? 10 : 0, chosen ? 10 : 0, chosen ? 10 : 0);
		iv.setBackgroundColor(chosen ? Color.GREEN : Color.TRANSPARENT);
		iv.setColorFilter(chosen ? 0x66000000 : 0);
		ImageLoader.getInstance().displayImage("file://" + path, iv);
		return iv;
	}
}
