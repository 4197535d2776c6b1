// The start under the host: Robolectric stands in for a device. This launcher starts the server stand-in,
// launches WelcomeActivity as the launcher would, follows the screens it starts, prints the screen that
// shows (its view tree with texts) and writes a PNG of it. Run it with the README's start command.
package com.norrifen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrifen.HostRunner;
import com.norrifen.activity.WelcomeActivity;
import com.norrifen.standin.StandInServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

public class Start {

	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(Screen.class);
		r.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@RunWith(HostRunner.class)
	@Config(qualifiers = "w360dp-h640dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@LooperMode(LooperMode.Mode.PAUSED)
	public static class Screen {
		@Test
		public void show() throws Exception {
			StandInServer server = StandInServer.shared();
			Activity shown = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			long end = System.currentTimeMillis() + Long.getLong("start.seconds", 4) * 1000;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Intent next = shadowOf(shown).getNextStartedActivity();
				if (next != null && next.getComponent() != null) {
					Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
					shown = Robolectric.buildActivity(cls, next).setup().get();
				}
				Thread.sleep(50);
			}
			View root = shown.getWindow().getDecorView();
			System.out.println("Screen: " + shown.getClass().getName());
			print(root, "  ");
			Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			String png = System.getProperty("start.png", "target/screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("PNG: " + png);
			server.stop();
		}

		private static void print(View v, String indent) {
			if (v.getVisibility() != View.VISIBLE) return;
			String id = "";
			try {
				if (v.getId() > 0) id = " #" + v.getResources().getResourceEntryName(v.getId());
			} catch (RuntimeException e) {
				// an id made in code has no name
			}
			String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
			System.out.println(indent + v.getClass().getSimpleName() + id + text);
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
