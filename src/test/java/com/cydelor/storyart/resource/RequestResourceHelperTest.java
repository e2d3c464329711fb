package com.cydelor.storyart.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cydelor.storyart.bean.ResourceData;
import com.cydelor.storyart.common.bean.CateBean;
import com.cydelor.storyart.common.bean.Const;
import com.cydelor.storyart.config.AppConfig;
import com.jeremyliao.liveeventbus.LiveEventBus;

import instagramstory.maker.unfold.host.ResourceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The home catalogue and the country code, fetched from the resource server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequestResourceHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ResourceServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppConfig.getInstance().appContext = app;
        HostProperty.init(app);
        server = ResourceServer.start(folder.getRoot(), Const.mHost);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 100 × 50 ms = 5 s, idling the main looper so results posted to it are delivered.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void catalogueComesFromTheServerFolder() throws Exception {
        File dy = new File(folder.getRoot(), "9/101");
        dy.mkdirs();
        // The name becomes the description, and tipType is read as a number.
        Files.write(new File(dy, "info.properties").toPath(), "name=Neon\ntipType=1\nsubscriptType=2\n".getBytes());
        // Only the length is used: 1234 zero bytes must come back as a package size of 1234.
        Files.write(new File(dy, "package.7z").toPath(), new byte[1234]);
        // A category folder with no files at all.
        new File(folder.getRoot(), "7/201").mkdirs();

        List<List<CateBean>> received = new ArrayList<>();
        LiveEventBus.get(RequestResourceHelper.HOME_RESOURCE_INFO_ATTACHED_KEY, ResourceData.class)
                .observeForever(data -> received.add(data.getResourceData()));
        RequestResourceHelper helper = new RequestResourceHelper(app);
        helper.loadHomeResource(false);
        await(() -> !received.isEmpty());

        List<CateBean> list = received.get(0);
        // The entry from 7/201 comes first and the one from 9/101 second.
        assertEquals(2, list.size());
        CateBean neon = list.get(1);
        assertEquals(101, neon.getId());
        assertEquals("Neon", neon.getDescription());
        assertEquals(1, neon.getTipType());
        assertEquals(1234, neon.getPackageSize());
        // The stored package URL is resolved against the host before comparing.
        assertEquals(Const.mHost + "files/9/101/package.7z",
                com.cydelor.storyart.common.media.ImageUrlBuilder.resolve(app, neon.getPackageUrl()));
        // A folder without package.7z yields no package URL.
        assertNull(list.get(0).getPackageUrl());
        // The cache is keyed by folder number. Folder 9 holds only 101.
        Map<Integer, CateBean> animated = helper.getCachedHomeCateBeans(9);
        assertEquals(1, animated.size());
        assertNotNull(animated.get(101));
    }

    @Test
    public void countryCodeIsStoredForAppConfig() throws Exception {
        Service.CountryCodeApi.INSTANCE.requestCountryCode(app);
        // The country code reads as empty until the request stores one.
        await(() -> !AppConfig.getInstance().getCountryCode().isEmpty());
        assertEquals("US", AppConfig.getInstance().getCountryCode());
    }
}
