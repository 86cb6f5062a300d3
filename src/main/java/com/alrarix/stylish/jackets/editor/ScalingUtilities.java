/*
 * Holds only a nested enum naming two scaling modes, CROP and FIT.
 */
package com.alrarix.stylish.jackets.editor;

public class ScalingUtilities {
    public enum ScalingLogic {
        CROP, FIT
    }
}
