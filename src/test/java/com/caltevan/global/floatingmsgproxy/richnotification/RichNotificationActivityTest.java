/*
 * Opens the settings list activity and checks its rows, the services it starts, and what clicks
 * write to the user_info preferences. Row 0 is a category, row 1 the chat app item whose check
 * follows the "wechat" key, and row 2 the limit-notification checkbox stored under "notifi"; for
 * both keys 1 is on and 2 is off. The back key goes home while "wechat" is on and finishes the
 * activity once it is 2.
 */
package com.caltevan.global.floatingmsgproxy.richnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.caltevan.global.floatingmsgproxy.R;
import com.caltevan.global.floatingmsgproxy.floatingmsgclient.SAServiceProviderImpl;
import com.caltevan.global.floatingmsgproxy.wechat.WechatRegisterService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RichNotificationActivityTest {
    private RichNotificationActivity activity;
    private ListView list;
    private SharedPreferences userInfo;

    @Before
    public void openScreen() {
        // setup takes the activity through create, start and resume; the idle then runs posted
        // work such as service starts before the list is read.
        activity = Robolectric.buildActivity(RichNotificationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.getListView();
        userInfo = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    private void clickRow(int position) {
        // performItemClick goes through the list's item-click listener, unlike the performClick on
        // the row view used for the app item.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithWechatItemAndStartsTheServices() {
        assertEquals(3, list.getCount()); // category, WeChat item, limit-notification checkbox
        View wechatRow = list.getChildAt(1);
        assertTrue(((CheckedTextView) wechatRow.findViewById(R.id.allowed_app_check)).isChecked());

        List<String> started = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (intent.getComponent() != null) {
                started.add(intent.getComponent().getClassName());
            }
        }
        assertTrue(started.contains(RichNotificationService.class.getName()));
        assertTrue(started.contains(SAServiceProviderImpl.class.getName()));
        assertTrue(started.contains(WechatRegisterService.class.getName()));
    }

    @Test
    public void wechatItemClicksStoreTwoThenOne() {
        CheckedTextView check = list.getChildAt(1).findViewById(R.id.allowed_app_check);

        // The item starts checked, so the first click turns it off and stores 2, and the second
        // turns it on and stores 1.
        list.getChildAt(1).performClick();
        assertEquals(2, userInfo.getInt("wechat", 0));
        assertFalse(check.isChecked());

        list.getChildAt(1).performClick();
        assertEquals(1, userInfo.getInt("wechat", 0));
        assertTrue(check.isChecked());
    }

    @Test
    public void limitCheckboxStoresOneWhenCheckedAndTwoWhenUnchecked() {
        // The checkbox starts checked, so the first click unchecks it and stores 2, and the second
        // checks it and stores 1.
        clickRow(2);
        assertEquals(2, userInfo.getInt("notifi", 0));
        clickRow(2);
        assertEquals(1, userInfo.getInt("notifi", 0));
    }

    @Test
    public void backKeyGoesHomeWhileWechatIsOnAndFinishesWhenOff() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // commit writes at once, so the next back press reads 2 and finishes instead of going
        // home.
        userInfo.edit().putInt("wechat", 2).commit();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
