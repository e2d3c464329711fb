/*
 * Serializes the state of a template being edited into one JSON string, and parses such a string
 * back into a TemplateConfigBean. buildTemplateJson writes the top-level settings, then a cells
 * array from the StoryCell slots, then a text array from the stick widgets. While doing so it asks
 * each image cell to save its image under templateDir, so building the string also writes files.
 * parseTemplateConfig hands the string to GsonUtil.
 */
package com.cydelor.storyart.m;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.cydelor.common.utils.GsonUtil;
import com.cydelor.storyart.bean.TemplateConfigBean;
import com.cydelor.storyart.core.StoryCell;
import com.cydelor.storyart.editor.enhance.StickWidget;

import java.util.List;

/**
 * Desc Template Config Data Manager
 */
public class TemplateConfigParser {

    private static final String TAG = "JsonUtil";

    /**
     * imageCells may be null or empty, which gives an empty cells array, but textList must not be
     * null. Boxed Boolean arguments that are null are written as JSON null by Gson.
     */
    public static String buildTemplateJson(String currentTemplatePath,
                                           StoryCell[] imageCells, String templateDir,
                                           List<StickWidget> textList, String sourcePath,
                                           Boolean isLocalResource, int type, String productId,
                                           Boolean isFreePuzzle, int index, boolean isDynamic,
                                           String backgroundMusic, String bgmName) {
        // Key names used in the image branch; the video branch writes the literal "video" key.
        final String IMAGE = "image";
        final String VIDEO = "video";
        JsonObject js = new JsonObject();

        js.addProperty("original_image", sourcePath);
        js.addProperty("mIsLocalResource", isLocalResource);
        js.addProperty("mTipType", type);
        // 内购标识Id
        js.addProperty("mProductId", productId);

        // 类型
        js.addProperty("type", "template");
        js.addProperty("template_path", currentTemplatePath);

        // 记录当前素材是 自由拼图 或 拼图模板
        js.addProperty("is_free_puzzle_template", isFreePuzzle);

        //作为自由拼图时,特定的背景索引值
        js.addProperty("free_puzzle_template_bg", index);

        // 记录当前素材是 动态 或 普通模板
        js.addProperty("is_dynamic_template", isDynamic);

        // Dynamic Feature - 背景音乐
        js.addProperty("backgroundMusic", backgroundMusic);
        js.addProperty("backgroundMusicName", bgmName);

        float[] value;
        JsonArray cellArray = new JsonArray();

        if (imageCells != null && imageCells.length > 0) {
            for (int i = 0; i < imageCells.length; i++) {
                // Cells whose getEditable() is true are left out entirely, while image_id keeps
                // the slot index i. So ids in the array can skip numbers, for example 0 and 2 when
                // slot 1 is skipped.
                if (imageCells[i].getEditable()) continue;
                // A cell with a video view is written as a video cell. All its fields come from
                // getVideoInfo(), which therefore must be non-null here.
                if (imageCells[i].getVideoView() != null) {
                    JsonObject js2 = new JsonObject();
                    js2.addProperty("video", true);
                    js2.addProperty("image_id", i);
                    js2.addProperty("videoPath", imageCells[i].getVideoInfo().getVideoPath());
                    js2.addProperty("videoClipPath", imageCells[i].getVideoInfo().getClipPath());
                    js2.addProperty("videoThumbnailPath", imageCells[i].getVideoInfo().getThumbnailPath());
                    js2.addProperty("videoWidth",
                            imageCells[i].getVideoInfo().getVideoWidth());
                    js2.addProperty("videoHeight",
                            imageCells[i].getVideoInfo().getVideoHeight());

                    js2.addProperty("videoDuration",
                            imageCells[i].getVideoInfo().getDuration());
                    js2.addProperty("videoStartTime",
                            imageCells[i].getVideoInfo().getStartTime());
                    js2.addProperty("videoEndTime",
                            imageCells[i].getVideoInfo().getEndTime());

                    js2.addProperty("videoOrientation",
                            imageCells[i].getVideoInfo().getOrientation());
                    js2.addProperty("videoMute",
                            imageCells[i].getVideoInfo().isMute());

                    js2.addProperty("transVideoPath", imageCells[i].getVideoInfo().getTransPath());
                    js2.addProperty("transVideoWidth", imageCells[i].getVideoInfo().getTransWidth());
                    js2.addProperty("transVideoHeight", imageCells[i].getVideoInfo().getTransHeight());

                    // Each matrix array is flattened into nine numbered keys, so the arrays
                    // returned must hold at least nine values.
                    value = imageCells[i].getImageMatrixValues();
                    for (int j = 0; j < 9; j++) {
                        js2.addProperty("image_matrix_" + j, value[j]);
                    }
                    value = imageCells[i].getVideoMatrixValues();
                    for (int j = 0; j < 9; j++) {
                        js2.addProperty("dy_video_matrix_" + j, value[j]);
                    }
                    cellArray.add(js2);
                } else {
                    JsonObject js2 = new JsonObject();
                    js2.addProperty(VIDEO, false);
                    js2.addProperty("image_id", i);
                    // 立即获取图片宽高
                    js2.addProperty("image_width", imageCells[i].getBitmapWidth());
                    js2.addProperty("image_height", imageCells[i].getBitmapHeight());

                    // 保存图片, 并获取文件路径
                    js2.addProperty(IMAGE, imageCells[i].saveTemplateImage(templateDir,
                            imageCells.length, i));
                    value = imageCells[i].getImageMatrixValues();
                    for (int j = 0; j < 9; j++) {
                        js2.addProperty("image_matrix_" + j, value[j]);
                    }

                    value = imageCells[i].getDrawMatrixValues();
                    for (int j = 0; j < 9; j++) {
                        js2.addProperty("dy_image_matrix_" + j,
                                value[j]);
                    }
                    // Always false at this point, since cells whose getEditable() is true were
                    // skipped at the top of the loop.
                    js2.addProperty("image_orgin_status", imageCells[i].getEditable());
                    cellArray.add(js2);
                }
            }
        }
        js.add("cells", cellArray);

        JsonArray textArray = new JsonArray();
        // Each widget's list index i becomes its id or bitmap_id. Mode 0 widgets become text
        // entries, mode 1 widgets become bitmap entries, and any other mode is left out, so ids
        // can skip numbers.
        for (int i = 0; i < textList.size(); i++) {  //文本区域信息按行写入JS
            if (textList.get(i).getMode() == 0) { // 文本
                JsonObject js2 = new JsonObject();
                js2.addProperty("id", i);
                js2.addProperty("cell_type", "text");
                js2.addProperty("text_content", textList.get(i).getTextContent());
                // Keys are paired with getters exactly as written, for example center_x holds
                // getContentWidth() and color holds getLineCount(). Code reading these entries
                // relies on this pairing, not on the key names.
                js2.addProperty("center_x", textList.get(i).getContentWidth());
                js2.addProperty("center_y", textList.get(i).getContentHeight());
                js2.addProperty("front_size", textList.get(i).getSkewX());
                js2.addProperty("color_index", textList.get(i).getMaxLength());
                js2.addProperty("color", textList.get(i).getLineCount());
                js2.addProperty("align_index", textList.get(i).getSpacing());
                js2.addProperty("space_h", textList.get(i).getSkewY());
                js2.addProperty("line_space_h", textList.get(i).getCurrentScale());
                js2.addProperty("rotation", textList.get(i).getRotation());
                js2.addProperty("texture_index", textList.get(i).getStrokeColor());
                js2.addProperty("type_face_index", textList.get(i).getStrokeWidth());
                js2.addProperty("type_face_name", textList.get(i).getFontName());
                for (int j = 0; j < 9; j++) {
                    // textbox_matrix_ takes the widget's matrix and text_matrix_ its inverse; both
                    // arrays are fetched again on every step of the loop.
                    js2.addProperty("textbox_matrix_" + j, textList.get(i).getMatrixValues()[j]);
                    js2.addProperty("text_matrix_" + j, textList.get(i).getInverseMatrixValues()[j]);
                }

                textArray.add(js2);
            } else if (textList.get(i).getMode() == 1) { // 贴图
                JsonObject js2 = new JsonObject();
                js2.addProperty("bitmap_id", i);
                js2.addProperty("cell_type", "bitmap");
                // getBitmap() must be non-null for mode 1 widgets. Only its size is stored here,
                // and the image itself is referenced through getLabel() as bitmap_path.
                js2.addProperty("bitmap_width", textList.get(i).getBitmap().getWidth());
                js2.addProperty("bitmap_height", textList.get(i).getBitmap().getHeight());
                js2.addProperty("bitmap_path", textList.get(i).getLabel());
                for (int j = 0; j < 9; j++) {
                    js2.addProperty("bitmap_matrix_" + j, textList.get(i).getMatrixValues()[j]);
                }

                textArray.add(js2);
            }
        }
        js.add("text", textArray);

        // Logs the whole JSON at debug level, which grows with the number of cells and widgets.
        Log.d(TAG, "create JSON ------> " + js.toString());
        return js.toString();
    }

    /**
     * 根据模板制作的配置信息Json串，解析模板信息<p>
     * 测试Json字符串
     * <pre>
     *  mTipType = 1;
     *       mProductId = goldcoin;
     *       mIsLocalResource = true;
     *       type = template;
     *       template_path = /mnt/sdcard/Dcim/InstaStory/templates/Template1;
     *       cells = ......;
     *       original_image = /storage/emulated/0/DCIM/Camera/IMG20170323172236.jpg;
     * </pre>
     *
     * @param jsonString 生成好的Config Json串
     */
    public static TemplateConfigBean parseTemplateConfig(String jsonString) {
        // Null or empty input returns null without calling Gson.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        Log.d(TAG, "getTemplateConfigJson jsonString = " + jsonString);

        return GsonUtil.fromJson(jsonString, TemplateConfigBean.class);
    }
}
