/*
 * Drives the login screen under Robolectric through its phone and code fields, its get-code and
 * login buttons, and the side drawer it shares with the home screen. setUp builds a fresh resumed
 * activity and looks up the four views every test uses, and tearDown destroys whichever activity
 * is current. Work the activity hands to other threads is awaited with settle, which sleeps in
 * real time and drains the main looper so posted results reach the views. The code that was sent
 * is read back from the SmsCodeService log entry, so tests that read it clear ShadowLog first.
 */
package com.hi1080.windmillcamera.activity;

import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hi1080.windmillcamera.R;
import com.hi1080.windmillcamera.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Eleven digits beginning with 1, the only shape the first test shows enabling the get-code
     * button.
     */
    private static final String PHONE = "13800138000";

    private ActivityController<LoginActivity> controller;
    private LoginActivity login;
    private EditText phone, code;
    private View getCode, loginButton;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its text watchers and
        // click listeners are live before any test types.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
        phone = login.findViewById(R.id.et_login_phone);
        code = login.findViewById(R.id.et_login_code);
        getCode = login.findViewById(R.id.fl_login_getcode);
        loginButton = login.findViewById(R.id.fl_login_button);
    }

    @After
    public void tearDown() {
        // The countdown test destroys its first activity itself and replaces controller and login,
        // so this guard avoids a second destroy and tears down whichever activity is current.
        if (!login.isDestroyed()) controller.pause().stop().destroy();
    }

    /** Lets the login's worker threads post and the main looper run what they posted. */
    private static void settle(long ms) throws InterruptedException {
        // Sleeps in 20 ms steps and idles after each, so ms is rounded up to a multiple of 20;
        // settle(200) gives ten sleep-and-idle rounds.
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void onlyAnElevenDigitNumberStartingWithOneEnablesGetCode() {
        assertFalse(getCode.isEnabled());
        phone.setText(PHONE);
        assertTrue(getCode.isEnabled());
        // Ten digits, one short, disables the button again; the next two cases keep eleven
        // characters but change the first digit or end in a letter.
        phone.setText("1380013800");
        assertFalse(getCode.isEnabled());
        phone.setText("23800138000");
        assertFalse(getCode.isEnabled());
        phone.setText("1380013800a");
        assertFalse(getCode.isEnabled());

        // The clear icon is visible while the field holds text, and clearing the field hides it
        // again.
        View clear = login.findViewById(R.id.iv_login_clear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", phone.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }

    @Test
    public void getCodeSendsACodeAndCountsDownAcrossReopening() throws Exception {
        // Clearing the log makes get(0) below the message written for this click.
        ShadowLog.clear();
        phone.setText(PHONE);
        getCode.performClick();
        settle(200);
        assertTrue(ShadowLog.getLogsForTag("SmsCodeService").get(0).msg.contains(PHONE));
        // Straight after the request the label shows the full 60s, and the button stays disabled
        // while it counts.
        assertEquals("60s", ((TextView) login.findViewById(R.id.tv_login_getcode)).getText().toString());
        assertFalse(getCode.isEnabled());
        controller.pause().stop().destroy();

        // Opened again 18 s after the code was asked for: the countdown goes on at 42 s.
        SharedPreferencesUtil.setLastGetCodeTime(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - 18_000);
        // The new activity works out the remaining seconds from the request time stored through
        // SharedPreferencesUtil instead of starting again from 60.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
        settle(200);
        assertEquals("42s", ((TextView) login.findViewById(R.id.tv_login_getcode)).getText().toString());
    }

    private String sentCode() {
        // Takes the five digits that end the first SmsCodeService message as the code; assertTrue
        // fails the test if the message does not end that way.
        Matcher m = Pattern.compile("(\\d{5})$").matcher(ShadowLog.getLogsForTag("SmsCodeService").get(0).msg);
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void rightCodeOpensHomeAndWrongCodeShowsTheError() throws Exception {
        ShadowLog.clear();
        phone.setText(PHONE);
        getCode.performClick();
        String right = sentCode();
        // Picks a five-digit code certain to differ from the sent one: 12345, or 54321 when the
        // sent code happens to be 12345.
        String wrong = right.equals("12345") ? "54321" : "12345";

        // Four digits keep login disabled; any five digits enable it, whether they match or not.
        code.setText("1234");
        assertFalse(loginButton.isEnabled());
        code.setText(wrong);
        assertTrue(loginButton.isEnabled());
        loginButton.performClick();
        settle(300);
        // A wrong code shows the error toast, leaves the login screen open and starts no activity.
        assertEquals("手机号或验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        code.setText(right);
        loginButton.performClick();
        settle(300);
        // The right code starts HomeActivity and finishes login, so going back does not return
        // here.
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void drawerAndWifiButtonsWorkAsOnHome() {
        // Login uses the home screen's drawer and button ids; the drawer gets 600 ms through
        // HomeActivityTest.frames to slide open before it is checked.
        DrawerLayout drawer = login.findViewById(R.id.dl_home_side);
        login.findViewById(R.id.iv_home_fold).performClick();
        HomeActivityTest.frames(login, 600);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        login.findViewById(R.id.iv_home_wifi).performClick();
        // The wifi icon opens the system Wi-Fi settings screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
    }
}
