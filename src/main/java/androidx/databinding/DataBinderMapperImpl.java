package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil loads by name; it adds the mapper of this app.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.drasato.mbctv.DataBinderMapperImpl());
  }
}
