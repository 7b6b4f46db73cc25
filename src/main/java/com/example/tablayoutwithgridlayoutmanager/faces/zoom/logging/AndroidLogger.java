package com.example.tablayoutwithgridlayoutmanager.faces.zoom.logging;

import android.util.Log;

/**
 * Класс AndroidLogger. Запись в журнал через android.util.Log.
 */
public final class AndroidLogger implements Logger {

    /**
     * Переопределение метода debug.Сообщение об отладке.
     *
     * @param tag тэг.
     * @param msg сообщение.
     * @return количество записанных байт.
     */
    @Override
    public final int debug(String tag, String msg) {
        // Tag and message go to android.util.Log unchanged, with no filtering at this level.
        return Log.d(tag, msg);
    }

    /**
     * Переопределение метода info.Information-level сообщение.
     *
     * @param tag тэг.
     * @param msg сообщение.
     * @return количество записанных байт.
     */
    @Override
    public final int info(String tag, String msg) {
        // The same pass-through, at info level.
        return Log.i(tag, msg);
    }

}
