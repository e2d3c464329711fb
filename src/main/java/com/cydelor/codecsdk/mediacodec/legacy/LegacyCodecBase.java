/*
 * Deprecated abstract base class with no members.
 */
package com.cydelor.codecsdk.mediacodec.legacy;

@Deprecated
public abstract class LegacyCodecBase {
}
