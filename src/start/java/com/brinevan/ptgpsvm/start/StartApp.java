/*
 * Robolectric test used as a launch script. It starts a local fleet server from a seed file and
 * points the app at it through a system property. It then builds LoadingActivity from a launcher
 * intent and follows each activity started, up to ten steps. Once nothing new starts, it prints
 * the last activity's visible texts and, if a dialog is showing, the dialog's texts too. It then
 * renders the dialog, or the activity when no dialog shows, into target/screen.png.
 */
package com.brinevan.ptgpsvm.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinevan.ptgpsvm.view.LoadingActivity;

import fleet.FleetServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * 启动命令：先在 127.0.0.1 上启动车队服务器的替身并让应用指向它，再在宿主 Robolectric 中创建
 * PTApplication，用桌面图标的 intent 启动 LoadingActivity，让主线程跑下去，然后打印当前显示的
 * 界面及其可见文字，并把界面画成 target/screen.png。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static FleetServer server;

    /** 先启动车队服务器的替身，并让应用指向它 */
    @BeforeClass
    public static void startServer() throws Exception {
        server = FleetServer.start("stubs/server/fleet/fleet-seed.json", 0);
        // Set in @BeforeClass so the property exists before any activity in the test reads it.
        System.setProperty("ptgps.host.url", server.getBaseUrl());
        System.out.println("车队服务器替身: " + server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup moves the activity through create, start, resume and visible, as a real launch
        // would.
        Activity current = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
        System.out.println("界面: " + current.getClass().getSimpleName());
        // 跟着界面跳转走，直到没有新的界面打开
        for (int i = 0; i < 10; i++) {
            // Moves the main looper's clock forward three seconds so delayed posts run before
            // checking for a started activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Takes the next started intent; null means nothing was launched in that time, and the
            // walk ends.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // The target class is loaded by the component's class name and built with the same
            // intent, so the intent's extras reach it.
            Class<? extends Activity> clazz = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(clazz, next).setup().get();
            System.out.println("界面: " + clazz.getSimpleName());
        }
        // Runs the tasks already due without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("显示的界面: " + current.getClass().getSimpleName());
        printTexts(current.getWindow().getDecorView(), "  ");
        // Only the newest dialog is used, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View screen = current.getWindow().getDecorView();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("对话框:");
            screen = dialog.getWindow().getDecorView();
            printTexts(screen, "  ");
        }
        writePng(screen, new File("target/screen.png"));
    }

    private static void printTexts(View view, String indent) {
        // Invisible and gone views are skipped along with all of their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString();
            // An empty TextView falls back to its hint in brackets; with neither text nor hint,
            // nothing is printed.
            if (text.isEmpty() && tv.getHint() != null) {
                text = "[" + tv.getHint() + "]";
            }
            if (!text.isEmpty()) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private static void writePng(View view, File file) throws Exception {
        // Falls back to 480x800 when the view has no laid-out size.
        int w = view.getWidth() > 0 ? view.getWidth() : 480;
        int h = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        // Creates the target directory when needed.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("截图: " + file.getPath());
    }
}
