/*
 * Mutable holder of the three flags that Option saves and reads.
 */
package com.ElreLix.ui;

public class OptionInfo {
    public boolean IsAuto = true;
    public boolean IsAudio = false;
    public boolean isMainEcode = false;
}
