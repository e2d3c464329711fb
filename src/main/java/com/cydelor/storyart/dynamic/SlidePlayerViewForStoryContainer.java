package com.cydelor.storyart.dynamic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cydelor.slideplayerdemo.bean.SlideResInfo;
import com.cydelor.slideplayerdemo.bean.SlideTextInfo;
import com.cydelor.storyart.bean.StaticModelConfig;
import com.cydelor.storyart.common.bean.ex.Compose;
import com.cydelor.storyart.common.bean.ex.ComposeConverter;
import com.cydelor.storyart.common.bean.ex.LottieInfo;
import com.cydelor.storyart.common.bean.ex.ResInfoParser;
import com.cydelor.storyart.text.TextInfo;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

/**
 * The dynamic template player view. So far only what StoryEditSaver's video save calls: the
 * template folder's resources and composition, and the user's texts over them.
 */
public class SlidePlayerViewForStoryContainer extends FrameLayout {
    public static final Companion Companion = new Companion();

    public SlidePlayerViewForStoryContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Writes each edited text into the template text layer whose source file its keyPath names. */
    public static void applyTextInfos(List<SlideResInfo> resInfos, List<TextInfo> textInfos) {
        for (SlideResInfo resInfo : resInfos) {
            if (!(resInfo instanceof SlideTextInfo)) {
                continue;
            }
            SlideTextInfo slideText = (SlideTextInfo) resInfo;
            for (TextInfo textInfo : textInfos) {
                String key = textInfo.element == null ? null : textInfo.element.getKeyPath();
                if (key != null && slideText.getSourcePath() != null && slideText.getSourcePath().contains(key)) {
                    slideText.setText(textInfo.text);
                }
            }
        }
    }

    /** The static editor adds no text layers of its own. */
    public static List<SlideTextInfo> toSlideTextInfos(List<TextInfo> textInfos) {
        return new ArrayList<>();
    }

    public static final class Companion {
        public Pair<List<SlideResInfo>, List<SlideTextInfo>> parseResInfos(ResInfoParser.Companion parser, Context context,
                                                                           StaticModelConfig config, LottieInfo lottieInfo) {
            return parser.parseResInfo(context, config.getRootPath(), true);
        }

        public Compose convertCompose(ComposeConverter.Companion converter, Context context, StaticModelConfig config,
                                      LottieInfo lottieInfo) {
            Compose compose = converter.convert(context, config.getRootPath(), true);
            return compose != null ? compose : new Compose();
        }
    }
}
