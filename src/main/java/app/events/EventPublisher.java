/*
 * Converts each published event into one value for the receiver's f: a Q0.b_2 holding supplier.d()
 * when supplier.e(event) is true, otherwise Q0.a_2.a.
 */
package app.events;

import w3.r;
import w3.s_2;

public final class EventPublisher {
    public final ValueSupplier supplier;
    public final s_2 receiver;

    public EventPublisher(ValueSupplier supplier, s_2 receiver) {
        this.supplier = supplier;
        this.receiver = receiver;
    }

    public final void publish(Object event) {
        Q0.c_2 value = supplier.e(event) ? new Q0.b_2(supplier.d()) : Q0.a_2.a;
        ((r) receiver).f(value);
    }
}
