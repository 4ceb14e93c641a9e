/*
 * Keeps one transform animation per view and repaints the parent over the old and new screen
 * bounds whenever a property changes. of() fetches or installs the instance. A setter captures the
 * current bounds, stores the new value and invalidates the union of old and new bounds. The
 * framework then calls applyTransformation, which writes alpha and a matrix from buildMatrix into
 * the Transformation. computeBounds uses the same buildMatrix path, so drawing and invalidation
 * agree on where the view lands.
 */
package app.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * A zero-duration animation that applies stored alpha, rotation, scale and translation values to a view.
 */
public final class ViewTransformAnimation extends Animation {

	/**
	 * True when the platform SDK level, parsed from the SDK string, is below Honeycomb.
	 */
	public static final boolean IS_LEGACY = Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.HONEYCOMB;
	
	/**
	 * Maps each view to its animation. The keys are weak, and each animation holds its view only
	 * through a WeakReference, so a cached value does not keep its key alive.
	 */
	private static final WeakHashMap transformCache = new WeakHashMap();
	
	private final WeakReference viewRef;
	private final Camera camera = new Camera();
	private float alpha = 1;
	private float scaleX = 1;
	private float scaleY = 1;
	private float rotationX;
	private float rotationY;
	private float rotationZ;
	private float translationX;
	private float translationY;
	private float pivotX;
	private float pivotY;
	/**
	 * When false, buildMatrix pivots around the view's centre instead of pivotX and pivotY.
	 */
	private boolean hasPivot;
	private final RectF bounds = new RectF();
	private final RectF tempBounds = new RectF();
	private final Matrix matrix = new Matrix();

    /**
     * Zero duration with fill-after keeps the transformation applied after the animation ends.
     * Registering as the view's animation is what makes the framework call applyTransformation.
     */
    private ViewTransformAnimation(View view) {
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference(view);
    }

	/**
	 * Computes where the transformed view lands in parent coordinates: the local rect is mapped
	 * through a freshly reset matrix, then offset by the view's layout position.
	 */
	private void computeBounds(RectF rect, View view) {
		rect.set(0, 0, view.getWidth(), view.getHeight());
		final Matrix matrix = this.matrix;
		matrix.reset();
		buildMatrix(matrix, view);
		matrix.mapRect(rect);
		rect.offset(view.getLeft(), view.getTop());
		// Keeps left at most right and top at most bottom before the rect is unioned or
		// invalidated.
		if (rect.right < rect.left) {
			float f = rect.right;
			rect.right = rect.left;
			rect.left = f;
		}
		if (rect.bottom < rect.top) {
			float f = rect.top;
			rect.top = rect.bottom;
			rect.bottom = f;
		}
	}

	/**
	 * Redraws both the pixels the view leaves and the pixels it moves into. Floor and ceil widen
	 * fractional edges to whole pixels. Does nothing once the view is collected or has no parent.
	 */
	private void invalidateBounds() {
		final View view = (View)viewRef.get();
		if (view != null) {
			ViewParent parent = view.getParent();
			if (parent != null) {
				final RectF bounds = tempBounds;
				computeBounds(bounds, view);
				bounds.union(this.bounds);
				((View)parent).invalidate(
						(int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
						(int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom)
				);
			}
		}
	}
	
	/**
	 * Must run before a field changes, so that bounds holds the position before the change.
	 */
	private void captureBounds() {
		final View view = (View)viewRef.get();
		if (view != null) {
			computeBounds(bounds, view);
		}
	}
	
    private void buildMatrix(Matrix matrix, View view) {
        float width = view.getWidth();
        float height = view.getHeight();
        final boolean hasPivot = this.hasPivot;
        // Without an explicit pivot, transforms centre on the view; for example, a 100x40 view
        // pivots at 50,20.
        float pivotX = hasPivot ? this.pivotX : width / 2f;
        float pivotY = hasPivot ? this.pivotY : height / 2f;
        float rotX = this.rotationX;
        float rotY = this.rotationY;
        float rotZ = this.rotationZ;
        if (rotX != 0f || rotY != 0f || rotZ != 0f) {
            final Camera camera = this.camera;
            camera.save();
            camera.rotateX(rotX);
            camera.rotateY(rotY);
            camera.rotateZ(-rotZ);
            camera.getMatrix(matrix);
            camera.restore();
            // Moving the pivot to the origin before the camera rotation and back after it makes
            // the rotation turn about the pivot.
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }
        float sx = scaleX;
        float sy = scaleY;
        if (sx != 1.0f || sy != 1.0f) {
        	matrix.postScale(sx, sy);
        	// Scaling acts about the origin, so this shift keeps the pivot fixed. Example: width
        	// 100, pivotX 50 and sx 2 give -0.5 * (200 - 100) = -50, which moves the scaled point
        	// at 100 back to 50.
        	matrix.postTranslate(-(pivotX / width) * (sx * width - width), -(pivotY / height) * (sy * height - height));
        }
        matrix.postTranslate(translationX, translationY);
    }
    
    /**
     * Creates and installs a new animation when none is cached or when the view's current
     * animation is no longer the cached one.
     */
    public static ViewTransformAnimation of(View view) {
    	ViewTransformAnimation transformAnimation = (ViewTransformAnimation)transformCache.get(view);
    	if (transformAnimation == null || transformAnimation != view.getAnimation()) {
    		transformAnimation = new ViewTransformAnimation(view);
    		transformCache.put(view, transformAnimation);
    	}
    	return transformAnimation;
    }
    
    @Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
    	final View view = (View)viewRef.get();
    	if (view != null) {
	        t.setAlpha(alpha);
	        buildMatrix(t.getMatrix(), view);
    	}
	}

	/**
	 * @return the translationY
	 */
	public float getTranslationY() {
		return translationY;
	}

	/**
	 * @param translationY the translationY to set
	 */
	public void setTranslationY(float translationY) {
		// Equal values are skipped to avoid needless repaints. The order capture, store,
		// invalidate is needed so that both the old and new areas are redrawn.
		if (this.translationY != translationY) {
			captureBounds();
			this.translationY = translationY;
			invalidateBounds();
		}
	}
	
    /**
     * Converts an absolute top into a translation from the layout top; for example, top 120 with
     * getTop 100 sets translationY to 20. Does nothing once the view is collected.
     */
    public void setY(float top) {
        View view = (View)viewRef.get();
        if (view != null) {
            setTranslationY(top - view.getTop());
        }
    }
}
