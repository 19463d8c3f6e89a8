/*
 * Adapts a Kotlin no-argument function to a view click listener: each click invokes the stored
 * callback, and its return value is discarded.
 */
package app.dashboard;

import kotlin.jvm.functions.Function0;

public final class CallbackClickListener implements android.view.View.OnClickListener {
    public final int action;
    public final Function0 callback;

    public CallbackClickListener(Function0 function0, int i) {
        this.action = i;
        this.callback = function0;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        // Every action value ends in the same callback call. The default branch also reads the
        // PizzaMakerActivity companion before invoking it.
        switch (this.action) {
            case 0:
                this.callback.invoke();
                return;
            default:
                Function0 function0 = this.callback;
                com.torleria.nativeapp.ui.pizza.PizzaMakerActivity.Companion pizzaMakerCompanion = com.torleria.nativeapp.ui.pizza.PizzaMakerActivity.Companion;
                function0.invoke();
                return;
        }
    }
}
