package androidx.databinding;

/**
 * The mapper DataBindingUtil creates at start: it merges the app's mapper with the libraries'.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // The app's mapper, which brings in the base adapters' mapper through collectDependencies.
        addMapper(new com.cc1.dashcam.DataBinderMapperImpl());
    }
}
