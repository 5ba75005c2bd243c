/*
 * Checks the light-scenes screens: listing scenes by name, applying a scene by tapping it,
 * renaming one in its settings, reordering and deleting in edit mode, and removing scene entries
 * when a device is deleted. Scenes are stored with storeScene before the app starts. Results are
 * read back from the list views, from core().devicesManager and from the database, so each change
 * is checked both on screen and in storage.
 */
package net.dortador.illumiWiFi;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Vector;

import standin.ControllerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LightScenesTest extends AppTestBase {

    ListView scenesList() {
        return core().lightScenesFragment.fLightScenesListListViewScenesList;
    }

    void openScenes() {
        click(core().devListFragment.fDevListImageButtonScenesList);
    }

    /**
     * Joins each list child's label with a trailing ';', so two scenes give "Wieczór;Kino;"; only
     * rows that exist as child views are read.
     */
    String sceneNames() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < scenesList().getChildCount(); i++) {
            names.append(((TextView) scenesList().getChildAt(i).findViewById(R.id.scenesListDeviceLabel)).getText()).append(';');
        }
        return names.toString();
    }

    void check(int position) {
        // Clicks the row's own select checkbox, marking that scene for the edit-mode buttons.
        click(row(scenesList(), position).findViewById(R.id.scenesListCheckBoxItemSelect));
    }

    @Test
    public void scenesButtonListsEachSceneByNameAndDevicesButtonGoesBack() {
        // These scenes only need a stored device to refer to.
        CDevice led = addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "A", 9);
        storeScene("Wieczór", led);
        storeScene("Kino", led);
        start();

        openScenes();
        assertEquals(CCore.EFragment.lightScenesFragment, core().currentFragment);
        // Names appear in the order the scenes were stored.
        assertEquals("Wieczór;Kino;", sceneNames());

        click(core().lightScenesFragment.fLightScenesListImageButtonDevicesList);
        assertEquals(CCore.EFragment.devListFragment, core().currentFragment);
    }

    @Test
    public void tapOnASceneSetsAndFadesEachOfItsDevices() throws Exception {
        ControllerStandIn first = standIn("IW");
        ControllerStandIn second = standIn("WL");
        CDevice a = addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "A", first.port);
        CDevice b = addDevice(CDevice.EDevType.ILLUMIWIFILED, 3, 0, "B", second.port);
        a.currentColor = 0x11ff0000;
        b.currentColor = 0x0000ff00;
        // Colour and on flag are set before storeScene, and the scene is expected to carry these
        // values.
        b.lightOn = false;
        storeScene("Wieczór", a, b);
        start();
        openScenes();

        tapRow(scenesList(), 0);
        // Protocol 1 gets white 17 from the top byte 0x11, and on=1.
        waitForLine(first, "FADE_TO_COLOR R=255 G=0 B=0 W=17 on=1 fade=10");
        // An off member on protocol 0 is faded to black, since that format has no on flag.
        waitForLine(second, "FADE_TO_COLOR R=0 G=0 B=0 fade=10");
        assertEquals(0x11ff0000, core().devicesManager.devicesList.get(0).currentColor);
        // Applying the scene also updates the in-memory devices: the first takes the scene colour
        // and the second stays off.
        assertFalse(core().devicesManager.devicesList.get(1).lightOn);
    }

    @Test
    public void longTapShowsTheSceneSettingsAndStoresANewName() {
        CDevice a = addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "A", 9);
        CDevice b = addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "B", 9);
        a.currentColor = 0x00ff0000;
        b.currentColor = 0x0000ff00;
        b.lightOn = false;
        storeScene("Wieczór", a, b);
        start();
        openScenes();

        longTapRow(scenesList(), 0);
        ClightSceneSettingsFragment settings = core().lightSceneSettingsFragment;
        assertEquals("Wieczór", settings.fLightSceneSettingsEditTextLightSceneName.getText().toString());
        ListView colors = settings.fLightSceneSettingsListListViewLightSceneList;
        assertEquals(2, colors.getChildCount());
        assertEquals("A", ((TextView) colors.getChildAt(0).findViewById(R.id.lightSceneColorDeviceLabel)).getText().toString());
        // The on device's colour is shown with alpha forced to ff, and the off device shows as
        // opaque black.
        assertEquals(0xffff0000, ((ColorDrawable) colors.getChildAt(0).findViewById(R.id.lightSceneColorDeviceImage).getBackground()).getColor());
        assertEquals(0xff000000, ((ColorDrawable) colors.getChildAt(1).findViewById(R.id.lightSceneColorDeviceImage).getBackground()).getColor());

        settings.fLightSceneSettingsEditTextLightSceneName.setText("Noc");
        click(settings.fLightSceneSettingsImageButtonOk);
        assertEquals(CCore.EFragment.lightScenesFragment, core().currentFragment);
        // Back on the scene list the new name replaces the old one, and the database holds it as
        // well.
        assertEquals("Noc;", sceneNames());
        Vector<CLightScene> stored = new Vector<CLightScene>();
        db().getLightScenesList(stored);
        assertEquals("Noc", stored.get(0).name);
    }

    @Test
    public void editModeMovesAndDeletesCheckedScenesUntilAccept() {
        CDevice led = addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "A", 9);
        storeScene("1", led);
        storeScene("2", led);
        storeScene("3", led);
        start();
        openScenes();
        ClightScenesListFragment screen = core().lightScenesFragment;

        click(screen.fLightScenesListImageButtonEditMode);
        assertEquals(View.VISIBLE, screen.fLightScenesListImageButtonUp.getVisibility());
        assertEquals(View.VISIBLE, screen.fLightScenesListLayoutImageButtonDelete.getVisibility());
        // Marks the third scene, and Up then moves it one place higher.
        check(2);
        click(screen.fLightScenesListImageButtonUp);
        assertEquals("1;3;2;", sceneNames());

        // The new order survives a restart, so moves reach the database before Accept.
        restart();
        openScenes();
        screen = core().lightScenesFragment;
        assertEquals("1;3;2;", sceneNames());
        click(screen.fLightScenesListImageButtonEditMode);
        check(0);
        // Down moves the checked first scene one place lower, giving 3;1;2.
        click(screen.fLightScenesListImageButtonDown);
        assertEquals("3;1;2;", sceneNames());

        click(screen.fLightScenesListImageButtonDelete);
        // Confirming the dialog deletes the checked scene and also leaves edit mode, which hides
        // the Up button.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("3;2;", sceneNames());
        Vector<CLightScene> stored = new Vector<CLightScene>();
        db().getLightScenesList(stored);
        assertEquals(2, stored.size());
        assertFalse(screen.lightScenesListDataAdapter.editMode);
        assertEquals(View.GONE, screen.fLightScenesListImageButtonUp.getVisibility());

        click(screen.fLightScenesListImageButtonEditMode);
        // Accept leaves edit mode with no changes and shows the edit-mode button again.
        click(screen.fLightScenesListImageButtonAccept);
        assertFalse(screen.lightScenesListDataAdapter.editMode);
        assertEquals(View.VISIBLE, screen.fLightScenesListLayoutImageButtonEditMode.getVisibility());
    }

    @Test
    public void deletingADeviceRemovesItFromScenesAndDropsAnEmptyScene() {
        CDevice a = addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "A", 9);
        CDevice b = addDevice(CDevice.EDevType.ILLUMIWIFILED, 4, 1, "B", 9);
        storeScene("Tylko A", a);
        storeScene("A i B", a, b);
        start();

        click(core().devListFragment.fDevListImageButtonEditMode);
        // Deletes device A from the list in edit mode, confirmed through the dialog.
        click(row(deviceList(), 0).findViewById(R.id.devListCheckBoxItemSelect));
        click(core().devListFragment.fDevListImageButtonDelete);
        answer(DialogInterface.BUTTON_POSITIVE);

        openScenes();
        // The scene holding only A is dropped, and the shared scene keeps only B's entry.
        assertEquals("A i B;", sceneNames());
        assertEquals(1, core().devicesManager.lightScenesList.get(0).lightSceneColors.size());
        assertTrue(core().devicesManager.lightScenesList.get(0).lightSceneColors.get(0).deviceId == b.sqlId);
    }
}
