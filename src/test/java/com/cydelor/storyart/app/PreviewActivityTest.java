package com.cydelor.storyart.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.cydelor.common.utils.GsonUtil;
import com.cydelor.mvengine.SlidePlayerViewTest;
import com.cydelor.slideplayerdemo.bean.SlideImageInfo;
import com.cydelor.slideplayersdk.SlideFolder;
import com.cydelor.storyart.R;
import com.cydelor.storyart.bean.StaticModelConfig;
import com.cydelor.storyart.common.bean.ex.LottieInfo;
import com.cydelor.storyart.common.bean.ex.ResInfoParser;
import com.cydelor.storyart.dynamic.SlidePlayerViewForStory;
import com.cydelor.storyart.dynamic.SlidePlayerViewForStoryContainer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The story preview, started as My Stories starts it (its button is hidden in the fragment). */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An animated story over a 50-frame template: photo for image_0, text for text1, music. */
    private File story(String name, boolean dynamic, String photo) throws Exception {
        // 50 frames give the 2000 ms lifetime asserted in the first test.
        File template = SlideFolder.make(new File(tmp.getRoot(), "template/9/" + name), 50, false);
        // The Lottie text runs frames 0 to 20 at 25 fps, i.e. 0.8 s. Its folder text1 matches the
        // element's keyPath.
        write(new File(template, "text1/data_a.json"), "{\"v\":\"5.5.2\",\"fr\":25,\"ip\":0,\"op\":20,\"w\":720,\"h\":1280,\"layers\":[]}");
        File dir = new File(tmp.getRoot(), "story/newtemp_" + name);
        write(new File(dir, "music.m4a"), "m4a");
        // Static stories are built the same way with dynamic false. photo may be empty or name a
        // missing file.
        write(new File(dir, "template_config.json"), "{\"rootPath\":\"" + template + "\",\"is_dynamic_template\":" + dynamic
                + ",\"backgroundMusic\":\"" + new File(dir, "music.m4a") + "\",\"elements\":["
                + "{\"type\":\"image\",\"imageId\":\"image_0\",\"localImageTargetPath\":\"" + photo + "\"},"
                + "{\"type\":\"text\",\"keyPath\":\"text1\",\"placeHolder\":\"Hello story\"}]}");
        return dir;
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    private File photo() throws Exception {
        File file = new File(tmp.getRoot(), "story/photo.jpg");
        file.getParentFile().mkdirs();
        // A black 36×64 JPEG; only its path is compared.
        ImageIO.write(new BufferedImage(36, 64, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    @Test
    public void playsTheAnimatedStoryLoopingAndPausesOnLeave() throws Exception {
        String photo = photo().getPath();
        File still = story("still", false, photo);
        File animated = story("animated", true, photo);
        String music = new File(animated, "music.m4a").getPath();
        // The shadow player plays only sources registered with media info. 5000 ms is the music's
        // duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created, so the test can check that exactly one is made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        ArrayList<File> files = new ArrayList<>();
        // The still story comes first and the animated one second; the container is expected to
        // show the animated story.
        files.add(still);
        files.add(animated);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);
        intent.putExtra("is_from_my_story", true);
        intent.putExtra("file_data", files);
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        SlidePlayerViewForStoryContainer container = controller.get().findViewById(R.id.dynamic_model_view);
        SlidePlayerViewForStory player = container.findViewById(R.id.slide_player);
        FrameLayout texts = container.findViewById(R.id.fl_layout_forLottieText);
        SurfaceTexture surface = new SurfaceTexture(0);
        // The test supplies the texture and calls the listener itself.
        player.setSurfaceTexture(surface);
        player.onSurfaceTextureAvailable(surface, 360, 640);

        // The animated story's template plays, its image slot showing the story's photo.
        SlidePlayerViewTest.waitFor(player::isPlaying);
        assertEquals(2000, player.getSlideInfo().getLifetime());
        assertTrue(player.getSlideInfo().getLayers().size() > 0);
        SlideImageInfo image = player.getSlideImageInfos().get(0);
        assertEquals(photo, image.getCurrentImgPath());
        // Its text layer shows the story's text, and its music plays in a loop.
        assertEquals(1, texts.getChildCount());
        LottieAnimationView text = (LottieAnimationView) texts.getChildAt(0);
        // (Robolectric caps an endless repeat at one, so the text runs its round and ends here.)
        SlidePlayerViewTest.waitFor(() -> text.getComposition() != null && text.getProgress() > 0);
        assertEquals("Hello story", ((LottieDrawable) text.getDrawable()).getTextDelegate().getTextInternal("", "text1"));
        // Only one player: no MediaPlayer is created for the still story's music.
        assertEquals(1, players.size());
        SlidePlayerViewTest.waitFor(players.get(0)::isPlaying);
        assertTrue(players.get(0).isLooping());

        // Past the 2000 ms lifetime it plays again (the pause below then falls far from the loop's restart);
        // the main looper runs meanwhile, as the frame timer's ticks that render and catch the end go there.
        long end = System.currentTimeMillis() + 2300;
        SlidePlayerViewTest.waitFor(() -> System.currentTimeMillis() > end);
        SlidePlayerViewTest.waitFor(player::isPlaying);

        controller.pause();
        SlidePlayerViewTest.waitFor(() -> !player.isPlaying());
        assertFalse(text.isAnimating());
        assertFalse(players.get(0).isPlaying());
        // Back on the screen, all three go on.
        controller.resume();
        // The text animation restarts synchronously on resume, while the slide player is polled.
        assertTrue(text.isAnimating());
        SlidePlayerViewTest.waitFor(player::isPlaying);
        assertTrue(players.get(0).isPlaying());
        controller.pause().stop().destroy();
    }

    @Test
    public void storyRules() throws Exception {
        SlidePlayerViewForStoryContainer container = Robolectric.buildActivity(PreviewActivity.class).setup().get()
                .findViewById(R.id.dynamic_model_view);
        // A static story, and an animated one whose template lacks data.json, don't play.
        assertFalse(container.setStory(story("still", false, "")));
        File broken = story("broken", true, "");
        // The template folder is read back from the story's own config, so the deletion hits the
        // file that story uses.
        String root = GsonUtil.fromJson(new String(Files.readAllBytes(new File(broken, "template_config.json").toPath())),
                StaticModelConfig.class).getRootPath();
        new File(root, "data.json").delete();
        assertFalse(container.setStory(broken));
        // A photo that is gone leaves the template's own image in its slot.
        File dir = story("gone", true, new File(tmp.getRoot(), "missing.jpg").getPath());
        StaticModelConfig config = GsonUtil.fromJson(new String(Files.readAllBytes(new File(dir, "template_config.json").toPath())),
                StaticModelConfig.class);
        // Element 0 of the first list is the image_0 slot, listed first in the config.
        SlideImageInfo image = (SlideImageInfo) SlidePlayerViewForStoryContainer.Companion.parseResInfos(ResInfoParser.Companion,
                container.getContext(), config, new LottieInfo()).getFirst().get(0);
        // When the story's photo is absent, the current path falls back to the template's original
        // image.
        assertEquals(image.getOriImgPath(), image.getCurrentImgPath());
    }
}
