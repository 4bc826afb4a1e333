/*
 * Plain data holder for a random-access file, an input stream and an asset flag.
 */
package com.solnotor.honeycombhotelfree;

import java.io.InputStream;
import java.io.RandomAccessFile;

public class kFile {
    public boolean isAsset;
    public RandomAccessFile raF;
    public InputStream     aIS;
}
