package com.drametec.monking.salt;

/**
 * 本地库 encode 的 Java 接口
 */
public class Encode {

    static {
        // Loads libencode once, when the class is first initialised, before getEK runs.
        System.loadLibrary("encode");
    }

    public static native String getEK();

}
