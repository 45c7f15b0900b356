/*
 * Checks that saving a changed notification through greenDAO's insertOrReplace updates the
 * existing row. A row is inserted, loaded back through one session, given a new status, and saved
 * through the DAO of a second session. The test then expects still one row, with the same id and
 * the new status. The sessions share one DaoMaster on a database opened through DevOpenHelper.
 */
package com.ixbevex.gipsi.greendao;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Marking a stored notification read must update its row, not add a second one.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsDaoTest {

    @Test
    public void markingReadUpdatesTheSameRow() {
        Context context = RuntimeEnvironment.getApplication();
        DaoMaster daoMaster = new DaoMaster(new DaoMaster.DevOpenHelper(context, "t.db", null).getWritableDatabase());

        // Stored as CustomGcmListenerService.sendNotification does.
        NotificationsDao notificationsDao = daoMaster.newSession().getNotificationsDao();
        Notifications notification = new Notifications();
        notification.setNotificationText("New mission");
        notification.setStatus("unread");
        notification.setType("mission");
        notification.setQuestionId("[\"17\"]");
        notification.setTime("01/02/2017 10:00 AM");
        notificationsDao.insertOrReplace(notification);

        // NotificationsActivity loads the rows through one session and saves a tapped row through
        // the DAO of another.
        NotificationsDao activityDao = daoMaster.newSession().getNotificationsDao();
        List<Notifications> loaded = daoMaster.newSession().getNotificationsDao().loadAll();
        assertEquals(1, loaded.size());
        Notifications row = loaded.get(0);
        assertNotNull(row.getId());
        assertEquals("unread", row.getStatus());

        row.setStatus("read");
        // The loaded row carries its id, so insertOrReplace replaces the row with that key even
        // though this DAO did not load it.
        activityDao.insertOrReplace(row);

        List<Notifications> after = daoMaster.newSession().getNotificationsDao().loadAll();
        assertEquals(1, after.size());
        assertEquals("read", after.get(0).getStatus());
        assertEquals("New mission", after.get(0).getNotificationText());
        // Same id, one row: the update did not create a duplicate.
        assertEquals(row.getId(), after.get(0).getId());
    }
}
