package com.cydelor.storyart.activity;

import static com.app.dynamictextlib.AnimatedTextTest.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.storyart.R;
import com.cydelor.storyart.event.VipPromptEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The animated-text list as the gallery opens it: the styles over the picked photo; a VIP one asks for the subscription, a free one goes to the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextAniListActivityTest {

    public static class Prompts {
        final List<VipPromptEvent> events = new ArrayList<>();

        @Subscribe
        public void onVipPrompt(VipPromptEvent event) {
            events.add(event);
        }
    }

    @Test
    public void showsStylesOverPhotoAndHandsTheFreeOneToTheEditor() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // PNG is lossless, so the shown photo can be checked for exactly Color.RED.
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextAniListActivity.class)
                .putExtra("file_path", photo.getPath())
                .putExtra("extra_editpage_rettype", 6);
        // With the choreographer paused, frames run only as advance moves time.
        ShadowChoreographer.setPaused(true);
        TextAniListActivity activity = Robolectric.buildActivity(TextAniListActivity.class, intent).setup().get();
        advance(1200);

        ImageView photoView = activity.findViewById(R.id.iv_text_ani_photo);
        assertEquals(Color.RED, ((BitmapDrawable) photoView.getDrawable()).getBitmap().getPixel(10, 10));
        RecyclerView list = activity.findViewById(R.id.rv_text_ani_list);
        // Position 0 is a VIP style, position 2 a free one.
        assertEquals(3, list.getAdapter().getItemCount());
        View vipItem = list.findViewHolderForAdapterPosition(0).itemView;
        View freeItem = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.VISIBLE, vipItem.findViewById(R.id.iv_vip).getVisibility());
        assertEquals(View.GONE, freeItem.findViewById(R.id.iv_vip).getVisibility());

        Prompts prompts = new Prompts();
        EventBus.getDefault().register(prompts);
        // Unregistered in finally, so the default bus, shared by later tests, never keeps this
        // subscriber.
        try {
            vipItem.performClick();
        } finally {
            EventBus.getDefault().unregister(prompts);
        }
        assertEquals(1, prompts.events.size());
        assertEquals("6", prompts.events.get(0).getSubsFrom());
        // A VIP pick starts nothing and leaves the list open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        freeItem.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A free pick passes the photo and the return type on unchanged and closes the list.
        assertEquals(NewStoryEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(photo.getPath(), next.getStringExtra("file_path"));
        assertEquals(6, next.getIntExtra("extra_editpage_rettype", 0));
        assertTrue(activity.isFinishing());
    }
}
