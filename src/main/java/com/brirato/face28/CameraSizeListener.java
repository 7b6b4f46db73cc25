/*
 * Handles a pick in the camera-size dialog by writing the chosen size into the owner's front or
 * back fields, and restarts the camera only when the width or height really changed.
 */
package com.brirato.face28;

import android.content.DialogInterface;

final class CameraSizeListener
        implements DialogInterface.OnClickListener
{

    final com.brirato.face28.ActivityLiveBase owner;
    final java.util.List sizes;

     CameraSizeListener(com.brirato.face28.ActivityLiveBase activitylivebase, java.util.List list)
    {
        owner = activitylivebase;
        sizes = list;
    }

    public final void onClick(DialogInterface dialoginterface, int which)
    {
        // A cancel keeps the current size.
        if(which == DialogInterface.BUTTON_NEGATIVE)
            return;
        // Example: the back camera is at 1280x720 and 1920x1080 is picked, so the height differs,
        // sizeChanged becomes true and openCamera reopens using backWidth and backHeight.
        boolean sizeChanged = false;
        // The index which must be a position in sizes.
        android.hardware.Camera.Size size = (android.hardware.Camera.Size)sizes.get(which);
        if(owner.frontCamera)
        {
            if(owner.frontHeight != size.height)
                sizeChanged = true;
            else
            if(owner.frontWidth != size.width)
                sizeChanged = true;
            owner.frontHeight = size.height;
            owner.frontWidth = size.width;
        } else
        {
            if(owner.backHeight != size.height)
                sizeChanged = true;
            else
            if(owner.backWidth != size.width)
                sizeChanged = true;
            owner.backHeight = size.height;
            owner.backWidth = size.width;
        }
        // The dialog is dismissed before the restart.
        dialoginterface.dismiss();
        if(sizeChanged)
            owner.restartCamera();
    }
}
