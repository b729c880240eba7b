/*
 * Launches MainActivity as a fresh install under native graphics, then prints the visible text of
 * the first screen and of each showing dialog fragment. It also saves a PNG of the screen with
 * those dialogs drawn on top. The looper is idled after launch so dialogs shown during start are
 * attached before anything is printed or drawn. print() walks the view tree depth first and drops
 * any view that is not visible or not on screen, together with its whole subtree.
 */
package com.ixrovia.forwardingscheduler;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command: launches the app from the launcher intent as a fresh install,
 * prints what the first screen shows and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        AppHost.installedAt(System.currentTimeMillis());
        MainActivity activity = AppHost.launch().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getTitle() + " ==");
        print(screen);
        // The bitmap takes the decor view's laid-out size, so a view with zero width or height
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                View dialog = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
                System.out.println("== dialog " + fragment.getClass().getSimpleName() + " ==");
                print(dialog);
                // Dims everything drawn so far with half-transparent black, alpha 0x80, before
                // each dialog is drawn over it.
                canvas.drawColor(0x80000000);
                canvas.save();
                // Centres the dialog. For a 1080-pixel-wide screen and a 900-pixel dialog the x
                // offset is 90. save and restore undo the translation, so the next dialog is
                // centred from the origin too.
                canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
                dialog.draw(canvas);
                canvas.restore();
            }
        }
        File png = new File("target/start-screen.png");
        // The path is relative to the working directory, whose target folder must already exist.
        // try-with-resources closes the stream even if compress throws. PNG is lossless, so the
        // quality value 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // getGlobalVisibleRect returns false for a view that is wholly clipped, and returning here
        // skips its children as well.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
