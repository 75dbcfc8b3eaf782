/* Stand-in for the DynamicBox library (mehdi.sakout.dynamicbox): shows a loading, an exception or a custom view in place of a target view. */
package mehdi.sakout.dynamicbox;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

public class DynamicBox {

	private final FrameLayout frame;
	private final View target;
	private final LinearLayout loading, exception;
	private final TextView loadingText, exceptionTitle, exceptionMessage;
	private final HashMap<String, View> customViews = new HashMap<>();

	public DynamicBox(Context context, View target) {
		this.target = target;
		frame = new FrameLayout(context);
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent != null) { // the frame takes the target's place in its parent
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeViewAt(index);
			parent.addView(frame, index, lp);
		}
		frame.addView(target, new FrameLayout.LayoutParams(-1, -1));

		loading = column(context);
		loading.addView(new ProgressBar(context));
		loadingText = text(loading, "正在加载...");
		exception = column(context);
		exceptionTitle = text(exception, "出错了");
		exceptionMessage = text(exception, "请稍后重试");
	}

	private LinearLayout column(Context context) {
		LinearLayout l = new LinearLayout(context);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setGravity(Gravity.CENTER);
		l.setVisibility(View.GONE);
		frame.addView(l, new FrameLayout.LayoutParams(-1, -1));
		return l;
	}

	private TextView text(LinearLayout l, String s) {
		TextView t = new TextView(l.getContext());
		t.setText(s);
		t.setGravity(Gravity.CENTER);
		l.addView(t);
		return t;
	}

	private void show(View v) {
		for (int i = 0; i < frame.getChildCount(); i++) {
			View child = frame.getChildAt(i);
			child.setVisibility(child == v ? View.VISIBLE : View.GONE);
		}
	}

	public void setLoadingMessage(String message) {
		loadingText.setText(message);
	}

	public void setOtherExceptionTitle(String title) {
		exceptionTitle.setText(title);
	}

	public void setOtherExceptionMessage(String message) {
		exceptionMessage.setText(message);
	}

	public void setClickListener(View.OnClickListener listener) {
		// Here the listener goes on the whole exception layout, so a tap anywhere on it fires it.
		// The library attaches it to the retry button of its exception layouts.
		exception.setOnClickListener(listener);
	}

	public void addCustomView(View view, String tag) {
		view.setVisibility(View.GONE);
		frame.addView(view, new FrameLayout.LayoutParams(-1, -1));
		customViews.put(tag, view);
	}

	public void showLoadingLayout() {
		show(loading);
	}

	public void showExceptionLayout() {
		show(exception);
	}

	public void showCustomView(String tag) {
		show(customViews.get(tag));
	}

	public void hideAll() {
		show(target);
	}
}
