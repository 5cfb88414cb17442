/*
 * Runnable that invokes the wrapped Function0 when run. Both id values lead to the same invoke, so
 * ClickHandler can post either one.
 */
package app.alarm.ui;

import kotlin.jvm.functions.Function0;

public final class ActionRunnable implements Runnable {
    public final Function0 action;
    public final int id;

    public ActionRunnable(int id, Function0 action) {
        super();
        this.id = id;
        this.action = action;
    }

    @Override  // java.lang.Runnable
    public final void run() {
        switch(this.id) {
            case 0: {
                this.action.invoke();
                break;
            }
            default: {
                this.action.invoke();
            }
        }
    }
}
