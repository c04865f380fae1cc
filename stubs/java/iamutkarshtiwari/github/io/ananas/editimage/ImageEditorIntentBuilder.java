// Stand-in for the Ananas image editor's ImageEditorIntentBuilder (not served by any registry
// here): builds the Intent that starts EditImageActivity with the source and output paths.
package iamutkarshtiwari.github.io.ananas.editimage;

import android.content.Context;
import android.content.Intent;

public class ImageEditorIntentBuilder {

    private final String sourcePath;
    private final String outputPath;
    private final Intent intent;

    public ImageEditorIntentBuilder(Context context, String sourcePath, String outputPath) {
        this.sourcePath = sourcePath;
        this.outputPath = outputPath;
        this.intent = new Intent(context, EditImageActivity.class);
    }

    /**
     * The feature extras set here are never read by EditImageActivity in this stub, so unlike
     * Ananas, where they switch on editor tools, they change nothing in the result.
     */
    public ImageEditorIntentBuilder withAddText() {
        intent.putExtra("add_text_feature", true);
        return this;
    }

    public ImageEditorIntentBuilder withPaintFeature() {
        intent.putExtra("paint_feature", true);
        return this;
    }

    public ImageEditorIntentBuilder withRotateFeature() {
        intent.putExtra("rotate_feature", true);
        return this;
    }

    public ImageEditorIntentBuilder withCropFeature() {
        intent.putExtra("crop_feature", true);
        return this;
    }

    public ImageEditorIntentBuilder forcePortrait(boolean force) {
        intent.putExtra("force_portrait", force);
        return this;
    }

    public Intent build() throws Exception {
        if (sourcePath == null || sourcePath.isEmpty()) {
            throw new Exception("The source image path is empty");
        }
        if (outputPath == null || outputPath.isEmpty()) {
            throw new Exception("The output image path is empty");
        }
        intent.putExtra(EditImageActivity.SOURCE_PATH, sourcePath);
        intent.putExtra(EditImageActivity.OUTPUT_PATH, outputPath);
        return intent;
    }
}
