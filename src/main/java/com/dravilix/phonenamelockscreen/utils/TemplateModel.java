/*
 * Declares three private int fields: text background, image background and orientation.
 */
package com.dravilix.phonenamelockscreen.utils;

public class TemplateModel {

     private int textBg;

    private int imageBg;

    private int orientation;

}
