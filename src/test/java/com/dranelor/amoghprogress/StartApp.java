package com.dranelor.amoghprogress;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dranelor.amoghprogress.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the stand-in service and opens the launcher, LoginActivity, under Robolectric
 * as its host, then writes a picture of the screen it shows to target/start-screen.png.
 * Run by the README's start command (not one of the tests).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends StandInCase {

    @Test
    public void start() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The app's start screen: target/start-screen.png");
    }
}
