/*
 * Runnable that invokes the wrapped Action when run. Both id values lead to the same invoke, so
 * ClickHandler can post either one.
 */
package app.alarm.ui;

import functions.Action;

public final class ActionRunnable implements Runnable {
    public final Action action;
    public final int id;

    public ActionRunnable(int id, Action action) {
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
