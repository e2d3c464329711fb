package androidx.databinding;

/**
 * The app's mapper, which DataBindingUtil creates by this name (a Gradle build generates it). It registers
 * the project's mapper, which hands the library layouts on to its dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.cydelor.storyart.app.StoryDataBinderMapper());
    }
}
