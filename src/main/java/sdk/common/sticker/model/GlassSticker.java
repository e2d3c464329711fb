package sdk.common.sticker.model;

/** A 3D glasses sticker, handed to the native 3D engine unopened. */
public class GlassSticker {
}
