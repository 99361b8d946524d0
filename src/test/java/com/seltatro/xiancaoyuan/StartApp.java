package com.seltatro.xiancaoyuan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.seltatro.xiancaoyuan.activity.MainActivity;
import com.seltatro.xiancaoyuan.app.AppStart;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not a test (surefire runs it only when named with -Dtest=StartApp):
 * the launcher activity against the server at xcy.host, until MainActivity shows its news tab;
 * prints the title bar and the news tab's visible text and saves target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		final AppStart splash = Robolectric.buildActivity(AppStart.class).setup().get();
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent intent = shadowOf(splash).getNextStartedActivity();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		waitUntil(() -> {
			ListView list = (ListView) main.findViewById(R.id.mListView);
			return list != null && list.getChildCount() > 0;
		});
		System.out.println("Title bar: " + ((TextView) main.findViewById(R.id.title_tv)).getText());
		System.out.println("News tab:");
		print(main.findViewById(R.id.fragment_view));
		View window = main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/main-screen.png");
	}

	private static void print(View view) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
