// Stand-in for the Ananas image editor's EditImageActivity (not served by any registry here):
// the editing UI is not rebuilt; it saves the source image unchanged at the output path and
// returns that path as "output_path".
package iamutkarshtiwari.github.io.ananas.editimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EditImageActivity extends Activity {

    static final String SOURCE_PATH = "source_path";
    static final String OUTPUT_PATH = "output_path";

    public static void start(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String source = getIntent().getStringExtra(SOURCE_PATH);
        String output = getIntent().getStringExtra(OUTPUT_PATH);
        try {
            if (source == null || output == null) {
                throw new IOException("Missing source or output path");
            }
            copy(new File(source), new File(output));
            Intent result = new Intent();
            result.putExtra(SOURCE_PATH, source);
            result.putExtra(OUTPUT_PATH, output);
            setResult(RESULT_OK, result);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static void copy(File from, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
