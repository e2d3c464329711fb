package com.lanrovo.render.engine.sticker;

/** Extra data handed with a sticker resource to the engine; the code passes it through unopened. */
public class StickerBundle {
}
