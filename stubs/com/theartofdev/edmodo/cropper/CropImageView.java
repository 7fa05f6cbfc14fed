// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper), used under
// Robolectric. It is not that library: only the Guidelines choice exists.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }
}
