/*
 * Holds the vertex shader shared by the programs: it multiplies each position by uMatrix and each
 * texture coordinate by vMatrix and passes the result's xy on as v_texcoord.
 */
package com.cydelor.opengllib.program;

public final class ShaderSources {

    public static String VERTEX_SHADER =
            " attribute vec4 a_position;"
                    + "attribute vec4 a_texcoord;"
                    + "uniform mat4 uMatrix;"
                    + "uniform mat4 vMatrix;"
                    + "varying vec2 v_texcoord;"
                    + "void main() {"
                    + "   gl_Position = uMatrix*a_position;"
                    + "   v_texcoord = (vMatrix*a_texcoord).xy;"
                    + "}";
}
