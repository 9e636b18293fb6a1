/*
 * Callback with one method whose flag tells whether the zoom was inward.
 */
package com.nortetia.imagehandlers;

public interface ZoomListener{
    void onZoom(boolean isZoomIn);
}
