package androidx.databinding;

/**
 * The app's mapper, which DataBindingUtil creates by this name (a Gradle build generates it). It registers
 * the project's mapper; addMapper registers in turn every mapper that one lists (the data-binding library's,
 * the watermark library's and StoryArtDataBinderMapper), which hand the library layouts on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * Package-private, so only code in androidx.databinding, such as DataBindingUtil, can
     * construct it.
     */
    DataBinderMapperImpl() {
        addMapper(new com.cydelor.storyart.app.StoryDataBinderMapper());
    }
}
