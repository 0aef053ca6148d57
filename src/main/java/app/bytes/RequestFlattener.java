/*
 * Flattens a tree of capture callbacks depth-first into a list, appending leaves in child order.
 */
package app.bytes;

import camerabackend.CameraNode;
import camerabackend.CameraWrapper;
import camerainternal.ChainGroup;
import androidx.camera.core.impl.CameraCaptureCallback;

import java.util.ArrayList;

public abstract class RequestFlattener {

    /**
     * ChainGroup children are recursed in index order; a CameraNode contributes its source, any
     * other callback a new CameraWrapper, and an empty group adds nothing.
     */
    public static void flattenRequests(CameraCaptureCallback node, ArrayList list) {
        if (node instanceof ChainGroup) {
            ArrayList children = ((ChainGroup) node).children;
            int size = children.size();
            int i = 0;
            while (i < size) {
                Object child = children.get(i);
                i++;
                flattenRequests((CameraCaptureCallback) child, list);
            }
        } else if (node instanceof CameraNode) {
            list.add(((CameraNode) node).source);
        } else {
            list.add(new CameraWrapper(node));
        }
    }
}
