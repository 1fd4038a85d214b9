// Stand-in for a library of the maker that can't be had here: checked exception of the hardware
// security module (SDF) interface, which is not present in this build.
package com.ralvalor.pki.gmssl.sdf;

public class SdfSDKException extends Exception {

    public SdfSDKException(String message) {
        super(message);
    }
}
