package com.cc1.dashcam;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cc1.dashcam.databinding.ActivityHealthCheckBindingImpl;
import com.cc1.dashcam.databinding.ActivityKinesisStreamBindingImpl;
import com.cc1.dashcam.databinding.ActivityLoginBindingImpl;
import com.cc1.dashcam.databinding.ActivityPlayerBindingImpl;
import com.cc1.dashcam.databinding.ActivityUpdateBindingImpl;
import com.cc1.dashcam.databinding.ActivityUploadBindingImpl;
import com.cc1.dashcam.databinding.ActivityVideosListingBindingImpl;
import com.cc1.dashcam.databinding.FragmentVideosBindingImpl;
import com.cc1.dashcam.databinding.RowVideoBindingImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the binding of each data-bound layout, checking the root tag its layout carries.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * LAYOUTS and NAMES run in parallel: entry i of each is the same layout, and i also picks the
     * case in getDataBinder's switch.
     */
    private static final int[] LAYOUTS = {
            R.layout.activity_health_check, R.layout.activity_kinesis_stream, R.layout.activity_login,
            R.layout.activity_player, R.layout.activity_update, R.layout.activity_upload,
            R.layout.activity_videos_listing, R.layout.fragment_videos, R.layout.row_video};
    private static final String[] NAMES = {
            "activity_health_check", "activity_kinesis_stream", "activity_login",
            "activity_player", "activity_update", "activity_upload",
            "activity_videos_listing", "fragment_videos", "row_video"};
    /**
     * Indexed by the ids in BR, so its order must match theirs.
     */
    private static final String[] BR_NAMES = {"_all", "handler", "model"};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // -1 means this mapper does not own the layout, and null is returned so other mappers can
        // try it.
        int index = -1;
        for (int i = 0; i < LAYOUTS.length; i++) {
            if (LAYOUTS[i] == layoutId) index = i;
        }
        if (index < 0) return null;
        Object tag = view.getTag();
        // The root must carry the tag "layout/<name>_0", for example "layout/row_video_0" for
        // row_video.
        if (tag == null) throw new RuntimeException("view must have a tag");
        if (!("layout/" + NAMES[index] + "_0").equals(tag)) {
            throw new IllegalArgumentException("The tag for " + NAMES[index] + " is invalid. Received: " + tag);
        }
        switch (index) {
            case 0: return new ActivityHealthCheckBindingImpl(component, view);
            case 1: return new ActivityKinesisStreamBindingImpl(component, view);
            case 2: return new ActivityLoginBindingImpl(component, view);
            case 3: return new ActivityPlayerBindingImpl(component, view);
            case 4: return new ActivityUpdateBindingImpl(component, view);
            case 5: return new ActivityUploadBindingImpl(component, view);
            case 6: return new ActivityVideosListingBindingImpl(component, view);
            case 7: return new FragmentVideosBindingImpl(component, view);
            // Index 8, row_video, falls to default, so a new layout needs its own case above it.
            default: return new RowVideoBindingImpl(component, view);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Layouts with several roots are not handled here; this always returns null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        for (int i = 0; i < NAMES.length; i++) {
            if (("layout/" + NAMES[i] + "_0").equals(tag)) return LAYOUTS[i];
        }
        // 0 means the tag names none of these layouts.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // An out-of-range id gives null rather than throwing.
        return localId >= 0 && localId < BR_NAMES.length ? BR_NAMES[localId] : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The base adapters' mapper is merged in as a dependency of this one.
        List<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
