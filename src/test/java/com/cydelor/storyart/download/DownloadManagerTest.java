package com.cydelor.storyart.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cydelor.storyart.common.bean.Const;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.m.ResourceUtils;
import com.cydelor.storyart.resource.HostProperty;
import com.cydelor.storyart.resource.RequestResourceHelper;

import instagramstory.maker.unfold.host.ResourceServer;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A template package is fetched from the resource server stand-in and extracted into files/template/<id>/<id>. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ResourceServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.getInstance().appContext = app;
        HostProperty.init(app);
        server = ResourceServer.start(folder.getRoot(), Const.mHost);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> download(int id) throws Exception {
        List<String> events = new ArrayList<>();
        // The path "files/9/<id>/package.7z" is served from 9/<id>/package.7z under the temporary
        // folder, where pack writes it.
        DownloadManager.getInstance().download(id, "files/9/" + id + "/package.7z", "" + id, 3, new DownloadListener2() {
            @Override
            public void onSuccessResult(String resPath, int type, int templateId, int eventCategory, String resPackName) {
                events.add("success " + type + " " + templateId + " " + resPackName);
            }

            @Override
            public void onFailResult() {
                events.add("fail");
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        // Waits at most 100 × 50 ms = 5 s and stops at the first callback. The main looper is
        // idled on each pass so callbacks posted to it can run.
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events;
    }

    private void pack(int id) throws Exception {
        File packDir = new File(folder.getRoot(), "9/" + id);
        packDir.mkdirs();
        // The only entry sits under a "neon/" folder. The test finds template.json directly in the
        // template subdir, so that top folder is not kept on extraction.
        try (SevenZOutputFile out = new SevenZOutputFile(new File(packDir, "package.7z"))) {
            SevenZArchiveEntry entry = new SevenZArchiveEntry();
            entry.setName("neon/template.json");
            out.putArchiveEntry(entry);
            out.write("{\"name\":\"neon\"}".getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }
    }

    @Test
    public void packageIsDownloadedAndExtracted() throws Exception {
        pack(101);
        // "success 3 101 101" means type is the 3 passed in, templateId is the id, and resPackName
        // is the id string.
        assertEquals("[success 3 101 101]", download(101).toString());
        File extracted = new File(ResourceUtils.getTemplateSubDir("101"), "template.json");
        assertTrue(extracted.exists());
        // The downloaded archive must be removed once it is extracted.
        assertFalse(new File(ResourceUtils.getTemplateDir() + "101/101.7z").exists());
    }

    @Test
    public void catalogueWithPreDownloadFetchesAnimatedPackages() throws Exception {
        pack(103);
        // With preDownload true, the catalogue load alone must start this package's download; no
        // direct download call is made.
        new RequestResourceHelper(RuntimeEnvironment.getApplication()).loadHomeResource(true);
        File extracted = new File(ResourceUtils.getTemplateSubDir("103"), "template.json");
        for (int i = 0; i < 100 && !extracted.exists(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(extracted.exists());
    }

    @Test
    public void missingPackageTakesTheFailurePath() throws Exception {
        // Nothing was packed under 9/102, so the request fails and only onFailResult may fire.
        assertEquals("[fail]", download(102).toString());
    }

    @Test
    public void packageThatFailsToExtractTakesTheFailurePath() throws Exception {
        File packDir = new File(folder.getRoot(), "9/104");
        packDir.mkdirs();
        // These bytes download fine but are not a 7z archive, so the extraction failure must still
        // end in onFailResult.
        Files.write(new File(packDir, "package.7z").toPath(), "not an archive".getBytes(StandardCharsets.UTF_8));
        assertEquals("[fail]", download(104).toString());
    }
}
