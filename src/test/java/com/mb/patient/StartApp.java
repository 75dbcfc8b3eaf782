/*
 * A manual launcher that runs as a JUnit test. It starts the news server, optionally logs in, and
 * opens the activity named by system properties with string extras. It then idles, prints the
 * visible texts and the last toast, and writes a PNG of the decor view.
 */
package com.mb.patient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mk.doctor.http.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动命令(不在测试集中): 在Robolectric里启动应用, 打印屏幕上的文字和最后的提示并保存截图.
 * mvn test -Dtest=StartApp [-Dactivity=类名] [-Dextras=k=v,k2=v2] [-Dlogin=手机号:密码] [-Dscreenshot=start.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		NewsServer.start();
		String login = System.getProperty("login", "");
		// It logs in only when the property holds a colon; the part before it is the mobile and
		// the part after it is the password.
		if (login.contains(":")) {
			AppTestSupport.login(login.split(":")[0], login.split(":")[1]);
		}
		String name = System.getProperty("activity", "com.mb.patient.ui.activity.LoginActivity");
		Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		// Each comma-separated entry is split at its first '=', so "a=b=c" gives key a and value
		// "b=c". Entries without '=', including the empty default, are skipped, and every extra is
		// put as a String.
		for (String kv : System.getProperty("extras", "").split(",")) {
			if (kv.contains("=")) intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		}
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		if (ShadowToast.getTextOfLatestToast() != null) System.out.println("提示: " + ShadowToast.getTextOfLatestToast());
		// The decor view's size after setup sets the bitmap size; native graphics mode makes draw
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String file = System.getProperty("screenshot", "start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("截图: " + file);
	}

	private static void idle() throws InterruptedException {
		// Thirty rounds with 100 ms sleeps wait about three seconds, longer than
		// AppTestSupport.idle, so slower startup work can finish.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	/**
	 * A depth-first walk that skips hidden views together with their subtrees, and prints a
	 * TextView's hint when its text is empty.
	 */
	private static void printTexts(View v) {
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) System.out.println(text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
		}
	}
}
