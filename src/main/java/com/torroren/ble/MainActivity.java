/*
 * Connects to the device passed in the launching intent and, once services are discovered, builds
 * the screen: listeners, a service page and a log page with tabs, and the name and address. The
 * user picks a write target through the UUIDInnerAdapter send callback. Entered text is then
 * encoded as hex or as characters and written to that target, either once or on a Handler loop
 * that reads its delay again on each tick. An input dialog requests MTU changes. Connection-state
 * and notification events come through the BLE observer registered in onCreate and removed in
 * onDestroy.
 */
package com.torroren.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import cn.wandersnail.ble.Connection;
import cn.wandersnail.ble.ConnectionState;
import cn.wandersnail.ble.Device;
import cn.wandersnail.ble.EasyBLE;
import cn.wandersnail.ble.EventObserver;
import cn.wandersnail.ble.Request;
import cn.wandersnail.ble.RequestBuilderFactory;
import cn.wandersnail.ble.WriteCharacteristicBuilder;
import cn.wandersnail.ble.WriteOptions;
import cn.wandersnail.ble.callback.MtuChangeCallback;
import cn.wandersnail.commons.observer.Observe;
import cn.wandersnail.commons.util.StringUtils;
import cn.wandersnail.commons.util.ToastUtils;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialogx.util.InputInfo;
import com.kongzue.dialogx.util.TextInfo;
import com.torroren.ble.databinding.ActivityMainBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MainActivity extends AppCompatActivity implements EventObserver {
    private ActivityMainBinding binding;
    private Device mDevice;
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * The connection returned by connect; it is used for MTU requests, property checks and writes.
     */
    private Connection connection;
    private static final String TAG = "MainActivity";
    /**
     * Write target service UUID; null until a send callback enables a pair.
     */
    private UUID mServiceUUID;
    private UUID mCharacteristicUUID;
    /**
     * Spinner position: 0 encodes input as space-separated hex, any other value sends each
     * character as one byte.
     */
    private int type;
    /**
     * Mirrors the checkbox; true makes the send button start a repeating loop instead of a single
     * write.
     */
    private boolean circulate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered before connect so state changes caused by the connect call can reach
        // onConnectionStateChanged, which builds the UI.
        EasyBLE.getInstance().registerObserver(this);
        //使用View Binding的方式
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        mDevice = getIntent().getParcelableExtra("device");
        // UI wiring waits for SERVICE_DISCOVERED in onConnectionStateChanged, not here.
        connection = EasyBLE.getInstance().connect(mDevice);

    }

    /**
     * Runs only after services are discovered, so until then the controls have no handlers.
     */
    private void initListener() {

        binding.mtuTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 23-517 range appears only as hint text; any parsed integer is passed to
                // setMtu.
                InputDialog.build()
                        .setOkButton("确定")
                        .setOkTextInfo(new TextInfo().setFontColor(getColor(R.color.normal)))
                        .setInputHintText("23-517")
                        .setInputInfo(new InputInfo().setInputType(InputType.TYPE_CLASS_NUMBER))
                        .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog baseDialog, View v) {
                                String input = baseDialog.getInputText().toString().trim();
                                try {
                                    // Empty or oversized input such as "" or "99999999999" throws
                                    // and is shown as a format-error toast; the dialog is
                                    // dismissed in both cases.
                                    int mtu = Integer.parseInt(input);
                                    setMtu(mtu);
                                } catch (Exception e) {
                                    ToastUtils.showShort("格式错误");
                                }
                                baseDialog.dismiss();
                                return false;
                            }
                        })
                        .setTitle("MTU设置")
                        .show();
            }
        });
        binding.checkBox.addOnCheckedStateChangedListener(new MaterialCheckBox.OnCheckedStateChangedListener() {
            @Override
            public void onCheckedStateChangedListener(@NonNull MaterialCheckBox checkBox, int state) {
                circulate = checkBox.isChecked();
            }
        });
        binding.mainSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                type = i;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        binding.sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button label holds the loop state: "发送" means idle, and any other label
                // means a loop is running. The labels set at start, stop and on a delay error must
                // match this literal.
                if (binding.sendBtn.getText().toString().equals("发送")) {
                    // The delay is only checked here; the runnable parses it again on every tick.
                    if (circulate) {
                        String input = binding.delayEt.getText().toString().trim();
                        if (TextUtils.isEmpty(input)) {
                            ToastUtils.showShort("延时不能为空");
                            return;
                        }
                        try {
                            Integer.parseInt(input);
                        } catch (Exception e) {
                            ToastUtils.showShort("延时格式错误");
                            return;
                        }
                        // post runs the first send at once; the runnable then schedules each
                        // following send.
                        mHandler.post(mRunnable);
                        binding.sendBtn.setText("停止");
                    } else {
                        sendData();
                    }
                } else {
                    // Cancels the pending next tick; a write already handed to the connection is
                    // not affected.
                    mHandler.removeCallbacks(mRunnable);
                    binding.sendBtn.setText("发送");
                }

            }
        });
        binding.backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disconnects before finishing so the link does not outlive the screen.
                EasyBLE.getInstance().disconnectAllConnections();
                finish();
            }
        });
        // A disable event clears both UUIDs whatever pair it names, so disabling any item removes
        // the current write target.
        UUIDInnerAdapter.setOnSendCallBack(new OnSendCallBack() {
            @Override
            public void onSend(BluetoothGattCharacteristic characteristic, boolean enabled, UUID serviceUUID, UUID characteristicUUID) {
                if (enabled) {
                    mServiceUUID = serviceUUID;
                    mCharacteristicUUID = characteristicUUID;
                } else {
                    mServiceUUID = null;
                    mCharacteristicUUID = null;
                }

            }
        });

    }

    private void setMtu(int mtu) {
        // Builds an MTU change request. The callback reports the negotiated value i or the failure
        // status as a toast.
        Request request = new RequestBuilderFactory().
                getChangeMtuBuilder(mtu)
                .setCallback(new MtuChangeCallback() {
                    @Override
                    public void onMtuChanged(@NonNull Request request, int i) {
                        Log.d("提示-", "MTU修改成功，新值：" + i);
                        ToastUtils.showShort("MTU修改成功，新值：" + i);
                    }


                    @Override
                    public void onRequestFailed(@NonNull Request request, int status, int handleMethod, @Nullable Object value) {
                        Log.e(TAG, "onRequestFailed: =============>" + status);
                        ToastUtils.showShort("MTU修改失败：" + status);
                    }
                })
                .build();
        // Queues the request on the connection; the result arrives later through the callback.
        connection.execute(request);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same disconnect as the back image, so both exits drop the link.
        EasyBLE.getInstance().disconnectAllConnections();
    }

    @Override

    public void onCharacteristicRead(@NonNull Request request, @NonNull byte[] value) {
        EventObserver.super.onCharacteristicRead(request, value);
    }

    @Override
    public void onCharacteristicWrite(@NonNull Request request, @Nullable byte[] value) {
        EventObserver.super.onCharacteristicWrite(request, value);

    }

    private void initView() {
        binding.nameTv.setText(mDevice.getName());
        binding.macTv.setText(mDevice.getAddress());
    }

    private void initPagerAdapter() {
        List<Fragment> list = new ArrayList<>();
        // List order sets page order: the service page at 0 and the log page at 1, matching the
        // tab titles in initTab.
        list.add(new ServiceFragment(mDevice));
        list.add(new LogFragment(mDevice));
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getLifecycle(), list);
        binding.viewpager.setAdapter(mViewPagerAdapter);
        // With two pages and a limit of 1, the log page is created while the service page is
        // shown, so it starts logging before its tab is opened.
        binding.viewpager.setOffscreenPageLimit(1);
    }

    private void initTab() {
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(binding.tablayout, binding.viewpager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                switch (position) {
                    case 0:
                        tab.setText("蓝牙服务");
                        break;
                    case 1:
                        tab.setText("实时日志");
                        break;
                    default:
                        break;
                }
            }
        });
        // Must run after the ViewPager2 adapter is set, because TabLayoutMediator.attach requires
        // an adapter.
        tabLayoutMediator.attach();
    }

    /**
     * 是否开启/关闭通知
     *
     * @param request    绑定了观察者的请求结果
     * @param isEnabled  通过NOTIFICATION_ENABLE/NOTIFICATION_DISABLE构build的请求结果。
     *                   如果为true，则表示开启了通知，为false则表示关闭了通知
     */
    @Override
    @Observe
    public void onNotificationChanged(@NonNull Request request, boolean isEnabled) {
        EventObserver.super.onNotificationChanged(request, isEnabled);
        Log.e(TAG, "onNotificationChanged: " + isEnabled);
        // Toast shows whether notification was turned on or off.
        if (isEnabled) {
            ToastUtils.showShort("开启通知");
        } else {
            ToastUtils.showShort("关闭通知");
        }
    }

    /**
     * 连接状态的改变
     *
     * @param device 连接对象
     */
    @Override
    public void onConnectionStateChanged(@NonNull Device device) {
        EventObserver.super.onConnectionStateChanged(device);
        Log.e(TAG, "onConnectionStateChanged: =============>" + device.getConnectionState());
        // CONNECTING shows the wait dialog, and DISCONNECTED or SERVICE_DISCOVERED dismiss it.
        // Other states leave it as it is.
        switch (device.getConnectionState()) {
            case CONNECTING:
                WaitDialog.show("连接中");
                break;
            case DISCONNECTED:
                WaitDialog.dismiss();
                ToastUtils.showShort("连接断开");
                break;
            case SERVICE_DISCOVERED:
                WaitDialog.dismiss();
                break;
            default:
                break;
        }
        // The pager adapter is set before initTab because attaching the tab mediator needs it.
        if (device.getConnectionState() == ConnectionState.SERVICE_DISCOVERED) {
            ToastUtils.showShort("连接成功！");
            initListener();
            initPagerAdapter();
            initTab();
            initView();
        }
    }

    private void writeCharacteristic(UUID serviceUuid, UUID characteristicUuid, String data) throws Exception {
        Log.d("EasyBLE", "开始写入");
        // Type 0 parses data as hex split on spaces; otherwise convertAsciiToByteArray encodes one
        // byte per character, for example "AB" gives 0x41 0x42.
        WriteCharacteristicBuilder writeCharacteristicBuilder = new RequestBuilderFactory().
                getWriteCharacteristicBuilder(serviceUuid, characteristicUuid, type == 0 ? StringUtils.toByteArray(data, " ") : convertAsciiToByteArray(data));
        writeCharacteristicBuilder.setTag("single_write_test");
        // Uses write-without-response when the characteristic advertises it, otherwise the default
        // acknowledged write.
        int writeType =
                connection.hasProperty(serviceUuid, characteristicUuid, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) ?
                        BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE :
                        BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        // Packet size is MTU minus the 3-byte ATT header. At the default MTU of 23 that gives
        // 20-byte packets, so a 100-byte payload goes out as 5 packets 5 ms apart.
        WriteOptions options = new WriteOptions.Builder()
                //配置分包大小
                .setPackageSize(connection.getMtu() - 3)
                //配置每包发送的间隔时间
                .setPackageWriteDelayMillis(5)
                //配置每个请求发送的间隔时间，用于处理多个写特征值请求
                .setRequestWriteDelayMillis(10)
                //配置写完一个请求之后，是否等待收通知之后再写下一个请求
                .setWaitWriteResult(true)
                //配置写类型
                .setWriteType(writeType)
                .build();
        writeCharacteristicBuilder.setWriteOptions(options);
        // Builds the request and runs it on the current connection.
        writeCharacteristicBuilder.build().execute(connection);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so the loop cannot post again after the activity is gone.
        mHandler.removeCallbacks(mRunnable);
        EasyBLE.getInstance().unregisterObserver(this);
    }

    /**
     * The no-argument constructor binds to the looper of the thread that constructs the activity.
     */
    private Handler mHandler = new Handler();
    /**
     * Each tick sends once, then schedules itself after the delay read fresh from the field.
     * Changing the field while the loop runs changes the interval; for example, "500" means the
     * next send comes 500 ms later.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            sendData();
            // 按输入的延时循环发送
            try {
                mHandler.postDelayed(this, Integer.parseInt(binding.delayEt.getText().toString().trim()));
            } catch (Exception e) {
                ToastUtils.showShort("延时格式错误");
                // Resets the label so the next click takes the start path; no new tick was posted,
                // so the loop has ended.
                binding.sendBtn.setText("发送");
            }
        }
    };

    private void sendData() {
        // Both UUIDs are set only through OnSendCallBack with enabled true.
        if (mServiceUUID != null && mCharacteristicUUID != null) {
            // The emptiness check runs before trim, so input of only spaces passes and is written
            // as an empty string.
            if (TextUtils.isEmpty(binding.dataEt.getText())) {
                ToastUtils.showShort("数据不能为空");
                return;
            }
            String data = binding.dataEt.getText().toString().trim();
            try {
                // Any exception from encoding, for example non-hex text in hex mode, or from
                // building the request is shown as a data-format toast.
                writeCharacteristic(mServiceUUID, mCharacteristicUUID, data);
            } catch (Exception e) {
                ToastUtils.showShort("数据格式有误");
            }
        } else {
            ToastUtils.showShort("未开启write特征值");
        }

    }

    /**
     * Keeps only the low 8 bits of each char: 'A' (65) becomes 65 and U+20AC becomes 0xAC. The
     * result length always equals the string length.
     */
    public byte[] convertAsciiToByteArray(String asciiStr) {
        byte[] byteArray = new byte[asciiStr.length()];
        for (int i = 0; i < asciiStr.length(); i++) {
            byteArray[i] = (byte) asciiStr.charAt(i);
        }
        return byteArray;
    }

}
