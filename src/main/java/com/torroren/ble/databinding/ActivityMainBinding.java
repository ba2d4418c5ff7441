/*
 * Holds the views of the activity_main layout as typed fields, each looked up once by id from the
 * given root in the constructor. It has no variables or expressions: setVariable refuses every id,
 * field changes are ignored, and executeBindings and invalidateAll do nothing, so the object only
 * serves as a view holder.
 */
package com.torroren.ble.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.tabs.TabLayout;
import com.torroren.ble.R;

/** Hand-written for the data-binding compiler, which does not run here. */
public class ActivityMainBinding extends ViewDataBinding {
    public final ImageView backImg;
    public final TextView nameTv;
    public final TextView macTv;
    public final TextView mtuTv;
    public final TabLayout tablayout;
    public final ViewPager2 viewpager;
    public final EditText dataEt;
    public final EditText delayEt;
    public final MaterialCheckBox checkBox;
    public final AppCompatSpinner mainSpinner;
    public final Button sendBtn;

    public ActivityMainBinding(Object bindingComponent, View root) {
        // Declares 0 observable local fields, matching onFieldChange, which tracks none.
        super(bindingComponent, root, 0);
        // findViewById gives null when the layout lacks the id, leaving that field null.
        backImg = root.findViewById(R.id.back_img);
        nameTv = root.findViewById(R.id.name_tv);
        macTv = root.findViewById(R.id.mac_tv);
        mtuTv = root.findViewById(R.id.mtu_tv);
        tablayout = root.findViewById(R.id.tablayout);
        viewpager = root.findViewById(R.id.viewpager);
        dataEt = root.findViewById(R.id.data_et);
        delayEt = root.findViewById(R.id.delay_et);
        checkBox = root.findViewById(R.id.check_box);
        mainSpinner = root.findViewById(R.id.main_spinner);
        sendBtn = root.findViewById(R.id.send_btn);
        // Tags the root with this binding so the data-binding runtime can find it from the view.
        setRootTag(root);
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // No pending work is ever reported, since nothing is bound.
        return false;
    }
}
