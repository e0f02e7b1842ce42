/*
 * Emulates View transform properties on any API level with a zero-duration Animation attached to
 * the view. The setters store alpha, rotation, scale and translation, and applyTransformation
 * turns them into the frame's alpha and matrix. obtain keeps one instance per view, and each
 * geometry change invalidates the parent over the old and new transformed bounds.
 */
package com.dalnonix.appszoomsdk.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Animation that controls all transformation related View properties.
 * 
 * Once an animation is created (and obtained), it is immediately attached to the target View,
 * and can then be modified at any time to apply a transformation to the View.
 */
public final class ViewTransformAnimation extends Animation {

	/**
	 * Build.VERSION.SDK is a string, so it is parsed; below API 11, View has no native transform
	 * properties such as setAlpha or setRotation.
	 */
	public static final boolean legacy = Integer.valueOf( Build.VERSION.SDK ) < 11;

	/**
	 * Weak keys let a view be collected even while its animation is cached.
	 */
	private static final WeakHashMap<View, ViewTransformAnimation> viewCache = new WeakHashMap<View, ViewTransformAnimation>();

	private final WeakReference<View>  viewRef;
	/**
	 * Holds the transformed bounds captured by saveBounds before a change; invalidateBounds unions
	 * them with the new bounds.
	 */
	private final RectF                viewBounds = new RectF();
	private final RectF                tempBounds = new RectF();
	private final Matrix               transformMatrix = new Matrix();
	private final Camera               camera= new Camera();

	/**
	 * Without a pivot, rotation and scale happen about the view's center.
	 */
	private boolean  usePivot;
	private float    pivotX, pivotY;
	private float    alpha = 1;
	private float    rotationX, rotationY, rotationZ;
	private float    scaleX = 1, scaleY = 1;
	private float	 translationX, translationY;

	public static ViewTransformAnimation obtain( View view ) {
		ViewTransformAnimation animation = viewCache.get( view );
		// A cached instance is reused only while it is still the view's animation. If other code
		// replaced or cleared it, a fresh one with default values is attached, which drops the
		// earlier transform.
		if( animation == null || animation != view.getAnimation() ) {
			animation = new ViewTransformAnimation( view );
			viewCache.put( view, animation );
		}
		return animation;
	}

	private ViewTransformAnimation( View view ) {
		// Zero duration with fill-after keeps the transformation applied after the animation ends,
		// so it acts as a standing transform.
		setDuration( 0 );
		setFillAfter( true );

		view.setAnimation( this );
		this.viewRef = new WeakReference<View>( view );
	}

	
	public float getAlpha() {
		return alpha;
	}

	
	/**
	 * Alpha doesn't change the bounds, so invalidating the view alone is enough.
	 */
	public void setAlpha( float alpha ) {
		if( this.alpha != alpha ) {
			this.alpha = alpha;

			View view = viewRef.get();
			if( view != null ) {
				view.invalidate();
			}
		}
	}

	
	public float getRotationZ() {
		return this.rotationZ;
	}

	
	/**
	 * Each geometry setter captures the old bounds before writing the field and invalidates
	 * afterwards, so the parent redraws both where the view was and where it is now.
	 */
	public void setRotationZ( float rotationZ ) {
		if( this.rotationZ != rotationZ ) {
			saveBounds();
			this.rotationZ = rotationZ;
			invalidateBounds();
		}
	}

	
	public float getRotationX() {
		return this.rotationX;
	}

	
	public void setRotationX( float rotationX ) {
		if( this.rotationX != rotationX ) {
			saveBounds();
			this.rotationX = rotationX;
			invalidateBounds();
		}
	}

	
	public float getRotationY() {
		return this.rotationY;
	}

	
	public void setRotationY( float rotationY ) {
		if( this.rotationY != rotationY ) {
			saveBounds();
			this.rotationY = rotationY;
			invalidateBounds();
		}
	}

	
	public float getScaleX() {
		return this.scaleX;
	}

	
	public void setScaleX( float scaleX ) {
		if( this.scaleX != scaleX ) {
			saveBounds();
			this.scaleX = scaleX;
			invalidateBounds();
		}
	}

	
	public float getScaleY() {
		return this.scaleY;
	}

	
	public void setScaleY( float scaleY ) {
		if( this.scaleY != scaleY ) {
			saveBounds();
			this.scaleY = scaleY;
			invalidateBounds();
		}
	}

	
	public float getTranslationX() {
		return this.translationX;
	}

	
	public void setTranslationX( float translationX ) {
		if( this.translationX != translationX ) {
			saveBounds();
			this.translationX = translationX;
			invalidateBounds();
		}
	}

	
	public float getTranslationY() {
		return translationY;
	}

	
	public void setTranslationY( float translationY ) {
		if( this.translationY != translationY ) {
			saveBounds();
			this.translationY = translationY;
			invalidateBounds();
		}
	}

	
	public float getX() {
		View view = viewRef.get();
		if( view == null ) return 0;
		return view.getLeft() + translationX;
	}

	
	/**
	 * Converts an absolute position into a translation from the laid-out left edge: with left 100,
	 * setX(130) gives translationX 30.
	 */
	public void setX( float x ) {
		View view = viewRef.get();
		if( view != null ) {
			setTranslationX( x - view.getLeft() );
		}
	}

	
	public float getY() {
		View view = viewRef.get();
		if( view == null ) return 0;
		return view.getTop() + translationY;
	}

	
	public void setY( float y ) {
		View view = viewRef.get();
		if( view != null ) {
			setTranslationY( y - view.getTop() );
		}
	}


	private void saveBounds() {
		// Compute affected bounds before new transformation
		View view = viewRef.get();
		if( view != null ) {
			computeBounds( viewBounds, view );
		}
	}

	private void invalidateBounds() {
		// Invalidate both new bounds and old bounds
		View view = viewRef.get();
		// Without a parent there is nothing to redraw into; floor and ceil below round the float
		// rect outward so partly covered pixels are included.
		if( view == null || view.getParent() == null ) return;
		RectF invalidBounds = tempBounds;
		computeBounds( invalidBounds, view );
		invalidBounds.union( viewBounds );
		((View) view.getParent()).invalidate( 
				(int) Math.floor( invalidBounds.left ), 
				(int) Math.floor( invalidBounds.top ), 
				(int) Math.ceil( invalidBounds.right ), 
				(int) Math.ceil( invalidBounds.bottom ) );
	}

	private void computeBounds( RectF bounds, View view ) {
		// Starts from the view's own rect, maps it through the transform and shifts it by left and
		// top into parent coordinates.
		bounds.set( 0, 0, view.getWidth(), view.getHeight() );
		
		Matrix matrix = transformMatrix;
		matrix.reset();
		
		computeMatrix( matrix, view );
		
		matrix.mapRect( bounds );
		bounds.offset( view.getLeft(), view.getTop() );

		// Keeps left no greater than right and top no greater than bottom, so union and invalidate
		// get an ordered rect.
		if( bounds.right < bounds.left ) {
			float tmp = bounds.right;
			bounds.right = bounds.left;
			bounds.left = tmp;
		}
		if( bounds.bottom < bounds.top ) {
			float tmp = bounds.top;
			bounds.top = bounds.bottom;
			bounds.bottom = tmp;
		}
	}

	private void computeMatrix( Matrix matrix, View view ) {
		float width = view.getWidth();
		float height = view.getHeight();
		float centerX = usePivot ? pivotX : width / 2.0f;
		float centerY = usePivot ? pivotY : height / 2.0f;
		float rotateX = rotationX;
		float rotateY = rotationY;
		float rotateZ = rotationZ;
		if( rotateX != 0 || rotateY != 0 || rotateZ != 0 ) {
			Camera camera = this.camera;
			camera.save();
			camera.rotateX( rotateX );
			camera.rotateY( rotateY );
			camera.rotateZ( -rotateZ );
			camera.getMatrix( matrix );
			camera.restore();
			// The camera matrix rotates about the origin; moving the pivot to the origin first and
			// back afterwards makes the rotation turn about the pivot.
			matrix.preTranslate( -centerX, -centerY );
			matrix.postTranslate( centerX, centerY );
		}
		float scaleX = this.scaleX;
		float scaleY = this.scaleY;
		if( scaleX != 1 || scaleY != 1 ) {
			matrix.postScale( scaleX, scaleY );
			// postScale scales about the origin, and this shift of -center*(scale-1) keeps the
			// pivot in place: with width 200, center 100 and scaleX 2, the shift is -100, so x 100
			// maps to 200 - 100 = 100.
			matrix.postTranslate( 
					-( centerX / width ) * ( width * scaleX - width ),
					-( centerY / height ) * ( height * scaleY - height ) );
		}
		
		// Translation comes last, so it is in parent pixels and isn't scaled or rotated.
		matrix.postTranslate( translationX, translationY );
	}
	
	
	/**
	 * interpolatedTime is ignored; each frame applies the current field values.
	 */
	@Override
	protected void applyTransformation( float interpolatedTime, Transformation transformation ) {
		View view = viewRef.get();
		if( view != null ) {
			transformation.setAlpha( alpha );
			computeMatrix( transformation.getMatrix(), view );
		}
	}
}
