/*
 * Keeps a scrolling log of characteristic data the phone receives or writes over BLE. The fragment
 * registers itself as a BLE event observer when its view is built and unregisters in onDestroy.
 * Each change or write callback builds a grey prefix from the characteristic UUID and the current
 * time. It then renders the bytes as hex or as characters, depending on the spinner, and appends
 * the entry to one shared HTML buffer. The whole buffer is shown again in the TextView, which
 * scrolls to the bottom while the checkbox is checked.
 */
package com.torroren.ble;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import cn.wandersnail.ble.Device;
import cn.wandersnail.ble.EasyBLE;
import cn.wandersnail.ble.EventObserver;
import cn.wandersnail.ble.Request;
import cn.wandersnail.commons.util.DateUtils;
import cn.wandersnail.commons.util.StringUtils;

import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.Date;
import java.util.UUID;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LogFragment extends Fragment implements EventObserver {

    private static final String TAG = "LogFragment";
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    private TextView tv;
    private NestedScrollView mScrollView;
    /**
     * Holds the whole log as HTML from creation or the last clear. Every callback appends to it
     * and re-renders all of it.
     */
    private StringBuilder mStringBuilder = new StringBuilder();
    private UUID serviceUUID;
    private UUID characterUUID;
    /**
     * Starts true, so new entries scroll into view until the checkbox is unchecked.
     */
    private boolean scroll = true;
    private ImageView clearImg;
    private MaterialCheckBox mCheckBox;

    /**
     * Spinner position: 0 logs hex and 1 logs characters. Any other position appends nothing but
     * still re-renders. It is 0 before the first selection event.
     */
    private int strType;
    /**
     * Rebuilt on every event, so it only ever holds the latest entry's prefix.
     */
    private String htmlStr;
    private Device mDevice;

    public LogFragment() {
        // Required empty public constructor
    }

    public LogFragment(Device device) {
        mDevice = device;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LogFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static LogFragment newInstance(String param1, String param2) {
        // Packs the two strings into the argument bundle, which onCreate reads back.
        LogFragment fragment = new LogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is made with a constructor and setArguments is
        // never called.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_log, container, false);
        tv = view.findViewById(R.id.tv);
        mScrollView = view.findViewById(R.id.scrollview);
        mCheckBox = view.findViewById(R.id.checkbox_scroll);

        clearImg = view.findViewById(R.id.clear_img);
        clearImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the view and the buffer must be cleared. If only the TextView were cleared,
                // the next callback would re-render the old entries from the buffer.
                tv.setText("");
                mStringBuilder.setLength(0);
            }
        });
        mCheckBox.addOnCheckedStateChangedListener(new MaterialCheckBox.OnCheckedStateChangedListener() {
            @Override
            public void onCheckedStateChangedListener(@NonNull MaterialCheckBox checkBox, int state) {
                // Reads isChecked() instead of decoding the state int.
                scroll = checkBox.isChecked();
            }
        });
        //注册事件回调
        EasyBLE.getInstance().registerObserver(this);

        AppCompatSpinner spinner = view.findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e(TAG, "onItemSelected: =============>" + i);
                // Only affects later entries; lines already logged keep their format.
                strType = i;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return view;
    }

    /**
     * 特征值数据的接收
     *
     * @param device         设备
     * @param serviceUuid    特征值的服务uuid
     * @param reportUuid     传递数据的特征值uuid
     * @param value          传递过来的数据，如果是未订阅状态，则为读取到的数据；如果是已订阅状态，则为手机端接收到的从机传递过来的数据
     */
    @Override
    public void onCharacteristicChanged(@NonNull Device device, @NonNull UUID serviceUuid,
                                        @NonNull UUID reportUuid, @NonNull byte[] value) {
        EventObserver.super.onCharacteristicChanged(device, serviceUuid, reportUuid, value);

        // Example prefix: UUID 0000ffe1-0000-1000-8000-00805f9b34fb at 12:34:56.789 gives
        // "0000ffe1-12:34:56.789>" in grey. substring(0, 8) takes the first UUID group.
        htmlStr = "<font size=\"2\" color=\""+"#C0C0C0"+"\">"+reportUuid.toString().substring(0,8)+"-"+DateUtils.formatDate(new Date().getTime(),"HH:mm:ss.SSS")+"></font>";
        switch (strType) {
            case 0:
                Log.e(TAG, "收到数据: =============>" + StringUtils.toHex(value));
                mStringBuilder.append(htmlStr).append(StringUtils.toHex(value)).append("<br>");
                break;
            case 1:
                Log.e(TAG, "收到数据: =============>" + bytes2ascii(value));
                // htmlEncode escapes characters such as '<' (byte 0x3C), so raw payload text is
                // not parsed as markup when the buffer is rendered.
                mStringBuilder.append(htmlStr).append(TextUtils.htmlEncode(bytes2ascii(value))).append("<br>");
                break;
            default:
                break;
        }
        // fromHtml parses the entire buffer again, and each "<br>" becomes a line break.
        tv.setText(Html.fromHtml(mStringBuilder.toString()));
        if (scroll) {
            // FOCUS_DOWN scrolls to the bottom so the newest entry is visible.
            mScrollView.fullScroll(View.FOCUS_DOWN);
        }
    }

    /**
     * 特征值的写入结果通知
     *
     * @param request 写特征值的请求
     * @param value   写入的数据
     */
    @Override
    public void onCharacteristicWrite(@NonNull Request request, @Nullable byte[] value) {
        EventObserver.super.onCharacteristicWrite(request, value);
        // Here the UUID comes from the write request. value may be null; bytes2ascii then returns
        // "".
        htmlStr = "<font size=\"2\" color=\""+"#C0C0C0"+"\">"+request.getCharacteristic().toString().substring(0,8)+"-"+DateUtils.formatDate(new Date().getTime(),"HH:mm:ss.SSS")+"></font>";
        switch (strType) {
            case 0:
                Log.e(TAG, "写入数据: =============>" + StringUtils.toHex(value));
                mStringBuilder.append(htmlStr).append(StringUtils.toHex(value)).append("<br>");
                break;
            case 1:
                Log.e(TAG, "收到数据: =============>" + bytes2ascii(value));
                mStringBuilder.append(htmlStr).append(TextUtils.htmlEncode(bytes2ascii(value))).append("<br>");
                break;
            default:
                break;
        }
        tv.setText(Html.fromHtml(mStringBuilder.toString()));
        if (scroll) {
            mScrollView.fullScroll(View.FOCUS_DOWN);
        }
    }

    /**
     * Maps each byte to the char with the same 0-255 code. Example: byte -61 masks to 195, which
     * is 'Ã'. Without the mask, the cast would sign-extend to 0xFFC3.
     */
    private String bytes2ascii(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            int b2 = b & 0xFF; // it is used to be 0~255 and easy to convert it to String
            sb.append((char) b2);
        }
        return sb.toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops delivery of BLE events to this fragment once it is destroyed.
        EasyBLE.getInstance().unregisterObserver(this);
    }
}
