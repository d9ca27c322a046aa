package org.apache.weex.commons.util.pip;

/**
 * Whether the floating video window is showing.
 */
public enum VideoStatus {
    show,
    hide
}
