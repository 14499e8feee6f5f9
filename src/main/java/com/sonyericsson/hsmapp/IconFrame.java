package com.sonyericsson.hsmapp;

/*
* IconFrame class holds one frame of an icon animation.
*/
public final class IconFrame {
    /*
    * Position offset of the icon in mode 0, icon size in mode 1
    */
    int width;
    /*
    * Original icon size used in mode 1
    */
    int height;
}
