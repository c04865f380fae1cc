// Stand-in for the Android-Image-Cropper library's CropImageView (not served by any registry
// here): only its Guidelines option is used.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }

    private CropImageView() {
    }
}
