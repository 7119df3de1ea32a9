package com.brabetro.app.BrabeTro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brabetro.app.BrabeTro.object.ServiceApplication;
import com.brabetro.app.BrabeTro.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app with Robolectric as its host: the launcher screen is created and resumed, its
 * picture written to target/MainActivity.png and the service labels printed. Not a test: run it
 * with mvn test -Dtest=StartApp (see README.md).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View screen = activity.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 1080, 1920);
		ShadowLooper.idleMainLooper();

		Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/MainActivity.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		ListAdapter services = ((ListView) activity.findViewById(R.id.lvItems)).getAdapter();
		for (int i = 0; i < services.getCount(); i++) {
			System.out.println("service: " + ((ServiceApplication) services.getItem(i)).getLabel());
		}
		System.out.println("picture: target/MainActivity.png");
	}
}
