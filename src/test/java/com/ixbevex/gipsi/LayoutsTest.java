/*
 * Inflates each layout file in the source layout folder through the app theme, one at a time, so a
 * layout that needs theme attributes fails the test and is named in the failure.
 */
package com.ixbevex.gipsi;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflatesThroughTheAppTheme() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(AppHost.app(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The folder is read from the working directory at run time. Each file name loses its
        // ".xml" suffix to become the resource name that is looked up below.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            try {
                int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
                assertNotNull(inflater.inflate(id, new FrameLayout(context), false));
            } catch (RuntimeException e) {
                // Wrapping the exception adds the layout's name, which the inflater's own
                // exception does not give.
                throw new AssertionError("layout " + name, e);
            }
        }
    }
}
