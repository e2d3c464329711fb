package com.cydelor.storyart.setting.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydelor.common.utils.DeviceUtils;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.setting.feedback.upload.FeedbackHandler;

import instagramstory.maker.unfold.R;
import instagramstory.maker.unfold.host.FeedbackServer;

import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The feedback screen as the settings row opens it, sending to the feedback server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Rule
    public final TemporaryFolder received = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private FeedbackServer server;
    private FeedbackActivity activity;

    @Before
    public void start() throws Exception {
        AppConfig.getInstance().appContext = app;
        // The server takes the manifest meta-data under FeedbackHandler.META_KEY, or null when it
        // is absent.
        server = FeedbackServer.start(received.getRoot(),
                DeviceUtils.getMetaDataOrDefault(app, FeedbackHandler.META_KEY, null));
        activity = Robolectric.buildActivity(FeedbackActivity.class, new Intent(app, FeedbackActivity.class)).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Sets the file to the full size first, then writes the PNG signature at offset 0. For any
     * size of at least 4 bytes, the length stays exactly size.
     */
    private File image(String name, long size) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        return file;
    }

    private void attach(File file) {
        activity.findViewById(R.id.attach_image).performClick();
        // The attach button must start ACTION_PICK for a result. The test answers it with a file
        // URI, as a picker would.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fill(String email, String description) {
        ((EditText) activity.findViewById(R.id.editText_email)).setText(email);
        ((EditText) activity.findViewById(R.id.editText_description)).setText(description);
    }

    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void aValidFeedbackReachesTheServerWithItsImageAndTheScreenClosesAfterTheNotice() throws Exception {
        File picture = image("crash.png", 2048);
        attach(picture);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_image1).getVisibility());
        // The label is name(sizeKB).extension: 2048 bytes gives "crash(2KB).png".
        assertEquals("crash(2KB).png", ((TextView) activity.findViewById(R.id.tv_des_1)).getText().toString());

        // A second "@" makes the address invalid. Only the hint dialog shows, and the server gets
        // nothing within 300 ms.
        fill("someone@@example", "Export stops at 90%");
        activity.findViewById(R.id.sumbit).performClick();
        assertEquals(app.getString(R.string.str_feedback_email_invalid_hint), dialogText(R.id.rename_dialog_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.rename_dialog_ok).performClick();
        assertNull(server.nextRequest(300));

        fill("someone@example.com", "Export stops at 90%");
        activity.findViewById(R.id.sumbit).performClick();
        // Waits up to 10 s for the upload to arrive.
        File request = server.nextRequest(10000);
        assertNotNull(request);
        Properties fields = new Properties();
        try (FileReader reader = new FileReader(new File(request, "fields.properties"))) {
            fields.load(reader);
        }
        assertEquals("someone@example.com", fields.getProperty("email"));
        assertEquals("Export stops at 90%", fields.getProperty("description"));
        assertEquals(app.getPackageName(), fields.getProperty("packageName"));
        assertNotNull(fields.getProperty("model"));
        // The image arrives byte for byte under its original file name.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(request, "crash.png").toPath()));

        // The notice comes after a fixed 3 s; dismissing it closes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(app.getString(R.string.setting_feedback_dialog_successfully_submitted), dialogText(R.id.description));
        ShadowDialog.getLatestDialog().findViewById(R.id.conform).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkOnlyTheMessageShowsAndNothingIsSent() throws Exception {
        // With no active default network, only the toast shows; nothing is sent and the screen
        // stays open.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        fill("someone@example.com", "Export stops at 90%");
        activity.findViewById(R.id.sumbit).performClick();
        assertEquals(app.getString(R.string.sns_msg_network_unavailable), ShadowToast.getTextOfLatestToast());
        assertNull(server.nextRequest(500));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void imagesOver3MbOrPastTheThirdAreRefusedAndATappedOneCanBeRemoved() throws Exception {
        // 3 × 1024 × 1024 + 1024 = 3,146,752 bytes, which is 1 KB over the limit, so the image is
        // refused and no slot fills.
        attach(image("big.png", 3L * 1024 * 1024 + 1024));
        assertEquals(app.getString(R.string.setting_feedback_less_than_3mb), dialogText(R.id.description));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_image1).getVisibility());

        // Three 1 KB images fill all three slots.
        for (int i = 1; i <= 3; i++) {
            attach(image("shot" + i + ".png", 1024));
        }
        activity.findViewById(R.id.attach_image).performClick();
        // With three slots taken, the picker is not even started; the dialog explains why.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.setting_feedback_3_images_msg), dialogText(R.id.description));
        ShadowDialog.getLatestDialog().dismiss();

        // Tapping the first image and confirming removes it. The rest shift up, so shot2 lands in
        // slot 1 and slot 3 empties.
        activity.findViewById(R.id.iv_img_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("shot2(1KB).png", ((TextView) activity.findViewById(R.id.tv_des_1)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_image3).getVisibility());
    }
}
