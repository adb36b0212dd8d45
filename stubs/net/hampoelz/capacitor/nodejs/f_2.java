// Stand-in for the Capacitor Node.js plugin's call-rejection interface.
package net.hampoelz.capacitor.nodejs;

public interface f_2 {
    void rejectCall(String str);
}
