// Stand-in for the Capacitor Node.js plugin's call-rejection interface.
package net.hampoelz.capacitor.nodejs;

public interface CallRejecter {
    void rejectCall(String message);
}
