package com.example.tablayoutwithgridlayoutmanager.faces.zoom.logging;

/**
 *  Интерфейс Logger.
 */
public interface Logger {

    /**
     * Метод debug. Сообщения об отладке.
     *
     * @param tag тэг.
     * @param msg cообщение.
     * @return результат записи в журнал.
     */
    int debug(String tag, String msg);

    /**
     * Метод info. Information-level сообщения.
     *
     * @param tag тэг.
     * @param msg cообщение.
     * @return результат записи в журнал.
     */
    int info(String tag, String msg);

}
