package core.preview.listener;

/** Told before each frame is drawn. */
public interface PreviewListener {
    /**
     * This is called once per frame, so the time spent here is added to every frame.
     */
    void onPreview();
}
