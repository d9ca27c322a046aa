/*
 * Callback through which the floating video window reports show or hide.
 */
package org.apache.weex.commons.util.pip;

public interface PIPCallback {
    void onVideoStatusChanged(VideoStatus status);
}
