package com.ixbevex.gipsi;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevex.gipsi.activities.helpmodule.ActivityHelp;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** "How To Use" from the drawer: the help topics and their explanations (shared/gaps/B J13). */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    private static Activity help(Activity home) throws Exception {
        DrawerTest.openDrawer(home);
        DrawerTest.tap(home, "How To Use");
        Activity help = AppHost.follow(home);
        assertTrue(help instanceof ActivityHelp);
        return help;
    }

    private static ViewPager pager(Activity help) {
        return (ViewPager) help.findViewById(R.id.viewPager);
    }

    /** Taps the topic at this position of the list, scrolled into view; returns its title. */
    private static String tapTopic(Activity help, int position) throws Exception {
        RecyclerView topics = (RecyclerView) pager(help).findViewById(R.id.recyclerView);
        topics.scrollToPosition(position);
        AppHost.settle();
        TextView topic = (TextView) topics.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.textViewTopic);
        topic.performClick();
        AppHost.settle();
        return topic.getText().toString();
    }

    @Test
    public void everyTopicOpensItsExplanation() throws Exception {
        AppHost.signIn("9876510041", true);
        Activity help = help(AppHost.launch());
        assertTrue(AppHost.visibleTexts(help).startsWith("How To Use\n"));
        ViewPager pager = pager(help);
        TextView head = (TextView) pager.findViewById(R.id.head);
        LinearLayout explanation = (LinearLayout) pager.findViewById(R.id.linearLayoutContainer);

        for (int i = 0; i < 10; i++) {
            String title = tapTopic(help, i);
            assertEquals(1, pager.getCurrentItem());
            assertEquals(title, head.getText().toString());
            assertTrue(title, explanation.getChildCount() > 0);
            if (i == 0) {
                // "What is gipsi?" is the text of its string resource
                String text = new JSONArray(help.getString(R.string.what_gipsi)).getJSONObject(0).getString("text");
                assertEquals(text, ((TextView) explanation.getChildAt(0)).getText().toString());
            }
            help.onBackPressed();
            AppHost.settle();
            assertEquals(0, pager.getCurrentItem());
        }
        // "How to earn points?": a text with its picture, then a text with the points table
        tapTopic(help, 4);
        assertEquals(4, explanation.getChildCount());

        help.onBackPressed();
        help.onBackPressed();
        assertTrue(help.isFinishing());
    }

    @Test
    public void backFollowsASwipedPageAndHelpOpensAgain() throws Exception {
        AppHost.signIn("9876510042", true);
        Activity home = AppHost.launch();
        Activity help = help(home);
        ViewPager pager = pager(help);
        tapTopic(help, 1);
        // swiped back to the list, Back leaves
        pager.setCurrentItem(0);
        AppHost.settle();
        help.onBackPressed();
        assertTrue(help.isFinishing());

        // opened again, a topic shows in the new screen
        help = help(home);
        pager = pager(help);
        String title = tapTopic(help, 2);
        assertEquals(title, ((TextView) pager.findViewById(R.id.head)).getText().toString());
        // swiped over to the explanation, Back returns to the list
        pager.setCurrentItem(0);
        AppHost.settle();
        pager.setCurrentItem(1);
        AppHost.settle();
        help.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(help.isFinishing());
    }
}
