package com.example.tablayoutwithgridlayoutmanager.faces.zoom.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.example.tablayoutwithgridlayoutmanager.faces.zoom.logging.LoggerProvider;

/**
 * Класс DragGestureDetector реализует интерфейс TouchGestureDetector.
 */
public class DragGestureDetector implements TouchGestureDetector {

    /**
     * Слушатель жестов GestureListener.
     */
    protected GestureListener listener;
    /**
     * Вызов класса VelocityTracker. Предназначен для отслеживания скорости движения указателей касания.
     */
    private VelocityTracker velocityTracker;
    /**
     * Признак того, что происходит перетаскивание.
     */
    private boolean dragging;

    /**
     * Последняя координата X указателя.
     */
    float lastX;
    /**
     * Последняя координата Y указателя.
     */
    float lastY;
    /**
     * Финальная переменная типа float для обозначения минимальной скорости скользящего движения.
     */
    final float minFlingVelocity;
    /**
     * Финальная переменная типа float для обозначения интервала расстояния,
     * по которому пользователь перемещается, на котором нет прокрутки.
     */
    final float touchSlop;

    /**
     * Создание конструктора.
     *
     * @param context контекст.
     */
    public DragGestureDetector(Context context) {
        // Both thresholds come from the system configuration and are scaled for this display, so
        // they are in pixels.
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Переопределение метода setListener. Установка слушателя.
     *
     * @param listener слушатель.
     */
    @Override
    public final void setListener(GestureListener listener) {
        this.listener = listener;
    }

    /**
     * Получение координаты X события.
     *
     * @param event событие.
     * @return координата X.
     */
    public float getEventX(MotionEvent event) {
        return event.getX();
    }

    /**
     * Получение координаты Y события.
     *
     * @param event событие.
     * @return координата Y.
     */
    public float getEventY(MotionEvent event) {
        return event.getY();
    }

    /**
     * Переопределение метода isScaling
     *
     * @return true - если происходит масштабирование false - не происходит.
     */
    @Override
    public boolean isScaling() {
        return false;
    }

    /**
     * Переопределение метода isDragging
     *
     * @return переменная (true) если происходит перетаскивание, иначе(false)
     */
    @Override
    public final boolean isDragging() {
        return dragging;
    }

    /**
     * Переопределение метода onTouchEvent.Обработка событий.
     *
     * @param ev событие.
     * @return true - происходит обработка событий.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        boolean pastSlop = false;

        if (action == MotionEvent.ACTION_DOWN) {
            // A new tracker is obtained on every down and is recycled on up or cancel.
            velocityTracker = VelocityTracker.obtain();
            if (velocityTracker != null) {
                velocityTracker.addMovement(ev);
            } else {
                // Without a tracker, dragging still works, but no fling is reported on up.
                LoggerProvider.getLogger().info("CupcakeGestureDetector", "Velocity tracker is null");
            }
            lastX = getEventX(ev);
            lastY = getEventY(ev);
            dragging = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            float x = getEventX(ev);
            float y = getEventY(ev);
            float dx = (x - lastX);
            float dy = (y - lastY);

            if (!dragging) {
                // Dragging starts once the pointer is at least touchSlop away from the down point.
                // Until then lastX/lastY stay at the down point, so small moves add up. For
                // example, with a slop of 8, a move of dx=6, dy=6 gives about 8.49 and starts the
                // drag.
                pastSlop = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                dragging = pastSlop;
            }

            if (dragging) {
                // The listener must be set before the first drag. Deltas are measured from the
                // last reported position, so lastX/lastY move only after each report.
                listener.onDrag(dx, dy);
                lastX = x;
                lastY = y;

                // Only moves made after dragging has started feed the velocity.
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (dragging) {
                if (velocityTracker != null) {
                    lastX = getEventX(ev);
                    lastY = getEventY(ev);
                    velocityTracker.addMovement(ev);
                    // 1000 gives pixels per second, the same unit as minFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();
                    // A fling is reported when either axis reaches the threshold, and both
                    // velocities are passed on negated.
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                        listener.onFling(lastX, lastY, -vX, -vY);
                    }

                }
            }
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }
        // The event is always reported as consumed.
        return true;
    }


}
