package com.app.dynamictextlib.animations;

/**
 * Runs the animation of one animated text. StaticElement holds the one its editor made for it.
 */
public class DynamicAnimatorManager {
}
