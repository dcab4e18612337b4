/*
 * Each render view owns one helper: it passes in video size, sample ratio, rotation and aspect
 * mode through the setters, then calls doMeasure from onMeasure and reads measuredWidth and
 * measuredHeight back; the setters only store values, and nothing is computed until the next
 * measure pass.
 */
package com.taldeza.dv.activitys.preview.view.ijk;

import android.view.View;

/**
 * Sizes a render view for the video: the video's pixel size corrected by its sample aspect ratio
 * and rotation, placed in the space the parent offers by the aspect mode (0 fit inside, 1 fill and
 * crop, 2 video size, 3 whole space, 4 fit as 16:9, 5 fit as 4:3).
 */
final class MeasureHelper {
    private int videoWidth;
    private int videoHeight;
    private int sarNum;
    private int sarDen;
    private int rotation;
    private int aspectRatio = 3;
    int measuredWidth;
    int measuredHeight;

    void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    void setVideoSampleAspectRatio(int num, int den) {
        sarNum = num;
        sarDen = den;
    }

    void setVideoRotation(int degrees) {
        rotation = degrees;
    }

    void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    void doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For a quarter turn the two specs trade places, so the sides are worked out against the
        // space turned by 90 degrees.
        if (rotation == 90 || rotation == 270) {
            int swap = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = swap;
        }
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        // getDefaultSize returns the spec size unless the spec is UNSPECIFIED; before setVideoSize
        // the video sides are 0, so this path is taken.
        if (aspectRatio == 3 || videoWidth <= 0 || videoHeight <= 0) {
            measuredWidth = width;
            measuredHeight = height;
            return;
        }
        int spaceWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int spaceHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        float videoAspect = (float) videoWidth / videoHeight;
        // A 720x576 frame with sample ratio 16/15 gives 1.25 * 16 / 15, about 1.333.
        if (sarNum > 0 && sarDen > 0) {
            videoAspect = videoAspect * sarNum / sarDen;
        }
        if (aspectRatio == 4) {
            videoAspect = 16f / 9f;
        } else if (aspectRatio == 5) {
            videoAspect = 4f / 3f;
        }
        // Each side is clamped on its own, so a video larger than the space in one direction only
        // loses its aspect.
        if (aspectRatio == 2) {
            width = Math.min(videoWidth, spaceWidth);
            height = Math.min(videoHeight, spaceHeight);
        } else {
            // In a 1080x1920 space a 16:9 video is wider (1.778 > 0.5625): mode 0 lets width
            // limit, giving 1080x607, while mode 1 lets height limit, giving 3413x1920 to be
            // cropped.
            boolean wider = videoAspect > (float) spaceWidth / spaceHeight;
            boolean widthLimits = aspectRatio == 1 ? !wider : wider;
            if (widthLimits) {
                width = spaceWidth;
                height = (int) (spaceWidth / videoAspect);
            } else {
                height = spaceHeight;
                width = (int) (spaceHeight * videoAspect);
            }
        }
        measuredWidth = width;
        measuredHeight = height;
    }
}
