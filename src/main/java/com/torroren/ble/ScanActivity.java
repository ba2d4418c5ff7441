/*
 * Scans for BLE peripherals, lists them and, on a tap, stops scanning and opens MainActivity with
 * the chosen Device. The search button starts a scan only when every runtime permission is held;
 * otherwise it requests them and returns. Results go into an address-keyed map that the list
 * adapter reads by position.
 */
package com.torroren.ble;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.wandersnail.ble.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

//扫描设备，点击进入设备页
@SuppressLint("MissingPermission")
public class ScanActivity extends AppCompatActivity implements OnItemClick {
    /**
     * Fixed at class load from the SDK level: Android 12 and later need the scan and connect
     * permissions, while earlier versions need fine location.
     */
    private static final String[] PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Keyed by MAC address. A repeat result replaces the value, but a LinkedHashMap keeps the
     * first insertion position, so a device seen at -50 then -42 dBm stays one row showing -42.
     */
    private final Map<String, Device> mDevices = new LinkedHashMap<>();
    /**
     * Assigned only in startScan after the permission check passes; onItemClick can rely on it
     * because rows come only from results of a started scan.
     */
    private BluetoothLeScanner mScanner;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.item_device, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Device device = device(position);
            View view = holder.itemView;
            ((TextView) view.findViewById(R.id.name_tv)).setText(device.getName() == null ? "未知设备" : device.getName());
            ((TextView) view.findViewById(R.id.mac_tv)).setText(device.getAddress());
            ((TextView) view.findViewById(R.id.signal_tv)).setText(device.getRssi() + "dBm");
            // Reads the position at click time rather than capturing position, so the click
            // follows the row's current place in the adapter.
            view.setOnClickListener(v -> onItemClick(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return mDevices.size();
        }
    };

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Device device = new Device(result.getDevice());
            device.setRssi(result.getRssi());
            mDevices.put(device.getAddress(), device);
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        findViewById(R.id.search_btn).setOnClickListener(v -> startScan());
    }

    private void startScan() {
        if (Arrays.stream(PERMISSIONS).anyMatch(p -> checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED)) {
            //授权后再点搜索
            requestPermissions(PERMISSIONS, 0);
            return;
        }
        mScanner = getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner();
        mDevices.clear();
        mAdapter.notifyDataSetChanged();
        mScanner.startScan(mScanCallback);
    }

    private Device device(int pos) {
        // Rows follow map insertion order: with A then B found, position 1 is B. The values are
        // copied into a new list on each call.
        return new ArrayList<>(mDevices.values()).get(pos);
    }

    @Override
    public void onItemClick(int pos) {
        // Stops scanning first so callbacks no longer change the list; the Device goes in the
        // "device" extra, the same key AppTest uses to open MainActivity.
        mScanner.stopScan(mScanCallback);
        startActivity(new Intent(this, MainActivity.class).putExtra("device", device(pos)));
    }
}
