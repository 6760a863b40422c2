package com.caltevan.global.floatingmsgproxy;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.caltevan.global.floatingmsgproxy.floatingmsgclient.SAServiceProviderImpl;
import com.caltevan.global.floatingmsgproxy.richnotification.RichNotificationActivity;
import com.caltevan.standin.GatewayServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import wechatapp.WechatApp;

/**
 * Starts the app under Robolectric: the app and its bound services, then the settings screen and
 * the services it starts (the WeChat app stand-in answers their register); the screen is written to
 * target/settings.png. The gateway and WeChat web API stand-in runs on a loopback port for the
 * app's requests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        GatewayServer server = GatewayServer.start();
        // Set before the app's first request, so the request goes to this server.
        System.setProperty("sf.server", "127.0.0.1:" + server.port());
        shadowOf(Looper.getMainLooper()).idle();
        // Installed before the activity starts, so the register requests of the services it starts
        // get an answer.
        WechatApp wechat = WechatApp.install();
        RichNotificationActivity activity = Robolectric.buildActivity(RichNotificationActivity.class).setup().get();
        // Services the activity started run only here; the idle then delivers what they posted.
        Host.runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode gives the real pixels; a decor view with zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/settings.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("WeChat listener register requests (1 on, 2 off): " + wechat.registerOps());
        System.out.println("Watch connected over the accessory channel: " + SAServiceProviderImpl.agent.isConnected());
        System.out.println("Settings screen written to target/settings.png");
        server.stop();
    }
}
