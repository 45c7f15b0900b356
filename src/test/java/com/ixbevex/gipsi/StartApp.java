package com.ixbevex.gipsi;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: mvn -B test -Dtest=StartApp. Opens the app from its launcher against the server's
 * stand-in, prints the visible texts of the screen it reaches and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = AppHost.launch();
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println(AppHost.visibleTexts(screen));
        AppHost.savePng(screen, new File("target/start.png"));
    }
}
