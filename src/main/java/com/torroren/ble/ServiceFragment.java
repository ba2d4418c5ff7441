/*
 * Lists one device's GATT services, each row holding a collapsed nested list of that service's
 * characteristics that an arrow expands. The connection and its service list are fetched once in
 * onCreateView and captured by the adapter, so the page shows the services known when its view was
 * created. Notification toggles from the nested rows come back through onInnerItemClick and go out
 * as set-notification requests on that connection.
 */
package com.torroren.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.wandersnail.ble.Connection;
import cn.wandersnail.ble.Device;
import cn.wandersnail.ble.EasyBLE;
import cn.wandersnail.ble.RequestBuilderFactory;

import java.util.List;
import java.util.UUID;

//蓝牙服务：设备的服务，展开后是它的特征值
public class ServiceFragment extends Fragment implements OnInnerItenClick {
    /**
     * Set only by the one-argument constructor.
     */
    private Device mDevice;
    private Connection mConnection;

    /**
     * Fragment needs a public no-argument constructor to re-create the fragment; this one sets no
     * device.
     */
    public ServiceFragment() {
    }

    public ServiceFragment(Device device) {
        mDevice = device;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView uuidRv = (RecyclerView) inflater.inflate(R.layout.fragment_service, container, false);
        mConnection = EasyBLE.getInstance().getConnection(mDevice);
        List<BluetoothGattService> services = mConnection.getGatt().getServices();
        uuidRv.setLayoutManager(new LinearLayoutManager(getContext()));
        uuidRv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_uuid, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ImageView arrowImg = holder.itemView.findViewById(R.id.arrow_img);
                RecyclerView characterRv = holder.itemView.findViewById(R.id.character_rv);
                ((TextView) holder.itemView.findViewById(R.id.service_uuid_tv)).setText(services.get(position).getUuid().toString());
                // A new layout manager and inner adapter are made on every bind because recycled
                // rows move between services; the row is then reset to collapsed so it never shows
                // another service's expanded state.
                characterRv.setLayoutManager(new LinearLayoutManager(getContext()));
                characterRv.setAdapter(new UUIDInnerAdapter(services.get(position), mConnection, ServiceFragment.this));
                characterRv.setVisibility(View.GONE);
                arrowImg.setImageResource(R.drawable.left_icon);
                arrowImg.setOnClickListener(v -> {
                    // The next state comes from the current visibility: a hidden list is shown
                    // with the down arrow, and a shown one is hidden with the left arrow.
                    boolean unfold = characterRv.getVisibility() != View.VISIBLE;
                    characterRv.setVisibility(unfold ? View.VISIBLE : View.GONE);
                    arrowImg.setImageResource(unfold ? R.drawable.down_icon : R.drawable.left_icon);
                });
            }

            @Override
            public int getItemCount() {
                return services.size();
            }
        });
        return uuidRv;
    }

    //开启/关闭通知
    @Override
    public void onInnerItemClick(BluetoothGattCharacteristic gattCharacteristic, boolean enabled, UUID serviceUUID, UUID characteristicUUID) {
        // Each click builds a fresh request; enabled is the state the nested row has just switched
        // to.
        new RequestBuilderFactory().getSetNotificationBuilder(serviceUUID, characteristicUUID, enabled).build().execute(mConnection);
    }
}
