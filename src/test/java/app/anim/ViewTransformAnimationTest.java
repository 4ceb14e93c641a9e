/*
 * Checks that ViewTransformAnimation.of returns the same proxy for the same view, and that an
 * absolute setY becomes a translation.
 */
package app.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewTransformAnimationTest {
    @Test
    public void setYBecomesATranslationFromTheLayoutTop() {
        View view = new View(RuntimeEnvironment.getApplication());
        // The view's top is 10, so setY(50) should give translationY 50 − 10 = 40.
        view.layout(0, 10, 100, 60);
        ViewTransformAnimation proxy = ViewTransformAnimation.of(view);
        assertSame(proxy, ViewTransformAnimation.of(view));
        proxy.setY(50);
        assertEquals(40f, proxy.getTranslationY(), 0f);

        Transformation t = new Transformation();
        // Also checks that the translation reaches the Transformation matrix's MTRANS_Y entry,
        // which is what moves the view when it is drawn.
        proxy.getTransformation(0, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        assertEquals(40f, values[Matrix.MTRANS_Y], 0f);
    }
}
