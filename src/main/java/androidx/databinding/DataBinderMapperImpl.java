package androidx.databinding;

/**
 * The mapper DataBindingUtil creates: it hands each layout of the app to the app's LayoutBinderMapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * Registered once at construction, so every layout lookup goes through the app's
     * LayoutBinderMapper.
     */
    DataBinderMapperImpl() {
        addMapper(new com.elnoro.phoenix.ema.LayoutBinderMapper());
    }
}
