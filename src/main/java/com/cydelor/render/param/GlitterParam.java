package com.cydelor.render.param;

/** Glitter (camera dialect): a colour layer. */
public class GlitterParam extends ParamColor {
}
