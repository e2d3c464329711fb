package androidx.databinding;

/**
 * The app's mapper, which DataBindingUtil creates by this name (a Gradle build generates it). Until
 * the project's mapper (app/StoryDataBinderMapper) builds, it registers the watermark library's
 * mapper, which the MV editor's watermark view inflates through.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.example.watermark.WatermarkDataBinderMapper());
    }
}
