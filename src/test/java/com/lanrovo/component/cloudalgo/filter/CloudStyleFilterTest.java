package com.lanrovo.component.cloudalgo.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.cydelor.common.utils.DeviceUtils;
import com.lanrovo.compoent.cloudalgo.common.CloudAlgoConfig;

import instagramstory.maker.unfold.host.CloudAlgoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The art filter uploads a photo to the cloud stand-in, asks for a style and downloads the result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudStyleFilterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CloudAlgoServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The host comes from the manifest's cloud_algo_host meta-data. The server is started
        // there and both configs are pointed at it.
        String host = DeviceUtils.getMetaDataOrDefault(context, "cloud_algo_host", null);
        server = CloudAlgoServer.start(folder.getRoot(), host);
        CloudAlgoConfig.getInstance().setHost(host);
        CloudFilterHost.getInstance().setHost(host);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Bitmap photo(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void styledPhotoComesBackFromTheServer() {
        Bitmap source = photo(Color.rgb(200, 40, 40));
        Bitmap[] result = CloudStyleFilter.applyCloudStyle(context, new Bitmap[]{source}, "negative");
        // The result is a new bitmap, not the source, and keeps its 40 px width.
        assertNotSame(source, result[0]);
        assertEquals(40, result[0].getWidth());
        int pixel = result[0].getPixel(20, 15);
        // This only prints diagnostics: the pixel and the server's file count.
        System.out.println("art filter: " + Integer.toHexString(pixel) + ", server files " + new File(folder.getRoot(), "files").list().length);
        // The negative of (200, 40, 40) is (55, 215, 215); the bounds are set around it.
        assertTrue(Color.red(pixel) < 90 && Color.green(pixel) > 180 && Color.blue(pixel) > 180);
    }

    @Test
    public void failuresGiveTheInputsBack() {
        Bitmap source = photo(Color.BLUE);
        // The server knows no such style.
        assertSame(source, CloudStyleFilter.applyCloudStyle(context, new Bitmap[]{source}, "watercolour")[0]);
        // No server at the host.
        server.stop();
        Bitmap other = photo(Color.GREEN);
        assertSame(other, CloudStyleFilter.applyCloudStyle(context, new Bitmap[]{other}, "negative")[0]);
    }
}
