/*
 * Runs the real activities under Robolectric against one simulated peripheral. peripheral()
 * prepares a service holding a READ|WRITE|NOTIFY characteristic with its client-config descriptor,
 * grants permissions and installs a connection interceptor that captures the BluetoothGatt the app
 * opens. Most tests call connect() to open MainActivity on that device, drive it with clicks and
 * typed text, and let idle() run queued and delayed main-thread work. They then check toasts, the
 * log text and the last bytes written to the gatt.
 */
package com.torroren.ble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.bluetooth.*;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import cn.wandersnail.ble.*;
import com.google.android.material.tabs.TabLayout;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import java.time.Duration;
import java.util.UUID;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

/** The app's jobs against a peripheral played by Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    static final String ADDR = "AA:BB:CC:DD:EE:01", CHR = "0000ffe1-0000-1000-8000-00805f9b34fb";
    BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(CHR), 2 | 8 | 16, 0); // READ|WRITE|NOTIFY
    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDR);
    BluetoothGatt gatt;
    ActivityController<MainActivity> controller;
    Activity a;

    @Before
    public void peripheral() {
        BluetoothGattService s = new BluetoothGattService(UUID.randomUUID(), 0);
        // Client-config descriptor; Connection writes a notification change only when this
        // descriptor exists.
        c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        s.addCharacteristic(c);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        shadowOf(device).setName("Peri");
        // Runs when the app calls connectGatt: it keeps the gatt and registers the service and
        // notification permission before discovery starts.
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            shadowOf(g).addDiscoverableService(s);
            shadowOf(g).allowCharacteristicNotification(c);
        });
    }

    @After
    public void close() {
        if (controller != null) {
            controller.destroy();
        }
        // EasyBLE is a singleton, so its connections are dropped here to keep tests independent.
        EasyBLE.getInstance().disconnectAllConnections();
    }

    static void idle() {
        // Advances the main looper by 500 ms of virtual time, running posted and delayed tasks,
        // e.g. about five repeats at a 100 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    String send(String data) {
        ((TextView) a.findViewById(R.id.data_et)).setText(data);
        click(R.id.send_btn);
        return getTextOfLatestToast();
    }

    String written() {
        return new String(shadowOf(gatt).getLatestWrittenBytes());
    }

    String sendLetters() {
        ((Spinner) a.findViewById(R.id.main_spinner)).setSelection(1);
        send("ABCDEFGHIJKLMNOPQRSTUVWXY");
        return written();
    }

    void connect() {
        // Opens MainActivity straight from an intent, skipping the scan; setup() runs it to
        // resumed, which starts the connection and so fills gatt.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("device", new Device(device))).setup();
        a = controller.get();
        // Simulates the peripheral accepting; idle() lets the connection and service-discovery
        // callbacks run.
        shadowOf(gatt).notifyConnection(ADDR);
        idle();
        click(R.id.arrow_img);
    }

    @Test
    public void scanListsEachDeviceOnceAndOpensIt() throws Exception {
        a = Launch.launch();
        click(R.id.search_btn);
        for (int rssi : new int[]{-50, -42}) {
            // The same device is reported at -50 then -42 dBm through the shadow's registered
            // callbacks, so one row with -42 is expected.
            shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()
                    .forEach(cb -> cb.onScanResult(1, new ScanResult(device, null, rssi, 0L)));
        }
        idle();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        assertEquals("1 Peri " + ADDR + " -42dBm", list.getChildCount() + " " + text(R.id.name_tv) + " " + text(R.id.mac_tv) + " " + text(R.id.signal_tv));
        list.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ADDR, next.<Device>getParcelableExtra("device").getAddress());
    }

    @Test
    public void connectsShowsBothPagesAndBackDisconnects() {
        connect();
        assertEquals("连接成功！", getTextOfLatestToast());
        TabLayout tabs = a.findViewById(R.id.tablayout);
        assertEquals("Peri " + ADDR + " 蓝牙服务 实时日志",
                text(R.id.name_tv) + " " + text(R.id.mac_tv) + " " + tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        shadowOf(gatt).notifyDisconnection(ADDR);
        idle();
        assertEquals("连接断开", getTextOfLatestToast());
        click(R.id.back_img);
        // Back must finish the activity and close the gatt even after the link has dropped.
        assertTrue(a.isFinishing() && shadowOf(gatt).isClosed());
    }

    @Test
    public void servicesPageNotifiesPicksTheTargetAndReads() {
        connect();
        assertEquals(CHR + " READ, WRITE, NOTIFY", text(R.id.service_uuid_tv_inner) + " " + text(R.id.properties_tv_inner));
        click(R.id.notify_img);
        // The characteristic has NOTIFY, so enabling writes ENABLE_NOTIFICATION_VALUE to the
        // descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals("开启通知", getTextOfLatestToast());
        click(R.id.notify_img);
        assertEquals("关闭通知", getTextOfLatestToast());
        click(R.id.upload_img);
        // Hex input "41 42" becomes bytes 0x41 0x42, which read back as "AB".
        send("41 42");
        assertEquals("AB", written());
        c.setValue(new byte[]{0x5A});
        click(R.id.download_img);
        assertTrue(text(R.id.tv).endsWith(">5A"));
    }

    @Test
    public void sendsCharactersInPackets() {
        connect();
        click(R.id.upload_img);
        assertEquals("UVWXY", sendLetters());
    }

    @Test
    public void repeatsEveryDelayUntilStopped() {
        connect();
        click(R.id.upload_img);
        ((TextView) a.findViewById(R.id.delay_et)).setText("100");
        // Enables repeating: with a 100 ms delay, 500 ms of idle gives at least four log lines;
        // after stopping, at most one more may land.
        click(R.id.check_box);
        send("07");
        assertEquals("停止", text(R.id.send_btn));
        int sent = text(R.id.tv).split("\n").length;
        assertTrue(sent >= 4);
        click(R.id.send_btn);
        assertEquals("发送", text(R.id.send_btn));
        assertTrue(text(R.id.tv).split("\n").length <= sent + 1);
        click(R.id.send_btn);
        ((TextView) a.findViewById(R.id.delay_et)).setText("");
        idle();
        assertEquals("延时格式错误 发送", getTextOfLatestToast() + " " + text(R.id.send_btn));
    }

    InputDialog mtu(String input) {
        click(R.id.mtu_tv);
        InputDialog d = (InputDialog) BaseDialog.getRunningDialogList().get(0);
        d.getDialogImpl().txtInput.setText(input);
        d.getDialogImpl().btnSelectPositive.performClick();
        idle();
        return d;
    }

    @Test
    public void mtuSetsTheWritePacketSize() {
        connect();
        InputDialog d = mtu("30");
        assertEquals("MTU设置 23-517", d.getDialogImpl().txtDialogTitle.getText() + " " + d.getDialogImpl().txtInput.getHint());
        assertEquals("MTU修改成功，新值：30", getTextOfLatestToast());
        click(R.id.upload_img);
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXY", sendLetters());
    }

    @Test
    public void logShowsNotificationsAndWritesInHexOrCharactersAndClears() {
        connect();
        click(R.id.upload_img);
        for (int type = 0; type < 2; type++) {
            ((Spinner) a.findViewById(R.id.spinner)).setSelection(type);
            c.setValue("AB");
            // Calls the three-argument callback, whose default implementation forwards to the
            // two-argument one that Connection overrides.
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, c.getValue());
            send("43");
        }
        // P stands for the characteristic UUID's first part, a 12-character time and '>'. Hex mode
        // logs the notification AB as "41 42" and the sent 43 as "43"; character mode logs them as
        // "AB" and "C".
        assertTrue(text(R.id.tv).matches("P41 42\nP43\nPAB\nPC".replace("P", "0000ffe1-[0-9:.]{12}>")));
        click(R.id.clear_img);
        assertEquals("", text(R.id.tv));
    }

    @Test
    public void refusesBadInput() {
        connect();
        assertEquals("未开启write特征值", send("01"));
        click(R.id.upload_img);
        assertEquals("数据不能为空", send(""));
        assertEquals("数据格式有误", send("01 0G"));
        click(R.id.check_box);
        assertEquals("延时不能为空", send("01"));
        ((TextView) a.findViewById(R.id.delay_et)).setText("1s");
        assertEquals("延时格式错误", send("01"));
        mtu("abc");
        assertEquals("格式错误", getTextOfLatestToast());
        // The expected 257 is BluetoothGatt.GATT_FAILURE, which Connection reports when requestMtu
        // does not start.
        shadowOf(gatt).setGattCallback(null); // the peripheral refuses
        mtu("30");
        assertEquals("MTU修改失败：257", getTextOfLatestToast());
        assertNull(shadowOf(gatt).getLatestWrittenBytes());
    }
}
