/*
 * Holds fixed integer ids for four animation resources, all in one consecutive block.
 */
package com.calvolia.mscapp;

public final class R$anim {
    public final static int scale_animation = 2130968576;

    public final static int scale_reduce_animation = 2130968577;

    public final static int shap = 2130968578;

    public final static int translate_animation = 2130968579;
}
