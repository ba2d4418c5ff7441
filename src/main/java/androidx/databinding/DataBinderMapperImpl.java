/*
 * Resolves a layout id to its binding: R.layout.activity_main on a single root view yields a new
 * ActivityMainBinding, while any other layout, any multi-root layout, tag lookups (0) and BR id
 * names (null) resolve to nothing.
 */
package androidx.databinding;

import android.view.View;

import com.torroren.ble.R;
import com.torroren.ble.databinding.ActivityMainBinding;

/** Hand-written for the data-binding compiler, which does not run here; databinding-runtime loads it. */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return layoutId == R.layout.activity_main ? new ActivityMainBinding(component, view) : null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
