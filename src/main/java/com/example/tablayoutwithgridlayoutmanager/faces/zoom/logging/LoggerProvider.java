/*
 * Gives out one shared Logger, an AndroidLogger created when the class loads.
 */
package com.example.tablayoutwithgridlayoutmanager.faces.zoom.logging;

public final class LoggerProvider {

    private static Logger mLogger = new AndroidLogger();

    public static Logger getLogger() {
        return mLogger;
    }

}
