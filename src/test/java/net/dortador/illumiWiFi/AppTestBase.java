/*
 * Tests first seed the app's database through CDataBase, then start() builds MainActivity through
 * Robolectric and idles the main looper so the device list has laid out its rows. Rows, screens
 * and the device manager are then reached through core(), which reads the current activity. Each
 * tap or click helper idles the looper afterwards, so work the app posts runs before the next
 * assertion. Replies from ControllerStandIn threads arrive in real time while the looper runs on
 * Robolectric's paused clock, so waitFor alternates a real sleep with a looper idle. The device
 * data poller thread is stopped and joined before a restart and after every test.
 */
package net.dortador.illumiWiFi;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import standin.ControllerStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: devices written to the app's database, MainActivity started as
 * Android starts it, controller stand-ins on 127.0.0.1 as the devices' peers, and waiting in real
 * time while the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Every ControllerStandIn started through standIn(), so closeDevices() can close each one
     * after the test.
     */
    final List<ControllerStandIn> standIns = new ArrayList<ControllerStandIn>();
    /**
     * Set by start() and replaced by each restart(); it stays null until the first start, which
     * stopPoller() checks.
     */
    ActivityController<MainActivity> controller;
    /**
     * Read and then incremented by addDevice(), so the first device gets position 1 and rows
     * follow the order of the addDevice calls.
     */
    int nextPosition = 1;

    CDataBase db() {
        // A new CDataBase on the Robolectric application for each call; no handle is kept between
        // helpers.
        return new CDataBase(RuntimeEnvironment.getApplication());
    }

    ControllerStandIn standIn(String kind) throws Exception {
        ControllerStandIn standIn = new ControllerStandIn(0, kind);
        // A daemon thread does not keep the JVM alive, so a thread that is still running cannot
        // hold the test run open.
        standIn.setDaemon(true);
        standIn.start();
        standIns.add(standIn);
        return standIn;
    }

    /** Stores a device at 127.0.0.1 and the given port, on, colour 0, fade time 10. */
    CDevice addDevice(CDevice.EDevType type, int channels, int protocol, String name, int port) {
        // LED and LED-group devices get the HSV details layout; every other type gets none.
        CDevice.EDevDetailsLayout layout = (type == CDevice.EDevType.ILLUMIWIFILED || type == CDevice.EDevType.WIFILED_GROUP)
                ? CDevice.EDevDetailsLayout.ddledDevHSVLayout : CDevice.EDevDetailsLayout.ddDevNoLayout;
        CDevice device = new CDevice(type, channels, protocol, 0, layout, name, "127.0.0.1", "", port, 0,
                nextPosition++, 0, 0, null, 10, true, 0.0f, "");
        db().addNewDevice(device);
        return device;
    }

    /**
     * Builds a scene placed after the highest stored scene position, with one colour entry per
     * given device taken from the in-memory object, not re-read from the database.
     */
    CLightScene storeScene(String name, CDevice... devices) {
        CLightScene scene = new CLightScene();
        scene.name = name;
        scene.position = db().getLastLightScenePosition() + 1;
        for (CDevice device : devices) {
            // CLightSceneColor is an inner class, so it is created on the scene that will hold it.
            CLightScene.CLightSceneColor color = scene.new CLightSceneColor();
            color.deviceId = device.sqlId;
            color.sceneColor = device.currentColor;
            color.lightOn = device.lightOn;
            scene.lightSceneColors.add(color);
        }
        db().addNewLightScene(scene);
        return scene;
    }

    /**
     * Reads what is stored now, independent of the activity's in-memory list.
     */
    Vector<CDevice> storedDevices() {
        Vector<CDevice> devices = new Vector<CDevice>();
        db().getDevicesList(devices);
        return devices;
    }

    MainActivity start() {
        // setup() takes the activity through create, start, resume and visible, as Android would
        // on launch.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Closes the activity and starts it again on the same database and preferences. */
    MainActivity restart() {
        // The poller thread is stopped and joined before the activity is destroyed, so it does not
        // outlive the core it serves.
        stopPoller();
        controller.pause().stop().destroy();
        return start();
    }

    CCore core() {
        return controller.get().core;
    }

    /** Runs what the main looper has due, a layout pass included. */
    void idle() {
        // Advances the paused looper clock by 100 ms and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Checks the condition first and returns at once if it already holds; otherwise each round
     * sleeps 50 ms of real time for other threads and then runs 50 ms of looper time for what they
     * posted. The test fails once 15 s of real time pass without the condition holding.
     */
    void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Waits until a stand-in has printed a line that contains the given text. */
    void waitForLine(ControllerStandIn standIn, String text) throws InterruptedException {
        waitFor(text, () -> {
            // The list is read while holding its monitor, so the stream does not walk it while
            // another thread that holds the same lock changes it.
            synchronized (standIn.lines) {
                return standIn.lines.stream().anyMatch(line -> line.contains(text));
            }
        });
    }

    /** Waits until the app's one command sender is free again, as a person's next tap would. */
    void waitForSender() throws InterruptedException {
        // The sender counts as free when it was never created or its thread has ended.
        waitFor("the sender", () -> core().devicesManager.devicesComm.deviceSender == null
                || core().devicesManager.devicesComm.deviceSender.getState() == Thread.State.TERMINATED);
    }

    void click(View view) {
        view.performClick();
        idle();
    }

    ListView deviceList() {
        return core().devListFragment.fDevListListViewDevList;
    }

    View row(ListView list, int position) {
        // getChildAt indexes only the visible children, so the adapter position is shifted by the
        // first visible position; a row scrolled off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    void tapRow(ListView list, int position) {
        // Passes the row view, position and adapter id to the item click listener, as a real tap
        // does.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        idle();
    }

    void longTapRow(ListView list, int position) {
        // The long-click listener is called directly, with the same arguments a real long press
        // delivers.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Presses a button of the dialog on screen. */
    void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // Idles after the press so the dialog's action runs before the test goes on.
        idle();
    }

    void backToList() {
        // Each back press is followed by an idle, so the fragment change has landed before the
        // loop checks again.
        while (core().currentFragment != CCore.EFragment.devListFragment) {
            controller.get().onBackPressed();
            idle();
        }
    }

    void stopPoller() {
        // Nothing to stop before the first start or when no poller thread exists.
        if (controller != null && core().deviceDataGetter != null) {
            core().stopDeviceDataGetterThread();
            try {
                // Waits for the thread to end, so no poll reaches a ControllerStandIn after this
                // returns.
                core().deviceDataGetter.join();
            } catch (InterruptedException e) {
                // Wrapped so that callers such as restart() and the @After method need not declare
                // InterruptedException.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * JUnit runs this after every test, failed ones included, so no poller or ControllerStandIn
     * carries over into the next test.
     */
    @After
    public void closeDevices() {
        stopPoller();
        for (ControllerStandIn standIn : standIns) {
            standIn.close();
        }
    }
}
