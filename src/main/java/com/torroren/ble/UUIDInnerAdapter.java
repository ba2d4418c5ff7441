/*
 * Shows one service's characteristics with their property names and icons for notify, write target
 * and read. Notify taps toggle membership in a static set and tell the OnInnerItenClick listener;
 * upload taps move the single write target and report it through the static OnSendCallBack;
 * download taps send a read request on the connection. Because the notify set and write target are
 * static, icons stay correct when rows are recycled and agree across the adapters of every
 * service.
 */
package com.torroren.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.wandersnail.ble.Connection;
import cn.wandersnail.ble.RequestBuilderFactory;

import java.util.HashSet;
import java.util.Set;
import java.util.StringJoiner;

//特征值：订阅通知、选为写入目标、读取
public class UUIDInnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // the characteristic PROPERTY_ bits 2, 4, 8, 16 and 32
    private static final String[] PROPERTY_NAMES = {"READ", "WRITE NO RESPONSE", "WRITE", "NOTIFY", "INDICATE"};
    /**
     * Null until setOnSendCallBack is called, which must happen before the first upload tap, since
     * that tap calls it.
     */
    private static OnSendCallBack sOnSendCallBack;
    // shared by the adapters of all services
    private static ImageView sCheckedUploadImg;
    /**
     * At most one write target at a time; null means none. Compared by reference.
     */
    private static BluetoothGattCharacteristic sWriteCharacteristic;
    private static final Set<BluetoothGattCharacteristic> sNotifying = new HashSet<>();
    private final BluetoothGattService mService;
    private final Connection mConnection;
    private final OnInnerItenClick mOnInnerItenClick;

    public UUIDInnerAdapter(BluetoothGattService service, Connection connection, OnInnerItenClick onInnerItenClick) {
        mService = service;
        mConnection = connection;
        mOnInnerItenClick = onInnerItenClick;
    }

    public static void setOnSendCallBack(OnSendCallBack onSendCallBack) {
        sOnSendCallBack = onSendCallBack;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_uuid_inner, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BluetoothGattCharacteristic c = mService.getCharacteristics().get(position);
        int p = c.getProperties();
        StringJoiner names = new StringJoiner(", ");
        // Bit 2 << i is tested for i = 0..4, and the shift binds tighter than &. Properties 26
        // (2|8|16) give "READ, WRITE, NOTIFY".
        for (int i = 0; i < PROPERTY_NAMES.length; i++) {
            if ((p & 2 << i) != 0) {
                names.add(PROPERTY_NAMES[i]);
            }
        }
        View view = holder.itemView;
        ImageView notifyImg = view.findViewById(R.id.notify_img);
        ImageView uploadImg = view.findViewById(R.id.upload_img);
        ImageView downloadImg = view.findViewById(R.id.download_img);
        ((TextView) view.findViewById(R.id.service_uuid_tv_inner)).setText(c.getUuid().toString());
        ((TextView) view.findViewById(R.id.properties_tv_inner)).setText(names.toString());
        // 48 is NOTIFY|INDICATE, 12 is either write kind and 2 is READ.
        notifyImg.setVisibility((p & 48) != 0 ? View.VISIBLE : View.GONE);
        uploadImg.setVisibility((p & 12) != 0 ? View.VISIBLE : View.GONE);
        downloadImg.setVisibility((p & 2) != 0 ? View.VISIBLE : View.GONE);
        // Icons are set from the static state on each bind, since a recycled view may have shown
        // another characteristic.
        notifyImg.setImageResource(sNotifying.contains(c) ? R.drawable.notify_checked_icon : R.drawable.notify_icon);
        uploadImg.setImageResource(c == sWriteCharacteristic ? R.drawable.upload_checked_icon : R.drawable.upload_icon);
        notifyImg.setOnClickListener(v -> {
            // Toggles in one expression: if c was absent, add returns true (on); if present, add
            // returns false and remove returns true, so on is false.
            boolean on = sNotifying.add(c) || !sNotifying.remove(c);
            notifyImg.setImageResource(on ? R.drawable.notify_checked_icon : R.drawable.notify_icon);
            mOnInnerItenClick.onInnerItemClick(c, on, mService.getUuid(), c.getUuid());
        });
        uploadImg.setOnClickListener(v -> {
            boolean on = c != sWriteCharacteristic;
            // Unchecks the previously chosen icon, which may sit in another service's adapter, so
            // only one upload icon shows checked.
            if (sCheckedUploadImg != null) {
                sCheckedUploadImg.setImageResource(R.drawable.upload_icon);
            }
            sWriteCharacteristic = on ? c : null;
            sCheckedUploadImg = on ? uploadImg : null;
            uploadImg.setImageResource(on ? R.drawable.upload_checked_icon : R.drawable.upload_icon);
            sOnSendCallBack.onSend(c, on, mService.getUuid(), c.getUuid());
        });
        downloadImg.setOnClickListener(v -> new RequestBuilderFactory()
                .getReadCharacteristicBuilder(mService.getUuid(), c.getUuid()).build().execute(mConnection));
    }

    @Override
    public int getItemCount() {
        return mService.getCharacteristics().size();
    }
}
